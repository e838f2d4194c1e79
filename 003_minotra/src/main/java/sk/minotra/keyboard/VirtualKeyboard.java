/*
 * Builds an on-screen keyboard dialog with a multi-tap text field above a panel of key widgets.
 * Each key's index is its type, and its payload is its label or character. Key presses arrive in
 * handleEvent, which edits the text, toggles shift, swaps the key panel for another char set, or
 * forwards to the listener given to setListener. currentRows records which char set is showing:
 * the add*Keys methods set it and layoutKeys reads it to place each key, so a newly filled panel
 * must be laid out afterwards. Mode 1 and 3 keyboards get no char set key, so they stay on digits.
 */
package sk.minotra.keyboard;

import javax.microedition.lcdui.Graphics;

import sk.minotra.widget.Panel;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.DialogPanel;
import sk.minotra.widget.Widget;
import sk.minotra.widget.Rect;
import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.MultiTapInput;
import sk.minotra.sprite.SpriteStrip;
import sk.minotra.sprite.EventListener;
import sk.minotra.keyboard.skin.KeyboardSkin;

final public class VirtualKeyboard extends DialogPanel implements EventListener {
		
	private KeyboardSkin skin;
	private EventListener listener;
	private Panel keys;
	private MultiTapInput text;
	/**
	 * True while shift is on, so that a text key inserts the upper-case form of its character. It
	 * is reset whenever the char set changes.
	 */
	private boolean shifted = false;

	/**
	 * Input mode, also passed to the text field. It selects the starting char set and which
	 * control keys addControlKeys adds.
	 */
	private short mode;

	private int cellSize;

	/**
	 * Per instance, so each keyboard keeps its own key set. Char set switching and layout both
	 * read it.
	 */
	private String currentRows[];

	/**
	 * Rows of each char set. layoutKeys takes a key's column from its position in its row and the
	 * key width from the length of row 0.
	 */
	private static final String[] LETTER_ROWS = { "qwertyuiop", "asdfghjkl",
			"zxcvbnm" };
	private static final String[] SYMBOL_ROWS = { ".,?!'\"^-@:", ";/()_#+=%",
			"&*<>[]\\" };
	private static final String[] DIGIT_ROWS = { "1234", "5678", "90" };

	/**
	 * creates VirtualKeyboard
	 * @param skin - skin for keyboard
	 * @param g - graphics passed to the base and the key container
	 * @param cellSize - not used, a fixed cell size of 20 is used
	 * @param mode - input mode of the text field
	 */
	public VirtualKeyboard(KeyboardSkin skin, Graphics g, int cellSize, short mode) {		
		super(skin, g);
		
		super.setAction(this);
		this.skin = skin;
		
		this.cellSize = 20;

		this.mode = mode;

		text = new MultiTapInput( this.skin.getTextRenderer(), this.mode, this.cellSize);		
		// Index 10 matches none of the key types that handleEvent or layoutKeys switch on.
		text.setIndex(10);
		addChild(text);
		

		keys = new Panel( skin, getGraphics());
		keys.setIndex(1);
		addChild(keys);

		// modes 1 and 3 start with the digit keys
		if (mode == 1 || mode == 3) {
			addDigitKeys(keys);
		} else {
			addLetterKeys(keys);
		}

		// Layout must come after the panel is filled, because it reads currentRows and looks up a
		// text key (index 2) to get the row height.
		layoutKeys();
		
	}
	
	public final void setListener(EventListener listener){
		this.listener = listener;		
	}
	
	public final EventListener asListener(){
		return this;
	}

	/**
	 * Offset 0 is a key activation, and the owner's index picks the action. Any other offset is
	 * passed to the listener unchanged.
	 */
	public final void handleEvent(SpriteStrip event) {
		if (event.getOffset() == 0) {
			
			int type = event.getOwner().getIndex();
			switch (type) {
			case 2: // text key
				// The payload is a one-character string. With shift on, its upper-case form is
				// inserted, so payload "q" inserts 'Q'.
				text.insertChar(shifted ? ((String) ((KeyControl) event
						.getOwner()).getPayload()).toUpperCase().charAt(0) :
						((String) ((KeyControl) event.getOwner()).getPayload())
						.charAt(0));
				break;
			case 3: // shift
				shifted = !shifted;
				// The shift key's own label follows the state, "abc" becoming "ABC" and back, and
				// invalidate repaints it.
				if (shifted) {
					((KeyControl) event.getOwner())
							.setPayload(((String) ((KeyControl) event
									.getOwner()).getPayload()).toUpperCase());
				} else {
					((KeyControl) event.getOwner())
							.setPayload(((String) ((KeyControl) event
									.getOwner()).getPayload()).toLowerCase());
				}
				event.getOwner().invalidate();
				break;
			case 4: // space
				text.insertChar((char) (' '));
				break;
			case 5: // switch char set
				Panel l = new Panel(getHost(),
						getGraphics());
				//create new char set
				int index;
				
				// Comparing by identity works because currentRows only ever holds one of the three
				// static arrays. The cycle runs letters to symbols, symbols to digits, digits to
				// letters.
				if (currentRows == SYMBOL_ROWS) {
					index = 1;
				} else if (currentRows == DIGIT_ROWS) {
					index = 2;
				} else {
					index = 0;
				}
				
				switch (index) {
				case 0:
					for (int i = 0; i < SYMBOL_ROWS.length; i++) {
						for (int j = 0; j < SYMBOL_ROWS[i].length(); j++) {
							KeyControl t = new KeyControl(skin.getLabelRenderer(), false);
							t.setIndex(2);
							t.setPayload(new String(new char[]{SYMBOL_ROWS[i].charAt(j)}));
							t.setOnFocus(this);
							l.addChild(t);
						}
					}
					addControlKeys( l);
					currentRows = SYMBOL_ROWS;					
				break;
				
				case 1:
					addDigitKeys(l);
				break;
				
				case 2:
					addLetterKeys(l);
				break;
				
				}
				// Shift is reset because the new panel's shift key carries the lower-case label.
				// The old panel is removed and the new one added and laid out.
				shifted = false;
				removeChild(keys);
				keys = l;
				addChild(keys);
				layoutKeys();
				break;
			case 6: // delete
				text.deleteChar();
				break;
			case 7: // OK
				// OK sends type 0 to the listener given to setListener.
				fire(listener, (short) 0);
				break;
			case 11: // dot
				text.insertChar((char)('.'));
			break;
			case 8: // cursor left
				text.moveCaretLeft();
				break;
			case 9: // cursor right
				text.moveCaretRight();
				break;
			}
		} else {
			fire(listener, event.getOffset());
		}
	}

