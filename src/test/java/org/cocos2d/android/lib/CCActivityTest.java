/*
 * Checks that window focus pauses and resumes the theme music, the alarm receiver's running flag
 * and the engine, and that key presses send the task back or hide the system bars again.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

import java.util.List;

public class CCActivityTest extends GameTest {
	@Test
	public void focusPausesAndResumesTheMusicTheEngineAndTheNotifications() {
		MediaPlayer music = playTheme();
		// Clearing after playTheme leaves only the two focus natives in the record.
		Natives.clear();

		mActivity.onWindowFocusChanged(false);
		assertFalse(music.isPlaying());
		assertFalse(CCAlarmReceiver.mAppRunning);
		// Settling after each change lets that native run on the GL thread before the next change,
		// so the record holds both in order and without "UI:".
		settle();
		mActivity.onWindowFocusChanged(true);
		assertTrue(music.isPlaying());
		assertTrue(CCAlarmReceiver.mAppRunning);
		settle();
		assertEquals(List.of("onLostFocus", "onGainedFocus"), Natives.calls());
	}

	@Test
	public void backGoesToTheBackgroundAndVolumeKeysHideTheBarsAgain() throws InterruptedException {
		assertTrue(mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(mActivity).isTaskMovedToBack());

		// Clearing the flags shows the bars, so the hide-navigation flag can only come back from
		// the volume key's release.
		mActivity.mMainLayout.setSystemUiVisibility(0);
		mActivity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		// The test sleeps 1.5 seconds of real time before settle idles the main looper, and only
		// then checks the flag.
		Thread.sleep(1500);
		settle();
		assertTrue((mActivity.mMainLayout.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
	}
}
