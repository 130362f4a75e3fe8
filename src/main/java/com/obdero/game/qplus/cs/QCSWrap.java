/*
 * Keeps a name set by initWithName and, when openCS runs, passes it under the key "name" to
 * EGSDK's openCSForm, so calling openCS first sends a null name. The instance is a lazily created
 * singleton, and destroy drops it so the next getInstance starts with no name.
 */
package com.obdero.game.qplus.cs;

import android.app.Activity;
import android.util.Log;

import com.rensara.sdk.api.EGSDK;

import java.util.HashMap;
import java.util.Map;

public class QCSWrap {
    private static final String TAG = "Platform.Game." + QCSWrap.class.getSimpleName();
    private static QCSWrap mInstance = null;
    private String mName;

    public static QCSWrap getInstance() {
        if (mInstance==null) {
            mInstance = new QCSWrap();
        }
        return mInstance;
    }

    public void initWithName(Activity act, String name){
        mName = name;
    }


    public void openCS(Activity act) {
        Log.d(TAG, "openCS");
        Map<String, String> info = new HashMap<String, String>();
        info.put("name", mName);
        EGSDK.getInstance().openCSForm(info);
    }


    public void destroy(Activity act) {
        mInstance = null;
    }
}
