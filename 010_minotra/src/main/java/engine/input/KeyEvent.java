package engine.input;

/** A key action (1 press, 2 release) with the key code and its game action. */
public final class KeyEvent {
	public int action;
	public int keyCode;
	public int gameAction;
	/** Set for the presses a held key repeats. */
	public boolean repeated;

	public KeyEvent() {
	}

	public KeyEvent(int action, int keyCode, int gameAction) {
		this.action = action;
		this.keyCode = keyCode;
		this.gameAction = gameAction;
	}
}
