/*
 * Builds an on-screen keyboard docked to the bottom of the screen: a MultiTapInput text field on
 * top and a panel of KeyControl keys below it, with the screen serving as its own event handler
 * and layout. The fill methods create one key per character of a row set and record that set in
 * currentLayout. execute then sizes the screen and places every key from its index and its
 * position in those rows. handleEvent acts on event type 0 by editing the text, flipping the case
 * flag or swapping the key set, and hands OK and every other event type to the listener.
 */
package sk.minotra.keyboard;

import javax.microedition.lcdui.Graphics;

import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;
import sk.minotra.widget.DialogPanel;
import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Layout;
import sk.minotra.widget.Panel;
import sk.minotra.widget.Rect;
import sk.minotra.widget.MultiTapInput;
import sk.minotra.widget.Widget;

public final class KeyboardScreen extends DialogPanel implements EventListener,
		Layout
{

	private ComponentRenderer renderer;
	private Panel keyPanel;
	private MultiTapInput textField;

	/**
	 * 
	 * @uml.property name="upperCase"
	 */
	private boolean upperCase = false; //set to true to make all keys write
	// upper case

	private EventListener listener;

	public KeyboardScreen(ComponentRenderer ttr, Graphics g)
	{
		super(ttr, g);
		// Registering itself as action and layout sends key focus events back to handleEvent and
		// leaves key placement to execute.
		super.setAction(this);
		super.setLayout(this);
		renderer = ttr;
		// layout mode 1 uses the short control row (del, OK, arrows)
		layoutMode = 1;
		rowHeight = 10;

		textField = new MultiTapInput(renderer.getFontStyle(), layoutMode,rowHeight);
		// The text field holds at most 10 characters.
		textField.setMaxLength(10);
		addChild(textField);

		keyPanel = new Panel(renderer, getGraphics()); //panel with keys
		keyPanel.setLayoutMode(1);
		addChild(keyPanel);

		// start with the digit keys
		fillDigits(keyPanel);

		execute();
	}

	/**
	 * The listener receives event 0 when OK is pressed, plus every event type other than 0
	 * unchanged.
	 */
	public final void setListener(EventListener listener)
	{
		this.listener = listener;
	}

	public final EventListener asListener()
	{
		return this;
	}

	public final void handleEvent(SpriteStrip source)
	{
		// event type 0 is handled here, all others go to the listener
		if (source.getOffset() == 0)
		{
			// Indices come from the fill methods, which give 2 to each character key, and from
			// addControls, which gives 3 to 9.
			switch (source.getOwner().getIndex())
			{
				case 2:
					// The payload is a one-character string. With upperCase on, the character is
					// upper-cased only when inserted, so letter key labels stay lower case.
					String rc = (String)((KeyControl)source.getOwner()).getPayload();
					textField.insertChar(upperCase ? rc.toUpperCase()
							.charAt(0) : rc.charAt(0));
					break;
				case 3:
					// Only the case key's own label changes, for example "abc" to "ABC".
					// invalidate makes that key redraw.
					upperCase = !upperCase;
					if (upperCase)
						((KeyControl)source.getOwner())
								.setPayload(((String)((KeyControl)source
										.getOwner()).getPayload())
										.toUpperCase());
					else
						((KeyControl)source.getOwner())
								.setPayload(((String)((KeyControl)source
										.getOwner()).getPayload())
										.toLowerCase());
					source.getOwner().invalidate();
					break;
				case 4:
					textField.insertChar(' ');
					break;
				case 5:
					Panel panel = new Panel(getHost(), getGraphics());
					// These reference comparisons hold because currentLayout is only ever assigned
					// one of the three constant arrays. Sets cycle letters, symbols, digits,
					// letters: support 0 (letters or unset) builds symbols, 2 (digits) builds
					// letters, and 1 (symbols) builds digits.
					int support = 0;
					if (currentLayout == SYMBOL_ROWS)
						support = 1;
					else if (currentLayout == DIGIT_ROWS)
						support = 2;
					switch (support)
					{
						case 0:
							for (int i = 0; i < SYMBOL_ROWS.length; ++i)
							{
								for (int k = 0; k < SYMBOL_ROWS[i].length(); ++k)
								{
									KeyControl b = new KeyControl(renderer
											.getTextLayout(), false);
									b.setIndex(2);

									char ch = SYMBOL_ROWS[i].charAt(k);
									b.setPayload(new String(new char[]{ch}));
									b.setOnFocus(this);

									panel.addChild(b);
								}
							}
							addControls(panel);
							currentLayout = SYMBOL_ROWS;

							break;
						case 2:
							fillLetters(panel);
							break;
						default:
							fillDigits(panel);
							break;
					}
					// The new panel replaces the old one, and execute() then places its keys for
					// the new currentLayout.
					removeChild(keyPanel);
					keyPanel = panel;
					addChild(keyPanel);
					execute();
					break;
				case 6:
					textField.deleteChar();
					break;
				case 7:
					// OK only reports event 0 to the listener; the text is read later through
					// getTitle.
					fire(listener, (short)0);
					break;
				case 8:
					textField.moveCaretLeft();
					break;
				case 9:
					textField.moveCaretRight();
					break;
			}
			return;
		}
		// Any non-zero event type is passed on with its value unchanged.
		fire(listener, source.getOffset());
	}

	private void fillLetters(Panel p)
	{
		for (int i = 0; i < LETTER_ROWS.length; ++i)
		{
			for (int k = 0; k < LETTER_ROWS[i].length(); ++k)
			{
				KeyControl b = new KeyControl(renderer.getTextLayout(), false);
				b.setIndex(2);

				char ch = LETTER_ROWS[i].charAt(k);
				b.setPayload(new String(new char[]{ch}));
				b.setOnFocus(this);

				p.addChild(b);
			}
		}
		addControls(p);
		// Must be set before execute(), which sizes keys from currentLayout.
		currentLayout = LETTER_ROWS;
	}

	private void fillDigits(Panel p)
	{
		for (int i = 0; i < DIGIT_ROWS.length; ++i)
		{
			for (int k = 0; k < DIGIT_ROWS[i].length(); ++k)
			{
				KeyControl b = new KeyControl(renderer.getTextLayout(), false);
				b.setIndex(2);

				char ch = DIGIT_ROWS[i].charAt(k);
				b.setPayload(new String(new char[]{ch}));
				b.setOnFocus(this);

				p.addChild(b);
			}
		}
		addControls(p);
		// Must be set before execute(), which sizes keys from currentLayout.
		currentLayout = DIGIT_ROWS;
	}

	//add the control keys: delete, OK and arrows; in layout modes other
	// than 1 also case switch, space and layout switch
	private void addControls(Panel p)
	{
		int[] indices;
		String[] payloads;
		// indices and payloads are parallel arrays. Each index selects both the handleEvent branch
		// and the spot execute gives the key.
		if (layoutMode == 1)
		{
			indices = new int[]{6, 7, 8, 9};
			payloads = new String[]{"del", "OK", "<-", "->"};
		} else
		{
			indices = new int[]{3, 4, 5, 6, 7, 8, 9};
			// The space key has a null payload; handleEvent inserts ' ' by its index, not by its
			// payload.
			payloads = new String[]{"abc", null, ".,@", "del", "OK", "<-",
					"->"};
		}
		for (int i = 0; i < indices.length; ++i)
		{
			KeyControl b = new KeyControl(renderer.getTextLayout(), false);
			b.setIndex(indices[i]);
			b.setOnFocus(this);
			b.setPayload(payloads[i]);
			p.addChild(b);
		}
	}

	public final void execute()
	{
		int width = GameCanvas.screenWidth;
		int height = GameCanvas.screenHeight;

		//place entire keyboard into screen
		setBounds(new Rect(width / 2 - width / 2, 0, width, height));

		//decide how much space we need for upper part ( for text)
		Rect componentBounds = renderer.getFontStyle().getPreferredSize(
				textField);
		// Needs at least one index-2 key in keyPanel, so a fill method must run before execute().
		int textHeight = renderer.getTextLayout().getPreferredSize(
				findByIndex(2)).height;
		// The height is the text field, four key heights (three character rows plus the control
		// row) and the frame's preferred height. For example, 20 + 4*12 + 6 = 74 gives y =
		// screenHeight - 74.
		getBounds().height = componentBounds.height + (textHeight << 2)
				+ renderer.getCursor().getPreferredSize(this).height;

		// align to the bottom of the screen
		getBounds().y = GameCanvas.screenHeight - getBounds().height;
		// The text field takes the top of this area and the key panel takes the rest.
		Rect clip = renderer.getCursor().getBounds(this);

		int fontHeight = textHeight;
		// borderWidthLeft always comes from the ten-key first letter row, while letterWidth
		// follows the active set. On 176 pixels both are 17 for letters and symbols, but
		// letterWidth is 44 for digits.
		int borderWidthLeft = GameCanvas.screenWidth / LETTER_ROWS[0].length();
		int letterWidth = GameCanvas.screenWidth / currentLayout[0].length();

		textField.setBounds(new Rect(clip.x, clip.y, clip.width,
				componentBounds.height));
		keyPanel.setBounds(new Rect(clip.x, textField.getBounds().getBottom(),
				clip.width, clip.height - textField.getBounds().height));

		for (int i = 0; i < keyPanel.getChildren().size(); ++i)
		{
			Widget w = (Widget)keyPanel.getChildren().elementAt(i);
			if ((w instanceof KeyControl))
			{
				switch (w.getIndex())
				{
					case 2: // Letter
						KeyControl b = (KeyControl)w;
						int y = 0;
						int x = 0;
						// The row is found by searching each row string for the payload, and the
						// first match wins. If no row contains it, y stays 0 and x is -1.
						for (int j = 0; j < currentLayout.length; ++j)
						{
							x = currentLayout[j].indexOf((String)b
									.getPayload());
							if (x != -1)
							{
								y = j;
								break;
							}
						}

						// Rows stack upward from the control row: row 0 sits four key heights
						// above the bottom and row 2 two. Rows 1 and 2 shift right by half a key,
						// except for digits. For example, 'g' at 4 in "asdfghjkl" on 176 pixels
						// lands at 4*17+8 = 76.
						switch (y)
						{
							case 0:
								b.setBounds(new Rect(x * letterWidth, clip
										.getBottom()
										- (fontHeight << 2), letterWidth,
										fontHeight));
								break;
							case 1:
								b.setBounds(new Rect(x * letterWidth
										+ ((currentLayout != DIGIT_ROWS) ? letterWidth / 2 : 0),
										clip.getBottom() - fontHeight * 3,
										letterWidth, fontHeight));
								break;
							case 2:
								b.setBounds(new Rect(x * letterWidth
										+ ((currentLayout != DIGIT_ROWS) ? letterWidth / 2 : 0),
										clip.getBottom() - (fontHeight << 1),
										letterWidth, fontHeight));
								break;
						}
						break;
					// Control keys share the bottom row: case, layout switch, space, delete and OK
					// start at 0, 2, 4, 6 and 8 border units and are each two units wide. On 176
					// pixels that puts them at 34-pixel-wide slots from x = 0, 34, 68, 102 and
					// 136.
					case 3: //switch between upper / lower case
						b = (KeyControl)w;
						b.setBounds(new Rect(0, clip.getBottom() - fontHeight,
								borderWidthLeft << 1, fontHeight));
						break;
					case 4: //space
						b = (KeyControl)w;
						b.setBounds(new Rect(borderWidthLeft << 2, clip
								.getBottom()
								- fontHeight, borderWidthLeft << 1, fontHeight));
						break;
					case 5: //switch key layout
						b = (KeyControl)w;
						b.setBounds(new Rect(borderWidthLeft << 1, clip
								.getBottom()
								- fontHeight, borderWidthLeft << 1, fontHeight));
						break;
					case 6: //delete
						b = (KeyControl)w;
						b.setBounds(new Rect(borderWidthLeft * 6, clip
								.getBottom()
								- fontHeight, borderWidthLeft << 1, fontHeight));
						break;
					case 7: //OK
						b = (KeyControl)w;
						b.setBounds(new Rect(borderWidthLeft << 3, clip
								.getBottom()
								- fontHeight, borderWidthLeft << 1, fontHeight));
						break;
					case 8: //left arrow
						b = (KeyControl)w;
						// place after the last key of the third row
						int af = currentLayout[2].length();
						// For letters on 176 pixels af is 7, so this key sits at 7*17+8 = 127 and
						// the right arrow at 144. For digits they sit at 88 and 132.
						b.setBounds(new Rect(af * letterWidth
								+ ((currentLayout != DIGIT_ROWS) ? letterWidth / 2 : 0),
								clip.getBottom() - (fontHeight << 1), letterWidth,
								fontHeight));
						break;
					case 9: //right arrow
						b = (KeyControl)w;
						// place one key after the left arrow
						af = currentLayout[2].length() + 1;
						b.setBounds(new Rect(af * letterWidth
								+ ((currentLayout != DIGIT_ROWS) ? letterWidth / 2 : 0),
								clip.getBottom() - (fontHeight << 1), letterWidth,
								fontHeight));
						break;
				}
			}
		}
	}

	public final String getTitle()
	{
		// The title is the text typed so far.
		return textField.getText();
	}

	/**
	 * Picks the control key set in addControls; the constructor sets it to 1.
	 */
	private short layoutMode;

	/**
	 * Used only as an argument to the text field's constructor.
	 */
	private int rowHeight;

	/**
	 * Static, so it is shared by every KeyboardScreen and holds the set last chosen by any of
	 * them.
	 */
	private static String[] currentLayout;

	static private final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl",
			"zxcvbnm"};

	static private final String[] SYMBOL_ROWS = {".,?!'\"^-@:", ";/()_#+=%",
			"&*<>[]\\"};

	static private final String[] DIGIT_ROWS = {"1234", "5678", "90"};
}
