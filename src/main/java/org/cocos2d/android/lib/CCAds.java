/*
 * Drives AdMob banner, interstitial and rewarded-video ads for the cocos2d activity and reports
 * their events to native code. The constructor reads the ad ids from the activity's properties and
 * measures the screen and smart banner. initAd then builds only those ad types whose ids are
 * non-empty and starts loading them. Show and hide requests are moved onto the UI thread, and
 * every native callback is posted to the GL thread. Native code polls 0 or 1 availability flags,
 * and a failed load retries after 30 seconds by Timer. onPause turns a pending retry into an
 * immediate reload on onResume.
 */
package org.cocos2d.android.lib;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The instance is the AdListener for the interstitial only, since the banner gets its own
 * anonymous listener in initAd.
 */
public class CCAds extends AdListener implements RewardedVideoAdListener {
    private String mAdMobAppId = null;
    private String mAdMobBannerId = null;
    private String mAdMobInterstitialAdId = null;
    private String mAdMobRewardedVideoAdId = null;
    private CCJniHelper mJniHelper = null;
    private CCActivity mActivity = null;
    /**
     * Screen and banner sizes are captured once at construction and used by showAd for side-banner
     * margins.
     */
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mBannerWidth = 0;
    private int mBannerHeight = 0;
    private AdView mAdView = null;
    private RewardedVideoAd mRewardedVideoAd = null;
    /**
     * 1 once a rewarded video has loaded, 0 while loading, after a failure or after freeAd;
     * returned as-is to native code.
     */
    private int mHasRewardedVideo = 0;
    /**
     * Non-null only between a failed load and its retry, or until onPause or a load cancels it.
     */
    private Timer mRewardedVideoTimer = null;
    /**
     * Set when onPause cancels a pending retry, so onResume reloads at once.
     */
    private boolean mPendingRewardedVideoAd = false;
    private InterstitialAd mInterstitialAd = null;
    private int mHasInterstitialAd = 0;
    private Timer mInterstitialAdTimer = null;
    private boolean mPendingInterstitialAd = false;
    /**
     * mAdRewarded is cleared at each show and set by onRewarded; on close, mAdRewardedAmount is
     * reported only if the flag is set.
     */
    private boolean mAdRewarded = false;
    private int mAdRewardedAmount = 0;

    /**
     * Every one of these is invoked inside a runInGLThread task, so native code receives ad events
     * on the GL thread.
     */
    private native void onVideoAdReward(int amount);
    private native void onRewardedVideoLoaded();
    private native void onRewardedVideoClosed();
    private native void onRewardedVideoShown();
    private native void onInterstitialShown();
    private native void onInterstitialClosed();
    private native void onInterstitialLoaded();

    public CCAds(CCJniHelper jniHelper, CCActivity parent) {
        mJniHelper = jniHelper;
        mActivity  = parent;

        mAdMobAppId = parent.getProperty("AdMobAppId");
        mAdMobBannerId = parent.getProperty("AdMobBannerId");
        mAdMobInterstitialAdId = parent.getProperty("AdMobInterstitialAdId");
        mAdMobRewardedVideoAdId = parent.getProperty("AdMobRewardedVideoAdId");

        // With an empty or missing app id, MobileAds is not initialized here.
        if (! TextUtils.isEmpty(mAdMobAppId)) {
            MobileAds.initialize(mActivity, mAdMobAppId);
        }

        DisplayMetrics dm = new DisplayMetrics();
        parent.getWindowManager().getDefaultDisplay().getMetrics(dm);

        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // SMART_BANNER sizes depend on the current screen, and here they are measured in pixels.
        mBannerWidth = AdSize.SMART_BANNER.getWidthInPixels(mActivity);
        mBannerHeight = AdSize.SMART_BANNER.getHeightInPixels(mActivity);
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        // A cancelled retry is remembered rather than dropped, so a load that failed before the
        // pause is attempted again on resume.
        if (mRewardedVideoTimer != null) {
            mRewardedVideoTimer.cancel();
            mRewardedVideoTimer = null;

            mPendingRewardedVideoAd = true;
        }

        if (mInterstitialAdTimer != null) {
            mInterstitialAdTimer.cancel();
            mInterstitialAdTimer = null;

            mPendingInterstitialAd = true;
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }

        // Pending loads run immediately on resume instead of waiting out the rest of the 30-second
        // delay.
        if (mPendingRewardedVideoAd) {
            mPendingRewardedVideoAd = false;
            loadRewardedVideoAd();
        }

        if (mPendingInterstitialAd) {
            mPendingInterstitialAd = false;
            loadInterstitialAd();
        }
    }

