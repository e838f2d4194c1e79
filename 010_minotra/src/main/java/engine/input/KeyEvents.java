/*
 * Tells whether an Event's payload is a KeyEvent.
 */
package engine.input;

import engine.event.Event;

public final class KeyEvents {
	private KeyEvents() {
	}

	public static boolean isKeyEvent(Event event) {
		return event.getPayload() instanceof KeyEvent;
	}
}
