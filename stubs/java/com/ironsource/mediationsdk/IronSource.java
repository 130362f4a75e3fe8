// Stands in for IronSource's mediation SDK: initialises, and no rewarded video ever becomes available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public abstract class IronSource {
    private static RewardedVideoListener listener;

    public enum AD_UNIT { REWARDED_VIDEO }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        // Only a listener set before init gets this single availability=false callback, posted to
        // the main looper; the SDK reports availability as ads load.
        final RewardedVideoListener target = listener;
        if (target != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    target.onRewardedVideoAvailabilityChanged(false);
                }
            });
        }
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    /**
     * Never plays an ad: a listener set beforehand only hears a posted show failure.
     */
    public static void showRewardedVideo(String placementName) {
        final RewardedVideoListener target = listener;
        if (target != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    target.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                }
            });
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
