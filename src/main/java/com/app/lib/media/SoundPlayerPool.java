/*
 * Hands out a fixed set of four SoundPlayer objects held in static arrays, so every pool instance
 * shares the same players, in-use flags and MIDlet. Callers acquire a free player and later
 * recycle it, which swaps in a fresh one. release() tears everything down, including the shared
 * SoundPool. The pool also listens for each MediaPlayer's completion and uses it to replay finite
 * loop counts.
 */
package com.app.lib.media;

import android.media.MediaPlayer;

import magitec.android.midp.MIDlet;

public class SoundPlayerPool implements MediaPlayer.OnCompletionListener {

	private static MIDlet midlet;
	private static SoundPlayer[] players;
	private static boolean[] inUse;

	protected int index = 0, size = 4;

	private SoundPlayerPool(MIDlet midlet){
		// Only the first instance, or the first after release(), builds the players; later
		// instances keep the existing players and MIDlet, and completions still go to the first
		// instance.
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

		if(SoundPlayer.soundPool != null){
			SoundPlayer.soundPool.release();
			SoundPlayer.soundPool = null;
		}

		midlet = null;
	}

	/**
	 * A player not found in the pool is ignored, and a found one is released, replaced by a new
	 * SoundPlayer and marked free.
	 */
	public void recycle(SoundPlayer player){
		if(player == null) throw new NullPointerException();

		int slot;
		for(slot = 0; slot < SoundPlayerPool.players.length; slot++){
			if(SoundPlayerPool.players[slot].equals(player))
				break;
		}
		if(slot == SoundPlayerPool.players.length) return;
		SoundPlayerPool.players[slot].release();
		SoundPlayerPool.players[slot] = new SoundPlayer(this);
		SoundPlayerPool.inUse[slot] = false;
	}

	protected MIDlet getMidlet(){
		return SoundPlayerPool.midlet;
	}

	/**
	 * The lowest free slot is returned and marked as used; when all four are taken this throws
	 * IllegalStateException.
	 */
	public SoundPlayer acquire(){
		for(int i = 0; i < SoundPlayerPool.players.length; i++){
			if(!SoundPlayerPool.inUse[i]){
				SoundPlayerPool.inUse[i] = true;
				return SoundPlayerPool.players[i];
			}
		}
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
		int slot;
		for(slot = 0; slot < SoundPlayerPool.players.length; slot++){
			if(SoundPlayerPool.players[slot].mediaPlayer.equals(p))
				break;
		}
		if(slot == SoundPlayerPool.players.length) return;
		// replay a finite loop count until it runs out
		if(SoundPlayerPool.players[slot].getState() == 3){
			// For example, play(3) completes with loops 3 and replays with 2, then with 1, and at
			// 1 it stops, giving three plays. A count of 0 is left alone because MediaPlayer loops
			// it itself.
			if(SoundPlayerPool.players[slot].loops != 0){
				if(SoundPlayerPool.players[slot].loops > 1){
					SoundPlayerPool.players[slot].loops--;
					// stop() rewinds and sets state 2, which play() requires.
					SoundPlayerPool.players[slot].stop();
					SoundPlayerPool.players[slot].play(SoundPlayerPool.players[slot].loops);
				} else {
					SoundPlayerPool.players[slot].stop();
				}
			}
		}
	}
}
