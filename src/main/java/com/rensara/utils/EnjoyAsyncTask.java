/*
 * Runs a Runnable on the AsyncTask background executor once the task is executed. Any exception
 * the Runnable throws is logged and swallowed. The String parameters are ignored and no result is
 * delivered.
 */
package com.rensara.utils;

import android.os.AsyncTask;
import android.util.Log;

public class EnjoyAsyncTask extends AsyncTask<String, Void, Void> {

    private Runnable runnable;

    public EnjoyAsyncTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e("EnjoyAsyncTask", "task failed", e);
        }
        return null;
    }
}
