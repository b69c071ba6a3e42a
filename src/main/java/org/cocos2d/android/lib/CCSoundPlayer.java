package org.cocos2d.android.lib;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manage sound effects
 */
public class CCSoundPlayer {
	/**
	 * SoundPool stops its oldest stream past this count, and the oldest effects are forgotten.
	 */
	private static final int kMaxStreams = 16;
	
	/*value object*/
	class Effect {
		public int mSampleId = 0;
		/**
		 * 0 until the sample has loaded and the effect started.
		 */
		public int mStreamId = 0;
		public boolean mLoop = false;
		public float mVolume = 1.0f;
	};
	
	private CCActivity mActivity = null;
	private SoundPool mSoundPool = null;
	/**
	 * One sample per path, and the samples whose load has completed.
	 */
	private HashMap<String, Integer> mSamples = new HashMap<String, Integer>();
	private HashSet<Integer> mLoadedSamples = new HashSet<Integer>();
	/**
	 * Effects by the id that playEffect returned, oldest first.
	 */
	private LinkedHashMap<Integer, Effect> mEffects = new LinkedHashMap<Integer, Effect>() {
		protected boolean removeEldestEntry(Map.Entry<Integer, Effect> eldest) {
			return size() > kMaxStreams;
		}
	};
	private int mNextEffectId = 1;
	
	public CCSoundPlayer(CCActivity activity) {
		mActivity = activity;
		mSoundPool = new SoundPool(kMaxStreams, AudioManager.STREAM_MUSIC, 0);
		// Effects asked for before their sample was ready start once it is loaded.
		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				synchronized(CCSoundPlayer.this) {
					if(0 != status) {
						return;
					}
					mLoadedSamples.add(sampleId);
					for(Effect effect : mEffects.values()) {
						if(effect.mSampleId == sampleId && 0 == effect.mStreamId) {
							start(effect);
						}
					}
				}
			}
		});
	}
	
	/**
	 * path - /xxx/y.ogg for a file, or xxx/y.ogg inside assets
	 * volume - [0, 1.0]; loop repeats until the effect is stopped
	 * return the effect id, valid at once even while the sample still loads
	 */
	public synchronized int playEffect(String path, boolean loop, float volume) {
		Effect effect = new Effect();
		effect.mSampleId = load(path);
		effect.mLoop = loop;
		effect.mVolume = volume;
		if(mLoadedSamples.contains(effect.mSampleId)) {
			start(effect);
		}
		int id = mNextEffectId++;
		mEffects.put(id, effect);
		return id;
	}
	
	public synchronized void pauseEffect(int soundid) {
		Effect effect = mEffects.get(soundid);
		if(null != effect && 0 != effect.mStreamId) {
			mSoundPool.pause(effect.mStreamId);
		}
	}
	
	public synchronized void pauseAllEffects() {
		mSoundPool.autoPause();
	}
	
	public synchronized void resumeEffect(int soundid) {
		Effect effect = mEffects.get(soundid);
		if(null != effect && 0 != effect.mStreamId) {
			mSoundPool.resume(effect.mStreamId);
		}
	}
	
	public synchronized void resumeAllEffects() {
		mSoundPool.autoResume();
	}
	
	/**
	 * A stopped effect is forgotten, so one that still waits for its sample never starts.
	 */
	public synchronized void stopEffect(int soundid) {
		Effect effect = mEffects.remove(soundid);
		if(null != effect && 0 != effect.mStreamId) {
			mSoundPool.stop(effect.mStreamId);
		}
	}
	
	public synchronized void stopAllEffects() {
		for(Effect effect : mEffects.values()) {
			if(0 != effect.mStreamId) {
				mSoundPool.stop(effect.mStreamId);
			}
		}
		mEffects.clear();
	}
	
	/**
	 * An unknown id gives 0.
	 */
	public synchronized float getEffectVolume(int soundid) {
		Effect effect = mEffects.get(soundid);
		return (null != effect) ? effect.mVolume : 0.0f;
	}
	
	public synchronized void setEffectVolume(int soundid, float volume) {
		Effect effect = mEffects.get(soundid);
		if(null != effect) {
			effect.mVolume = volume;
			if(0 != effect.mStreamId) {
				mSoundPool.setVolume(effect.mStreamId, volume, volume);
			}
		}
	}
	
	public synchronized void preloadEffect(String path) {
		load(path);
	}
	
	public synchronized void unloadEffect(String path) {
		Integer sampleId = mSamples.remove(path);
		if(null != sampleId) {
			mSoundPool.unload(sampleId);
			mLoadedSamples.remove(sampleId);
		}
	}
	
	/**
	 * Returns the path's sample, loading it on first use, or 0 when it cannot be opened.
	 */
	private int load(String path) {
		Integer sampleId = mSamples.get(path);
		if(null != sampleId) {
			return sampleId;
		}
		int id = 0;
		try {
			// A leading "/" means a file path. Anything else is opened from assets.
			if(path.startsWith("/")) {
				id = mSoundPool.load(path, 1);
			} else {
				id = mSoundPool.load(mActivity.getAssets().openFd(path), 1);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(0 != id) {
			mSamples.put(path, id);
		}
		return id;
	}
	
	private void start(Effect effect) {
		effect.mStreamId = mSoundPool.play(effect.mSampleId, effect.mVolume, effect.mVolume, 1, effect.mLoop ? -1 : 0, 1.0f);
	}
}
