package com.obdero.game.qplus.cs;

import android.app.Activity;
import android.util.Log;

public class QCSWrap {
    private static final String TAG = "Platform.Game." + QCSWrap.class.getSimpleName();
    private static QCSWrap mInstance = null;

    /**
     * Creates the shared instance on first call; destroy clears it, so the next call builds a new
     * one.
     */
    public static QCSWrap getInstance() {
        if (mInstance==null) {
            mInstance = new QCSWrap();
        }
        return mInstance;
    }

    public void initWithName(Activity act, String name){
    }


    public void openCS(Activity act) {
        Log.d(TAG, "openCS");
    }


    public void destroy(Activity act) {
        mInstance = null;
    }
}
