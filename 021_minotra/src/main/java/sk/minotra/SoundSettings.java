/*
 * Creates the single audio player and keeps a settings record: a stored record is read, otherwise
 * a new one is written. The record holds one int, always written as 100 and read back without
 * being kept.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.audio.AudioPlayer;
import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

public final class SoundSettings implements Persistable {
	
	public static int level = 0;
	
	public SoundSettings() {

		if (!config.load()) config.save();
		
		player = new AudioPlayer(1);
		// sounds, loops and vol are parallel arrays with one entry per sound; sound 0 is what the
		// timer plays when time runs out.
		player.load(sounds, loops, vol);
	}
	
	public static AudioPlayer player;
	private static final String[] sounds = {"/menu.mid", "/good.wav"};
	private static final byte loops[] = {0, 1};
	private static final byte vol[] = {4, 1};
	
	private static final int[] vol_ = {0, 25, 50, 75, 100};
	private LevelLoader config = new LevelLoader("sound.conf", this);
	    
	public final void load(DataInputStream is) throws IOException {
	    	
		is.readInt();
	}
	    
	public final void save(DataOutputStream os) throws IOException {
		os.writeInt(vol_[4]);
    }	
	
	public final void saveCleared(DataOutputStream os) throws IOException {
		os.writeInt(vol_[4]);
	}
}
