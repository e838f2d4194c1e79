/*
 * Stores a vibration on/off flag in its own settings record; with no stored record it sets the
 * flag true and writes it out.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

public final class VibratorSettings implements Persistable {
	
	public VibratorSettings() {
		
		if (!config.load()) {
			enabled = true;
			config.save();
		}		
	}
	
	static private boolean enabled = true;	
	private LevelLoader config = new LevelLoader("vibrator.conf", this);
	    
	public final void load(DataInputStream is) throws IOException {
	    	
		enabled = is.readBoolean();
	}
	    
	public final void save(DataOutputStream os) throws IOException {

		os.writeBoolean(enabled);
    }	
	
	/**
	 * Writes true, the same value the constructor uses when no record exists.
	 */
	public final void saveCleared(DataOutputStream os) throws IOException {
		os.writeBoolean(true);
	}
}
