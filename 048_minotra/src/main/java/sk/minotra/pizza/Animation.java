package sk.minotra.pizza;

/**
 * A run of sprite frames: play() starts it, each getFrame() (once a painted frame) shows the
 * current frame and moves on every delay calls. A run that does not loop is finished after its
 * last frame until reset().
 */
public final class Animation {
	private int[] frames;
	private int delay;
	private boolean loop;
	private int position;
	private int calls;
	private boolean running;
	private boolean finished;

	public Animation(int[] frames, int delay) {
		setFrames(frames, delay, false);
	}

	public void setFrames(int[] frames, int delay, boolean loop) {
		this.frames = frames;
		this.delay = delay < 1 ? 1 : delay;
		this.loop = loop;
	}

	/** Starts at frame index start; startDelay is not used. */
	public void play(int start, boolean loop, long startDelay) {
		this.loop = loop;
		position = start;
		calls = 0;
		running = true;
		finished = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isFinished() {
		return finished;
	}

	public int getFrame() {
		int frame = frames[position];
		if (running && ++calls >= delay) {
			calls = 0;
			if (++position >= frames.length) {
				if (loop) {
					position = 0;
				} else {
					position = frames.length - 1;
					running = false;
					finished = true;
				}
			}
		}
		return frame;
	}

	public void reset() {
		position = 0;
		calls = 0;
		running = false;
		finished = false;
	}
}
