package sk.minotra.pizza;

import sk.minotra.font.TickListener;

/**
 * The slide of a screen's items: open() slides them in (time 0 up to duration frames) and tells
 * a ScreenGame when they are in; close() slides them out (down to 0) and then calls the screen's
 * advance(). state is 1 while sliding in, 2 while sliding out, 0 at rest.
 */
public final class Game {
	public static int state;
	public static int time;
	public static int duration = 8;
	private static TickListener screen;

	private Game() {
	}

	public static void open(TickListener next) {
		screen = next;
		state = 1;
		time = 0;
	}

	public static void close(TickListener current) {
		screen = current;
		state = 2;
		time = duration;
	}

	/** One frame of the running slide. */
	public static void update() {
		if (state == 1) {
			if (++time >= duration) {
				state = 0;
				if (screen instanceof ScreenGame) {
					((ScreenGame) screen).onMenuOpened();
				}
			}
		} else if (state == 2) {
			if (--time <= 0) {
				state = 0;
				screen.advance();
			}
		}
	}
}
