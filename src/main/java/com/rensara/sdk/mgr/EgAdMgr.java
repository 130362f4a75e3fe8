/*
 * Runs a rewarded-video waterfall across Facebook Audience Network, Google Mobile Ads and
 * ironSource. init fetches ad configs through NetWorkMgr, sorts them by ascending priority and
 * reports the outcome through AdListener.initResult. loadAd then loads the config at index. Each
 * network's failure callback advances index and calls loadAd again, so loading falls through to
 * the next config until the list runs out. showAd shows from whichever network loadAd chose last.
 * Reward callbacks reload at the same index and post tracking events, and the lifecycle methods
 * forward to the networks.
 */
package com.rensara.sdk.mgr;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.sdk.bean.AdConfig;
import com.rensara.utils.EGUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EgAdMgr {
    /**
     * Created on first getInstance call; init and the Google and ironSource listeners read and
     * write through this reference, so the object in use must be this singleton.
     */
    private static EgAdMgr mInstance;
    /**
     * Position in list of the config being loaded; only failure callbacks advance it, and loadAd
     * resets it to 0 once it passes the end.
     */
    private int index=0;
    /**
     * Configs sorted by ascending priority in init; null until init gets a success code, and
     * loadAd does nothing while it is null.
     */
    private ArrayList<AdConfig> list;
    private RewardedVideoAd googlerewardedVideoAd;
    /**
     * Network of the latest load attempt; showAd picks its branch from this value.
     */
    private String adNetwork="google";
    private Activity mActivity;

    private com.facebook.ads.RewardedVideoAd rewardedVideoAd;
    /**
     * Host callbacks; Google and ironSource events pass null for the Ad and AdError arguments,
     * since those types belong to the Facebook SDK.
     */
    public interface AdListener {
        void initResult(int code);

        void onAdLoaded(Ad ad);

        void onAdClicked(Ad ad);

        void onError(Ad ad, AdError adError);

        void onLoggingImpression(Ad ad);

        /**
         * Rewarded video ad was closed.
         */
        void onRewardedVideoClosed();

        /**
         * The Rewarded Video ad was successfully viewed to completion, meaning the user
         * should be granted the reward.
         */
        void onRewardedVideoCompleted();
        /**
         * Fired once index has passed the last config, meaning every config since the last reset
         * has been tried.
         */
        void onAdAllLoadFinish();
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static EgAdMgr getInstance() {
        if (mInstance == null) {
            mInstance = new EgAdMgr();
        }
        return mInstance;
    }

    public EgAdMgr() {
    }

    public AdListener listener;

    /**
     * Does not start loading; the callback maps the server code to initResult values: 0 on
     * success, 1 for code 1122 and 2 for any other code.
     */
    public void init(Activity activity,  AdListener adlistener) {
        mActivity = activity;
        mInstance.listener = adlistener;
        NetWorkMgr.getInstance().getAdConfig(new EGCallback.AdConfigCallback() {
            @Override
            public void onResult(int code, ArrayList<AdConfig> data) {
                if (code == 0) {
                    mInstance.list= data;

                    // Lower priority numbers sort first: priorities 3, 1, 2 become 1, 2, 3. Equal
                    // priorities compare as 0, and Collections.sort is stable, so ties keep the
                    // server's order.
                    Comparator corder = new Comparator<AdConfig>() {
                        @Override
                        public int compare(AdConfig o1, AdConfig o2) {
                            if (o1.getPriority() < o2.getPriority()) {
                                return -1;
                            }
                            return o1.getPriority() > o2.getPriority() ? 1 : 0;
                        }
                    };

                    Collections.sort(mInstance.list,corder);

                    // Guards the get(0) below so an empty list still reports success without
                    // throwing.
                    if (!mInstance.list.isEmpty()) {
                        EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**","0---------------" + mInstance.list.get(0).toString());
                    }

                    if (mInstance.listener != null) {
                        mInstance.listener.initResult(0);
                    }
                } else if (code==1122) {
                    if (mInstance.listener != null) {
                        mInstance.listener.initResult(1);
                    }
                }else {
                    if (mInstance.listener != null) {
                        mInstance.listener.initResult(2);
                    }
                }
            }
        });


    }

    /**
     * Does nothing until init has stored a config list. It starts loading the config at index and
     * records its network in adNetwork for showAd.
     */
    public void loadAd(){

        if (mInstance.list==null){
            return;
        }

        if (mInstance.list.size()<0){
            return;
        }

        // With three configs, a third failure sets index to 3; this branch resets it to 0, fires
        // onAdAllLoadFinish and stops, so the next loadAd starts again from the first config.
        if (index>=list.size()){
            index=0;
            if (mInstance.listener != null) {
                mInstance.listener.onAdAllLoadFinish();
            }
            return;
        }
        AdConfig adConfig=list.get(index);
        // Only exact "facebook" and "ironsource" values choose those networks; any other ad type
        // goes to the Google branch.
        if (adConfig.getAd_type().equals("facebook")) {

            // A new Facebook ad object replaces the previous reference on each load, so onDestroy
            // only releases the latest one.
            rewardedVideoAd = new com.facebook.ads.RewardedVideoAd(mActivity, adConfig.getAd_id());
            rewardedVideoAd.setAdListener(fblistener);

            rewardedVideoAd.loadAd();

            adNetwork="facebook";
        }else if (adConfig.getAd_type().equals("ironsource")){
            // ironSource loads through init with the app key from the manifest meta-data;
            // readiness arrives through onRewardedVideoAvailabilityChanged, and the config's ad id
            // is used only as the placement name in showAd.
            IronSource.setRewardedVideoListener(ironSourceListener);

            try {
                ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                String appkey = bundle.getString("ironsource.appkey");
                IronSource.init(mActivity, appkey, IronSource.AD_UNIT.REWARDED_VIDEO);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            adNetwork="ironsource";

        }else {

            try {
                ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // Google takes the app id from manifest meta-data, while the config's ad id is the
                // ad unit loaded below.
                String googleclientid = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
                Log.i("tag**", "now---google_client_id:" + googleclientid);

                MobileAds.initialize(mActivity, googleclientid);
                googlerewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
                googlerewardedVideoAd.setRewardedVideoAdListener(googleListener);
                googlerewardedVideoAd.loadAd(adConfig.getAd_id(), new AdRequest.Builder().build());

                // Set only when the meta-data lookup succeeds. Otherwise adNetwork keeps its
                // previous network.
                adNetwork="google";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns false without showing anything when the current network has no ad ready. Any network
     * other than "google" or "ironsource" is treated as Facebook.
     */
    public boolean showAd(){

        if (adNetwork.equals("google")){
            if (googlerewardedVideoAd == null || !googlerewardedVideoAd.isLoaded()){
                return false;
            }

            googlerewardedVideoAd.show();
        }else if (adNetwork.equals("ironsource")){
            if (!IronSource.isRewardedVideoAvailable()){
                return false;
            }

            // Uses the current config's ad id as the ironSource placement; index still points at
            // it unless a failure callback has moved on since.
            IronSource.showRewardedVideo(list.get(index).getAd_id());
        }else {
            if (rewardedVideoAd == null || !rewardedVideoAd.isAdLoaded()) {
                return false;
            }

            // A loaded Facebook ad can become invalid before it is shown; showAd then returns
            // false instead of showing it.
            if (rewardedVideoAd.isAdInvalidated()) {
                return false;
            }
            rewardedVideoAd.show();
        }

        return true;
    }

    //facebook
    public  RewardedVideoAdListener fblistener=new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoCompleted() {
            // Starts loading the next ad at the unchanged index before notifying, so a later
            // showAd can find one ready; success never advances index.
            loadAd();

            if (listener != null) {
                listener.onRewardedVideoCompleted();
                // The reward, load and click events are posted only when a listener is set, in
                // each of the three networks' listeners.
                fireReward();
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A failed load moves on to the next config before retrying; loadAd handles running
            // past the end.
            index++;
            loadAd();
            if (listener != null) {
                listener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (listener != null) {
                listener.onAdLoaded(ad);
                fireonload();
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) {
                listener.onAdClicked(ad);
                fireaAdclick();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if (listener!=null){
                listener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            //onRewardedVideoClosed
            if (listener!=null){
                listener.onRewardedVideoClosed();
            }
        }
    };

    //google
    public com.google.android.gms.ads.reward.RewardedVideoAdListener googleListener=new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            // Google supplies no Ad object, so the host receives null.
            if (mInstance.listener != null) {
                mInstance.listener.onAdLoaded(null);
                fireonload();
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            if (mInstance.listener != null) {
                // Google's opened event is reported to the host as a click and posts the adclick
                // event.
                mInstance.listener.onAdClicked(null);
                fireaAdclick();
            }
        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            //onRewardedVideoClosed
            if (mInstance.listener != null) {
                mInstance.listener.onRewardedVideoClosed();
            }
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

            // Reloads at the same index so another ad is being fetched while the host grants the
            // reward.
            loadAd();

            if (mInstance.listener != null) {
                mInstance.listener.onRewardedVideoCompleted();
                fireReward();
            }
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**","onRewardedVideoAdLeftApplication----");
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {
            //onError
            index++;
            loadAd();
            EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**","code----"+i);
            if (mInstance.listener != null) {
                mInstance.listener.onError(null,null);
            }
        }

        @Override
        public void onRewardedVideoCompleted() {

        }
    };

    public RewardedVideoListener ironSourceListener=new RewardedVideoListener() {
        /**
         * Invoked when the RewardedVideo ad view has opened.
         */
        @Override
        public void onRewardedVideoAdOpened() {

        }
        /*
         * Invoked when the RewardedVideo ad view is about to be closed.
         */
        @Override
        public void onRewardedVideoAdClosed() {

            //onRewardedVideoClosed
            if (mInstance.listener != null) {
                mInstance.listener.onRewardedVideoClosed();
            }
        }
        /*
         * Invoked when there is a change in the ad availability status.
         *
         * @param - available - value will change to true when rewarded videos are available.
         *          Value will change to false when no videos are available.
         */
        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {

            // Only a change to available counts as a load; a change to unavailable is ignored.
            if (available && mInstance.listener != null) {
                mInstance.listener.onAdLoaded(null);
                fireonload();
            }
        }
        /**
         * Invoked when the video ad starts playing.
         */
        @Override
        public void onRewardedVideoAdStarted() {
        }
        /**
         * Invoked when the video ad finishes playing.
         */
        @Override
        public void onRewardedVideoAdEnded() {
            // Both ad-ended and ad-closed report onRewardedVideoClosed, so the host can receive it
            // twice for one ironSource view.
            if (mInstance.listener != null) {
                mInstance.listener.onRewardedVideoClosed();
            }
        }
        /**
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param - placement - the Placement the user completed a video from.
         */
        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {

            loadAd();

            if (mInstance.listener != null) {
                mInstance.listener.onRewardedVideoCompleted();
                fireReward();
            }
        }
        /**
         * Invoked when RewardedVideo failed to show.
         * @param error - A IronSourceError Object which represents the reason of
         *              showFailed
         */
        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            // For ironSource a failed show, not a failed load, is what advances the waterfall to
            // the next config.
            index++;
            loadAd();

            EGUtil.log(EGSDKImpl.getInstance().getContext(), "tag**","code----ironsource no");
            if (mInstance.listener != null) {
                mInstance.listener.onError(null,null);
            }

        }
        /**
         * Invoked when the end user clicked on the RewardedVideo ad
         */
        @Override
        public void onRewardedVideoAdClicked(Placement placement) {

            if (mInstance.listener != null) {
                mInstance.listener.onAdClicked(null);
                fireaAdclick();
            }
        }
    };





    /**
     * Forwards resume to the Google ad and to ironSource; meant to be called from the host
     * activity's matching lifecycle method.
     */
    public void onResume(){
        if (mActivity!=null && googlerewardedVideoAd!=null){
            googlerewardedVideoAd.resume(mActivity);
        }
        IronSource.onResume(mActivity);
    }

    public void onPause(){
        if (mActivity!=null && googlerewardedVideoAd!=null){
            googlerewardedVideoAd.pause(mActivity);
        }
        IronSource.onPause(mActivity);
    }

    /**
     * Releases the Facebook and Google ads but not ironSource; clearing the Facebook reference
     * makes showAd return false on that branch.
     */
    public void onDestroy(){
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }

        if (mActivity!=null && googlerewardedVideoAd!=null){
            googlerewardedVideoAd.destroy(mActivity);
        }

    }

    /**
     * Each fire method posts a named event with a null second argument and the SDK's app id.
     */
    public void fireonload() {
        NetWorkMgr.getInstance().postEvent("loadad", null, EGSDKImpl.getInstance().getAppId());
    }

    public void fireReward() {
        NetWorkMgr.getInstance().postEvent("reward", null, EGSDKImpl.getInstance().getAppId());
    }

    public void fireaAdclick() {
        NetWorkMgr.getInstance().postEvent("adclick", null, EGSDKImpl.getInstance().getAppId());
    }
}
