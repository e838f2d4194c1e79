package sk.minotra.pizza;

import engine.app.GameHost;
import engine.input.KeyEvent;

/** Hands a key action on to the held-key table of the host (GameHost.input().keys()). */
public final class KeyDispatcher {
	private KeyDispatcher() {
	}

	public static void dispatch(KeyEvent event) {
		GameHost.getInstance().input().keys().set(event.keyCode, event.gameAction, event.action == 1);
	}
}
