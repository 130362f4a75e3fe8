/*
 * Checks rewarded-video setup through EGSDK against StubServer, whose ads entry is a
 * comma-separated list of network:placement:priority. initAd fetches that list from
 * /user/ad_config and reports a code to the listener, and loadAd tries the networks in priority
 * order. setUp begins an SdkRun session and starts Hero, and tearDown stops Hero. Listener records
 * each callback as text in heard.
 */
package com.rensara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.obdero.gameimpl.hero.Hero;
import com.rensara.sdk.api.EGSDK;
import com.rensara.sdk.mgr.EgAdMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** Rewarded video: the server's ad networks tried by priority; none fills here. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    /**
     * A CopyOnWriteArrayList, because the listener can append from SDK threads while the test
     * reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private Hero hero;

    @Before
    public void setUp() {
        SdkRun.begin();
        hero = SdkRun.startHero();
    }

    @After
    public void tearDown() {
        SdkRun.stopHero();
    }

    @Test
    public void loadTriesEachNetworkByPriorityAndNothingCanBeShown() {
        // google has priority 1 and is tried first, facebook with 2 second and ironsource with 3
        // last.
        StubServer.set("ads", "facebook:fb-rewarded-1:2,ironsource:DefaultRewardedVideo:3,google:google-rewarded-1:1");
        EGSDK.getInstance().initAd(hero, new Listener());
        // Init code 0 follows a config with networks; an empty ads entry gives 1, as
        // noAdsConfiguredIsToldAsOne checks.
        SdkRun.waitFor(() -> heard.contains("init 0"));
        // Checks the phone_type value that the ad config request carried.
        assertEquals("0", SdkRun.await("/user/ad_config", 1).get("phone_type"));

        EGSDK.getInstance().loadAd();
        SdkRun.idle();
        // AdMob reports no ad, then Audience Network (with its ad), then IronSource stays unavailable.
        assertEquals(Arrays.asList("init 0", "error null", "error RewardedVideoAd"), heard);
        // With no network filled, showAd has nothing to show and returns false.
        assertFalse(EGSDK.getInstance().showAd());
    }

    @Test
    public void noAdsConfiguredIsToldAsOne() {
        StubServer.set("ads", "");
        EGSDK.getInstance().initAd(hero, new Listener());
        SdkRun.waitFor(() -> !heard.isEmpty());
        assertEquals(Collections.singletonList("init 1"), heard);
    }

    private class Listener implements EgAdMgr.AdListener {
        @Override
        public void initResult(int code) {
            heard.add("init " + code);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            heard.add("loaded");
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Records the ad's class name, or null when the network passed no ad object.
            heard.add("error " + (ad == null ? null : ad.getClass().getSimpleName()));
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }

        @Override
        public void onRewardedVideoClosed() {
        }

        @Override
        public void onRewardedVideoCompleted() {
        }

        @Override
        public void onAdAllLoadFinish() {
            // Not expected to fire in the load test, because heard there ends with the two errors.
            heard.add("all failed");
        }
    }
}
