/*
 * Shares one Random for bounded integer draws.
 */
package sk.minotra.util;

import java.util.Random;

public final class RandomUtil {

	private static Random r;

	static {
		r = new Random();
	}

	public static final int nextRandom(int limit) {
		// The result takes nextInt's sign, so it ranges from -(limit-1) to limit-1; a limit of 0
		// throws ArithmeticException.
		return r.nextInt() % limit;
	}

	public static final int nextIndex(int size) {
		if (size <= 1)
			return 0;
		return Math.abs(r.nextInt() % size);
	}

	/** nextIndex as a byte (024's gem colours). */
	public static final byte nextByte(int size) {
		return (byte) nextIndex(size);
	}

}