    public void initAd() {
        // Ad objects are created on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mAdMobBannerId)) {
                    // Initiate admob banner ad.
                    mAdView = new AdView(mActivity);
                    mAdView.setAdSize(AdSize.SMART_BANNER);
                    mAdView.setAdUnitId(mAdMobBannerId);
                    // The banner is not attached to any layout here; showAd adds it, and this
                    // listener only requests relayouts once an ad arrives.
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            mActivity.mMainLayout.requestLayout();
                            mActivity.mAdmobLayout.requestLayout();

                            super.onAdLoaded();
                        }
                    } );
                }

                if (!TextUtils.isEmpty(mAdMobRewardedVideoAdId)) {
                    mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
                    mRewardedVideoAd.setRewardedVideoAdListener(CCAds.this);
                    // Loading begins as soon as the ad object exists, so hasRewardedVideo can turn
                    // to 1 before any show request.
                    loadRewardedVideoAd();
                }

                if (!TextUtils.isEmpty(mAdMobInterstitialAdId)) {
                    mInterstitialAd = new InterstitialAd(mActivity);
                    mInterstitialAd.setAdUnitId(mAdMobInterstitialAdId);
                    mInterstitialAd.setAdListener(CCAds.this);
                    loadInterstitialAd();
                }
            }
        });
    }

    public void freeAd() {
        // Clears the availability flags so native polling reports no ads after freeing.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    mAdView.destroy();
                    mAdView = null;
                }

                if (mRewardedVideoAd != null) {
                    mRewardedVideoAd.destroy();
                    mRewardedVideoAd = null;
                    mHasRewardedVideo = 0;
                }

                mInterstitialAd = null;
                mHasInterstitialAd = 0;
            }
        });
    }

    public int getBannerWidth() {
        return mBannerWidth;
    }

    public int getBannerHeight() {
        return mBannerHeight;
    }

    /**
     * pos 1 puts the banner at the bottom, 2 and 3 put it in the rotated overlay, and any other
     * value puts it at the top. Each call detaches the banner first, so repeated calls move it
     * instead of adding it twice.
     */
    public void showAd(final int pos) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    // Detach from whichever layout currently holds the banner.
                    if (mAdView.getParent() != null) {
                        ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                    }

                    switch ( pos ) {
                    case 1: // Bottom
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                        mAdView.setLayoutParams(layoutParams);
                        mActivity.mMainLayout.addView(mAdView);
                        mActivity.mGLView.setTranslationX(0);
                        mActivity.mMainLayout.requestLayout();
                        break;

                    case 2: // Right
                        FrameLayout.LayoutParams layoutParamsRight = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER );
                        // With CENTER gravity the child is centred and then pushed down by this
                        // margin. On the square overlay of side W, a banner of height h lands at
                        // (W-h)/2 + (W-h)/2 = W-h, flush with the square's lower edge. Example: W
                        // 1080, h 150 gives 465 + 465 = 930. The overlay's rotation then turns
                        // that edge to one side of the screen.
                        layoutParamsRight.topMargin = (mScreenWidth - mBannerHeight) / 2;
                        mAdView.setLayoutParams(layoutParamsRight);
                        mActivity.mAdmobLayout.setRotation( 90 );
                        mActivity.mAdmobLayout.addView(mAdView);
                        mActivity.mGLView.setTranslationX(1);
                        break;

                    case 3: // Left
                        FrameLayout.LayoutParams layoutParamsLeft = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER );
                        layoutParamsLeft.topMargin = (mScreenWidth - mBannerHeight) / 2;
                        mAdView.setLayoutParams(layoutParamsLeft);
                        mActivity.mAdmobLayout.setRotation( -90 );
                        mActivity.mAdmobLayout.addView(mAdView);
                        mActivity.mGLView.setTranslationX(-1);
                        break;

                    default: // Top
                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        mAdView.setLayoutParams(layoutParams1);
                        mActivity.mMainLayout.addView(mAdView);
                        mActivity.mGLView.setTranslationX(0);
                        break;
                    }

                    // Raises the banner above its siblings in whichever layout it joined.
                    mAdView.bringToFront();

                    // Every show issues a fresh load request for the banner.
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    mAdView.loadAd(adRequest);
                }
            }
        });
    }

    public void hideAd() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdView != null) {
                    // The banner's parent is one of the two FrameLayouts, mMainLayout or
                    // mAdmobLayout, so the cast holds.
                    FrameLayout parent = (FrameLayout) mAdView.getParent();
                    if (parent != null) {
                        parent.removeView(mAdView);
                    }

                    if (mActivity.mGLView != null) {
                        // Moves the GL view to the front of the main layout, covering anything
                        // left there.
                        mActivity.mMainLayout.bringChildToFront(mActivity.mGLView);
                    }
                }
            }
        });
    }

    /**
     * Native code polls this rather than receiving the value in a callback; onInterstitialLoaded
     * is also sent when it turns to 1.
     */
    public int hasInterstitial() {
        return mHasInterstitialAd;
    }

    public void showInterstitial() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A request made while nothing is loaded is ignored with no callback to native
                // code.
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    // Music is paused before the ad takes over, and onAdClosed resumes it.
                    mJniHelper.mMusicPlayer.onPause();

                    mActivity.runInGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onInterstitialShown();
                        }
                    });

                    mInterstitialAd.show();
                }
            }
        });
    }

    public void showRewardedVideo() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
                    mJniHelper.mMusicPlayer.onPause();

                    mActivity.runInGLThread(new Runnable() {
                        @Override
                        public void run() {
                            onRewardedVideoShown();
                        }
                    });

                    // Clears any reward left from an earlier viewing so it cannot be paid out
                    // again on this close.
                    mAdRewarded = false;
                    mRewardedVideoAd.show();
                }
            }
        });
    }

    public int hasRewardedVideo() {
        return mHasRewardedVideo;
    }

    private void loadRewardedVideoAd() {
        // Availability drops to 0 while a load is in flight. A timer that called this has
        // already fired, so it is cancelled to end its thread and then cleared.
        mHasRewardedVideo = 0;
        if (mRewardedVideoTimer != null) {
            mRewardedVideoTimer.cancel();
        }
        mRewardedVideoTimer = null;
        // After freeAd the ad object is null, so no load starts; the availability flag still drops
        // to 0.
        if (mRewardedVideoAd != null) {
            mRewardedVideoAd.loadAd(mAdMobRewardedVideoAdId, new AdRequest.Builder().build());
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // The flag is set on the SDK's callback thread before native code hears of it on the GL
        // thread.
        mHasRewardedVideo = 1;
        mActivity.runInGLThread(new Runnable() {
            @Override
            public void run() {
                onRewardedVideoLoaded();
            }
        });
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Music paused in showRewardedVideo resumes here.
        mJniHelper.mMusicPlayer.onResume();

        mActivity.runInGLThread(new Runnable() {
            @Override
            public void run() {
                // Native code receives the close before the reward; the reward is sent only if
                // onRewarded set the flag by the time this GL task runs.
                onRewardedVideoClosed();

                if (mAdRewarded) {
                    onVideoAdReward(mAdRewardedAmount);
                }
            }
        });
        // Loading the next video right after the close lets hasRewardedVideo return to 1 for the
        // next offer.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem item) {
        mAdRewarded = true;
        mAdRewardedAmount = item.getAmount();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        mHasRewardedVideo = 0;
        // Schedules one retry after 30000 ms. The retry is posted to the UI thread, where
        // loadRewardedVideoAd cancels and clears this timer.
        mRewardedVideoTimer = new Timer();
        mRewardedVideoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadRewardedVideoAd();
                    }
                });
            }
        }, 30000);

    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Unlike the rewarded path, the availability flag is reset only when an interstitial exists.
     */
    private void loadInterstitialAd() {
        if (mInterstitialAdTimer != null) {
            mInterstitialAdTimer.cancel();
        }
        mInterstitialAdTimer = null;
        if (mInterstitialAd != null) {
            mHasInterstitialAd = 0;
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    public void onAdClosed() {
        // Reached for the interstitial only, since the banner has its own listener; music paused
        // in showInterstitial resumes here.
        mJniHelper.mMusicPlayer.onResume();

        mActivity.runInGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialClosed();
            }
        });
        // A new interstitial starts loading once the shown one is closed.
        loadInterstitialAd();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        mHasInterstitialAd = 0;
        // As with rewarded video, one retry is scheduled after 30 seconds and posted to the UI
        // thread, where loadInterstitialAd clears the timer.
        mInterstitialAdTimer = new Timer();
        mInterstitialAdTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitialAd();
                    }
                });
            }
        }, 30000);

    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLoaded() {
        // Set before native code is told, so a hasInterstitial poll after onInterstitialLoaded
        // already returns 1.
        mHasInterstitialAd = 1;
        mActivity.runInGLThread(new Runnable() {
            @Override
            public void run() {
                onInterstitialLoaded();
            }
        });
    }
}
