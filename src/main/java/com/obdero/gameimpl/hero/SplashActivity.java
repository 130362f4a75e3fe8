/*
 * Shows a splash image and, once its animation ends, gets storage access through ObbManager,
 * asking for permission if the check fails. It then unpacks the OBB at most once per success,
 * showing a loading view and working on a worker thread. Afterwards it starts Hero and finishes,
 * or shows an error dialog if the unpack failed. Denying permission finishes the activity and
 * exits the process.
 */
package com.obdero.gameimpl.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.rensara.hero2d.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

    public Activity mActivity = null;
    /**
     * The root FrameLayout; loadObbLoadingView adds to it, so onCreate must set it first.
     */
    public ViewGroup mCurView = null;

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline separates arguments with NUL bytes rather than newlines, so readLine returns
            // the whole content; trim then strips the trailing NULs, as they are below space.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading throws; an empty file makes readLine, and so this method,
        // return null too.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        // ObbManager needs this activity before any of its calls below.
        ObbManager.getInstance().setActivity(this);
        // FrameLayout layout
        ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mCurView = new FrameLayout(this);
        mCurView.setLayoutParams(framelayout_params);
        // All permission and unpack work waits until the splash animation ends.
        loadSplash(mCurView, new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // verifyStoragePermissions runs first because it may set the flag that
                // getPermission reads.
                ObbManager.getInstance().verifyStoragePermissions();
                if (!ObbManager.getInstance().getPermission()) {
                    requestPermission(mActivity);
                } else {
                    obbUnzip();
                }
            }
        });
        setContentView(mCurView);
    }

    /**
     * The cast in the callback requires a SplashActivity to be passed.
     */
    public static void requestPermission(Activity activity) {
        ObbManager.getInstance().requestPermission(new ObbManager.PermissionListener() {
            @Override
            public void onPermissionCallback(boolean result) {
                if (result) {
                    ((SplashActivity) activity).obbUnzip();
                } else {
                    // Denial finishes the activity and then ends the whole process.
                    activity.finish();
                    System.exit(0);
                }
            }
        });
    }

    /**
     * 解压obb zip包
     */
    public void obbUnzip() {

        // An unpack is needed only when the OBB exists and no earlier success was saved; with no
        // OBB, or with the flag set, the code goes straight to Hero.
        final boolean unzip_obb = ObbManager.getInstance().obbIsExists() && !ObbManager.getInstance().isUnzipObb();
        if (unzip_obb) {
            loadObbLoadingView();
        }
        Runnable unzip = new Runnable() {
            @Override
            public void run() {
                boolean unzip_flag = true;
                if (unzip_obb) {
                    // Success saves the flag so later launches skip the unpack; failure leaves it
                    // unset, so the next launch tries again.
                    int is_uzip = ObbManager.getInstance().unzipObb();

                    if (is_uzip == 1) {
                        // 解压成功标志
                        ObbManager.getInstance().saveUnzipedObb();
                    } else {
                        unzip_flag = false;
                    }
                }

                final boolean unzipped = unzip_flag;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success starts Hero and finishes the splash; failure shows a dialog
                        // whose ok button only dismisses it, leaving this screen.
                        if (unzipped){
                            Intent intent = new Intent(SplashActivity.this, Hero.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                        }else{
                            new AlertDialog.Builder(SplashActivity.this)
                                    .setTitle("Error")
                                    .setMessage("obb error")
                                    .setPositiveButton("ok", null)
                                    .show();
                        }
                    }
                });
            }
        };
        // The unpack runs on a worker thread, so the loading view draws; its outcome comes back to
        // the UI thread, where both callers here run. Without an unpack, the outcome runs at once.
        if (unzip_obb) {
            new Thread(unzip).start();
        } else {
            unzip.run();
        }
    }

    /**
     * Fills the layout with a black background and, above it, the splash stretched with FIT_XY and
     * given the alpha animation.
     */
    private void loadSplash(ViewGroup layout, AnimationListener listener) {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        ViewGroup.LayoutParams iv_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView bg_imageview = new ImageView(this);
        bg_imageview.setBackgroundColor(Color.BLACK);
        ImageView splash_imageview = new ImageView(this);
        Drawable image = getResources().getDrawable(R.drawable.splash);
        splash_imageview.setImageDrawable(image);
        splash_imageview.setAnimation(anim);
        splash_imageview.setScaleType(ScaleType.FIT_XY);
        layout.addView(bg_imageview, iv_params);
        layout.addView(splash_imageview, iv_params);
    }

    private void loadObbLoadingView() {

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);

        ViewGroup.LayoutParams iv_params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 背景view
        ImageView splash_imageview = new ImageView(this);
        Drawable image = getResources().getDrawable(R.drawable.obb_unzip_loading);
        splash_imageview.setImageDrawable(image);
        splash_imageview.setAnimation(anim);
        splash_imageview.setScaleType(ScaleType.FIT_XY);

        // 解压字样
        TextView tv = new TextView(this);
        tv.setText("file loading...");
        // The size is in scaled pixels, the default unit of setTextSize.
        tv.setTextSize(36);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        // The TextView fills the frame, so this gravity puts the text at the bottom centre over
        // the image.
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        
        // Added after the splash views, so they are drawn on top of them.
        mCurView.addView(splash_imageview, iv_params);
        mCurView.addView(tv,iv_params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 1 is ObbManager's storage request code; results for other codes are ignored.
        if (requestCode == 1) {
            ObbManager.getInstance().onRequestStroageResult(requestCode, permissions, grantResults);
        }
    }
}
