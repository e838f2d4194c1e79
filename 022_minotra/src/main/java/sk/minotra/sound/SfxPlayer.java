/*
 * Plays sound effects from resource files through one MIDP media Player slot. load stores parallel
 * arrays of resource names and type indices. play either builds a fresh realized player through
 * createPlayer for a new id, or stops and reuses the held one when the id repeats. releasePlayer
 * empties the slot; players[0] and currentSfxId[0] stay in step.
 */
package sk.minotra.sound;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SfxPlayer {
	private boolean enabled = true;
	
	private String[] sfxNames;
	private byte[] sfxTypes;
	private byte[] sfxData;
	private boolean loaded;

	private int[] volume;

	private Player[] players;
	private int[] currentSfxId;
	
	private static final String[] mimeTypes = {"audio/midi", "audio/x-wav"};
	
	/**
	 * tracks is ignored: every array has one slot, volume starts at 100, and id -1 marks an empty
	 * slot.
	 */
	public SfxPlayer(int tracks) {
		volume = new int[1];
		players = new Player[1];
		currentSfxId = new int[1];
		
		for(int i = 1; i-- != 0; ) {
			volume[i] = 100;
			currentSfxId[i] = -1;
		}
	}
	
	private Player createPlayer(Player p, String name, int type) {
		InputStream stream = null;
		try {
			stream = getClass().getResourceAsStream(name);
			// type indexes mimeTypes, so 0 selects MIDI and 1 WAV.
			p = Manager.createPlayer(stream, mimeTypes[type]);
			p.realize();
		} catch (Throwable t) {
			if(p != null)
				p.close();
			// A failed load returns null, which play turns into false.
			p = null;
			try {
				if(stream != null)
					stream.close();
			} catch (Throwable t2) {}
		}
		return p;
	}
	
	public final boolean load(String[] names, byte[] types, byte[] data) {
		// On reload the held player is released if its id falls below the old data length.
		if(loaded) {
			for(int i = 0; i < sfxData.length; i++) {
				int id = i;
				if(currentSfxId[0] == id) {
					currentSfxId[0] = -1;
					releasePlayer(0);
				}
			}
			sfxData = null;
			loaded = false;
		}
		
		sfxData = data;
		sfxNames = names;
		sfxTypes = types;
		loaded = true;
		
		return true;
	}
	
	// Only a single player slot is used; aTrack is ignored.
	public final boolean play(int aSfxId, int aTrack) {
		if( !enabled || !loaded)
			return true;
		
		if(volume[0] == 0)
			return true;

		// A new id replaces the player, while the same id skips creating a new one.
		if(currentSfxId[0] != aSfxId) {
			releasePlayer(0);
			System.out.println(" iSfxNameList[aSfxId]: " + sfxNames[aSfxId]);
			players[0] = createPlayer(players[0], sfxNames[aSfxId], sfxTypes[aSfxId]);
		} else {
			try {
				players[0].stop();
				players[0].setMediaTime(-1);
			} catch (Throwable t) {}
		}
		
		if(players[0] == null)
			return false;
		
		players[0].setLoopCount(1);

		try {
			players[0].prefetch();
			VolumeControl vc = (VolumeControl) ((Controllable) players[0]).getControl("VolumeControl");
			if(vc != null)
				vc.setLevel(volume[0]);
			players[0].start();
		} catch (Throwable t) {
			currentSfxId[0] = -1;
			return false;
		}
		// The id is recorded only after a successful start.
		currentSfxId[0] = aSfxId;

		return true;
	}
	
	private void releasePlayer(int id) {
		if(players[id] == null)
			return;
		
		try {
			int state = players[id].getState();
			if(state == Player.STARTED || state == Player.PREFETCHED)
				players[id].stop();
		} catch (Throwable t) {}

		players[id].close();
		players[id] = null;
		currentSfxId[id] = -1;
	}
}
