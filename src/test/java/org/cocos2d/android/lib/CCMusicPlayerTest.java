/*
 * Checks the music player through CCJniHelper against the MediaPlayer it holds: volume, looping,
 * replay of the same track, pause, resume, stop, and the completion of a track that does not loop.
 * player() reads that MediaPlayer from the private field mMediaPlayer.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class CCMusicPlayerTest extends GameTest {
	private MediaPlayer player() {
		return ReflectionHelpers.getField(mJni.mMusicPlayer, "mMediaPlayer");
	}

	@Test
	public void anAssetTrackLoopsRestartsPausesAndStopsAndItsEndReachesTheEngine() {
		mJni.setMusicVolume(0.3f);
		MediaPlayer first = playTheme();
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		assertEquals(0.3f, shadowOf(first).getLeftVolume(), 0);

		// Idling the main looper for 400 ms moves the shadow's playback to 400.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(400, first.getCurrentPosition());
		// Playing the same track again keeps the MediaPlayer, and after settle it is back at 0.
		mJni.playMusic("theme.ogg", true);
		assertSame(first, player());
		settle();
		assertEquals(0, first.getCurrentPosition());

		mJni.pauseMusic();
		assertFalse(first.isPlaying());
		mJni.resumeMusic();
		assertTrue(first.isPlaying());
		mJni.stopMusic();

		Natives.clear();
		// After stopMusic a new MediaPlayer is made; without looping, the 1000 ms track from
		// playTheme ends after 1000 ms of idling, and its completion is the only native recorded.
		mJni.playMusic("theme.ogg", false);
		assertNotSame(first, player());
		assertFalse(player().isLooping());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		settle();
		assertEquals(List.of("onMusicCompletion"), Natives.calls());
	}
}
