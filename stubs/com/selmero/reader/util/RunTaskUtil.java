// Stand-in for the host app's RunTaskUtil (the host app is absent).
package com.selmero.reader.util;

import android.os.Handler;
import android.os.Looper;

/** Runs tasks on the main thread, at most one pending run per task. */
public class RunTaskUtil {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void addRunTask(Runnable task) {
        handler.removeCallbacks(task);
        handler.post(task);
    }

    public void removeRunTask(Runnable task) {
        handler.removeCallbacks(task);
    }

    public void runTask(Runnable task) {
        handler.removeCallbacks(task);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
