/*
 * Sets up an audio player with three sounds and keeps one setting, whether sound is enabled, in a
 * settings store named solitaire.sound that is given this object. When the store's load reports
 * failure, the constructor saves the current setting at once, so a store exists afterwards.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.audio.AudioPlayer;
import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

public final class SoundManager implements Persistable
{
	public static int enabledFlag = 0;

	private LevelLoader settings;
	public AudioPlayer player;

	/**
	 * Parallel arrays: index i of each describes the same sound, so all three must keep the same
	 * length and order.
	 */
	private static final String[] soundFiles = { "/menu.mid", "/flip.wav", "/click.wav" };
	private static final byte[] soundLoops = { 0, 1, 1 };
	private static final byte[] soundPriorities = { 4, 1, 2 };

	public SoundManager()
	{
		player = new AudioPlayer(1);

		player.load(soundFiles, soundLoops, soundPriorities);
		settings = new LevelLoader("solitaire.sound", this);

		if (!settings.load())
			settings.save();
	}

	public final void load(DataInputStream stream) throws IOException
	{
		// Holds one boolean, which must match save and saveCleared.
		player.setEnabled(stream.readBoolean());
	}

	public final void save(DataOutputStream stream) throws IOException
	{
		stream.writeBoolean(player.isEnabled());
	}

	/**
	 * Writes true, so a cleared store leaves sound enabled.
	 */
	public final void saveCleared(DataOutputStream stream) throws IOException
	{
		stream.writeBoolean(true);
	}
}
