/*
 * Plays one sound either through its own MediaPlayer (resource type 0) or through a SoundPool
 * shared by every instance (type 1). Its state machine lets play, pause, resume, stop and reset
 * act only from specific states. Players are made by SoundPlayerPool, which receives MediaPlayer
 * completions and replays finite loop counts. A player can hang under a parent, and the parent
 * passes play, pause, resume and stop to its children first. Loudness combines a base level with a
 * 0–127 pan into separate left and right gains.
 */
package com.app.lib.media;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;
import java.util.Vector;

public class SoundPlayer {
	protected MediaPlayer mediaPlayer;
	private SoundResource source;
	private Vector<SoundPlayer> children;
	private SoundPlayerPool owner;
	private SoundPlayer parent;
	// 1: no source, 2: ready/stopped, 3: playing, 5: paused
	private int state;
	private boolean muted;

	/**
	 * The first SoundPlayer creates this pool with room for 64 streams on the music stream, and
	 * SoundPlayerPool.release() frees it.
	 */
	protected static SoundPool soundPool;
	private int streamId;
	/**
	 * volume holds the last pan given to setVolume, and baseVolume the 0–127 overall level.
	 */
	private int volume, baseVolume;
	/**
	 * This is the remaining play count, where 0 means loop forever; SoundPlayerPool decrements it
	 * on MediaPlayer completion.
	 */
	protected int loops;
	private float leftVolume, rightVolume;

	protected SoundPlayer(SoundPlayerPool owner){
		this.owner = owner;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(owner);
		if(SoundPlayer.soundPool == null) SoundPlayer.soundPool = new SoundPool(64, AudioManager.STREAM_MUSIC, 0);
		state = 1;
		muted = false;
		// A starting pan of 64 with base 100 gives level 100/127 ≈ 0.79 on both channels, since
		// (127-64)/63 and 63/63 both equal 1.
		volume = 64;
		streamId = 0;
		setBaseVolume(100);
	}

	/**
	 * stop() runs first so children and any SoundPool stream stop too; after the MediaPlayer is
	 * released this player cannot be used again.
	 */
	protected void release(){
		stop();
		mediaPlayer.release();
		parent = null;
		if(children != null){
			children.clear();
			children = null;
		}
		source = null;
		owner = null;
	}

	public SoundResource getSource(){
		return source;
	}

	public int getState(){
		return state;
	}

	public void pause(){
		if(state != 3) return;

		if(children != null){
			for(int i = 0; i < children.size(); i++){
				children.elementAt(i).pause();
			}
		}

		if(source.getType() == 0){
			if(mediaPlayer.isPlaying()) mediaPlayer.pause();
		} else if(source.getType() == 1){
			if(streamId != 0) soundPool.pause(streamId);
		}
		state = 5;
	}

	public void play(int times){
		if(state != 2) return;

		if(children != null){
			for(int i = 0; i < children.size(); i++){
				children.elementAt(i).play(times);
			}
		}

		loops = times;
		if(source.getType() == 0){
			// Only an endless count loops inside MediaPlayer; finite counts are replayed by the
			// pool on each completion.
			mediaPlayer.setLooping(times == 0);
			// In ring mode nothing starts, yet state still becomes 3, so pause, stop and the pool
			// treat the player as playing.
			if(!owner.getMidlet().isRingMode()) mediaPlayer.start();
		} else if(source.getType() == 1){
			if(!owner.getMidlet().isRingMode()) {
				// SoundPool's loop argument counts extra repeats, with -1 meaning endless: times 3
				// passes 2 and plays three times, and times 0 passes -1.
				streamId = soundPool.play(source.getSoundId(), leftVolume, rightVolume, 0, times==0?-1:times-1, 1f);
				// The current gains are applied again, now to the new streamId.
				setBaseVolume(baseVolume);
			}
		}
		state = 3;
	}

