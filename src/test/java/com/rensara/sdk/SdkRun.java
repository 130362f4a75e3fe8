/*
 * Shared steps for the SDK tests. begin resets StubServer and the SDK's static state, which
 * survives between tests in one JVM. startHero launches Hero, whose start brings up the SDK. The
 * other helpers log in, find dialogs and activities from the intents they were started with, look
 * up views by name and await server requests. Most waiting goes through waitFor, which drains the
 * main looper while polling, because the SDK's network work finishes on other threads and posts
 * its results there. The usual order is begin, then startHero, then a login, then awaits on server
 * paths.
 */
package com.rensara.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.FileObserver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.Probe;
import com.obdero.platform.api.PlatformMgr;
import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.sdk.mgr.AccountMgr;
import com.rensara.sdk.mgr.EGLoginMgr;
import com.rensara.sdk.mgr.EGPayMgr;
import com.rensara.sdk.mgr.EGSDKMgr;
import com.rensara.sdk.mgr.NetWorkMgr;
import com.rensara.utils.EGFileUtils;
import com.rensara.utils.EGUtil;
import com.rensara.sdk.pay.gp.AliPay;
import com.rensara.sdk.pay.gp.GGPay;
import com.rensara.utils.RUtils;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.WatchService;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import stubserver.StubServer;

/** Shared steps of the SDK tests: the game activity as the device starts it, and waits on the stand-in server. */
public final class SdkRun {
    /**
     * The running game activity's controller, or null once stopHero has run. loginGame and the
     * tests reach the activity through it.
     */
    public static ActivityController<Hero> hero;

    /** Starts the stand-in server afresh and forgets the SDK session the last test left. */
    public static void begin() {
        StubServer.start();
        StubServer.reset();
        // Clears the logged-in user and nulls the singletons' instance fields, so the next
        // getInstance builds fresh state instead of inheriting the previous test's.
        EGLoginMgr.getInstance().mUserInfo = null;
        EGSDKMgr.showPerDialog = -1;
        ReflectionHelpers.setStaticField(AccountMgr.class, "mInstance", null);
        AccessToken.setCurrentAccessToken(null);
        ReflectionHelpers.setStaticField(EGPayMgr.class, "mInstance", null);
        ReflectionHelpers.setStaticField(GGPay.class, "mGGPay", null);
        ReflectionHelpers.setStaticField(AliPay.class, "mAliPay", null);
        // The AppsFlyer lists are cleared because the event tests count occurrences in them.
        AppsFlyerLib.getInstance().eventNames.clear();
        AppsFlyerLib.getInstance().eventValues.clear();
    }

    /** Launches the game activity on a device with OpenGL ES 2.0 and an Android id; PlatformMgr loads EnjoySDK, which starts EGSDK. */
    public static Hero startHero() {
        Application app = RuntimeEnvironment.getApplication();
        // These device settings are put in place before the launch, so the SDK sees them when it
        // starts.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // setup runs create, start and resume. idle then runs the work the SDK posted during
        // start-up.
        hero = Robolectric.buildActivity(Hero.class).setup();
        idle();
        return hero.get();
    }

    public static void stopHero() {
        if (hero != null) {
            // Does nothing when no activity runs, so tearDown can follow a test that already
            // stopped it.
            hero.pause().stop().destroy();
            hero = null;
        }
    }

    /** Logs in through the game's Login call as the saved guest of an earlier launch (auto-login). */
    public static void loginAsSavedGuest() {
        Application app = RuntimeEnvironment.getApplication();
        // Both saved values are written before the Login call, so the call finds them when it
        // runs.
        EGFileUtils.saveInt(app, EGFileUtils.EG_LOGIN_DIRECTLY, 1);
        EGFileUtils.saveInt(app, EGFileUtils.EG_SDK_LOGIN_TYPE, EGLoginMgr.DEVICE_LOGIN_TYPE);
        PlatformMgr.call("Login", "");
        waitFor(() -> EGLoginMgr.getInstance().isLogined());
    }

    /** An account the server knows, registered on another device. */
    public static void account(String name, String pwd) {
        final int[] code = {-1};
        // The password is sent as its md5. Any code other than 0 ends in waitFor's timeout
        // failure.
        NetWorkMgr.getInstance().doRegister(name, EGUtil.md5(pwd), (c, out) -> code[0] = c);
        waitFor(() -> code[0] == 0);
    }

