package com.pritalia.shareapps.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * AsyncTask enables proper and easy use of the UI thread. This class allows to
 * perform background operations and publish results on the UI thread without
 * having to manipulate threads and/or handlers.
 * <p>
 * An asynchronous task is defined by a computation that runs on a background
 * thread and whose result is published on the UI thread. An asynchronous task
 * is defined by 3 generic types, called <code>Params</code>,
 * <code>Progress</code> and <code>Result</code>, and 4 steps, called
 * <code>onPreExecute</code>, <code>doInBackground</code>,
 * <code>onProgressUpdate</code> and <code>onPostExecute</code>.
 * </p>
 */
public abstract class ThreadPoolAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * Threads are numbered from 1 in creation order.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "MyAsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    // Both objects are created and discarded; neither is used afterwards.
    static {
        new LinkedBlockingQueue<Runnable>(512);
        new SerialExecutor();
    }

    /**
     * Core size 0, an unbounded maximum and a SynchronousQueue mean tasks never wait in a queue.
     * Each task takes an idle thread or starts a new one, so concurrency is unbounded. Idle
     * threads end after 5 seconds.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 5L,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);

    /**
     * Starts this task with the specified parameters. The task can be executed
     * in parallel depending on platform/configuration.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> executeAsync(Params... params) {
        // From API 11 the plain execute runs tasks one at a time. Routing through this pool lets
        // tasks run in parallel.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return super.execute(params);
        } else {
            return super.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
        }
    }

    /**
     * Runs tasks one at a time in submission order on the pool. Each wrapper schedules the next
     * task in finally, so an exception does not stall the queue.
     */
    private static class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        Runnable active;

        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }

        public synchronized void execute(final Runnable task) {
            tasks.offer(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            if (active == null) {
                scheduleNext();
            }
        }
    }
}
