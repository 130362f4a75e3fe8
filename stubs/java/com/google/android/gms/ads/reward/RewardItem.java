// Stands in for Mobile Ads' RewardItem.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
