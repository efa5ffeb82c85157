package com.app.lib.media;

import android.media.MediaPlayer;

import magitec.android.midp.MIDlet;

/**
 * Players and flags are static, so every pool instance shares one set of four slots.
 */
public class SoundPlayerPool implements MediaPlayer.OnCompletionListener {

	private static MIDlet midlet;
	private static SoundPlayer[] players;
	private static boolean[] inUse;

	protected int index = 0, size = 4;

	private SoundPlayerPool(MIDlet midlet){
		// Only the first construction fills the slots and stores the midlet; a later one takes
		// effect only after release().
		if(SoundPlayerPool.players == null){
			SoundPlayerPool.midlet = midlet;
			SoundPlayerPool.players = new SoundPlayer[size];
			for(int i = 0; i < SoundPlayerPool.players.length; i++)
				SoundPlayerPool.players[i] = new SoundPlayer(this);
			SoundPlayerPool.inUse = new boolean[size];
		}
	}

	public static SoundPlayerPool create(MIDlet midlet){
		return new SoundPlayerPool(midlet);
	}

	public void release(){
		if(SoundPlayerPool.players != null){
			for(int i = 0; i < SoundPlayerPool.players.length; i++){
				SoundPlayerPool.players[i].release();
				SoundPlayerPool.inUse[i] = false;
			}

			SoundPlayerPool.players = null;
			SoundPlayerPool.inUse = null;
		}

		// The shared SoundPool is released as well, so type 1 resources must be loaded again once
		// a new player recreates it.
		if(SoundPlayer.soundPool != null){
			SoundPlayer.soundPool.release();
			SoundPlayer.soundPool = null;
		}

		midlet = null;
	}

	/**
	 * The slot gets a fresh player rather than reusing the old one. A player not in the pool is
	 * ignored.
	 */
	public void recycle(SoundPlayer player){
		if(player == null) throw new NullPointerException();

		int f = 0;
		for(f = 0; f < SoundPlayerPool.players.length; f++){
			if(SoundPlayerPool.players[f].equals(player))
				break;
		}
		if(f == SoundPlayerPool.players.length) return;
		SoundPlayerPool.players[f].release();
		SoundPlayerPool.players[f] = new SoundPlayer(this);
		SoundPlayerPool.inUse[f] = false;
	}

	protected MIDlet getMidlet(){
		return SoundPlayerPool.midlet;
	}

	public SoundPlayer acquire(){
		for(int i = 0; i < SoundPlayerPool.players.length; i++){
			if(!SoundPlayerPool.inUse[i]){
				SoundPlayerPool.inUse[i] = true;
				return SoundPlayerPool.players[i];
			}
		}
		// When all four slots are busy this throws; recycle() is the only way to free a slot.
		throw new IllegalStateException();
	}

	public void pauseAll(){
		for(int i = 0; i < SoundPlayerPool.players.length; i++)
			SoundPlayerPool.players[i].pause();
	}

	public void resumeAll(){
		for(int i = 0; i < SoundPlayerPool.players.length; i++)
			SoundPlayerPool.players[i].resume();
	}

	@Override
	public void onCompletion(MediaPlayer p){
		int f;
		for(f = 0; f < SoundPlayerPool.players.length; f++){
			if(SoundPlayerPool.players[f].mediaPlayer.equals(p))
				break;
		}
		if(f == SoundPlayerPool.players.length) return;
		// replay a finite loop count until it runs out
		if(SoundPlayerPool.players[f].getState() == 3){
			// A loops value of 0 means MediaPlayer loops by itself. Example: play(3) lowers loops
			// to 2, then 1, and the third completion stops.
			if(SoundPlayerPool.players[f].loops != 0){
				if(SoundPlayerPool.players[f].loops > 1){
					SoundPlayerPool.players[f].loops--;
					SoundPlayerPool.players[f].stop();
					SoundPlayerPool.players[f].play(SoundPlayerPool.players[f].loops);
				} else {
					SoundPlayerPool.players[f].stop();
				}
			}
		}
	}
}
