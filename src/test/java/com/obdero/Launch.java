/*
 * Drives the app from its launcher intent the way a device would, inside Robolectric, and records
 * every screen it reaches as a PNG under target/screens plus a console line listing the visible
 * texts. launch prepares the environment, then follows the launcher activity and every activity
 * each one starts, through followAll, follow and started. It can then make one PlatformMgr.call
 * taken from the launch.call system property and show whatever screen or dialog results. follow
 * ends pending view animations with endAnimations so the picture shows their end state, and it
 * grants any permission the activity asks for. The shots counter is shared by every show call and
 * numbers the files in capture order.
 */
package com.obdero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.obdero.platform.api.PlatformMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The host's part of a start: mvn -B -q test -Dtest=Launch [-Dlaunch.call=Module:Action[|params]]. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    /**
     * Counts the screenshots taken in this run; show pre-increments it, so files are numbered 1,
     * 2, 3 in the order they are taken.
     */
    private int shots;

    @Test
    public void launch() throws Exception {
        // Started before any activity is built, so StubServer is already running when the app
        // begins its start-up work.
        stubserver.StubServer.start();
        // Removes screenshots from earlier runs; listFiles returns null when the folder does not
        // exist yet, and the loop condition guards that case.
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Gives the shadowed ActivityManager a device configuration with a GL ES version set, so
        // code that reads getDeviceConfigurationInfo sees that value instead of the default.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Registers and mounts external storage, so code that checks the storage state or writes
        // under it finds it available.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Starts from the same intent the home screen would use.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Chains through the launcher activity and every activity it and its successors start,
        // recording each one.
        Activity activity = followAll(follow(launcher));

        // The expected form is Module:Action, optionally followed by |params; without a colon only
        // the launch path is recorded.
        String call = System.getProperty("launch.call", "");
        if (call.contains(":")) {
            // Example: AppsFlyer:ReportEvent|EventName=Lv38|Level=38 splits at the first | and
            // then at the first colon into AppsFlyer and ReportEvent, and params becomes
            // EventName=Lv38|Level=38; params stays null when there is no |.
            String[] ma = call.split("\\|", 2)[0].split(":", 2);
            String params = call.contains("|") ? call.substring(call.indexOf('|') + 1) : null;
            System.out.println("[launch] PlatformMgr.call(" + ma[0] + ", " + ma[1] + ", " + params + ") -> "
                    + PlatformMgr.call(ma[0], ma[1], params));
            // Runs the main-looper work the call posted, so any toast, dialog or started activity
            // exists before it is inspected.
            idle();
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("[launch] toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog d = ShadowDialog.getLatestDialog();
            // If the call started another activity, followAll has already recorded it and nothing
            // more is shown; otherwise a showing dialog is captured in preference to the
            // activity's own window.
            Activity after = followAll(activity);
            if (after != activity) {
                return;
            } else if (d != null && d.isShowing()) {
                show("dialog on " + activity.getClass().getSimpleName(), d.getWindow().getDecorView());
            } else {
                show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
        }
    }

    /**
     * Repeatedly follows the next explicit activity start until an activity starts none, and
     * returns the last one; when the given activity started nothing, it is returned unchanged.
     */
    private Activity followAll(Activity activity) throws Exception {
        for (Intent next; (next = started(activity)) != null; ) {
            activity = follow(next);
        }
        return activity;
    }

    /** Starts the activity an intent names, plays its animations to their end, shows it, and answers a permission request with a grant. */
    private Activity follow(Intent intent) throws Exception {
        // Only intents with a component reach here, because started skips the others; asSubclass
        // throws if the named class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // window is laid out and can be drawn.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        // A second idle is needed only when an animation was cut short, because ending it can run
        // listeners that post more work.
        if (endAnimations(activity.getWindow().getDecorView())) {
            idle();
        }
        show(cls.getSimpleName(), activity.getWindow().getDecorView());
        // Only the last permission request is answered.
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        if (req != null) {
            System.out.println("[launch] permission asked: " + String.join(", ", req.requestedPermissions) + " -> granted");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
            // permission and matches the grant recorded just before.
            int[] results = new int[req.requestedPermissions.length];
            activity.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
            idle();
        }
        return activity;
    }

    /**
     * Drains the shadow's queue of started intents and returns the first one that has a component.
     * Intents without a component are consumed and dropped, and only those other than the system
     * permission request are logged.
     */
    private Intent started(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                return next;
            }
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                System.out.println("[launch] asked for " + next);
            }
        }
        return null;
    }

    /** Ends each view animation that is still running (its listener sees the end) and leaves each view in its end state. */
    private boolean endAnimations(View v) {
        boolean ended = false;
        Animation a = v.getAnimation();
        if (a != null) {
            if (!a.hasEnded()) {
                // Sampling at the current time starts the animation if needed, and a second sample
                // past its duration hint drives it to its end; with a 300 ms hint the second
                // sample lands at now + 301.
                long now = AnimationUtils.currentAnimationTimeMillis();
                a.getTransformation(now, new Transformation());
                a.getTransformation(now + a.computeDurationHint() + 1, new Transformation());
                ended = true;
            }
            // The animation is detached whether or not it was still running, so the view is drawn
            // without it.
            v.clearAnimation();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are visited even when the parent had no animation; the result is true
                // if any view in the tree was still animating.
                ended |= endAnimations(((ViewGroup) v).getChildAt(i));
            }
        }
        return ended;
    }

    private void show(String screen, View root) throws Exception {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        // Spaces become underscores, so "dialog on Hero" taken as the third shot is saved as
        // 3-dialog_on_Hero.png.
        File png = new File("target/screens/" + (++shots) + "-" + screen.replace(' ', '_') + ".png");
        png.getParentFile().mkdirs();
        // createBitmap rejects sizes of zero, so an unmeasured view still yields a 1x1 image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] showing " + screen + " " + w + "x" + h + " " + texts + " -> " + png);
    }

    /**
     * Collects the non-empty texts of visible TextViews depth-first; a view that is not VISIBLE
     * hides its whole subtree, even children that are visible themselves.
     */
    private void collectTexts(View v, List<String> texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the tasks queued on the main looper that are due at the current clock time.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
