/*
 * Creates one of each platform service (background music, sound effects, text rendering, ads, OS
 * dialogs, local push) bound to the activity, and exposes forwarding methods that native code
 * calls through JNI. Most methods pass their arguments straight to the matching service and return
 * its result unchanged. Activity pause and resume are forwarded to music and ads on the caller's
 * thread, and then a native focus callback is queued onto the GL thread through runInGLThread.
 * openURL is the only method that does its own work, and it posts that work to the UI thread.
 */
package org.cocos2d.android.lib;

import android.content.Intent;
import android.net.Uri;

/**
 * Java Helper called by C++ JNI
 */
public class CCJniHelper {
	/**
	 * Kept so that work can be posted to the GL and UI threads and so that activities can be
	 * started from openURL.
	 */
	private CCActivity mActivity = null;
	public CCMusicPlayer mMusicPlayer = null;
	public CCSoundPlayer mSoundPlayer = null;
	public CCTextRender mTextRender = null;
	public CCAds mAds = null;
	public CCOSUI mOSUI = null;
	public CCPushService mPushService = null;
	
	public CCJniHelper(CCActivity activity) {
		mActivity = activity;		
		mMusicPlayer = new CCMusicPlayer(activity);
		mSoundPlayer = new CCSoundPlayer(activity);
		mTextRender = new CCTextRender(activity);
		// CCAds is the only service that also receives this helper, not just the activity.
		mAds = new CCAds(this, activity);
		mOSUI = new CCOSUI(activity);
		// The push service constructor loads saved notifications and may queue a native callback
		// right away, so building this helper can already reach native code.
		mPushService = new CCPushService(activity);
	}
	
	/*cpp setup*/
	public native void setup(Object assetManager, String filesPath, String language);
	
	//--- activity lifecycle
	public void onPause() {
		/*pause background music*/
		mMusicPlayer.onPause();
		// Music and ads are paused synchronously before the native lost-focus notice is queued, so
		// audio stops even if the GL thread is busy.
		mAds.onPause();
		/*notify c++ lost focus*/
		mActivity.runInGLThread(new Runnable() {
			// The native focus callbacks are posted to the GL thread rather than run on the
			// calling (activity) thread.
			public void run() {
				onLostFocus();
			}
		});
	}
	
	public void onResume() {
		/*resume background music*/
		mMusicPlayer.onResume();
		// Mirrors onPause: music and ads resume first, then gained focus is queued for the GL
		// thread.
		mAds.onResume();
		/*notify c++ gained focus*/
		mActivity.runInGLThread(new Runnable() {
			public void run() {
				onGainedFocus();
			}
		});
	}
	
	/**
	 * Implemented natively; these are only invoked from runnables posted to the GL thread.
	 */
	private native void onGainedFocus();
	private native void onLostFocus();
	
