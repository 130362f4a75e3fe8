/*
 * Drives the runtime-permission flow. requestPermission checks whether every permission is already
 * granted. If not, it shows one of two dialogs: an explanation dialog whose confirm button asks a
 * Fragment to request the permissions, or a dialog that offers app settings or quitting when a new
 * request would not prompt. getRequestPermissionsResult takes the grant results, and on denial it
 * opens one of the same two dialogs again. The static fragShow flag starts true, so the first
 * request always gets the explanation dialog, and it is cleared once the user confirms.
 * showCpFirstReqPerDilog and showResumeDialog are Activity-based variants.
 */
package com.rensara.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rensara.sdk.mgr.EGSDKMgr;

public class PermissionUtils {

    /**
     * Request code given to the permission request. getRequestPermissionsResult always re-requests
     * with this code, whatever code was used first.
     */
    public static final int PERMISSION_MULTIPLE = 200;
    private static final String TAG = "PermissionUtils";
    /**
     * While true, requestPermission shows the explanation dialog even when the system rationale
     * flag is false. It is private and is only ever set to false, by the explanation dialog's
     * confirm button, so it stays cleared for every later caller in the process.
     */
    private static boolean fragShow = true;
    /**
     * One-element array holding WRITE_EXTERNAL_STORAGE, filled by the static block below. It is
     * public and non-final, so all callers share the same array instance.
     */
    public static String[] perForSdStore; //内部  sd卡权限
    /**
     * Cleared every time showResumeDialog builds its dialog, and set true only when the user picks
     * the settings button in that dialog. It is public so other code can read which choice was
     * made.
     */
    public static boolean isCpDoCheck = false;
    static {
        perForSdStore = new String[1];
        perForSdStore[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }


    /**
     * Returns true and shows nothing when every permission is already granted. Otherwise it
     * returns false and opens a dialog, so the real outcome arrives later through the permission
     * callback, not through this return value. The rationale flag is false both before the first
     * request and after a permanent denial, so fragShow is what tells these apart. The first call
     * shows the explanation dialog. After that, a false flag leads to the settings-or-quit dialog.
     */
    public static boolean requestPermission(Fragment frag, Activity activity, String[] permissions, int checkPermission) {
        boolean checkPermissionResult = hasSelfPermissions(activity, permissions);
        if(!checkPermissionResult){
            if (shouldShowReqRationale(activity, permissions) || fragShow) {
                showReqPerDilogFirst(frag, activity, permissions, checkPermission);
            }else{
                showMessageDilog(frag , activity, permissions, checkPermission);
            }
        }

        return checkPermissionResult;
    }

    /**
     * Returns true only if every result is granted. On a denial it reads the rationale flag again.
     * If the flag is true, the user denied but can still be asked, so the explanation dialog
     * reopens. If it is false, a new request would not prompt, so the settings-or-quit dialog is
     * shown. Both paths pass PERMISSION_MULTIPLE as the code for the next request.
     */
    public static boolean getRequestPermissionsResult(Fragment frag, Activity activity, String[] permissions,  int[] grantResults) {
        if (isGrantResult(grantResults)) {
            return true;
        } else {
            // permission was denied, show alert to explain permission
            if(!shouldShowReqRationale(activity, permissions)){
                showMessageDilog(frag , activity, permissions,  PermissionUtils.PERMISSION_MULTIPLE);
            }else{
                showReqPerDilogFirst(frag, activity, permissions,  PermissionUtils.PERMISSION_MULTIPLE);
            }
            return false;
        }
    }

    /**
     * An empty array counts as not granted. Otherwise the loop stops at the first entry that is
     * not PERMISSION_GRANTED; for example, {GRANTED, DENIED} breaks at index 1 and returns false.
     */
    public static boolean isGrantResult(int[] grantResults) {
        if (grantResults.length <= 0) {
            return false;
        }
        boolean checkPermission = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                checkPermission = false;
                break;
            }
        }
        return checkPermission;
    }

    /**
     * Stops at the first permission that is not granted. An empty array returns true without
     * touching the context. A null context with at least one permission returns false instead of
     * calling checkSelfPermission.
     */
    public static boolean hasSelfPermissions(Context context, String[] permissions) {
        boolean res = true;
        for (String perm: permissions) {
            if(context == null){
                res = false;
                break;
            }
            res = ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
            if (!res) {
                break;
            }
        }
        return res;
    }

    /**
     * Returns true as soon as any one permission reports that a rationale should be shown. An
     * empty array returns false.
     */
    public static boolean shouldShowReqRationale(Activity activity, String[] permissions){
        boolean res = false;
        for(String per : permissions){
            res = ActivityCompat.shouldShowRequestPermissionRationale(activity , per);
            if(res){
                break;
            }
        }
        return res;
    }


    /**
     * Opens the system details page for this app, where the user can toggle permissions. The page
     * is targeted with a package: URI built from the activity's own package name.
     */
    private static void intentSettings(Activity activity){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Dialog for when a new request would not prompt. The positive button calls
     * EGSDKMgr.killProgress, and the negative button opens app settings through intentSettings.
     * The theme and texts are resolved by name through RUtils when the dialog is built.
     */
    private static void showMessageDilog(final Fragment frag, final Activity activity, final String[] permissions, final int checkPermission){
        AlertDialog dialog = new  AlertDialog.Builder (
                activity,RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")
        )
                .setTitle (
                        RUtils.getString(activity, "eg_string_user_permission_tips")
                )//设置对话框的标题
                .setMessage (
                        RUtils.getString(activity, "eg_string_user_permission_tips_content")
                )//设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton(
                        RUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                EGSDKMgr.getInstance().killProgress();
                            }
                        }
                )
                .setNegativeButton(
                        RUtils.getString(activity, "eg_string_user_permission_dilog_nag"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                intentSettings(activity);
                            }
                        }
                )
                .create();
        dialog.show ();
    }

    /**
     * Returns early if the activity is finishing or destroyed. Confirming clears fragShow, so
     * later calls to requestPermission go by the rationale flag alone. It then asks the fragment
     * to request the permissions with checkPermission as the request code, so the results arrive
     * in the fragment's callback. The other button only dismisses and leaves fragShow unchanged,
     * so the next requestPermission call shows this dialog again.
     */
    private static void showReqPerDilogFirst(final Fragment frag, final Activity activity, final String[] permissions, final int checkPermission){
        if(UiUtil.isFinish(activity)){
            return;
        }
        AlertDialog dialog = new  AlertDialog.Builder (
                activity,RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")
        )
                .setTitle (
                        RUtils.getString(activity, "eg_string_user_permission_tips")
                )//设置对话框的标题
                .setMessage (
                        RUtils.getString(activity, "eg_string_user_permission_tips_content")
                )//设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton(
                        RUtils.getString(activity, "eg_string_user_permission_dilog_pro"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                fragShow = false;
                                // frag is dereferenced here, so callers that reach this dialog
                                // must pass a non-null fragment.
                                frag.requestPermissions(permissions, checkPermission);
                            }
                        }
                )
                .setNegativeButton(
                        RUtils.getString(activity, "eg_string_user_permission_dilog_nag_onece"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();
        dialog.show ();
    }

    /**
     * Non-cancelable, Activity-based explanation dialog. Confirming requests the permissions
     * through ActivityCompat with PERMISSION_MULTIPLE, so the results go to the activity's
     * callback rather than a fragment's. The other button calls killProgress. setCancelable(false)
     * prevents Back from closing it without either choice.
     */
    public static void showCpFirstReqPerDilog(final Activity activity, final String[] permissions){
        if(UiUtil.isFinish(activity)){
            return;
        }
        AlertDialog dialog = new  AlertDialog.Builder (
                activity,RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")
        ).setCancelable(false)
                .setTitle (
                        RUtils.getString(activity, "eg_string_user_permission_tips")
                )//设置对话框的标题
                .setMessage (
                        RUtils.getString(activity, "eg_string_user_permission_tips_content")
                )//设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton(
                        RUtils.getString(activity, "eg_string_user_permission_dilog_pro"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_MULTIPLE);
                            }
                        }
                )
                .setNegativeButton(
                        RUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                EGSDKMgr.getInstance().killProgress();
                            }
                        }
                )
                .create();
        dialog.show ();
    }


    /**
     * Builds the dialog but does not show it; the caller must call show. Returns null if the
     * activity is finishing or destroyed. Resetting isCpDoCheck here means it reflects only the
     * choice made in this dialog. The quit button sets EGSDKMgr.showPerDialog to -1 before calling
     * killProgress.
     */
    public static AlertDialog showResumeDialog(Activity activity){
        if(UiUtil.isFinish(activity)){
            return null;
        }
        isCpDoCheck = false;
        AlertDialog.Builder builder = new  AlertDialog.Builder (
                activity,RUtils.getStyleId(activity, "Theme.AppCompat.Light.Dialog.Alert")
        );
        builder.setCancelable(false)
                .setTitle (
                        RUtils.getString(activity, "eg_string_user_permission_tips")
                )//设置对话框的标题
                .setMessage (
                        RUtils.getString(activity, "eg_string_user_permission_tips_content")
                )//设置对话框的内容
                //设置对话框的按钮
                .setPositiveButton(
                        RUtils.getString(activity, "eg_string_user_permission_dilog_nag"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                isCpDoCheck = true;
                                intentSettings(activity);
                            }
                        }
                )
                .setNegativeButton(
                        RUtils.getString(activity, "eg_string_user_permission_msg_dilog_pro"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                EGSDKMgr.showPerDialog = -1;
                                EGSDKMgr.getInstance().killProgress();
                            }
                        }
                );
        AlertDialog dialog = builder.create();
        return dialog;
    }
}
