/*
 * settle repeatedly sleeps 20 ms and runs the main looper's tasks. It stops once the shared
 * ThreadPoolAsyncTask pool has no active thread, but never before four rounds and never after 250
 * (about 5 s). A final idle runs what the last task posted.
 */
package com.pritalia.shareapps;

import android.os.Looper;

import com.pritalia.shareapps.utils.ThreadPoolAsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Lets the app's background tasks finish and runs what they post to the main thread. */
public class TaskWait {
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolAsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Waiting for i >= 3 gives a just-submitted task about 80 ms to start. getActiveCount
            // counts only running tasks, not queued ones.
            if (i >= 3 && pool.getActiveCount() == 0) break;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
