// Stand-in for the host app's ThreadUtils (the host app is absent).
package com.selmero.reader.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static ExecutorService startThreadPool;

    public static synchronized ExecutorService getStartThreadPool() {
        if (startThreadPool == null) {
            startThreadPool = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "host-start");
                thread.setDaemon(true);
                return thread;
            });
        }
        return startThreadPool;
    }
}
