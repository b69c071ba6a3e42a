/*
 * Loads the native "main" library after the base class has loaded its own libraries. Then stores
 * the AdMob ids in the activity's property table before the base onCreate builds its helpers from
 * that table.
 */
package com.telsaza.android.bubbleshooter;

import android.os.Bundle;

import org.cocos2d.android.lib.CCActivity;

public class MainActivity extends CCActivity
{
    static {
        System.loadLibrary("main");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setProperty("AdMobAppId", "YOUR_ADMOB_APP_ID");
        setProperty("AdMobBannerId", "YOUR_ADMOB_BANNER_ID");
        setProperty("AdMobInterstitialAdId", "YOUR_ADMOB_INTERSTITIAL_AD_ID");
        setProperty("AdMobRewardedVideoAdId", "YOUR_ADMOB_REWARDED_VIDEO_AD_ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
