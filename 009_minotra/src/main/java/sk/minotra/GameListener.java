package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.audio.AudioPlayer;
import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The fruit machine's audio and its stored settings: music and sound volume (one of volumeLevels)
 * for this session, and the stored pair kept in the record store "fmg.conf". Music 0 is the menu
 * tune; sounds 1 click, 2 reel tick, 3 reel stop, 4 feature won, 5 win, 6 feature lost.
 */
public final class GameListener implements Persistable {
	public static int[] volumeLevels = {0, 25, 50, 75, 100};

	private static GameListener instance;

	private static final String[] musicFiles = {"/menu.mid"};
	private static final String[] soundFiles = {"/click.wav", "/click.wav", "/flip.wav", "/flip.wav", "/win.mid", "/win.mid", "/over.mid"};

	private final AudioPlayer music = new AudioPlayer(1);
	private final AudioPlayer sounds = new AudioPlayer(1);
	private final LevelLoader settings = new LevelLoader("fmg.conf", this);

	private int musicVolume;
	private int soundVolume;
	private int storedMusicVolume = 100;
	private int storedSoundVolume = 100;

	public GameListener() {
		instance = this;
		music.load(musicFiles, new byte[] {0}, new byte[] {1});
		sounds.load(soundFiles, new byte[] {1, 1, 1, 1, 0, 0, 0}, new byte[] {0, 0, 0, 0, 0, 0, 0});
		if (!settings.load()) {
			settings.save();
			musicVolume = storedMusicVolume;
			soundVolume = storedSoundVolume;
		}
	}

	public static GameListener getInstance() {
		return instance;
	}

	public LevelLoader getSettings() {
		return settings;
	}

	public int getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(int v) {
		musicVolume = v;
		music.setEnabled(v > 0);
	}

	public int getSoundVolume() {
		return soundVolume;
	}

	public void setSoundVolume(int v) {
		soundVolume = v;
		sounds.setEnabled(v > 0);
	}

	public void storeMusicVolume(int v) {
		storedMusicVolume = v;
	}

	public void storeSoundVolume(int v) {
		storedSoundVolume = v;
	}

	public int getStoredPrimaryValue() {
		return storedMusicVolume;
	}

	public int getStoredSecondaryValue() {
		return storedSoundVolume;
	}

	/** Reel speed: 0 halves the spin times. */
	public int getSoundMode() {
		return 1;
	}

	public void playMusic(int id, int loops) {
		if (musicVolume > 0) {
			music.play(id, loops);
		}
	}

	public void playSound(int id, int loops) {
		if (soundVolume > 0) {
			sounds.play(id, loops);
		}
	}

	public void stopAll() {
		music.stopAll();
		sounds.stopAll();
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(storedMusicVolume);
		out.writeInt(storedSoundVolume);
	}

	/** Loading the settings also puts the stored volumes in force. */
	public void load(DataInputStream in) throws IOException {
		storedMusicVolume = in.readInt();
		storedSoundVolume = in.readInt();
		setMusicVolume(storedMusicVolume);
		setSoundVolume(storedSoundVolume);
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		out.writeInt(100);
		out.writeInt(100);
	}
}