	/**
	 * Adds one text key per letter in row order, then the control keys, and marks letters as the
	 * current set. addDigitKeys does the same for digits.
	 */
	private void addLetterKeys(Panel l) {

		for (int i = 0; i < LETTER_ROWS.length; i++) {
			for (int j = 0; j < LETTER_ROWS[i].length(); j++) {
				KeyControl t = new KeyControl(skin.getLabelRenderer(), false);
				t.setIndex(2);
				t.setPayload(new String(new char[]{LETTER_ROWS[i].charAt(j)}));
				t.setOnFocus(this);
				l.addChild(t);
			}
		}
		addControlKeys( l);
		currentRows = LETTER_ROWS;

	}

	private void addDigitKeys(Panel l) {

		for (int i = 0; i < DIGIT_ROWS.length; i++) {
			for (int j = 0; j < DIGIT_ROWS[i].length(); j++) {
				KeyControl t = new KeyControl(skin.getLabelRenderer(), false);
				t.setIndex(2);
				t.setPayload(new String(new char[]{DIGIT_ROWS[i].charAt(j)}));
				t.setOnFocus(this);
				l.addChild(t);
			}
		}
		addControlKeys(l);
		currentRows = DIGIT_ROWS;
	}

	/**
	 * Pairs type[i] with labels[i], so both arrays must match in length and order. The space key
	 * (type 4) gets a null payload.
	 */
	private void addControlKeys(Panel t) {
		int type[];
		String labels[];

		// key types in the order of their labels
		if (mode == 1) {
			type = new int[] { 6, 7, 8, 9 };
			labels = new String[] {"del","OK","<-","->" };			
		} else if (mode == 3){
			type = new int[] { 11, 6, 7, 8, 9 };			
			labels = new String[] { ".","del","OK","<-","->"};
		} else  {
			type = new int[] { 3, 4, 5, 6, 7, 8, 9 };
			labels = new String[] { "abc",null,".,@","del","OK","<-","->"};
		}

		for (int i = 0; i < type.length; i++) {
			KeyControl item ;
				item = new KeyControl(skin.getLabelRenderer(),false);
			
			item.setIndex(type[i]);	
			item.setPayload(labels[i]);			
			item.setOnFocus(this);
			t.addChild(item);
		}

	}

