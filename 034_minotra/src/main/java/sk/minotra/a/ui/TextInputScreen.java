/*
 * On-screen keyboard that edits a TextComponent limited to 10 characters. Key pad buttons act by
 * id: 2 inserts its own character, 3 toggles uppercase, 4 inserts a space, 5 cycles letter, symbol
 * and digit pads, 6 deletes, 7 sends 0 to the listener, and 8 and 9 move the cursor. Mode 1 starts
 * with digits and has fewer control keys. currentPad records which rows are shown, and layout
 * places each character key by finding its text there. Events with non-zero values go straight to
 * the listener.
 */
package sk.minotra.a.ui;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Menu;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.TextComponent;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.menu.render.CompositeRenderer;

public final class TextInputScreen extends RootWidget implements EventListener, Menu {
	/**
	 * Every pad has three rows. Layout takes the key width from row 0 and places the arrows after
	 * row 2, so any new pad must keep three rows.
	 */
	private static final String[] LETTER_ROWS = { "qwertyuiop", "asdfghjkl", "zxcvbnm" };

	private static final String[] SYMBOL_ROWS = { ".,?!'\"^-@:", ";/()_#+=%", "&*<>[]\\" };

	private static final String[] DIGIT_ROWS = { "1234", "5678", "90" };

	private int maxLength;
	private CompositeRenderer resources;
	/**
	 * Toggled by the id 3 key and applied only when a character is inserted.
	 */
	private boolean uppercase = false;

	private EventListener listener;
	private WidgetGroup keyPad;
	private TextComponent textField;

	/** current input mode, chars or digits */
	private short mode;
	/**
	 * Held per instance. Layout places character keys by this array, so it must match the
	 * pad currently shown.
	 */
	private String[] currentPad;

