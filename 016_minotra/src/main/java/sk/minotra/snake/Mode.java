package sk.minotra.snake;

/** A mode that Engine runs: made ready once, then started or resumed. */
public interface Mode {
	boolean isReady();

	void init();

	void start();

	void resume();
}
