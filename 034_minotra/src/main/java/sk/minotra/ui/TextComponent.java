package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A single-line editable text field of at most maxLength characters, with a cursor. Its renderer
 * (a TextPainter) measures the text. Fire sends command 0 to the listener; left and right move the
 * cursor, printable key codes are typed and the back key deletes.
 */
public class TextComponent extends Widget {
	private StringBuffer text;
	private int cursor;
	private short mode;
	private int maxLength;

	/** mode 1 takes digits only, any other mode any character. */
	public TextComponent(Renderer surface, short mode, int maxLength) {
		super(surface);
		this.mode = mode;
		this.maxLength = maxLength;
		text = new StringBuffer();
		cursor = 0;
	}

	public void setText(String s) {
		text = new StringBuffer();
		if (s != null) {
			text.append(s.length() > maxLength ? s.substring(0, maxLength) : s);
		}
		cursor = text.length();
		invalidate();
	}

	public String getText() {
		return text.toString();
	}

	/** True while this field is its parent's selected child. */
	public boolean isFocused() {
		return getParent() != null && getParent().getActiveChild() == this;
	}

	/** Moves the selection on to the next child of the parent. */
	public void focusNext() {
		if (getParent() != null) {
			getParent().selectNext();
		}
	}

	/**
	 * The text before the cursor: x where the text starts (moved left when the text is wider than
	 * the field), width the text's width up to the cursor.
	 */
	public Rect getTextBounds() {
		Rect inner = getSurface().getInnerBounds(this);
		int w = ((TextPainter) getSurface()).getTextWidth(text.toString().substring(0, cursor));
		int x = inner.x;
		int room = inner.width - 12;
		if (w > room) {
			x -= w - room;
		}
		return new Rect(x, inner.y, w, inner.height);
	}

	public void insertChar(char c) {
		if (text.length() >= maxLength || (mode == 1 && (c < '0' || c > '9'))) {
			return;
		}
		text.insert(cursor, c);
		cursor++;
		invalidate();
	}

	public void deleteChar() {
		if (cursor > 0) {
			text.deleteCharAt(cursor - 1);
			cursor--;
			invalidate();
		}
	}

	public void moveCursorLeft() {
		if (cursor > 0) {
			cursor--;
			invalidate();
		}
	}

	public void moveCursorRight() {
		if (cursor < text.length()) {
			cursor++;
			invalidate();
		}
	}

	public boolean isEnabled() {
		return true;
	}

	public boolean handleKey(short state, int key, int action) {
		if (state == 1) {
			return false;
		}
		if (mode == 1 && key >= '0' && key <= '9') {
			insertChar((char) key);
			return true;
		}
		if (state == 0 && (action == Canvas.FIRE || key == Display2.selectKeyCode)) {
			sendEvent(getListener(), (short) 0);
			return true;
		}
		if (action == Canvas.LEFT) {
			moveCursorLeft();
			return true;
		}
		if (action == Canvas.RIGHT) {
			moveCursorRight();
			return true;
		}
		if (key == Display2.KEY_BACK) {
			deleteChar();
			return true;
		}
		if (key >= 32) {
			insertChar((char) key);
			return true;
		}
		return false;
	}
}
