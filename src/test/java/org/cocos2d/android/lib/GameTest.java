package org.cocos2d.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.telsaza.android.bubbleshooter.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity as Android does, with the engine's natives recorded by Natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.JniHelper.class, Natives.MusicPlayer.class, Natives.Ads.class, Natives.OSUI.class, Natives.PushService.class})
public abstract class GameTest {
	protected MainActivity mActivity;
	protected CCJniHelper mJni;

	@Before
	public void startGame() {
		Natives.clear();
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mJni = ReflectionHelpers.getField(mActivity, "mJniHelper");
	}

	/**
	 * Runs the UI thread's posted work, then waits until the GL thread has run all that is queued.
	 */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		mActivity.runInGLThread(done);
		try {
			done.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new AssertionError("GL thread did not run its queue", e);
		}
	}

	/**
	 * Plays the test asset theme.ogg, a second long, in a loop, and gives its MediaPlayer.
	 */
	protected MediaPlayer playTheme() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		mJni.playMusic("theme.ogg", true);
		return ReflectionHelpers.getField(mJni.mMusicPlayer, "mMediaPlayer");
	}
}
