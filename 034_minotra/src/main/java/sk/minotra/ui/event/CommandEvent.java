package sk.minotra.ui.event;

import sk.minotra.ui.Widget;

/**
 * A command from a widget. Codes: 0 activate, 1/5/2 show start/step/end, 3/6/4 hide start/step/end,
 * 7 tick, 13 selection change, 25 drag, 26 press, 27 release outside; a display root sends 18 size
 * changed, 19 shown again, 20 hidden, 21 first shown. getType, getKeyCode, getCommand and getValue
 * all return this one code.
 */
public class CommandEvent {
	private Widget source;
	private short command;
	private int x;
	private int y;

	public CommandEvent(Widget source, short command) {
		this.source = source;
		this.command = command;
		x = -1;
		y = -1;
	}

	public Widget getSource() {
		return source;
	}

	public void setCommand(short command) {
		this.command = command;
	}

	public short getCommand() {
		return command;
	}

	public short getType() {
		return command;
	}

	public short getKeyCode() {
		return command;
	}

	public short getValue() {
		return command;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** Key code and game action of the key that caused the command; -1 when no key did. */
	private int key = -1;
	private int gameAction = -1;

	public void setKey(int key, int gameAction) {
		this.key = key;
		this.gameAction = gameAction;
	}

	public int getKey() {
		return key;
	}

	public int getGameAction() {
		return gameAction;
	}
}
