/*
 * Declares the Activity callbacks a module receives: init hands over the host Activity, and the
 * other methods mirror the Activity callbacks of the same names and parameters.
 */
package com.obdero.platform.api;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The activity lifecycle calls that PlatformMgr hands to every module.
 */
public interface LifeCircle {
	void init(Activity activity);

	void onCreate(Bundle savedInstanceState);

	void onNewIntent(Intent intent);

	void onWindowFocusChanged(boolean hasFocus);

	void onPause();

	void onResume();

	void onStart();

	void onRestart();

	void onStop();

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onConfigurationChanged(Configuration newConfig);
}
