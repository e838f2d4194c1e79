package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

/**
 * A multi-tap text input item. Mode 0 accepts text, mode 1 digits only,
 * mode 2 masked text and mode 3 decimal numbers.
 */
public final class TextEditor extends Widget implements EventListener {
	/**
	 * The duration of the caret blinking interval.
	 */
	private int blinkInterval = 500;

	/**
	 * The duration of a keyboard step.
	 */
	private int multiTapTimeout = 1500;

	/**
	 * The internal rep. of the edited string.
	 */
	private StringBuffer text = null;

	/**
	 * The masked text.
	 */
	private StringBuffer maskedText = null;

	/**
	 * The internal rep. of the input mode.
	 */
	private short mode;

	/**
	 * The set of key codes associated with each digit.
	 */
	private int[] digitCodes = new int[]{ '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

	/**
	 * The set of character-bearing keys.
	 */
	private String[] keyChars = null;

	/**
	 * The maximum length of the input string.
	 */
	private int maxLength;

	/**
	 * The index of the most recent keystroke.
	 */
	private int lastKeyIndex;

	/**
	 * The current character number.
	 */
	private int cycleIndex;

	/**
	 * The reference to the caret location in the text string.
	 */
	private int caretPos = 0;

	/**
	 * The time of the last multi-tap keystroke.
	 */
	private long lastKeyTime = 0;

	/**
	 * The time the caret blink state last changed.
	 */
	private long lastActivityTime = 0;

	/**
	 * The reference to the input listener.
	 */
	private EventListener listener;

	/**
	 * Whether the caret is currently shown.
	 */
	private boolean cursorVisible = true;

	/**
	 * The flag determining whether the uppercase mode is on.
	 */
	private boolean upperCase = false;

	/**
	 * The internal caret rep.
	 */
	private Rect caret = new Rect(0, 0, 0, 0);

	/**
	 * The code of the CLEAR key.
	 */
	private int clearKey = Display2.KEY_BACK;

	private RecordStore store = null;

	private int reserved = 0;

	private int reservedFlags = 0;

	private BlankItem layout = null;

	/**
	 * The bounds of this editor as given by its painter.
	 */
	private Rect viewport;

	private TextPainter fontSource = null;

	/**
	 * The class constructor.
	 *
	 * @param fontSource the painter of this editor, also supplying the font
	 * used to measure the caret
	 *
	 * @param mode the input mode
	 *
	 * @param maxLength the capacity of the editor's contents
	 */
	public TextEditor(final TextPainter fontSource, final short mode, final int maxLength) {
		super(fontSource);
		this.fontSource = fontSource;
		this.text = new StringBuffer(maxLength);
		this.maxLength = maxLength;
		this.mode = mode;
		// Mode 2 falls through to case 0 and shares the text key map. Any other mode leaves
		// keyChars null.
		switch (mode) {
			case 2:
				// masked input also keeps the typed characters
				this.maskedText = new StringBuffer(maxLength);
			case 0:
				// Indices follow digitCodes, so index 0 is key 1 and index 9 is key 0.
				keyChars = new String[]{
					".,?!'\"1-@:;/()_#+=%&*<>[]\\", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " 0"
				};
				break;
			case 1:
				keyChars = new String[]{
					"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"
				};
				break;
			case 3:
				keyChars = new String[]{
					"1", "2", "3", "4", "5", "6", "7", "8", "9", "0."
				};
				break;
			default:
				break;
		}
		// setListener is overridden below to store the outer listener, so the super call is what
		// registers this editor with Widget. As its target it also gets the ticks (7).
		super.setListener(this);
		super.setTarget(this);
	}

	/**
	 * Specifies this editor's area on the screen.
	 *
	 * @param area the editor's on-screen area
	 */
	public final void setBounds(Rect area) {
		super.setBounds(area);
	}

	/**
	 * Returns the mode of this editor instance.
	 *
	 * @return the mode
	 */
	public final short getMode() {
		return mode;
	}

	/**
	 * Sets the listener that receives the events of this editor.
	 *
	 * @param il the <code>EventListener</code> to be set
	 */
	public final void setListener(EventListener il) {
		listener = il;
	}

	/**
	 * Handles an event incoming for this Widget.
	 *
	 * @param e the event to be handled
	 */
	public final void onEvent(final CommandEvent e) {
		switch (e.getType()) {
			case 7:
				// periodic tick: blink the caret and mask committed characters
				if (lastActivityTime + blinkInterval < System.currentTimeMillis()) {
					lastActivityTime = System.currentTimeMillis();
					cursorVisible = !cursorVisible;
					invalidate();
				}
				// In mask mode, once the multi-tap timeout has passed, every character becomes '*'
				// in text, while maskedText keeps the typed ones. The check for an unmasked
				// character stops repeated masking.
				if (lastKeyTime + multiTapTimeout < System.currentTimeMillis() && maskedText != null && hasUnmaskedChar()) {
					maskPrefix(text.length());
					updateCaret();
					invalidate();
				}
				break;
			default:
				break;
		}
		sendEvent(listener, e.getType());
	}

	/**
	 * Forwards a key event. If a CLEAR, numeric, or a navigation key is
	 * encountered, the input is handled accordingly.
	 *
	 * @param state indicates whether the key was pressed,
	 * released, or held
	 *
	 * @param keyCode the code of the triggering event
	 *
	 * @param gameAction the game action associated with the event
	 *
	 * @return <code>true</code> if the event was handled,
	 * <code>false</code> otherwise
	 */
	public final boolean handleKey(final short state, final int keyCode, final int gameAction) {
		if (state == 1) {
			return false;
		}
		boolean result = false;
		int keyIndex = -1;
		for (int i = 0; i < digitCodes.length; i++) {
			if (digitCodes[i] == keyCode) {
				keyIndex = i;
				break;
			}
		}
		// c keeps '|' unless a new character was inserted, so the mode-3 check below sees only a
		// fresh insert.
		char c = '|';
		if (keyIndex > -1) {
			result = true;
			// The same key within the timeout cycles the last character instead of inserting. With
			// "abc2", presses give a, b, c, 2, then a again.
			if (lastKeyTime + multiTapTimeout >= System.currentTimeMillis() && keyIndex == lastKeyIndex) {
				cycleIndex++;
				if (cycleIndex == keyChars[keyIndex].length()) {
					cycleIndex = 0;
				}
				text.setCharAt(caretPos - 1, keyChars[keyIndex].charAt(cycleIndex));
				if (maskedText != null) {
					maskedText.setCharAt(caretPos - 1, keyChars[keyIndex].charAt(cycleIndex));
				}
			} else {
				cycleIndex = 0;
				int length = text.length();
				insertChar(keyChars[keyIndex].charAt(cycleIndex));
				c = keyChars[keyIndex].charAt(cycleIndex);
				if (text.length() == length) {
					keyIndex = -1;
				}
			}
			lastKeyIndex = keyIndex;
			// Only text modes arm the multi-tap timer. In mode 3, only a fresh '0' with no '.' yet
			// does, so a second press of key 0 turns it into '.'.
			if (mode == 0 || mode == 2) {
				lastKeyTime = System.currentTimeMillis();
			}
			if (mode == 3 && c == '0' && text.toString().indexOf(".") == -1) {
				lastKeyTime = System.currentTimeMillis();
			}
		} else if (keyCode == clearKey) {
			deleteChar();
			result = true;
		} else if (gameAction == Canvas.DOWN) {
			getParent().selectNext();
			result = true;
		} else if (gameAction == Canvas.UP) {
			getParent().selectPrevious();
			result = true;
		} else if (gameAction == Canvas.LEFT) {
			moveCaretLeft();
			result = true;
		} else if (gameAction == Canvas.RIGHT) {
			moveCaretRight();
			result = true;
		} else if (keyCode == Canvas.KEY_POUND) {
			upperCase = !upperCase;
			for (int i = 0; i < keyChars.length; i++) {
				keyChars[i] = upperCase ? keyChars[i].toUpperCase() : keyChars[i].toLowerCase();
			}
		}
		if (result) {
			updateCaret();
			resetKeyTimer();
			invalidate();
		}
		return result;
	}

	private void maskPrefix(int numOfChars) {
		for (int i = 0; i < numOfChars; i++) {
			text.setCharAt(i, '*');
		}
	}

	private boolean hasUnmaskedChar() {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '*') {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the caret one position to the left.
	 */
	public final void moveCaretLeft() {
		if (caretPos >= 1) {
			caretPos--;
		}
		// Clearing the last key makes the next digit insert a new character rather than cycle.
		lastKeyIndex = -1;
		updateCaret();
		resetKeyTimer();
		invalidate();
	}

	/**
	 * Moves the caret one position to the right.
	 */
	public final void moveCaretRight() {
		if (caretPos < text.length()) {
			caretPos++;
		}
		lastKeyIndex = -1;
		updateCaret();
		resetKeyTimer();
		invalidate();
	}

	/**
	 * Updates this editor's internal caret: the internal rep. is recomputed
	 * to accommodate the caret of the current position in the text string.
	 */
	private void updateCaret() {
		if (caret == null) {
			return;
		}
		viewport = getSurface().getInnerBounds(this);
		if (caretPos > 0 && text != null) {
			// The caret width is the default-font pixel width of the text before the caret.
			caret.width = fontSource.getTextWidth(text.toString().substring(0, caretPos));
		} else {
			caret.width = 0;
		}
		// x is moved only when it is negative or the caret end passes viewport width. A negative x is replaced by
		// viewport width minus caret width, capped at 0. For example, width 100 with caret 40
		// gives 0, and with caret 150 gives -50.
		if (caret.x < 0) {
			caret.x = viewport.width - caret.width;
			if (caret.x > 0) {
				caret.x = 0;
			}
		}
		if (caret.x + caret.width > viewport.width) {
			caret.x = viewport.width - caret.width;
		}
	}

	/**
	 * Restarts the caret blink timer and shows the caret.
	 */
	private void resetKeyTimer() {
		lastActivityTime = System.currentTimeMillis();
		cursorVisible = true;
	}

	/**
	 * Inserts a character in the text string. Immediately updates the
	 * editor's attributes.
	 *
	 * @param ch the character to be inserted
	 */
	public final void insertChar(final char ch) {
		// Insertion keeps length below maxLength, so maxLength 10 holds at most 9 characters.
		if (text.length() < maxLength - 1) {
			text.insert(caretPos, ch);
			if (maskedText != null) {
				// Masking everything before the caret first leaves only the new character readable
				// in text.
				maskPrefix(caretPos);
				maskedText.insert(caretPos, ch);
			}
			caretPos++;
			updateCaret();
			resetKeyTimer();
			invalidate();
		}
	}

	/**
	 * Deletes the character behind the current caret position in the
	 * text string. Immediately updates the editor's attributes.
	 */
	public final void deleteChar() {
		// At caret 0 nothing is deleted, but the timers still reset and the multi-tap key is
		// cleared.
		if (caretPos >= 1) {
			caretPos--;
			text.deleteCharAt(caretPos);
			if (maskedText != null) {
				maskedText.deleteCharAt(caretPos);
			}
		}
		updateCaret();
		resetKeyTimer();
		invalidate();
		lastKeyIndex = -1;
	}

	/**
	 * Returns <code>true</code> to indicate that this Widget is editable.
	 *
	 * @return <code>true</code> always
	 */
	public final boolean isEnabled() {
		return true;
	}

	/**
	 * Returns the text string accessed by this editor.
	 *
	 * @return the text
	 *
	 * @see #setText
	 */
	public final String getText() {
		return text.toString();
	}

	/**
	 * Sets the text string to be accessed by this editor.
	 *
	 * @param t the text
	 *
	 * @see #getText
	 */
	public final void setText(final String t) {
		this.text = new StringBuffer(maxLength);
		// maskedText is recreated only in mode 2. The caret then moves to the end of the new text.
		if (mode == 2) {
			this.maskedText = new StringBuffer(maxLength);
		}
		if (t == null || t.equals("")) {
			caretPos = 0;
		} else {
			text.append(t);
			caretPos = t.length();
			if (maskedText != null) {
				maskPrefix(caretPos);
				maskedText.append(t);
			}
		}
		updateCaret();
	}

	/**
	 * Returns <code>true</code> if the caret is currently in the visible state
	 * (according to the blink interval). This method should be called by
	 * external clients that render this Widget (e.g.
	 * <code>Renderer</code>) to determine the visibility of the text cursor.
	 *
	 * @return <code>true</code> if the cursor is currently visible
	 *
	 * @see #getVisibleCaret
	 * @see Renderer
	 */
	public final boolean isCursorVisible() {
		return cursorVisible;
	}

	/**
	 * Returns this editor's caret offset by the editor's painted bounds.
	 *
	 * @return the caret
	 *
	 * @see #isCursorVisible
	 */
	public final Rect getVisibleCaret() {
		viewport = getSurface().getInnerBounds(this);
		return new Rect(caret.x + viewport.x, caret.y + viewport.y, caret.width, caret.height);
	}
}
