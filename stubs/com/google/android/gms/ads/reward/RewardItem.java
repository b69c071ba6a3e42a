package com.google.android.gms.ads.reward;

/**
 * Stand-in for the Mobile Ads SDK, which is not rebuilt here: the reward of a watched video.
 */
public interface RewardItem {
    int getAmount();
}
