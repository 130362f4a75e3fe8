/*
 * Runs a Runnable off the main thread through an AsyncTask.
 */
package com.rensara.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executors;

public class EGTurAsyncTask {

    private static EnjoyAsyncTask task;

    public static void runAsyncParallel(Runnable runnable) {
        // Each call creates a new cached pool and overwrites task, so handlerRemove only cancels
        // the latest one.
        task = (EnjoyAsyncTask) new EnjoyAsyncTask(runnable).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
    }

    public static void handlerRemove() {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

}
