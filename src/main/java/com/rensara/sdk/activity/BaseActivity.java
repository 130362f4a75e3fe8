/*
 * Every subclass registers itself with EGSDKMgr right after the framework onCreate, so a subclass
 * must call super.onCreate to be tracked.
 */
package com.rensara.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.rensara.sdk.mgr.EGSDKMgr;

/**
 * Base of the SDK's own activities: registers each with EGSDKMgr so killProgress can close it.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EGSDKMgr.getInstance().addActivity(this);
    }
}
