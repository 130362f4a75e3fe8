/*
 * Lists the lifecycle hooks the game's activity forwards to the SDK, each with the arguments of
 * the matching Android callback.
 */
package com.rensara.sdk.mgr;

import android.content.Intent;
import android.os.Bundle;

/**
 * The activity lifecycle calls the game hands to the SDK.
 */
public interface EGSDKLifeCycle {
    void onCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onPause();

    void onResume();

    void onStop();

    void onStart();
}