	/**
	 * layouts keys
	 */
	public final void layoutKeys() {

		// x always works out to 0. The keyboard starts at full screen size, and the next lines
		// shrink its height and pin it to the bottom edge.
		super.setBounds(new Rect(GameCanvas.screenWidth / 2 - GameCanvas.screenWidth / 2, 0, GameCanvas.screenWidth,
				 GameCanvas.screenHeight ));

		Rect textBounds = skin.getTextRenderer().getPreferredSize(text);
		int itemHeight = skin.getLabelRenderer().getPreferredSize(findByIndex(2)).height;
		// Height is four key rows (three char rows plus the control row), plus the text field and
		// the frame's preferred height. For example, key height 20, text 24 and frame 8 give
		// 80+24+8 = 112, so on a 320-high screen y is 208.
		getBounds().height = (itemHeight << 2 )
				+ textBounds.height 
				+ skin.getCursorRenderer().getPreferredSize(this).height;
		getBounds().y = (GameCanvas.screenHeight - getBounds().height);
		// Inner area from the frame renderer. The text field takes its top and the key panel the
		// rest.
		Rect bounds = skin.getCursorRenderer().getBounds(this);
		Rect textField = new Rect(bounds.x, bounds.y, bounds.width, textBounds.height);
		text.setBounds(textField);

		keys.setBounds(new Rect(bounds.x, text.getBounds().getBottom(), bounds.width,
				bounds.height - text.getBounds().height));
		
		for (int i = 0; i < keys.getChildren().size() ; i++) {
			Widget n = (Widget) keys.getChildren().elementAt(i);
			if (n instanceof KeyControl) {

				switch (n.getIndex()) {
				case 2: // text key
					// Key width is the screen width divided by the length of row 0: 240/10 = 24
					// for letters and 240/4 = 60 for digits. The row is the first one containing
					// the payload, and the column is the payload's position in it.
					int width = GameCanvas.screenWidth
							/ currentRows[0].length();
					int index = 0;
					int z = 0;

					for (int k = 0; k < currentRows.length; k++) {
						index = currentRows[k]
								.indexOf((String) ((KeyControl) n)
										.getPayload());

						if (index != -1) {
							z = k;
							break;
						}
					}

					// Rows 0, 1 and 2 sit four, three and two key heights above the inner bottom.
					// Rows 1 and 2 move right by half a key except for digits, so 'a' on a 240
					// screen gets x = 0*24 + 12 = 12.
					switch (z) {
					case 0:
						((KeyControl) n)
								.setBounds(new Rect(index * width,
										bounds.getBottom() -  (itemHeight << 2),
										width, itemHeight));
						break;

					case 1:
						((KeyControl) n)
								.setBounds(new Rect(index
										* width
										+ ((currentRows == DIGIT_ROWS) ? 0
												: width / 2),
										bounds.getBottom()
												-  (itemHeight) * 3,
										width, itemHeight));
						break;
					case 2:
						((KeyControl) n)
								.setBounds(new Rect(index
										* width
										+ ((currentRows == DIGIT_ROWS) ? 0
												: width / 2),
										bounds.getBottom()
												-   (itemHeight << 1),
										width, itemHeight));
						break;
					}
					break;

				// The bottom row uses units of one letter-key width whatever the set: shift at 0,
				// char set at 2, space or dot at 4, delete at 6, OK at 8. Each is two units wide,
				// so together they fill 10 units.
				case 5: // switch char set
					((KeyControl) n).setBounds( new Rect(2 * (GameCanvas.screenWidth/LETTER_ROWS[0].length()), bounds
					 .getBottom()-itemHeight, 2 * (GameCanvas.screenWidth/LETTER_ROWS[0].length()),
					 itemHeight));
					break;
				case 11: // dot
				case 4: // space
					layoutBottomKey((KeyControl)n,bounds,itemHeight);
				break;
				case 6: // delete
					n.setBounds(new Rect(6 * (GameCanvas.screenWidth / LETTER_ROWS[0].length()),
							bounds.getBottom()
									- itemHeight,
							2 * (GameCanvas.screenWidth / LETTER_ROWS[0].length()),
							itemHeight));
					
					break;

				case 7: // OK
					n.setBounds(new Rect(8 * (GameCanvas.screenWidth / LETTER_ROWS[0].length()),
							bounds.getBottom()
									- itemHeight,
							2 * (GameCanvas.screenWidth / LETTER_ROWS[0].length()),
							itemHeight));
					break;

				case 8: // cursor left, after the last key of the bottom row
					// The cursor keys continue row 2 on the same line. For letters they land at
					// 7*24+12 = 180 and 204; for digits at 2*60 = 120 and 180.
					n.setBounds(new Rect(currentRows[2].length()
							* (GameCanvas.screenWidth / currentRows[0].length())
							+ ((currentRows == DIGIT_ROWS) ? 0
									: (GameCanvas.screenWidth / currentRows[0].length()) / 2),
							bounds.getBottom()
									- (itemHeight << 1),
							GameCanvas.screenWidth / currentRows[0].length(),
							itemHeight));
					break;

				case 9: // cursor right
					n.setBounds(new Rect((currentRows[2].length() + 1)
							* (GameCanvas.screenWidth / currentRows[0].length())
							+ ((currentRows == DIGIT_ROWS) ? 0
									: (GameCanvas.screenWidth / currentRows[0].length()) / 2),
							bounds.getBottom()
									- (itemHeight << 1),
							GameCanvas.screenWidth / currentRows[0].length(),
							itemHeight));
					break;
				case 3: // shift
					n.setBounds(new Rect(0, bounds.getBottom() - itemHeight,
							(GameCanvas.screenWidth / LETTER_ROWS[0].length()) * 2,
							itemHeight));
					break;

				}
			}
		}
	}
	
	/**
	 * Places the space or dot key at unit 4 of the bottom row, two letter-key widths wide.
	 */
	private void layoutBottomKey(KeyControl item, Rect bounds, int itemHeight){
		item.setBounds(new Rect(4 * (GameCanvas.screenWidth / LETTER_ROWS[0].length()),
				bounds.getBottom() - itemHeight,
				2 * (GameCanvas.screenWidth / LETTER_ROWS[0].length()),
				itemHeight));
	}

	public final String getText() {

		return text.getText();
	}

	public final void setText(String set) {
		text.setText(set);
	}
}
