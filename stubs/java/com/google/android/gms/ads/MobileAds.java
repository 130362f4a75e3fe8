// Stands in for Mobile Ads (SDK 19 API): initialises, and its rewarded video never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Unlike Mobile Ads, initialize and show do nothing here, and loadAd only posts
 * onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL) to the main looper, so isLoaded is always
 * false.
 */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd() {
            private RewardedVideoAdListener listener;

            @Override
            public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
                this.listener = listener;
            }

            @Override
            public void loadAd(String adUnitId, AdRequest adRequest) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        }
                    }
                });
            }

            @Override
            public boolean isLoaded() {
                return false;
            }

            @Override
            public void show() {
            }

            @Override
            public void resume(Context context) {
            }

            @Override
            public void pause(Context context) {
            }

            @Override
            public void destroy(Context context) {
                listener = null;
            }
        };
    }
}
