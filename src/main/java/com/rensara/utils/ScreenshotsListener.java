/*
 * Watches one directory for all file events. When a file is created directly in it, calls
 * NetWorkMgr's uploadPrintScreen with a fixed label and a null second argument; every other event
 * is only logged. Nothing is observed until the caller invokes startWatching.
 */
package com.rensara.utils;

import android.os.FileObserver;
import android.util.Log;

import com.rensara.sdk.mgr.NetWorkMgr;

import java.io.File;

public class ScreenshotsListener extends FileObserver {

    private String filePath = "";

    public ScreenshotsListener(File file) {
        super(file.getPath(), FileObserver.ALL_EVENTS);
        filePath = file.getPath();
        Log.i("ScreenshotsListener", "------listen-path-----" + file.getPath());
    }

    @Override
    public void onEvent(int event, String path) {
        Log.i("ScreenshotsListener","event----------" + event + "--------------" + path);

        // The event value is matched exactly, so a CREATE that carries extra flag bits falls
        // through to default and is only logged.
        switch (event) {
            case FileObserver.CREATE:
                Log.i("ScreenshotsListener","create-------path:" + (filePath + "/" + path));
                NetWorkMgr.getInstance().uploadPrintScreen("sdk now", null);
                break;
            case FileObserver.ALL_EVENTS:
                Log.i("ScreenshotsListener","all-----path:" + path);
                break;
            default:
                Log.i("ScreenshotsListener","default-------path:" + path);
                break;
        }
    }
}