    /** The SDK dialog next started from the activity with this "Action", shown as the device shows it. */
    public static NewMainDialogActivity dialog(Activity from, String action) {
        // Matches the started intents on their "Action" extra, and shows the match with setup and
        // an idle.
        return show(NewMainDialogActivity.class, next(from, i -> action.equals(i.getStringExtra("Action"))));
    }

    /** A view of a screen, by the name the SDK looks it up with. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity screen, String id) {
        idle();
        // Idles first so pending posted work has run. The view is then found by resource name
        // through RUtils.getViewId.
        return (T) screen.findViewById(RUtils.getViewId(screen, id));
    }

    public static void type(Activity screen, String id, String text) {
        ((TextView) view(screen, id)).setText(text);
    }

    /** Answers the real-name screen that a user's first login opens, as an adult (born 1990-01-01). */
    public static void passRealName(Activity from) {
        NewMainDialogActivity check = dialog(from, "checkuser");
        type(check, "eg_new_check_user_name_et", "Gina Li");
        type(check, "eg_new_check_user_idcard_et", "110101199001011234");
        view(check, "eg_new_check_user_btn").performClick();
    }

    /** The next activity of the given class that the activity started, skipping others (the SDK's dialogs). */
    public static Intent started(Activity from, Class<? extends Activity> page) {
        // An intent without a component never matches.
        return next(from, i -> i.getComponent() != null && page.getName().equals(i.getComponent().getClassName()));
    }

    /** The next activity started from the context that matches, skipping others; fails after 10 s. */
    static Intent next(ContextWrapper from, Predicate<Intent> wanted) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each poll drains the activity's queue of started intents. Non-matching intents are
            // consumed and lost, so a later call will not see them. When the queue empties without
            // a match, waitFor idles and polls again.
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = wanted.test(i) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The game logs in as the saved guest, an adult by the real-name screen; the returned module hears what the game is told after that. */
    public static Probe loginGame() {
        // The Probe listens for login and pay results. The first login result ends the wait, and
        // the list is cleared so callers see only later calls.
        Probe game = new Probe("Game", PlatformMgr.ACT_LOGIN_RESULT, PlatformMgr.ACT_PAY_RESULT);
        PlatformMgr.getInstance().addModule(game);
        loginAsSavedGuest();
        passRealName(hero.get());
        waitFor(() -> game.calls.size() > 0);
        game.calls.clear();
        return game;
    }

    /** Shows the next activity started, which must be a cls. */
    public static <T extends Activity> T open(Class<T> cls) {
        // Takes whatever activity the application started next, and fails with that intent in the
        // message if it is of another class.
        Intent next = next(RuntimeEnvironment.getApplication(), i -> true);
        if (!cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next);
        }
        return show(cls, next);
    }

    private static <T extends Activity> T show(Class<T> cls, Intent intent) {
        // Built from the intent so its extras reach the activity; idle runs what its start posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        // Runs only the main-looper tasks that are due now; delayed tasks need the looper clock
        // advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The n-th request (from 1) to a path, running the main looper while the SDK's threads work; fails after 10 s. */
    public static Map<String, String> await(String path, int n) {
        // n counts from 1: n = 2 waits for two requests and returns the one at index 1.
        waitFor(() -> StubServer.requests(path).size() >= n);
        List<Map<String, String>> all = StubServer.requests(path);
        return all.get(n - 1);
    }

    public static void waitFor(Callable<Boolean> done) {
        try {
            // 500 polls with 20 ms sleeps give roughly the 10 s limit, plus the time spent idling.
            // An exception thrown by the condition becomes an AssertionError.
            for (int i = 0; i < 500; i++) {
                idle();
                if (done.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /**
     * A device's FileObserver watches nothing for a folder that does not exist; Robolectric's
     * throws. A device's lets go of its watch when stopped; Robolectric's keeps an inotify
     * instance (128 per user) until the JVM ends. Registered for every test in robolectric.properties.
     */
    @Implements(FileObserver.class)
    public static class DeviceFileObserver extends ShadowFileObserver {
        @Implementation
        @Override
        protected synchronized void startWatching() throws IOException {
            try {
                // When the watch cannot start, the watch service the shadow made is closed, so no
                // inotify instance stays held for a missing folder.
                super.startWatching();
            } catch (IOException e) {
                // the folder is missing
                ((WatchService) ReflectionHelpers.getField(this, "watchService")).close();
            }
        }

        @Implementation
        @Override
        protected void stopWatching() {
            // Closing the service after the shadow stops watching releases its inotify instance. A
            // second close throws IOException, which is ignored.
            super.stopWatching();
            try {
                ((WatchService) ReflectionHelpers.getField(this, "watchService")).close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
