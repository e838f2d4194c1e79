/*
 * Runs up to 64 independent frame counters, each either inactive (-1) or an index into
 * frameSequence. startCounter starts a slot at 0, advanceCounters moves every active slot one step
 * per call, and resetCounters clears all of them.
 */
package sk.minotra;

public final class FrameTimer {
	// A counter value of -1 marks an inactive slot.
	private static int[] counters;
	/**
	 * Has 20 entries, so a started counter reaches 19 after 19 advances and goes inactive on the
	 * 20th.
	 */
	private static final int[] frameSequence;

	static {
		// A fresh int array is all zeros, so every slot counts as active until resetCounters runs.
		FrameTimer.counters = new int[64];
		frameSequence = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4,
				5, 5, 5, 6, 6 };
	}

	public static void resetCounters() {
		for (int i = 0; i < 64; ++i) {
			FrameTimer.counters[i] = -1;
		}
	}

	public static void advanceCounters() {
		for (int i = 0; i < 64; ++i) {
			if (FrameTimer.counters[i] >= 0) {
				if (FrameTimer.counters[i] < FrameTimer.frameSequence.length - 1) {
					final int[] counters = FrameTimer.counters;
					final int n = i;
					counters[n]++;
				} else {
					FrameTimer.counters[i] = -1;
				}
			}
		}
	}

	public static void startCounter(final int idx) {
		FrameTimer.counters[idx] = 0;
	}
}
