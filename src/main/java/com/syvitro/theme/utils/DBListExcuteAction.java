package com.syvitro.theme.utils;

import com.syvitro.theme.task.IDBCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * One background queue: actions run one after another, in the order queued, off the UI thread.
 * onDestroy retires the worker once the actions already queued have run; the next queueAction
 * starts a new worker, which waits for the retired one first, so the order holds and the queue
 * keeps working after any number of onDestroy calls.
 */
public class DBListExcuteAction {
    public static final String TAG = DBListExcuteAction.class.getSimpleName();

    private static DBListExcuteAction mInstance;

    private ExecutorService mExecutor;
    private ExecutorService mRetiredExecutor;

    /**
     * Synchronized so two threads calling at once share one instance.
     */
    public static synchronized DBListExcuteAction getInstance() {
        if (mInstance == null) {
            mInstance = new DBListExcuteAction();
        }
        return mInstance;
    }

    /**
     * Null actions are ignored. An action that throws is logged and the next one still runs.
     */
    public synchronized void queueAction(final IDBCallback action) {
        if (action == null) return;
        if (mExecutor == null) {
            // A single thread is what keeps the actions in queue order.
            mExecutor = Executors.newSingleThreadExecutor();
            final ExecutorService retired = mRetiredExecutor;
            mRetiredExecutor = null;
            if (retired != null) {
                // This barrier runs first on the new worker and holds it until every action left
                // on the retired worker has finished.
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            retired.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException e) {
                            // The interrupt flag is kept. The barrier then ends early, so new
                            // actions may start before the retired ones finish.
                            Thread.currentThread().interrupt();
                        }
                    }
                });
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    action.onAction();
                } catch (Exception e) {
                    DBLog.e(TAG, "queueAction: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    public synchronized void onDestroy() {
        if (mExecutor != null) {
            // shutdown, not shutdownNow, so actions already queued still run.
            mExecutor.shutdown();
            mRetiredExecutor = mExecutor;
            mExecutor = null;
        }
    }
}
