/*
 * Sends WebView file-upload requests to an Android picker only when the host activity is Center.
 * The page's callback goes into Center's uploadMessage or mUploadMessage field. onShowFileChooser
 * serves newer WebViews and openFileChooser serves older ones. Each starts its activity for a
 * result with one of the two request codes fixed at construction.
 */
package com.rensara.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.rensara.sdk.activity.Center;

/**
 * File upload for the user center: keeps the page's callback on Center, whose onActivityResult
 * answers it, and starts the chooser with the request codes Center gave.
 */
public class EGWebChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private final int fileChooserResultCode;
    private final int selectFileRequestCode;

    public EGWebChromeClient(Activity activity, int fileChooserResultCode, int selectFileRequestCode) {
        this.mActivity = activity;
        this.fileChooserResultCode = fileChooserResultCode;
        this.selectFileRequestCode = selectFileRequestCode;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Any other host gets false, which tells the WebView that no chooser was shown.
        if (!(mActivity instanceof Center)) {
            return false;
        }
        Center center = (Center) mActivity;
        if (center.uploadMessage != null) {
            // A callback still pending is answered with null first, so the earlier request closes
            // as cancelled before the new one replaces it.
            center.uploadMessage.onReceiveValue(null);
        }
        center.uploadMessage = filePathCallback;
        try {
            center.startActivityForResult(fileChooserParams.createIntent(), selectFileRequestCode);
        } catch (ActivityNotFoundException e) {
            // Cleared so that Center's result handling finds no callback for a chooser that never
            // opened.
            center.uploadMessage = null;
            UiUtil.showToast(center, RUtils.getString(center, "eg_string_file_upload_falie"));
            return false;
        }
        return true;
    }

    // Called by WebViews before Android 5.0.
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (!(mActivity instanceof Center)) {
            return;
        }
        Center center = (Center) mActivity;
        center.mUploadMessage = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // This path offers only images, whatever acceptType the page asked for, and capture is
        // ignored.
        intent.setType("image/*");
        center.startActivityForResult(Intent.createChooser(intent, null), fileChooserResultCode);
    }
}
