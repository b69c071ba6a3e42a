package org.cocos2d.android.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telsaza.android.bubbleshooter.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts MainActivity as Android does, with the engine's natives recorded by Natives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Natives.JniHelper.class, Natives.MusicPlayer.class, Natives.Ads.class, Natives.OSUI.class, Natives.PushService.class})
public abstract class GameTest {
	protected ActivityController<MainActivity> mController;
	protected MainActivity mActivity;
	protected CCJniHelper mJni;

	@Before
	public void startGame() {
		Natives.clear();
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mJni = ReflectionHelpers.getField(mActivity, "mJniHelper");
	}

	/**
	 * Runs the UI thread's posted work, then waits until the GL thread has run all that is queued.
	 */
	protected void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		final CountDownLatch done = new CountDownLatch(1);
		mActivity.runInGLThread(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		try {
			if (!done.await(5, TimeUnit.SECONDS)) {
				throw new AssertionError("GL thread did not run its queue");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
