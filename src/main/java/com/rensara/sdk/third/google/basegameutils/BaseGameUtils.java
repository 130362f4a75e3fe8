/*
 * Turns Play-services sign-in failures and failed activity results into an alert dialog with an OK
 * button. Both public entry points end in showAlert. resolveConnectionFailure ignores the client,
 * result and request code, and it always answers false.
 */
package com.rensara.sdk.third.google.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in error handling for Gp: tells the player what went wrong.
 */
public class BaseGameUtils {

    /**
     * No resolution can be started without Play services, so the player is told and the caller
     * may retry.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * errorDescription is read as a string resource id, and requestCode and actResp are not used.
     * A null activity shows nothing because the dialog needs one to attach to.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        if (activity == null) {
            return;
        }
        showAlert(activity, activity.getString(errorDescription));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
    }
}
