/*
 * Two ContentObservers, one for each image store, call handleMediaChange on the main thread
 * whenever images change. handleMediaChange queries the newest row of that store. It reports the
 * row to the listener only if the image was added within the last 10 seconds, has a path different
 * from the last reported one, and the path contains a screenshot keyword. stopListen unregisters
 * both observers and is harmless to call twice.
 */
package com.rensara.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Screenshot detection before Android 10: watches the media store and reports a new image whose
 * path names a screenshot, once per path.
 */
public class ScreenShotListenManager {

    /**
     * Matched against the lowercased path, so every keyword is lower case. toLowerCase leaves
     * non-Latin keywords unchanged.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screencap", "截屏", "截图"};

    private final Context mContext;
    private OnScreenShotListener mListener;
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    /**
     * Holds the path of the last reported shot. An observer can fire several times for one image,
     * and this field keeps that to a single report.
     */
    private String mLastPath;

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private ScreenShotListenManager(Context context) {
        mContext = context;
    }

    public static ScreenShotListenManager newInstance(Context context) {
        return new ScreenShotListenManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        mListener = listener;
    }

    public void startListen() {
        // The handler uses the main looper, so onChange, and with it the listener, run on the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        mInternalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        mExternalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        // true also registers descendant URIs, so changes to single image rows notify too.
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, mInternalObserver);
        mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mExternalObserver);
    }

    public void stopListen() {
        if (mInternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mInternalObserver);
            mInternalObserver = null;
        }
        if (mExternalObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mExternalObserver);
            mExternalObserver = null;
        }
    }

    private void handleMediaChange(Uri uri) {
        Cursor cursor = null;
        try {
            // Sorting by date added, newest first, makes moveToFirst land on the latest image.
            cursor = mContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED},
                    null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // added is in seconds, so both sides are compared in seconds. For example, an image
            // added at 1000 and seen at 1011 is 11 seconds old and is ignored.
            if (path == null || path.equals(mLastPath) || System.currentTimeMillis() / 1000 - added > 10) {
                return;
            }
            String lower = path.toLowerCase();
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    // Set only on a match, so an image that is not a screenshot does not block a
                    // later one.
                    mLastPath = path;
                    if (mListener != null) mListener.onShot(path);
                    return;
                }
            }
        } catch (Exception e) {
            EGUtil.log(mContext, "ScreenShotListenManager", "query failed " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private class MediaObserver extends ContentObserver {
        private final Uri mUri;

        MediaObserver(Uri uri, Handler handler) {
            super(handler);
            mUri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handleMediaChange(mUri);
        }
    }
}
