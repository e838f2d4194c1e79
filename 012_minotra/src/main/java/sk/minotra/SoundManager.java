package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.sound.SoundPlayer;
import sk.minotra.storage.DataStore;
import sk.minotra.storage.Persistable;

public final class SoundManager implements Persistable
{
	public static int enabledFlag = 0;

	private DataStore settings;
	public SoundPlayer player;

	private static final String[] soundFiles = { "/menu.mid", "/flip.wav", "/click.wav" };
	/**
	 * Indexed in parallel with soundFiles: entry i gives the loop flag and priority for file i.
	 */
	private static final byte[] soundLoops = { 0, 1, 1 };
	private static final byte[] soundPriorities = { 4, 1, 2 };

	public SoundManager()
	{
		player = new SoundPlayer(1);

		player.load(soundFiles, soundLoops, soundPriorities);
		settings = new DataStore("sound.conf", this);

		// If no stored settings load, the current settings are saved at once.
		if (!settings.load())
			settings.save();
	}

	public final void readState(DataInputStream stream) throws IOException
	{
		// Holds one boolean, which must match writeState and writeDefaultState.
		player.setEnabled(stream.readBoolean());
	}

	public final void writeState(DataOutputStream stream) throws IOException
	{
		stream.writeBoolean(player.isEnabled());
	}

	public final void writeDefaultState(DataOutputStream stream) throws IOException
	{
		stream.writeBoolean(true);
	}
}
