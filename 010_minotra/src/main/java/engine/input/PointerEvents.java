/*
 * Tells whether an Event's payload is a PointerEvent.
 */
package engine.input;

import engine.event.Event;

public final class PointerEvents {
	private PointerEvents() {
	}

	public static boolean isPointerEvent(Event event) {
		return event.getPayload() instanceof PointerEvent;
	}
}
