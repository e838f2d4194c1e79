package sk.minotra.mahjong;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/**
 * A mode's progress: per level whether it is locked, the best score and whether its bonus is still
 * to be won. At first only level 0 is open, every best is 0 and every bonus available.
 */
public final class ProgressData implements Persistable {
	private boolean[] locked;
	private int[] best;
	private boolean[] bonus;

	public ProgressData(int levels) {
		locked = new boolean[levels];
		best = new int[levels];
		bonus = new boolean[levels];
		reset();
	}

	public void reset() {
		for (int i = 0; i < best.length; i++) {
			locked[i] = i > 0;
			best[i] = 0;
			bonus[i] = true;
		}
	}

	public boolean isLocked(int level) {
		return locked[level];
	}

	public int getBestScore(int level) {
		return best[level];
	}

	public void setBestScore(int level, int score) {
		best[level] = score;
	}

	public void unlockLevel(int level) {
		if (level < locked.length) locked[level] = false;
	}

	public boolean isBonusAvailable(int level) {
		return bonus[level];
	}

	public void clearBonus(int level) {
		bonus[level] = false;
	}

	public void save(DataOutputStream out) throws IOException {
		for (int i = 0; i < best.length; i++) {
			out.writeBoolean(locked[i]);
			out.writeInt(best[i]);
			out.writeBoolean(bonus[i]);
		}
	}

	public void load(DataInputStream in) throws IOException {
		for (int i = 0; i < best.length; i++) {
			locked[i] = in.readBoolean();
			best[i] = in.readInt();
			bonus[i] = in.readBoolean();
		}
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		reset();
		save(out);
	}
}
