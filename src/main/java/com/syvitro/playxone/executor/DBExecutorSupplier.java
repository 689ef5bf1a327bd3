package com.syvitro.playxone.executor;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's shared executors: a pool for background work (network, database, files), a small
 * pool for light background work, and one that runs tasks on the main thread.
 */
public class DBExecutorSupplier {
    /**
     * Number of processors, used to size the pools.
     */
    public static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static DBExecutorSupplier sInstance;

    private final ThreadPoolExecutor mForBackgroundTasks;
    private final ThreadPoolExecutor mForLightWeightBackgroundTasks;
    private final Executor mMainThreadExecutor;

    /**
     * Created on the first call. Later calls return the same instance.
     */
    public static DBExecutorSupplier getInstance() {
        if (sInstance == null) {
            synchronized (DBExecutorSupplier.class) {
                if (sInstance == null) {
                    sInstance = new DBExecutorSupplier();
                }
            }
        }
        return sInstance;
    }

    private DBExecutorSupplier() {
        ThreadFactory backgroundPriorityThreadFactory = new PriorityThreadFactory(
                Process.THREAD_PRIORITY_BACKGROUND);

        // Tasks queue without bound, so the pool stays at its core size; idle threads time out.
        mForBackgroundTasks = new ThreadPoolExecutor(NUMBER_OF_CORES * 2, NUMBER_OF_CORES * 2,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                backgroundPriorityThreadFactory);
        // Core threads also end after 60 seconds idle, so an unused pool shrinks to no threads.
        mForBackgroundTasks.allowCoreThreadTimeOut(true);

        // Half the size of the background pool: with 4 cores the pools have 8 and 4 threads.
        mForLightWeightBackgroundTasks = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES,
                60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                backgroundPriorityThreadFactory);
        mForLightWeightBackgroundTasks.allowCoreThreadTimeOut(true);

        mMainThreadExecutor = new MainThreadExecutor();
    }

    public ThreadPoolExecutor forBackgroundTasks() {
        return mForBackgroundTasks;
    }

    public ThreadPoolExecutor forLightWeightBackgroundTasks() {
        return mForLightWeightBackgroundTasks;
    }

    public Executor forMainThreadTasks() {
        return mMainThreadExecutor;
    }

    /**
     * Posts each task to the main looper.
     */
    private static class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so tasks run on the main thread whichever thread calls
         * execute.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            mHandler.post(runnable);
        }
    }

    /**
     * Makes threads that set the given process priority before running their task.
     */
    private static class PriorityThreadFactory implements ThreadFactory {
        private final int mThreadPriority;

        PriorityThreadFactory(int threadPriority) {
            mThreadPriority = threadPriority;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            Runnable wrapperRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Set inside the new thread, because setThreadPriority applies to the
                        // calling thread. If it fails, the task still runs at the default
                        // priority.
                        Process.setThreadPriority(mThreadPriority);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    runnable.run();
                }
            };
            return new Thread(wrapperRunnable);
        }
    }
}
