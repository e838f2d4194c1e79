package sk.minotra.util;

/**
 * Sine and cosine of whole degrees in 8-bit fixed point (256 = 1.0).
 */
public final class FixedMath {
	public static int sin(int deg) {
		return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 256 + 0.5);
	}

	public static int cos(int deg) {
		return (int) Math.floor(Math.cos(Math.toRadians(deg)) * 256 + 0.5);
	}
}