	//--- activity callback
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only mOSUI receives activity results; no other service sees them.
		mOSUI.onActivityResult(requestCode, resultCode, data);
	}
	
	//--- music player
	/**
	 * to play background music
	 * path - /xxx/y.ogg for a file, or xxx/y.ogg inside assets
	 * loop - to play background music with loop
	 */
	public void playMusic(String path, boolean loop) {
		// A path beginning with "/" is opened from the file system, and any other path is opened
		// from the APK assets. The int that play returns is discarded here.
		mMusicPlayer.play(path, loop);
	}
	public void stopMusic() {
		mMusicPlayer.stop();
	}
	public void pauseMusic() {
		mMusicPlayer.pause();
	}
	public void resumeMusic() {
		mMusicPlayer.resume();
	}
	public float getMusicVolume() {
		return mMusicPlayer.getVolume();
	}
	public void setMusicVolume(float volume) {
		mMusicPlayer.setVolume(volume);
	}
	
	//--- sound player
	/**
	 * to play a sound effect
	 * path - /xxx/yyy.mp3
	 * loop - to play the effect with loop
	 * volume - the sound volume, range is [0,1.0]
	 * return the sound id
	 */
	public int playEffect(String path, boolean loop, float volume) {
		// The returned id is the handle that the native side passes back to the per-effect pause,
		// resume, stop and volume methods.
		return mSoundPlayer.playEffect(path, loop, volume);
	}
	public void pauseEffect(int soundid) {
		mSoundPlayer.pauseEffect(soundid);
	}
	public void pauseAllEffects() {
		mSoundPlayer.pauseAllEffects();
	}
	public void resumeEffect(int soundid) {
		mSoundPlayer.resumeEffect(soundid);
	}
	public void resumeAllEffects() {
		mSoundPlayer.resumeAllEffects();
	}
	public void stopEffect(int soundid) {
		mSoundPlayer.stopEffect(soundid);
	}
	public void stopAllEffects() {
		mSoundPlayer.stopAllEffects();
	}
	public float getEffectVolume(int soundid) {
		return mSoundPlayer.getEffectVolume(soundid);
	}
	public void setEffectVolume(int soundid, float volume) {
		mSoundPlayer.setEffectVolume(soundid, volume);
	}
	public void preloadEffect(String path) {
		mSoundPlayer.preloadEffect(path);
	}
	public void unloadEffect(String path) {
		mSoundPlayer.unloadEffect(path);
	}
	
	//--- label
	public Object renderTextBitmap(String str, int fontsize, int fontcolor, int fontstyle, int width, int height, int alignment, float shadowRadius, float shadowX, float shadowY, int shadowColor) {
		// Returned as Object so that JNI receives whatever mTextRender produces without a typed
		// signature.
		return mTextRender.renderTextBitmap(str, fontsize, fontcolor, fontstyle, width, height, alignment, shadowRadius, shadowX, shadowY, shadowColor);
	}
	
	//--- ads
	public void initAd() {
		mAds.initAd();
	}
	public void freeAd() {
		mAds.freeAd();
	}
	public int getBannerWidth() {
		return mAds.getBannerWidth();
	}
	public int getBannerHeight() {
		return mAds.getBannerHeight();
	}
	public void showBanner(int pos) {
		// The position code is passed through to showAd unchanged.
		mAds.showAd(pos);
	}
	public void hideBanner() {
		mAds.hideAd();
	}
	public int hasInterstitial() {
		// Returns an int flag from mAds rather than a boolean, matching the JNI signature.
		return mAds.hasInterstitial();
	}
	public void showInterstitial() {
		mAds.showInterstitial();
	}
	public int hasRewardedVideo() {
		return mAds.hasRewardedVideo();
	}
	public void showRewardedVideo() {
		mAds.showRewardedVideo();
	}
	
	//--- url
	public void openURL(final String url) {
		// The call returns at once and the intent is started later on the UI thread. Any
		// exception, such as no activity able to handle the URI, is only printed, so the native
		// caller gets no failure signal.
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mActivity.startActivity(i);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	//--- ui
	public void showToast(String message) {
		mOSUI.showToast(message);
	}
	public void alert(String text, String btntext) {
		mOSUI.alert(text, btntext);
	}
	public void confirm(String text, String btntext1, String btntext2) {
		mOSUI.confirm(text, btntext1, btntext2);
	}
	public void prompt(String title, String text, String btntext1, String btntext2) {
		mOSUI.prompt(title, text, btntext1, btntext2);
	}
	public void menu(String title, String[] items, String btntext) {
		mOSUI.menu(title, items, btntext);
	}
	public void pickImage(String savepath, int type, int w, int h, int edit) {
		mOSUI.pickImage(savepath, type, w, h, edit);
	}
	
	//--- push
	public void scheduleLocalNotificationOn(int year, int month, int day, int hour, int minute, int second, String message, String key, String userdata) {
		// A field passed as -1 keeps the current calendar value, and year is an offset from 1900.
		mPushService.scheduleLocal(year, month, day, hour, minute, second, message, key, userdata);
	}
	public void scheduleLocalNotificationIn(int interval, String message, String key, String userdata) {
		// interval is in seconds; negative values are clamped to zero, which makes the
		// notification fire immediately.
		mPushService.scheduleLocal(interval, message, key, userdata);
	}
	public void cancelLocalNotification(String key) {
		mPushService.cancelLocal(key);
	}
	public void cancelAllLocalNotification() {
		mPushService.cancelAllLocal();
	}
}
