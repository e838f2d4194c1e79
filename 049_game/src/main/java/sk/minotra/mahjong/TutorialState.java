package sk.minotra.mahjong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/** The tutorial page reached: its step, sub-step and the delay left on it. */
public final class TutorialState implements Persistable {
	public int step, sub, delay;

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(step);
		out.writeInt(sub);
		out.writeInt(delay);
	}

	public void load(DataInputStream in) throws IOException {
		step = in.readInt();
		sub = in.readInt();
		delay = in.readInt();
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		step = sub = delay = 0;
		save(out);
	}
}
