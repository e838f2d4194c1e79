package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.sound.SoundPlayer;
import sk.minotra.storage.ConfigStore;
import sk.minotra.storage.Persistable;

/**
 * Holds the shared sound player and persists one int to sound.conf.
 */
public final class SoundSettings implements Persistable {
	
	public static int level = 0;
	
	public SoundSettings() {

		// On first run, with nothing stored, a default file is written so that later loads
		// succeed.
		if (!config.load()) config.save();
		
		// The player is static. FakeCall.exit and the controller use it and assume this
		// constructor has already run.
		player = new SoundPlayer(1);
		player.setSounds(sounds, loops, vol);
	}
	
	public static SoundPlayer player;
	private static final String[] sounds = {"/menu.mid", "/good.wav"};
	private static final byte loops[] = {0, 1};
	private static final byte vol[] = {4, 1};
	
	private static final int[] vol_ = {0, 25, 50, 75, 100};
	private ConfigStore config = new ConfigStore("sound.conf", this);
	    
	public final void loadState(DataInputStream is) throws IOException {
	    	
		// The stored value is consumed but not applied. Only level would receive it.
		is.readInt();
	}
	    
	public final void saveState(DataOutputStream os) throws IOException {
		os.writeInt(vol_[4]);
    }	
}
