package engine.anim;

public final class Easing {
	private Easing() {
	}

	/** 0..range as pos goes 0..total; exactly range at and after total. */
	public static int ease(int pos, int total, int range) {
		if (pos >= total) {
			return range;
		}
		if (pos <= 0) {
			return 0;
		}
		return range * pos / total;
	}
}
