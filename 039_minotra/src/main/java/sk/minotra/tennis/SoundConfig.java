package sk.minotra.tennis;

/**
 * The three arrays are parallel by index and must stay the same length; only the first file plays
 * once.
 */
public final class SoundConfig {
	// all sound files to be played
	public final static String SOUND_FILES[] = {
		"/menu.mid", // menu music
  		"/dopad.wav",
		"/uder.wav", 
	};

	// flags describing which sound files are looped
	public final static byte[] SOUND_LOOP = {
		(byte)0, // play once
		(byte)1, // loop
		(byte)1, // loop
	};

	// volumes of files
	public final static byte[] SOUND_VOLUME = { 
		4,
		4,
		4,
	};
        
        //sound selected - index
        public static int selectedSound = 0;
}
