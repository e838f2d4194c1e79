package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/**
 * The step of SlotGame's trail and gamble machine, kept in "trail.conf": state (-1 idle, 0 round
 * end, 1 settled, 2-15 trail steps, 16 banners, 17 gamble offer), the tick counters delay and pause,
 * the hi-lo rounds, the steps still to walk, the pot before a gold fever spin (-1 none) and whether
 * the last settlement was lost.
 */
public final class TrailState implements Persistable {
	public static int state = -1;
	public static int delay;
	public static int pause;
	public static int rounds;
	public static int steps;
	public static int savedPot = -1;
	public static boolean bust;

	public static void reset() {
		state = -1;
		delay = 0;
		pause = 0;
		rounds = 0;
		steps = 0;
		savedPot = -1;
		bust = false;
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(state);
		out.writeInt(rounds);
		out.writeInt(steps);
		out.writeInt(savedPot);
		out.writeBoolean(bust);
	}

	public void load(DataInputStream in) throws IOException {
		reset();
		state = in.readInt();
		rounds = in.readInt();
		steps = in.readInt();
		savedPot = in.readInt();
		bust = in.readBoolean();
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		out.writeInt(-1);
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(-1);
		out.writeBoolean(false);
	}
}