	public void reset(){
		// For SoundPool sources reset does nothing and the state stays 2.
		if(state != 2) return;

		if(source.getType() == 0){
			mediaPlayer.reset();
			// The MediaPlayer is idle again, so a source must be set before the next play().
			state = 1;
		}
	}

	public void resume(){
		if(state != 5) return;
		
		if(children != null){
			for(int i = 0; i < children.size(); i++){
				children.elementAt(i).resume();
			}
		}

		if(source.getType() == 0){
			if(!owner.getMidlet().isRingMode()) mediaPlayer.start();
		} else if(source.getType() == 1){
			if(!owner.getMidlet().isRingMode()){
				// A streamId of 0 means no SoundPool stream is active, so there is nothing to
				// resume.
				if(streamId != 0) soundPool.resume(streamId);
			}
		}
		state = 3;
	}

	public void setVolume(int pan){
		if(pan < 0 || pan > 127) return;

		// Muting forces the level to 0 but keeps baseVolume for later.
		float level = (float)(1.0 * (muted?0:baseVolume) / 127);

		// left fades above the centre (63), right fades below it
		leftVolume = level * (127 - (pan < 63 ? 63 : pan)) / 63;
		// Example: pan 0 gives left level·64/63 and right 0; pan 127 gives left 0 and right level.
		rightVolume = level * (pan > 63 ? 63 : pan) / 63;

		// The MediaPlayer gets the gains whatever the source type, so they already apply when a
		// type 0 source starts.
		mediaPlayer.setVolume(leftVolume, rightVolume);
		if(source != null && source.getType() == 1){
			if(streamId != 0) soundPool.setVolume(streamId, leftVolume, rightVolume);
		}

		volume = pan;
	}

	public void setSource(SoundResource source){
		// A source can be set only while idle or stopped; a playing or paused player throws.
		if(state != 1 && state != 2)
			throw new RuntimeException();

		if(source == null) throw new NullPointerException();
		this.source = source;

		if(source.getType() == 0){
			try {
				// Only the descriptor's window is played, from offset for length bytes, and
				// preparation is synchronous.
				mediaPlayer.setDataSource(source.descriptor.getFileDescriptor(), source.offset, source.length);
				mediaPlayer.prepare();
				state = 2;		
			} catch(IOException ex){
				// state stays unchanged when the source cannot be prepared
			}
		} else if(this.source.getType() == 1){
			// SoundPool sounds were already loaded by SoundResource, so no preparation is needed.
			state = 2;
		}
	}

	public void setParent(SoundPlayer p){
		// Passing null detaches this player from its current parent and drops the parent's child
		// list once it is empty.
		if(p == null){
			if(this.parent != null){
				for(int i = 0; i < this.parent.children.size(); i++){
					if(this.parent.children.elementAt(i).equals(this)){
						this.parent.children.removeElementAt(i);
						if(this.parent.children.size() <= 0) this.parent.children = null;
						break;
					}
				}
			}
		} else {
			if(p.children == null){
				p.children = new Vector<SoundPlayer>(1);
			}
			p.children.addElement(this);
		}
		this.parent = p;
	}

	public void setBaseVolume(int baseVolume){
		// Out-of-range values are ignored, and a valid one is applied at once by recomputing the
		// gains for the stored pan.
		if(baseVolume < 0 || baseVolume > 127) return;
		this.baseVolume = baseVolume;
		setVolume(volume);
	}

	public void stop(){
		if(state != 3 && state != 5) return;

		if(children != null){
			for(int i = 0; i < children.size(); i++){
				children.elementAt(i).stop();
			}
		}

		if(source.getType() == 0){
			// The player is paused and rewound rather than stopped, so it stays prepared and
			// play() can start it again from the beginning, also when it was paused.
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
			}
			mediaPlayer.seekTo(0);
		} else if(source.getType() == 1){
			if(streamId != 0){
				// The id is cleared so that later pause or resume calls skip the finished stream.
				soundPool.stop(streamId);
				streamId = 0;
			}
		}
		state = 2;
	}
}
