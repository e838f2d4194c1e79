/*
 * Persists one static vibration flag through a RecordFile named "vibrator.conf", using read and
 * write as its Storable callbacks. If the load fails, the constructor sets the flag to true and
 * saves it. writeDefaults writes the current value.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.RecordFile;
import sk.minotra.storage.Storable;

public final class VibratorSettings implements Storable {
    private static boolean vibrateEnabled = true;
	private RecordFile settings;
    
    
    public VibratorSettings() {
    	settings = new RecordFile("vibrator.conf", this);
    	if (!settings.load()) {
    		vibrateEnabled = true;
    		settings.save();
    	}
    }
    
    public final void read(DataInputStream in) throws IOException {
    	vibrateEnabled = in.readBoolean();
    }
    
    public final void write(DataOutputStream out) throws IOException {
		out.writeBoolean(vibrateEnabled);
    }
    
    public final void writeDefaults(DataOutputStream out) throws IOException {
    	out.writeBoolean(vibrateEnabled);
    }
}
