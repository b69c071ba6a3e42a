package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for the Mobile Ads SDK, which is not rebuilt here: the smart banner spans the screen's
 * width and is 32, 50 or 90 dp high as the screen is up to 400, up to 720 or over 720 dp high.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    public int getWidthInPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenDp = dm.heightPixels / dm.density;
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * dm.density);
    }
}