	public TextInputScreen(CompositeRenderer resources, Graphics g, int width, short mode) {
		super(resources, g);
		super.setListener(this);
		setLayout(this);

		this.resources = resources;

		// Fixed at 10 and passed on to the TextComponent.
		this.maxLength = 10;

		this.mode = mode;

		textField = new TextComponent(this.resources.getTextRenderer(), mode, maxLength);
		textField.setId(10);
		addChild(textField);

		keyPad = new WidgetGroup(this.resources, getGraphics());
		keyPad.setId(1);
		addChild(keyPad);

		// Mode 1 gets the digit pad; every other mode gets letters.
		if (mode == 1) {
			addDigitKeys(keyPad);
		} else {
			addLetterKeys(keyPad);
		}

		// layout also sets this screen's bounds, so construction fixes the size without a
		// setBounds call.
		layout();
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns this screen itself, not the listener stored by setListener.
	 */
	public EventListener getListener() {
		return this;
	}

	public void onEvent(CommandEvent evt) {
		if (evt.getValue() == 0) {
			switch (evt.getSource().getId()) {
			//character key pressed
			case 2: {
				// The key's one-character label is upper-cased before insertion, so "q" gives 'Q'
				// while symbols and digits stay the same.
				textField.insertChar(uppercase ? ((String) ((Button) evt.getSource()).getText()).toUpperCase().charAt(0) : ((String) ((Button) evt.getSource())
						.getText()).charAt(0));
			}
				return;
			case 3: { //ABC key pressed
				uppercase = !uppercase;
				// Only the ABC key's own label changes case; the character key labels stay as
				// built.
				if (uppercase) {
					((Button) evt.getSource()).setText(((String) ((Button) evt.getSource()).getText()).toUpperCase());
				} else {
					((Button) evt.getSource()).setText(((String) ((Button) evt.getSource()).getText()).toLowerCase());
				}

				evt.getSource().invalidate();
			}
				return;
			case 4: { //space pressed
				textField.insertChar(' ');
			}
				return;
			case 5: { //special symbol key pressed
				// A new group is built with new buttons instead of reusing the old ones.
				WidgetGroup newPad = new WidgetGroup(getSurface(), getGraphics());

				// Cycle order: letters (0) build symbols, symbols (1) build digits, digits (2)
				// build letters.
				int index = currentPad == SYMBOL_ROWS ? 1 : currentPad == DIGIT_ROWS ? 2 : 0;

				switch (index) {
				case 0:
					for (int x = 0; x < SYMBOL_ROWS.length; x++) {
						for (int y = 0; y < SYMBOL_ROWS[x].length(); y++) {
							Button b = new Button(resources.getContentRenderer(), false);
							b.setId(2);
							b.setText(new String(new char[] { SYMBOL_ROWS[x].charAt(y) }));
							b.setListener(this);
							newPad.addChild(b);
						}
					}
					addControlKeys(newPad);
					currentPad = SYMBOL_ROWS;
					break;
				case 1:
					addDigitKeys(newPad);
					break;
				case 2:
					addLetterKeys(newPad);
					break;
				}

				// The old pad is removed before the new one is added. layout then repositions keys
				// against the updated currentPad.
				removeChild(keyPad);
				keyPad = newPad;
				addChild(keyPad);
				layout();
			}
				return;
			case 6: { //delete key pressed
				textField.deleteChar();
			}
				return;
			case 7: { //OK pressed
				// OK only signals the listener; the entered text is read back through getText.
				sendEvent(listener, (short) 0);
			}
				break;
			case 8: { //LEFT pressed
				textField.moveCursorLeft();
				return;
			}
			case 9: { //RIGHT pressed
				textField.moveCursorRight();
				return;
			}
			}
		} else {
			// Non-zero values are forwarded unchanged.
			sendEvent(listener, evt.getValue());
		}
	}

	private void addLetterKeys(WidgetGroup newPad) {
		for (int x = 0; x < LETTER_ROWS.length; x++) {
			for (int y = 0; y < LETTER_ROWS[x].length(); y++) {
				Button b = new Button(resources.getContentRenderer(), false);
				b.setId(2);
				b.setText(new String(new char[] { LETTER_ROWS[x].charAt(y) }));
				b.setListener(this);
				newPad.addChild(b);
			}
		}
		addControlKeys(newPad);

		// Set after the keys are added, because layout depends on it matching this pad.
		currentPad = LETTER_ROWS;
	}

	private void addDigitKeys(WidgetGroup newPad) {
		for (int x = 0; x < DIGIT_ROWS.length; x++) {
			for (int y = 0; y < DIGIT_ROWS[x].length(); y++) {
				Button b = new Button(resources.getContentRenderer(), false);
				b.setId(2);
				b.setText(new String(new char[] { DIGIT_ROWS[x].charAt(y) }));
				b.setListener(this);
				newPad.addChild(b);
			}
		}
		addControlKeys(newPad);

		currentPad = DIGIT_ROWS;
	}

	private void addControlKeys(WidgetGroup newPad) {
		final int[] ids;
		final String[] buttonTexts;
		// Mode 1 leaves out the ABC, space and symbol keys, so a digit-mode screen never switches
		// pads.
		if (mode == 1) {
			ids = new int[] { 6, 7, 8, 9 };
			buttonTexts = new String[] { "del", "OK", "<-", "->" };
		} else {
			ids = new int[] { 3, 4, 5, 6, 7, 8, 9 };
			// The space key (id 4) is given null text.
			buttonTexts = new String[] { "abc", null, ".,@", "del", "OK", "<-", "->" };
		}
		for (int x = 0; x < ids.length; x++) {
			Button b = new Button(resources.getContentRenderer(), false);
			b.setId(ids[x]);
			b.setListener(this);
			b.setText(buttonTexts[x]);
			newPad.addChild(b);
		}
	}

	public void layout() {
		// left evaluates to 0 for any width, so the screen spans the full display.
		int left = (Display2.WIDTH / 2) - (Display2.WIDTH / 2);

		setBounds(new Rect(left, 0, Display2.WIDTH, Display2.HEIGHT));
		Rect m = resources.getTextRenderer().getOuterBounds(textField);
		// The key height is measured on a character key (id 2), so the pad must contain one.
		int keyHeight = resources.getContentRenderer().getOuterBounds(findChildById(2)).height;
		// Example: text field 20, keys 15 and outer height 4 give 20 + 60 + 4 = 84, and y = HEIGHT
		// - 84 anchors the screen to the bottom.
		getBounds().height = m.height + (keyHeight << 2) + resources.getDefaultRenderer().getOuterBounds(this).height;
		getBounds().y = Display2.HEIGHT - getBounds().height;

		Rect area = resources.getDefaultRenderer().getInnerBounds(this);
		textField.setBounds(new Rect(area.x, area.y, area.width, m.height));
		// The key pad fills the inner area below the text field.
		keyPad.setBounds(new Rect(area.x, textField.getBounds().getBottom(), area.width, area.height - textField.getBounds().height));

		Widget w;

		for (int x = 0; x < keyPad.getChildren().size(); x++) {
			if ((w = (Widget) keyPad.getChildren().elementAt(x)) instanceof Button) {
				Button b;
				int column = 0;
				int row = 0;

				switch (w.getId()) {
				case 2: //character
					// For example, a 240-pixel display with letter rows gives 240 / 10 = 24 per
					// key.
					int buttonWidth = Display2.WIDTH / currentPad[0].length();

					for (int c = 0; c < currentPad.length; c++) {
						// The position comes from where the label sits in currentPad; for example,
						// 's' in LETTER_ROWS is row 1, column 1.
						if ((column = currentPad[c].indexOf((String) ((Button) w).getText())) != -1) {
							row = c;
							break;
						}
					}

					b = (Button) w;

					switch (row) {
					case 0:
						// Row 0 sits four key heights above the bottom, row 1 three and row 2 two,
						// which leaves the bottom row for control keys.
						b.setBounds(new Rect(column * buttonWidth, area.getBottom() - (keyHeight << 2), buttonWidth, keyHeight));
						break;
					case 1:
						// Rows 1 and 2 of the letter and symbol pads shift right by half a key,
						// but digit rows do not; for example, 's' gets x = 24 + 12 = 36.
						b.setBounds(new Rect(column * buttonWidth + (currentPad != DIGIT_ROWS ? buttonWidth / 2 : 0), area.getBottom() - keyHeight * 3, buttonWidth,
								keyHeight));
						break;
					case 2:
						b.setBounds(new Rect(column * buttonWidth + (currentPad != DIGIT_ROWS ? buttonWidth / 2 : 0), area.getBottom() - (keyHeight << 1), buttonWidth,
								keyHeight));
						break;
					}

					break;
				case 3: //ABC button
					b = (Button) w;
					// Bottom-row control keys always use ten letter-width columns and are each two
					// wide: ABC at 0, symbols at 2, space at 4, delete at 6 and OK at 8. For
					// example, width 240 puts delete at x = 144.
					int w2 = Display2.WIDTH / LETTER_ROWS[0].length();
					b.setBounds(new Rect(0, area.getBottom() - keyHeight, w2 << 1, keyHeight));
					break;
				case 4: //space button
					b = (Button) w;
					w2 = Display2.WIDTH / LETTER_ROWS[0].length();
					b.setBounds(new Rect(w2 << 2, area.getBottom() - keyHeight, w2 << 1, keyHeight));
					break;
				case 5: //special symbol button
					b = (Button) w;
					w2 = Display2.WIDTH / LETTER_ROWS[0].length();
					b.setBounds(new Rect(w2 << 1, area.getBottom() - keyHeight, w2 << 1, keyHeight));
					break;
				case 6: //delete button
					b = (Button) w;
					w2 = Display2.WIDTH / LETTER_ROWS[0].length();
					b.setBounds(new Rect(w2 * 6, area.getBottom() - keyHeight, w2 << 1, keyHeight));
					break;
				case 7: //OK button
					b = (Button) w;
					w2 = Display2.WIDTH / LETTER_ROWS[0].length();
					b.setBounds(new Rect(w2 << 3, area.getBottom() - keyHeight, w2 << 1, keyHeight));
					break;
				case 8: //left arrow button
					b = (Button) w;
					w2 = Display2.WIDTH / currentPad[0].length();
					// The arrows follow the last key of row 2. Letters have 7 keys there, giving
					// left at 7 * 24 + 12 = 180 and right at 204; digits give 60-wide keys with
					// left at 120 and right at 180.
					b.setBounds(new Rect(currentPad[2].length() * w2 + (currentPad != DIGIT_ROWS ? w2 / 2 : 0), area.getBottom() - (keyHeight << 1), w2, keyHeight));
					break;
				case 9: //right arrow button
					b = (Button) w;
					w2 = Display2.WIDTH / currentPad[0].length();

					b.setBounds(new Rect((currentPad[2].length() + 1) * w2 + (currentPad != DIGIT_ROWS ? w2 / 2 : 0), area.getBottom() - (keyHeight << 1), w2, keyHeight));
					break;
				}
			}
		}
	}

	public String getText() {
		return textField.getText();
	}

	public void setText(String text) {
		textField.setText(text);
	}
}
