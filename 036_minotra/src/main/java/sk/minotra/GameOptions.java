package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/**
 * The settings are static, so every instance shares them, and constructing one resets them all to
 * true.
 */
public final class GameOptions implements Persistable {
	public GameOptions() {
		soundOn = true;
		musicOn = true;
		vibrationOn = true;
	}

	/**
	 * The read order must match save: sound, music, then vibration.
	 */
	public void load(DataInputStream input) throws IOException {
		soundOn = input.readBoolean();
		musicOn = input.readBoolean();
		vibrationOn = input.readBoolean();
	}

	public void save(DataOutputStream output) throws IOException {
		output.writeBoolean(soundOn);
		output.writeBoolean(musicOn);
		output.writeBoolean(vibrationOn);
	}

  /**
   * Writes the same three-boolean layout as save, with every option on.
   */
  public void saveCleared(DataOutputStream output) throws IOException {
		output.writeBoolean(true);
		output.writeBoolean(true);
		output.writeBoolean(true);
  }

	public static boolean soundOn;
	private static boolean musicOn;
	private static boolean vibrationOn;
}
