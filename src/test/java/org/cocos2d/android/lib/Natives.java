/*
 * Backs each native the tests check with a shadow method that appends one line to a single shared
 * list. GameTest lists these shadows in its Config, so the calls reach record. Tests clear the
 * list before acting, settle so that queued GL work has run, and then compare calls() with the
 * expected order.
 */
package org.cocos2d.android.lib;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Shadows of the engine's native methods: each call is recorded as its name and arguments, with
 * "UI:" in front when it did not run on the GL thread.
 */
public class Natives {
	/**
	 * Shared by the UI, GL and test threads, so it is read and written only in the synchronized
	 * static methods.
	 */
	private static final List<String> sCalls = new ArrayList<String>();

	static synchronized void record(String name, Object... args) {
		// GLSurfaceView names its render thread starting with "GLThread"; a call on any other
		// thread gets "UI:", so an expected list without the prefix also proves the thread.
		StringBuilder call = new StringBuilder(Thread.currentThread().getName().startsWith("GLThread") ? "" : "UI:");
		call.append(name);
		for (Object arg : args) {
			// Arguments are appended with single spaces, and a null is written as "null", as in
			// "onPrompt null".
			call.append(' ').append(arg);
		}
		sCalls.add(call.toString());
	}

	public static synchronized List<String> calls() {
		// A copy, so a caller's list does not change as later calls are recorded.
		return new ArrayList<String>(sCalls);
	}

	public static synchronized void clear() {
		sCalls.clear();
	}

	@Implements(CCJniHelper.class)
	public static class JniHelper {
		@Implementation
		protected void setup(Object assetManager, String filesPath, String language) {
			// An AssetManager is written as "assets", so the record does not depend on its
			// toString; other arguments are written as they are.
			record("setup", assetManager instanceof AssetManager ? "assets" : assetManager, filesPath, language);
		}

		@Implementation
		protected void onGainedFocus() {
			record("onGainedFocus");
		}

		@Implementation
		protected void onLostFocus() {
			record("onLostFocus");
		}
	}

	@Implements(CCMusicPlayer.class)
	public static class MusicPlayer {
		@Implementation
		protected void onMusicCompletion() {
			record("onMusicCompletion");
		}
	}

	@Implements(CCAds.class)
	public static class Ads {
		@Implementation
		protected void onVideoAdReward(int amount) {
			record("onVideoAdReward", amount);
		}

		@Implementation
		protected void onRewardedVideoClosed() {
			record("onRewardedVideoClosed");
		}

		@Implementation
		protected void onRewardedVideoShown() {
			record("onRewardedVideoShown");
		}

		@Implementation
		protected void onInterstitialShown() {
			record("onInterstitialShown");
		}

		@Implementation
		protected void onInterstitialClosed() {
			record("onInterstitialClosed");
		}
	}

	@Implements(CCOSUI.class)
	public static class OSUI {
		@Implementation
		protected void onAlert() {
			record("onAlert");
		}

		@Implementation
		protected void onConfirm(int result) {
			record("onConfirm", result);
		}

		@Implementation
		protected void onPrompt(String result) {
			record("onPrompt", result);
		}

		@Implementation
		protected void onMenu(int result) {
			record("onMenu", result);
		}

		@Implementation
		protected void onPickImage(boolean result) {
			record("onPickImage", result);
		}
	}

	@Implements(CCPushService.class)
	public static class PushService {
		@Implementation
		protected void receiveLocalNotification(String key, String userdata) {
			record("receiveLocalNotification", key, userdata);
		}
	}
}
