/*
 * Plays one background track at a time through a single MediaPlayer, which play rebuilds when the
 * path changes and restarts from zero when the path is the same. mPlaying records whether music
 * should be audible. It is set by play and resume and cleared by pause and by track completion.
 * The activity's onPause and onResume only touch the player while mPlaying is true. The completion
 * listener notifies native code on the GL thread, and the stored volume is applied to each new
 * player.
 */
package org.cocos2d.android.lib;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.FileInputStream;

/**
 * Manage background music
 */
public class CCMusicPlayer {
	private CCActivity mActivity = null;
	private String mCurPath = "";
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Survives player rebuilds, so a volume set before play (or between tracks) is applied to the
	 * next track.
	 */
	private float mVolume = 0.5f;
	private boolean mPlaying = false;
	
	public CCMusicPlayer(CCActivity activity) {
		mActivity = activity;
	}
	
	//--- activity lifecycle
	public void onPause() {
		try {
			// Checking mPlaying means a track the game paused through pause() stays paused when
			// the activity resumes.
			if(mPlaying) {
				if(null != mMediaPlayer) {
					mMediaPlayer.pause();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onResume() {
		try {
			if(mPlaying) {
				if(null != mMediaPlayer) {
					mMediaPlayer.start();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * path - /xxx/y.ogg for a file, or xxx/y.ogg inside assets
	 */ 	
	public int play(String path, boolean loop) {
		// The player is reused only for the same path. For example, calling play("bgm.ogg") twice
		// keeps the player and just restarts it below.
		if(null == mMediaPlayer || !mCurPath.equals(path)) {
			stop();
			mCurPath = path;
			
			try {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// MediaPlayer does not report completion while looping, so this runs only
						// for non-looping tracks.
						mPlaying = false;
						mActivity.runInGLThread(new Runnable() {
							public void run() {
								onMusicCompletion();
							}
						});
					}
				});
				
				if(path.startsWith("/")) {
					try (FileInputStream fis = new FileInputStream(path)) {
						mMediaPlayer.setDataSource(fis.getFD());
					}
				} else {
					// Assets are opened as a descriptor with a start offset and length, because an
					// asset is a region inside the APK rather than a standalone file.
					try (AssetFileDescriptor assetFileDescritor = mActivity.getAssets().openFd(path)) {
						mMediaPlayer.setDataSource(assetFileDescritor.getFileDescriptor(), assetFileDescritor.getStartOffset(), assetFileDescritor.getLength());
					}
				}
				mMediaPlayer.prepare();
				mMediaPlayer.setVolume(mVolume, mVolume);
				mMediaPlayer.setLooping(loop);
			} catch(Exception e) {
				// On any setup failure the player is released and set to null, so the restart
				// block is skipped and play still returns 0. The next call rebuilds the player
				// even for the same path.
				if (null != mMediaPlayer) {
					mMediaPlayer.release();
				}
				mMediaPlayer = null;
			}
		}
		
		if(null != mMediaPlayer) {
			// A stopped MediaPlayer must be prepared again before start, so stop, prepare and
			// seekTo(0) restart the track from the beginning in both the reused and the new case.
			mMediaPlayer.stop();
			try {
				mMediaPlayer.prepare();
				mMediaPlayer.seekTo(0);
				mMediaPlayer.start();
				mPlaying = true;
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public void stop() {
		try {
			if(null != mMediaPlayer) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		try {
			if(null != mMediaPlayer) {
				mMediaPlayer.release();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		mMediaPlayer = null;
		// Clearing the path forces the next play to build a new player.
		mCurPath = "";
	}

	public void pause() {
		try {
			if(null != mMediaPlayer) {
				mMediaPlayer.pause();
				mPlaying = false;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void resume() {
		try {
			if(null != mMediaPlayer) {
				mMediaPlayer.start();
				mPlaying = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public float getVolume() {
		return this.mVolume;
	}
	
	public void setVolume(float volume) {
		try {
			// The value is stored even without a player, so it takes effect on the next play.
			mVolume = volume;

			if(null != mMediaPlayer) {
				mMediaPlayer.setVolume(mVolume, mVolume);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private native void onMusicCompletion();
}
