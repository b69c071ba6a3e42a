/*
 * Checks CCAds through CCJniHelper: where the banner sits and how it hides, interstitials that
 * show, close and reload, a failed load that is retried when focus returns, and a reward that
 * reaches the engine only for a showing that rewarded.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

public class CCAdsTest extends GameTest {
	/**
	 * Keeps the recorded calls whose whole text matches regex, in their order; a call made off the
	 * GL thread starts with "UI:", so it does not match and is left out.
	 */
	private List<String> calls(String regex) {
		return Natives.calls().stream().filter(call -> call.matches(regex)).collect(Collectors.toList());
	}

	@Test
	public void theBannerSitsAtTheAskedSideAndHides() {
		mJni.initAd();
		// The banner has the smart banner size in pixels for this activity.
		assertEquals(AdSize.SMART_BANNER.getWidthInPixels(mActivity), mJni.getBannerWidth());
		assertEquals(AdSize.SMART_BANNER.getHeightInPixels(mActivity), mJni.getBannerHeight());
		// The banner view is read from the private field mAdView so that its parent can be checked
		// after each move.
		View banner = ReflectionHelpers.getField(mJni.mAds, "mAdView");

		// Side 1 puts the same view at the bottom of the main layout, side 2 into the AdMob layout
		// turned 90 degrees, and side 0 at the top of the main layout.
		mJni.showBanner(1);
		assertSame(mActivity.mMainLayout, banner.getParent());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		mJni.showBanner(2);
		assertSame(mActivity.mAdmobLayout, banner.getParent());
		assertEquals(90, mActivity.mAdmobLayout.getRotation(), 0);
		mJni.showBanner(0);
		assertSame(mActivity.mMainLayout, banner.getParent());
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

		mJni.hideBanner();
		assertNull(banner.getParent());
	}

	@Test
	public void anInterstitialShowsClosesReloadsAndAFailedLoadRetriesOnResume() {
		Natives.clear();
		mJni.initAd();
		// settle lets the loads and their callbacks run on both threads before hasInterstitial is
		// read.
		settle();
		assertEquals(1, mJni.hasInterstitial());
		mJni.showInterstitial();
		settle();
		// After the close another interstitial is ready again, and shown and closed each reached
		// the engine once.
		assertEquals(1, mJni.hasInterstitial());
		assertEquals(List.of("onInterstitialShown", "onInterstitialClosed"), calls("onInterstitial.*"));

		// A failed load followed by lost focus leaves no interstitial; the load is made again only
		// when focus returns.
		mJni.mAds.onAdFailedToLoad(3);
		mActivity.onWindowFocusChanged(false);
		settle();
		assertEquals(0, mJni.hasInterstitial());
		mActivity.onWindowFocusChanged(true);
		settle();
		assertEquals(1, mJni.hasInterstitial());
	}

	@Test
	public void aRewardedVideoAskedForBeforeOneLoadedLeavesTheMusicPlaying() {
		MediaPlayer music = playTheme();
		// No video has loaded because initAd was never called, and asking for one must not pause
		// the theme.
		mJni.showRewardedVideo();
		settle();
		assertTrue(music.isPlaying());
	}

	@Test
	public void aRewardReachesTheEngineOnlyAfterAShowingThatRewarded() {
		mJni.initAd();
		settle();
		assertEquals(1, mJni.hasRewardedVideo());
		mJni.showRewardedVideo();
		settle();

		// A viewer who closes the video before its end.
		RewardedVideoAd closedEarly = new RewardedVideoAd() {
			@Override
			public void show() {
				mJni.mAds.onRewardedVideoAdClosed();
			}
		};
		// This ad's show only reports a close, with no reward; listening with mAds and loading
		// first makes it ready before it replaces the private field mRewardedVideoAd.
		closedEarly.setRewardedVideoAdListener(mJni.mAds);
		closedEarly.loadAd("", null);
		settle();
		ReflectionHelpers.setField(mJni.mAds, "mRewardedVideoAd", closedEarly);
		mJni.showRewardedVideo();
		settle();
		// The first showing rewarded 10 after its close, and the second gave only shown and
		// closed.
		assertEquals(List.of("onRewardedVideoShown", "onRewardedVideoClosed", "onVideoAdReward 10", "onRewardedVideoShown", "onRewardedVideoClosed"),
				calls("on(RewardedVideoShown|RewardedVideoClosed|VideoAdReward).*"));
	}
}
