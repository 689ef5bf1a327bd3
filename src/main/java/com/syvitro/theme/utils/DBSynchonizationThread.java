/*
 * Processes queued objects one at a time on a single lazily started worker thread, handing each to
 * a listener. queueObject pushes onto a shared stack and notifies; the worker waits on that stack
 * while it is empty, then pops and dispatches, so the most recently queued object is handled
 * first. onDestroy ends the worker, and because a Thread can be started only once, the instance
 * cannot be reused afterwards.
 */
package com.syvitro.theme.utils;

import java.util.Stack;

public class DBSynchonizationThread {
    public static final String TAG = DBSynchonizationThread.class.getSimpleName();

    public interface OnDBSynchonizationListener {
        public abstract void onExcute(Object o);
    }

    private DBThread mDBThread;
    /**
     * Shared between callers and the worker; pushes, pops and waits all lock on it.
     */
    private Stack<Object> mStack = new Stack<Object>();
    private OnDBSynchonizationListener mOnDBSynchonizationListener;

    public void setOnDBSynchonizationListener(
            OnDBSynchonizationListener onDBSynchonizationListener) {
        mOnDBSynchonizationListener = onDBSynchonizationListener;
    }

    public DBSynchonizationThread(
            OnDBSynchonizationListener onDBSynchonizationListener) {
        mOnDBSynchonizationListener = onDBSynchonizationListener;
        mDBThread = new DBThread();
    }

    public void queueObject(Object object) {
        if (object == null) return;
        try {
            synchronized (mStack) {
                // Removing an equal object first keeps a single copy, so re-queuing something
                // still pending moves it to the top instead of handling it twice.
                mStack.remove(object);
                mStack.push(object);
                mStack.notifyAll();
            }
            // Starts the worker on the first queued object; later calls find it already started
            // and skip this.
            if (mDBThread != null && mDBThread.getState() == Thread.State.NEW) {
                mDBThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        try {
            if (mDBThread != null) {
                mDBThread.stopRunning();
                // Interrupting wakes a worker blocked in wait(), and the resulting
                // InterruptedException ends run().
                mDBThread.interrupt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class DBThread extends Thread {
        private boolean isRunning = true;

        @Override
        public void run() {
            try {
                while (isRunning) {
                    // The size check happens inside the lock, so a push cannot slip in between
                    // the check and wait(); its notifyAll always wakes the thread.
                    synchronized (mStack) {
                        if (mStack.size() == 0) {
                            mStack.wait();
                        }
                    }

                    if (mStack.size() > 0) {
                        Object o;
                        synchronized (mStack) {
                            o = mStack.pop();
                        }
                        // A listener failure is logged and skipped, so the loop keeps serving
                        // later objects.
                        if (mOnDBSynchonizationListener != null && o != null) {
                            try {
                                mOnDBSynchonizationListener.onExcute(o);
                            } catch (RuntimeException e) {
                                DBLog.d(TAG, "---------------------------->error=" + e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DBLog.d(TAG, "---------------------------->error=" + e.getMessage());
                e.printStackTrace();
                // An exception outside the listener, including the interrupt, stops the thread
                // permanently.
                isRunning = false;
            }
        }

        public void stopRunning() {
            isRunning = false;
        }
    }
}
