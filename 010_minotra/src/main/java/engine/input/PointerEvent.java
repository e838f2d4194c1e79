package engine.input;

/** A pointer action: type 2 press, 3 release, 4 drag. */
public final class PointerEvent {
	public int type;
	public int x;
	public int y;

	public PointerEvent(int type, int x, int y) {
		this.type = type;
		this.x = x;
		this.y = y;
	}
}
