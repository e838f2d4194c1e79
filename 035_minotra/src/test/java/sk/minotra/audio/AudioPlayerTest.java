package sk.minotra.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;

/**
 * The one sound player as the games load it: MIDI tunes share the music channel, WAV clicks play on
 * the last channel beside them, each sound with its own loop count; switched off or shut down it
 * plays nothing.
 */
public class AudioPlayerTest {
	private AudioPlayer player;

	@Before
	public void load() {
		EmulatorBoot.boot();
		player = new AudioPlayer(2);
		player.load(new String[] { "/menu.mid", "/click.wav", "/game.mid" }, new byte[] { 0, 1, 0 },
				new byte[] { 4, 2, 4 });
	}

	@After
	public void close() {
		player.shutdown();
	}

	/** The loop count that the MMAPI player of a channel was given. */
	private int loopCount(int channel) throws Exception {
		Object midi = ((Object[]) TestAccess.field(AudioPlayer.class, "players").get(player))[channel];
		return TestAccess.field(midi.getClass(), "iLoopCount").getInt(midi);
	}

	// The emulator's WAV player never reports STARTED and, with no sound device, may not start:
	// only the music channel's state is checked.
	@Test
	public void aClickLeavesTheMusicPlayingAndANewTuneReplacesTheOld() throws Exception {
		assertTrue(player.play(0, -1));
		player.play(1, 1);
		assertTrue(player.isPlaying(0));
		assertTrue(player.play(2, 1));
		assertTrue(player.isPlaying(2));
		assertFalse(player.isPlaying(0));
	}

	@Test
	public void eachSoundPlaysItsLoopCount() throws Exception {
		player.play(0, 1);
		assertEquals(1, loopCount(0));
		player.play(2, -1);
		assertEquals(-1, loopCount(0));
	}

	@Test
	public void switchedOffOrShutDownNothingPlays() throws Exception {
		player.play(0, -1);
		player.setEnabled(false);
		assertFalse(player.isPlaying(0));
		assertTrue(player.play(0, -1));
		assertFalse(player.isPlaying(0));
		player.setEnabled(true);
		player.play(0, -1);
		player.shutdown();
		assertFalse(player.isPlaying(0));
		player.play(0, -1);
		assertFalse(player.isPlaying(0));
	}
}
