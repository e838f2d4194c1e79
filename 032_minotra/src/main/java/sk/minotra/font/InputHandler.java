package sk.minotra.font;

import engine.input.KeyEvent;

/** Key input of a screen. */
public interface InputHandler {
	void keyPressed(KeyEvent event);

	void keyReleased(KeyEvent event);
}
