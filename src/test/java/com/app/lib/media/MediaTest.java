/*
 * Drives SoundPlayer and its pool under Robolectric, checking player states, the shadow
 * MediaPlayer and SoundPool calls, channel volumes, ring-mode muting, the pool's size limit and
 * VibrationController's change reporting. setUp builds a MIDlet, a pool from it and one 64-byte
 * file descriptor that every player's source reuses, and tearDown releases the pool after each
 * test. Type 0 sources are checked through the player's mediaPlayer, type 1 through the shared
 * SoundPlayer.soundPool.
 */
package com.app.lib.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import magitec.android.midp.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private MIDlet midlet;
	private SoundPlayerPool pool;
	private AssetFileDescriptor sound;

	@Before
	public void setUp() throws Exception {
		// Every MediaPlayer source reports a 1000 ms duration and no preparation delay, so prepare
		// finishes at once and the later setCurrentPosition(500) lies inside the track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		midlet = Robolectric.buildActivity(MIDlet.class).get();
		pool = SoundPlayerPool.create(midlet);
		File file = new File(midlet.getFilesDir(), "sound.ogg");
		// The content is 64 zero bytes; the shadows never decode it, so only the descriptor's
		// offset 0 and length 64 matter.
		Files.write(file.toPath(), new byte[64]);
		sound = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
	}

	@After
	public void tearDown() {
		pool.release();
	}

	/**
	 * Acquires from the shared pool, so a test holding more than four of these hits the limit that
	 * aFifthPlayerWaitsForARecycle checks.
	 */
	private SoundPlayer player(int type) {
		SoundPlayer player = pool.acquire();
		player.setSource(new SoundResource(type, sound));
		return player;
	}

	private static ShadowMediaPlayer.State mediaState(SoundPlayer player) {
		return shadowOf(player.mediaPlayer).getState();
	}

	@Test
	public void soundPlaysItsLoopsThenStops() {
		SoundPlayer player = player(0);
		assertEquals(2, player.getState());
		// play(2) repeats the track without MediaPlayer looping: the first completion restarts it
		// and keeps state 3, the second brings state back to 2.
		player.play(2);
		assertEquals(3, player.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaState(player));
		assertFalse(player.mediaPlayer.isLooping());
		shadowOf(player.mediaPlayer).invokeCompletionListener();
		assertEquals(3, player.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaState(player));
		shadowOf(player.mediaPlayer).invokeCompletionListener();
		assertEquals(2, player.getState());
		player.play(0);
		// play(0) instead hands repetition to MediaPlayer's own looping.
		assertTrue(player.mediaPlayer.isLooping());
		// While the player is in use, replacing its source throws.
		assertThrows(RuntimeException.class, () -> player.setSource(new SoundResource(0, sound)));

		player.pause();
		shadowOf(player.mediaPlayer).setCurrentPosition(500);
		player.stop();
		// Work that stop posts to the main looper runs here, before the position is read back as
		// 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, player.mediaPlayer.getCurrentPosition());
		// Only after reset (state 1) does setSource succeed again, and play then starts the
		// MediaPlayer as before.
		player.reset();
		assertEquals(1, player.getState());
		player.setSource(new SoundResource(0, sound));
		player.play(1);
		assertEquals(ShadowMediaPlayer.State.STARTED, mediaState(player));
	}

	@Test
	public void childrenFollowTheirParent() {
		SoundPlayer parent = player(0), child = player(0), other = player(0);
		child.setParent(parent);
		other.setParent(parent);
		parent.play(1);
		assertEquals(3, child.getState());
		pool.pauseAll();
		assertEquals(5, child.getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, mediaState(child));
		parent.resume();
		assertEquals(3, other.getState());
		// Play on the parent reaches both children and pauseAll leaves a child at state 5 with a
		// paused MediaPlayer; once detached, child keeps state 3 when the parent stops, while
		// other drops to 2.
		child.setParent(null);
		parent.stop();
		assertEquals(2, other.getState());
		assertEquals(3, child.getState());
	}

	@Test
	public void panAndBaseVolumeSetTheChannels() {
		SoundPlayer player = player(0);
		ShadowMediaPlayer media = shadowOf(player.mediaPlayer);
		// Both channels start at 100/127, about 0.787.
		assertEquals(100f / 127, media.getLeftVolume(), 1e-4);
		assertEquals(100f / 127, media.getRightVolume(), 1e-4);
		// setVolume acts as pan here: 0 sends everything left, scaling the base gain by 64/63
		// (0.787 × 1.016 ≈ 0.800) and muting the right channel.
		player.setVolume(0);
		assertEquals(100f / 127 * 64 / 63, media.getLeftVolume(), 1e-4);
		assertEquals(0f, media.getRightVolume(), 1e-4);
		player.setVolume(128);
		// With base 127 and pan 128 the left channel gets 64/63 ≈ 1.016 of full gain; pan 127 then
		// gives left 0 and right exactly 1.
		player.setBaseVolume(127);
		assertEquals(64f / 63, media.getLeftVolume(), 1e-4);
		player.setVolume(127);
		assertEquals(0f, media.getLeftVolume(), 1e-4);
		assertEquals(1f, media.getRightVolume(), 1e-4);
	}

	@Test
	public void soundPoolSoundsCountTheirRepeats() {
		SoundPlayer player = player(1);
		player.play(3);
		player.stop();
		player.play(0);
		// playedSounds is a private list in ShadowSoundPool, read by reflection; its entries
		// follow the play order.
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(SoundPlayer.soundPool), "playedSounds");
		// play(3) asked SoundPool for 2 extra repeats, and play(0) for -1, SoundPool's endless
		// loop.
		assertEquals(2, played.get(0).loop);
		assertEquals(-1, played.get(1).loop);
	}

	@Test
	public void nothingStartsInRingMode() {
		((AudioManager) midlet.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// The vibrate ringer mode already counts as ring mode for the MIDlet.
		assertTrue(midlet.isRingMode());
		SoundPlayer player = player(0);
		player.play(1);
		assertEquals(3, player.getState());
		// The player reports state 3 as after any play, but its MediaPlayer stays PREPARED and
		// never starts.
		assertEquals(ShadowMediaPlayer.State.PREPARED, mediaState(player));
	}

	@Test
	public void aFifthPlayerWaitsForARecycle() {
		SoundPlayer first = pool.acquire();
		pool.acquire();
		pool.acquire();
		pool.acquire();
		// Four players are the pool's limit; a fifth acquire throws IllegalStateException instead
		// of waiting.
		assertThrows(IllegalStateException.class, pool::acquire);
		pool.recycle(first);
		// After recycling, the next acquire yields a different SoundPlayer object from the
		// recycled one.
		assertNotSame(first, pool.acquire());
	}

	@Test
	public void vibrationReportsEachChange() {
		VibrationController vibration = VibrationController.create(midlet);
		// vibrate returns true only when the vibrator's state changes; repeating a start or a stop
		// with the same argument returns false.
		assertTrue(vibration.vibrate(4, true));
		assertTrue(shadowOf(midlet.getSystemService(android.os.Vibrator.class)).isVibrating());
		assertFalse(vibration.vibrate(4, true));
		assertTrue(vibration.vibrate(4, false));
		assertFalse(shadowOf(midlet.getSystemService(android.os.Vibrator.class)).isVibrating());
		assertFalse(vibration.vibrate(4, false));
		// An argument of 5 reports no change, and 3 is rejected with IllegalArgumentException.
		assertFalse(vibration.vibrate(5, true));
		assertThrows(IllegalArgumentException.class, () -> vibration.vibrate(3, true));
	}
}
