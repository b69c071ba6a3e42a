/*
 * Checks CCSoundPlayer through CCJniHelper with a SoundPool shadow that records stream calls:
 * effects wait for their sample, start once it loads, and have pause, resume, volume and stop
 * reach their stream only while the effect is known.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;

import android.media.SoundPool;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(shadows = CCSoundPlayerTest.StreamShadow.class)
public class CCSoundPlayerTest extends GameTest {
	private static final String EFFECT = "/sdcard/pop.ogg";

	@Implements(SoundPool.class)
	public static class StreamShadow extends ShadowSoundPool {
		/**
		 * Static, so calls from any SoundPool instance land in one list, which the test clears
		 * first.
		 */
		static final List<String> sStreamCalls = new ArrayList<String>();

		@Implementation
		protected void pause(int streamID) {
			sStreamCalls.add("pause " + streamID);
		}

		@Implementation
		protected void resume(int streamID) {
			sStreamCalls.add("resume " + streamID);
		}

		@Implementation
		protected void stop(int streamID) {
			sStreamCalls.add("stop " + streamID);
		}

		@Implementation
		protected void setVolume(int streamID, float leftVolume, float rightVolume) {
			sStreamCalls.add("volume " + streamID + " " + leftVolume);
		}
	}

	private StreamShadow pool() {
		// Shadow.extract gives the StreamShadow behind the player's private mSoundPool.
		return Shadow.extract(ReflectionHelpers.getField(mJni.mSoundPlayer, "mSoundPool"));
	}

	@Test
	public void anEffectStartsWhenItsSampleLoadsAndIsPausedResumedStoppedAndSetThroughItsId() {
		StreamShadow.sStreamCalls.clear();
		mJni.preloadEffect(EFFECT);
		// An effect stopped before its sample loads is forgotten, so the load below starts only
		// the looped effect.
		mJni.stopEffect(mJni.playEffect(EFFECT, false, 1.0f));
		int id = mJni.playEffect(EFFECT, true, 0.5f);
		// Reporting the load starts the waiting effect with loop -1 and volume 0.5.
		pool().notifyPathLoaded(EFFECT, true);
		ShadowSoundPool.Playback playback = pool().getPathPlaybacks(EFFECT).get(0);
		assertEquals(-1, playback.loop);
		assertEquals(0.5f, playback.leftVolume, 0);
		// With the sample loaded, a new effect starts at once and makes the second playback.
		mJni.playEffect(EFFECT, false, 1.0f);
		assertEquals(2, pool().getPathPlaybacks(EFFECT).size());

		mJni.pauseEffect(id);
		mJni.resumeEffect(id);
		mJni.setEffectVolume(id, 0.25f);
		assertEquals(0.25f, mJni.getEffectVolume(id), 0);
		mJni.stopEffect(id);
		// After stopEffect the id is unknown, so this pause makes no call; the four calls all go
		// to stream 1.
		mJni.pauseEffect(id);
		assertEquals(Arrays.asList("pause 1", "resume 1", "volume 1 0.25", "stop 1"), StreamShadow.sStreamCalls);

		mJni.unloadEffect(EFFECT);
		// After unload the path is loaded anew, and the new effect waits for a load the test never
		// reports, so playbacks stay at 2.
		mJni.playEffect(EFFECT, false, 1.0f);
		assertEquals(2, pool().getPathPlaybacks(EFFECT).size());
	}
}
