/*
 * Describes one sound asset by its file descriptor window and by the playback path it uses.
 */
package com.app.lib.media;

import android.content.res.AssetFileDescriptor;

public class SoundResource {
	// 0: played through MediaPlayer, 1: loaded into the shared SoundPool
	private int type;
	private int soundId = -1;
	protected AssetFileDescriptor descriptor;
	protected long offset, length;

	public SoundResource(int type, AssetFileDescriptor fd){
		this.type = type;
		this.descriptor = fd;
		offset = fd.getStartOffset();
		length = fd.getLength();
		// Type 1 loads the sound into the shared SoundPool here, so a SoundPlayer must already
		// have created that pool; play() passes the returned id on, and for type 0 soundId stays
		// -1.
		if(type == 1){
			soundId = SoundPlayer.soundPool.load(descriptor.getFileDescriptor(), offset, length, 1);
		}
	}

	public int getSoundId(){
		return soundId;
	}

	public int getType(){
		return type;
	}
}
