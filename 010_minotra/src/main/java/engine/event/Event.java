package engine.event;

/** An input event; its payload is a KeyEvent or a PointerEvent. */
public final class Event {
	private final Object payload;

	public Event(Object payload) {
		this.payload = payload;
	}

	public Object getPayload() {
		return payload;
	}
}
