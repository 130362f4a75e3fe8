/*
 * Checks PlatformHero's static bridge methods against a resumed Hero under Robolectric. It covers
 * device facts, events sent once, emulator detection, local notifications through AlarmManager,
 * the wiki and link openers, moving a resource update ZIP into the game folder, and jniCall
 * commands. setUp starts Hero through Device.hero so the static methods run with a live Hero in
 * place. tearDown clears the app folder so files written by one test do not reach the next.
 */
package com.obdero.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdero.Device;
import com.obdero.game.qplus.cs.QCSWrap;
import com.obdero.gameimpl.hero.Hero;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.wiki.PlatformGameGuides;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlatformHeroTest {
    /**
     * The resumed activity the static methods act on; the tests read its started intents and
     * whether it is finishing.
     */
    private Hero hero;

    @Before
    public void setUp() {
        hero = Device.hero().start().resume().get();
    }

    @After
    public void tearDown() {
        Device.clearAppDir();
    }

    @Test
    public void deviceFactsForTheEngine() throws Exception {
        // Writes the id where getAndroidId is expected to read it.
        Settings.System.putString(hero.getContentResolver(), "android_id", "a1b2c3");
        assertEquals("a1b2c3", PlatformHero.getAndroidId());
        // Android returns this fixed address to apps instead of the hardware one.
        assertEquals("02:00:00:00:00:00", PlatformHero.getLocalMacAddress());
        assertEquals(Build.MODEL + "," + Build.VERSION.RELEASE, PlatformHero.getLocalInfo());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 300 MB available; getDeviceTotalMemoryStr is expected to show it as 300MB, followed by a
        // total of at least 1 MB.
        memory.availMem = 300L * 1024 * 1024;
        shadowOf((ActivityManager) hero.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(memory.availMem, PlatformHero.getSystemAvaialbeMemorySize());
        assertTrue(PlatformHero.getDeviceTotalMemoryStr(hero).matches("300MB/[1-9][0-9]*MB"));
        assertEquals(0, PlatformHero.jniGetIsLowDevice());
        assertEquals("4.2.6", PlatformHero.appVersion());
        assertEquals(104, PlatformHero.GetAccountChannel());
    }

    @Test
    public void eventsGoOutOncePerIdAndAnEmulatorIsReportedAndClosed() {
        Probe probe = new Probe("Probe", "Event");
        PlatformMgr.getInstance().addModule(probe);
        PlatformHero.onEvent("Tutorial");
        // The second Tutorial event is dropped, so only one Event call is recorded for it.
        PlatformHero.onEvent("Tutorial");
        // With the default build fingerprint, reportSimulator sends nothing and setSplashGone
        // leaves Hero open.
        PlatformHero.reportSimulator();
        PlatformHero.setSplashGone();
        assertFalse(hero.isFinishing());

        // With this emulator-style fingerprint the device counts as an emulator: ON_SIMULATOR is
        // reported, and setSplashGone then finishes Hero.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        PlatformHero.reportSimulator();
        PlatformHero.setSplashGone();
        assertTrue(hero.isFinishing());
        assertEquals(Arrays.asList("Event:Id=Tutorial", "Event:Id=ON_SIMULATOR"), probe.calls);
    }

    @Test
    public void localNotificationFiresAndClearCancelsIt() {
        AlarmManager alarms = (AlarmManager) hero.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) hero.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = System.currentTimeMillis();
        // The delay is in seconds: 3600 becomes a trigger at least 3,600,000 ms after now.
        PlatformHero.AddLocalNotification(3600, "Your energy is full");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= now + 3600 * 1000L);
        // Firing runs the alarm's pending intent, and idling the looper lets its handler post the
        // notification titled Hero.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Hero", shown.extras.getString(Notification.EXTRA_TITLE));

        // The two pending alarms and the notification already shown are all removed by one
        // ClearLocalNotification.
        PlatformHero.AddLocalNotification(60, "Come back");
        PlatformHero.AddLocalNotification(120, "Come back soon");
        PlatformHero.ClearLocalNotification();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void wikiShowsThePageAndBackReturnsToTheGame() {
        PlatformHero.openWiki("wiki.game.example/heroes");
        Intent wiki = shadowOf(hero).getNextStartedActivity();
        assertEquals(PlatformGameGuides.class.getName(), wiki.getComponent().getClassName());
        assertTrue(hero.isFinishing());

        // Built from the same intent, so the guides activity reads the URL extra that openWiki put
        // there.
        PlatformGameGuides guides = Robolectric.buildActivity(PlatformGameGuides.class, wiki).setup().get();
        WebView page = (WebView) ((ViewGroup) guides.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://wiki.game.example/heroes", shadowOf(page).getLastLoadedUrl());
        // Back starts Hero again explicitly and finishes the guides activity.
        guides.onBackPressed();
        assertEquals(Hero.class.getName(), shadowOf(guides).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guides.isFinishing());
    }

    @Test
    public void wikiKeepsAnHttpsLink() {
        PlatformHero.openWiki("https://guides.herogame.example/pets?lang=en");
        Intent wiki = shadowOf(hero).getNextStartedActivity();
        // An https link is passed on unchanged in the URL extra.
        assertEquals("https://guides.herogame.example/pets?lang=en", wiki.getStringExtra("URL"));
    }

    @Test
    public void openUrlHandsTheLinkToTheSystem() {
        PlatformHero.openUrl("https://forum.game.example/");
        Intent view = shadowOf(hero).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://forum.game.example/", view.getDataString());
        // Hero also finishes after handing the link to the system.
        assertTrue(hero.isFinishing());
    }

    @Test
    public void resourceUpdateIsMovedIntoTheGameFolder() throws Exception {
        File update = new File(Environment.getExternalStorageDirectory(), "hero_res_update.zip");
        Files.write(update.toPath(), "patch".getBytes());
        // The target folder must exist for the move to succeed; aFailedUpdateCopyKeepsTheUpdate
        // skips this step and expects the source to stay.
        Device.APP_DIR.mkdirs();
        // The update is moved, not copied: the source file is gone afterwards.
        PlatformHero.jniCopyResUpdateZip();
        assertEquals("patch", new String(Files.readAllBytes(new File(Device.APP_DIR, "update.zip").toPath())));
        assertFalse(update.exists());
    }

    @Test
    public void jniCallCommands() {
        QCSWrap cs = QCSWrap.getInstance();
        // UserId=7 leaves the QCSWrap singleton as it is, while the exit-app command replaces it,
        // so getInstance returns a different object afterwards.
        PlatformHero.jniCall("UserId=7");
        assertSame(cs, QCSWrap.getInstance());
        PlatformHero.jniCall("Cmd=PLATFORM_GAME_CMD_EXIT_APP");
        assertNotSame(cs, QCSWrap.getInstance());
    }

    @Test
    public void aFailedUpdateCopyKeepsTheUpdate() throws Exception {
        File update = new File(Environment.getExternalStorageDirectory(), "hero_res_update.zip");
        Files.write(update.toPath(), "patch".getBytes());
        // Device.APP_DIR is not created here and tearDown clears it, so the copy fails and the
        // source file must survive unchanged.
        PlatformHero.jniCopyResUpdateZip();
        assertEquals("patch", new String(Files.readAllBytes(update.toPath())));
    }
}
