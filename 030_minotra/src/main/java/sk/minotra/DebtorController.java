/*
 * Keeps a list of debts, each with a name, a note, whole units and cents, and shows it on a touch
 * widget UI. The constructor loads the saved list through a LevelLoader; the main screen is built
 * only when the root widget (id 0) raises event type 21. Screens, buttons, lists, scrollbars and
 * the keyboard register this object as their listener, so onEvent is the single dispatcher: it
 * switches on the id of the widget that raised the event, then on the event type, and opens
 * screens with canvas.show and closes them with canvas.pop. Widget ids are the contract between
 * the builder methods and onEvent, since dialog results are read back by id from the current
 * screen and from the main screen (id 1). Adding or deleting a debt is followed by config.save and
 * refreshList, and save writes a version int and then every entry except the fixed first row.
 */
package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.a.ui.TextInputScreen;
import sk.minotra.menu.render.CompositeRenderer;
import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.ResourceStrings;
import sk.minotra.text.TextRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.ChoiceList;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.SelectableList;
import sk.minotra.ui.TextEditor;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.layer.ColorLayer;
import sk.minotra.ui.text.TextWrapper;

/**
 * Acts both as the listener for the widgets it builds and as the Persistable that the LevelLoader
 * in config is given, so one object owns the list, its screens and its storage.
 */
public final class DebtorController implements EventListener, Persistable {

	//******************* data attributes *******************

	private Vector debts;

	//******************* application attributes *******************

	private MIDlet midlet = null;
	/**
	 * Holds the screens: show opens one on top, pop closes the topmost, getCurrent gives the open
	 * one, and findById reaches a screen by its id, such as the main screen (1) under a dialog.
	 */
	private Display2 canvas = null;

	//******************* datastore attributes *******************

	private ResourceStrings dataStore;
	/**
	 * Built with this object, which implements Persistable, over the record name "debt.conf"; its
	 * save is called after every change to the list and before quitting.
	 */
	private LevelLoader config;

	//******************* skin image paths *******************
	
	private static String skin1Path = "/debtor/f1.png";
	private static String skin2Path = "/debtor/f2.png";
	private static String vkBtnSkinPath = "/vkBtnSkin.png";
	private static String vkInpSkinPath = "/vkInpSkin.png";

	//******************* skin image attributes *******************

	private static Image skin1Image;
	private static Image skin2Image;
	
	private static Image topImage;
	private static Image backImage;
	private static Image quesImage;
	private static Image bottomImage;
	private static Image instrImage;
	private static Image quitImage;
	private static Image fnBackImage;
	
	private static Image scrollbarImage;
	private static Image scrollImage;

	private static Image lineImage;
	private static Image pointerImage;

	//******************* skin image attributes - end *******************
	
	private static Sprite scrollSprite;
	
	private static Sprite dialogSprite;
	private static Sprite editSprite;
	
	private static Sprite yesSprite;
	private static Sprite noSprite;

	private static Sprite item2Sprite;
	private static Sprite item1Sprite;
	private static Sprite item0Sprite;

	private static Sprite arrowsSprite;
	
	private static Sprite vkBtnSkinSprite;
	private static Sprite vkInpSkinSprite;
	
	private static BitmapFont _skin1Keys;
	private static BitmapFont _skin2Keys;

	/**
	 * Parallel to glyphWidths: the width at index i belongs to the character at index i, 45
	 * entries each. There are no lowercase glyphs, and the name and note of a new debt are
	 * upper-cased before they are stored.
	 */
	private static char[] glyphChars = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',  'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',  '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',  '!', '?', ':', '.', ',', '+', '-', '&', '\''};
	private static short[] glyphWidths = {      4,   5,   4,   4,   4,   3,   5,   4,   2,   4,   4,   3,   7,   6,   5,   4,   5,   6,    3,   4,   5,   5,   8,   5,   5,   4,    4,   3,   4,   4,   5,   5,   4,   4,   5,   5,    2,   3,   2,   2,   2,   5,   5,   4,   2};
		
	/**
	 * Set when the debt list (id 4) raises event type 13, and cleared by the next type 7 event
	 * from the main screen, which then moves the scrollbar to match the list.
	 */
	private boolean scrolled = false;

	//******************* methods *******************

	public final void show () {
		// Makes the canvas the current displayable again, as the constructor does at the end.
		Display.getDisplay(midlet).setCurrent(canvas);
	}
			
	static {
		new Random (System.currentTimeMillis ());
	}

	/**
	 * Returns null instead of throwing when the resource cannot be created, so every caller gets
	 * either an image or null.
	 */
	private static Image loadImage (String path) {
		Image image = null;
		try {
			image = Image.createImage (path);
		}
		catch (Throwable e) {
		}
		return image;
	}
		
	/**
	 * Splits the image into vCount frames across and hCount frames down: a 60x20 image with (3, 1)
	 * gives 20x20 frames. A null image or a zero count throws inside the try, and the method then
	 * returns null.
	 */
	private static Sprite createSprite (Image image, int vCount, int hCount) {
		Sprite s = null;
		try {
			int width = image.getWidth() / vCount;
			int height = image.getHeight() / hCount;
			s = new Sprite (image, width, height);
		}
		catch (Exception e) {
		}
		return s;
	}
					
	//******************* constructor *******************

	public DebtorController (MIDlet midlet) {

		// Indexed text resources; get(n) supplies the dialog messages, menu texts and field labels
		// used below.
		dataStore = new ResourceStrings (midlet, "/debtor/g.csr");

		this.midlet = midlet;
		// The root widget gets id 0 and this listener, so its events reach case 0 of onEvent,
		// which builds the main screen on type 21.
		canvas = new Display2 (new ColorLayer ());
		canvas.getRoot().setId(0);
        canvas.getRoot().setListener(this);

        // The list and its first row must exist before config.load, because readData appends the
        // loaded entries to it.
        debts = new Vector ();
        debts.addElement (new DebtEntry ("[ADD NEW]", "", 0, 0));
		config = new LevelLoader ("debt.conf", this);

		// If no saved data can be loaded, config.create sets up new storage and the list holds
		// only the "[ADD NEW]" row.
		if (!config.load()) {
			config.create ();
		}
				
		// Both fonts are rebuilt on each construction, but the images behind them are loaded only
		// once.
		if (skin1Image == null) {
			skin1Image = loadImage (skin1Path);
		}
		_skin1Keys = new BitmapFont (skin1Image, glyphChars, glyphWidths, 0, 5);

		if (skin2Image == null) {
			skin2Image = loadImage (skin2Path);
		}
		_skin2Keys = new BitmapFont (skin2Image, glyphChars, glyphWidths, 0, 5);

		Display.getDisplay (midlet).setCurrent (canvas);
	}
			
	/**
	 * Rebuilds the rows from debts and recomputes the scroll range. Each row is as tall as an
	 * item2Sprite frame plus 5 pixels and as wide as the list, and no rows are added while
	 * item2Sprite is null.
	 */
	private void refreshList (ListScreenItem timeLine, ScrollBarItem scrollBar) {

		// Only a list that has rows is cleared.
		if (timeLine.getFirst() != null) {
			timeLine.clear ();
		}
        for (int i = 0; i < debts.size (); i++) {
			if (item2Sprite != null) {
				int height = ((Layer) item2Sprite).getHeight () + 5;
				timeLine.addEntry ((DebtEntry) debts.elementAt (i), new Rect (0, 0, timeLine.getBounds().width, height), 10001 + i, true, true);
			}
		}

        // layout must run before the row bounds are read for the scroll range.
        timeLine.layout();
        // The range is the content height minus the visible height: rows spanning 0 to 400 in a
        // 250-pixel list give 150. When everything fits, the value is zero or below, becomes -1,
        // and the scrollbar is disabled.
        int value = timeLine.getLast().getBounds().getBottom() - timeLine.getFirst().getBounds().y - timeLine.getBounds().height;
        value = value > 0 ? value : -1;
        scrollBar.setMinimum (0);
        scrollBar.setMaximum (value);
        // Position 0 matches the unscrolled list that clear and addEntry produce.
        scrollBar.setPosition (0);
        scrollBar.setEnabled (value == -1 ? false : true);
        scrollBar.update();

	}

	/**
	 * Builds a yes/no confirmation with the given screen id; the Yes (23) and No (24) cases in
	 * onEvent act on that id (25 quit, 26 delete). It first lays out the dialog at full screen
	 * height, wraps the message, and then shrinks the dialog to the wrapped text and centres it
	 * vertically.
	 */
	private RootWidget buildMessageDialog (int id, String message) {
		
		ColorLayer skin;			
		skin = new ColorLayer ();
		skin.setColor(0xc81400);
		if (dialogSprite == null) {
			dialogSprite = createSprite (loadImage ("/sDialog.png"), 3, 3);
		}
		skin.setSprite (dialogSprite);
		
		RootWidget dialog = new RootWidget (skin, canvas.getRoot().getGraphics());
		dialog.setId(id);
		dialog.setListener (this);
		
		ContentRenderer textSkin = new ContentRenderer ();
		textSkin.setBackgroundColors(0xc81400, 0xc81400);
		textSkin.setFont (Font.getDefaultFont());

		ListScreenItem text = new ListScreenItem (textSkin, canvas.getRoot().getGraphics(), false);
		text.setId (21);
		
		ButtonGroup yesNo = new ButtonGroup ();

		Button yesButton = new Button (yesNo, true);
		yesButton.setId (23);
		if (yesSprite == null) {
			yesSprite = createSprite (loadImage ("/yes.png"), 2, 1);
		}
		yesButton.setContent (yesSprite);
		yesButton.setListener (this);

		Button noButton = new Button (yesNo, true);
		noButton.setId (24);
		if (noSprite == null) {
			noSprite = createSprite (loadImage ("/no.png"), 2, 1);
		}
		noButton.setContent (noSprite);
		noButton.setListener (this);
		
		dialog.addChild ((Widget) text);
		dialog.addChild (yesButton);
		dialog.addChild (noButton);
		// A temporary size, 5 pixels in from each side and full height, so the inner bounds can be
		// measured before the text is wrapped.
		dialog.setBounds (new Rect (5, 0, Display2.width - 10, Display2.height));
			
		Rect bounds = dialog.getSurface().getInnerBounds (dialog);
		Widget textWidget = dialog.findChildById(21);
		Widget yesWidget = dialog.findChildById(23);
		Widget noWidget = dialog.findChildById(24);

		// The text area gets the whole inner height except the button row and a 5-pixel gap.
		textWidget.setBounds (new Rect (bounds.x, bounds.y, bounds.width, bounds.height - ((Layer) yesSprite).getHeight() - 5));

		// Yes sits an eighth of the inner width from the left edge and No the same distance from
		// the right edge, both 5 pixels below the text area.
		yesWidget.setBounds (new Rect (bounds.x + (bounds.width / 8), textWidget.getBounds().getBottom() + 5, ((Layer) yesSprite).getWidth(), ((Layer) yesSprite).getHeight()));
		noWidget.setBounds (new Rect (bounds.x + bounds.width - (bounds.width / 8) - ((Layer) noSprite).getWidth(), textWidget.getBounds().getBottom() + 5, ((Layer) noSprite).getWidth(), ((Layer) noSprite).getHeight()));

		TextWrapper textItem = new TextWrapper ();
		// Fills list 21 with the message split to the list width.
		textItem.wrap (text, message, text.getBounds().width, 22);
		
		// resize dialog to fit all components
		Rect origBounds = dialog.getBounds();
		bounds = dialog.getSurface().getInnerBounds (dialog);
		ListScreenItem timeLine = (ListScreenItem) dialog.findChildById(21);
		Button remove = (Button) dialog.findChildById(23);
		Button cancel = (Button) dialog.findChildById(24);
		// The text list shrinks to the height of its wrapped rows.
		timeLine.setBounds (new Rect (bounds.x, bounds.y, bounds.width, timeLine.getLast().getBounds().getBottom() - timeLine.getFirst().getBounds().y));
		// freeSpace is the dialog frame, the outer height minus the inner height.
		int freeSpace = dialog.getBounds().height - bounds.height;
		// Text rows spanning 60 pixels, 20-pixel buttons and a 16-pixel frame give 60 + 5 + 20 +
		// 16 = 101, and on a 320-pixel screen the dialog top becomes (320 - 101) / 2 = 109.
		int newHeight = timeLine.getBounds().height + 5 + remove.getBounds().height + freeSpace;
		dialog.setBounds (new Rect (origBounds.x, (Display2.height - newHeight) / 2, origBounds.width, newHeight));

		// and set other components according to timeLine position
		timeLine.getBounds().y += (Display2.height - newHeight) / 2;
		timeLine.scroll ((Display2.height - newHeight) / 2);

		// The buttons follow the shortened text, 5 pixels below it, on one row.
		remove.getBounds().y = timeLine.getBounds().getBottom() + 5;
		cancel.getBounds().y = remove.getBounds().y;

		return dialog;
	}

	/**
	 * Builds the add-debt dialog (id 401) with editors for person (402), note (403) and amount
	 * (404), each under a label (405 to 407), plus Yes and No. Touching an editor opens the
	 * keyboard (cases 402 to 404), and Yes is handled in case 23 under id 401.
	 */
	private RootWidget buildDebtDialog (boolean negative) {
		
		ColorLayer skin;			
		skin = new ColorLayer ();
		skin.setColor(0xc81400);
		if (dialogSprite == null) {
			dialogSprite = createSprite (loadImage ("/sDialog.png"), 3, 3);
		}
		skin.setSprite (dialogSprite);
		
		RootWidget dialog = new RootWidget (skin, canvas.getRoot().getGraphics());
		dialog.setId(401);
		dialog.setListener (this);
		dialog.setTarget (this);
		// The sign of the new entry travels in the tag and is read back when Yes is pressed.
		dialog.setTag (new Boolean (negative));

		ContentRenderer labelSkin = new ContentRenderer ();
		labelSkin.setBackgroundColors(0xc81400, 0xc81400);
		labelSkin.setCharFonts (_skin1Keys, _skin1Keys);

		LabelRenderer editSkin = new LabelRenderer ();
		if (editSprite == null) {
			editSprite = createSprite (loadImage ("/sEdit.png"), 3, 1);
		}
		editSkin.setBackground (editSprite);
		editSkin.setFont (_skin1Keys);
		editSkin.clearBackColor (-1);

		Widget person = new TextEditor (editSkin, (short) 0, 20);
		person.setId (402);
		person.setListener (this);
		
		Widget note = new TextEditor (editSkin, (short) 0, 20);
		note.setId (403);
		note.setListener (this);
		
		// The amount editor uses mode 3 and the others mode 0; the mode is passed on to the
		// keyboard screen.
		Widget amount = new TextEditor (editSkin, (short) 3, 20);
		amount.setId (404);
		amount.setListener (this);
		
		Button personl = new Button (labelSkin, false);
		personl.setId (405);
		personl.setText (dataStore.get(9));

		Button notel = new Button (labelSkin, false);
		notel.setId (406);
		notel.setText (dataStore.get(10));

		Button amountl = new Button (labelSkin, false);
		amountl.setId (407);
		amountl.setText (dataStore.get(11));

		ButtonGroup yesNo = new ButtonGroup ();

		Button yesButton = new Button (yesNo, true);
		yesButton.setId (23);
		if (yesSprite == null) {
			yesSprite = createSprite (loadImage ("/yes.png"), 2, 1);
		}
		yesButton.setContent (yesSprite);
		yesButton.setListener (this);

		Button noButton = new Button (yesNo, true);
		noButton.setId (24);
		if (noSprite == null) {
			noSprite = createSprite (loadImage ("/no.png"), 2, 1);
		}
		noButton.setContent (noSprite);
		noButton.setListener (this);
		
		ContentRenderer bottomMenuSkin = new ContentRenderer ();
		bottomMenuSkin.setFont (Font.getDefaultFont());
		bottomMenuSkin.setBackgroundColors (-1, -1);
		Button bottomMenu = new Button (bottomMenuSkin, false);
		bottomMenu.setId (3);
		if (bottomImage == null) {
			bottomImage = loadImage ("/bottom.png");
		}
		bottomMenu.setContent (bottomImage);
		bottomMenu.setFocusable (true);

		dialog.addChild (bottomMenu);
		dialog.addChild (person);
		dialog.addChild (note);
		dialog.addChild (amount);
		dialog.addChild (personl);
		dialog.addChild (notel);
		dialog.addChild (amountl);
		dialog.addChild (yesButton);
		dialog.addChild (noButton);
		
		// Three editors, three labels, one spacer line, the button row and two frame heights.
		// Editors of 20, a font of 10, a frame of 8 and a button of 20 give 60 + 30 + 16 + 10 + 20
		// = 136.
		int height = (((Layer) editSprite).getHeight() * 3) + (_skin1Keys.getHeight() * 3) + (((Layer) dialogSprite).getHeight() << 1) + _skin1Keys.getHeight() + ((Layer) yesSprite).getHeight();
		dialog.setBounds (new Rect (0, (Display2.height - height) / 2, Display2.width, height));

		int offset = dialog.getSurface().getInnerBounds (dialog).y;
		
		// Every label and editor is inset an eighth of the screen width on each side: on a
		// 240-pixel screen x is 30 and the width 180.
		dialog.findChildById(405).setBounds (new Rect (Display2.width / 8, offset, Display2.width - (Display2.width / 4), _skin1Keys.getHeight ()));
		offset += _skin1Keys.getHeight ();

		dialog.findChildById(402).setBounds (new Rect (Display2.width / 8, offset, Display2.width - (Display2.width / 4), ((Layer) editSprite).getHeight()));
		offset += ((Layer) editSprite).getHeight();
		
		dialog.findChildById(406).setBounds (new Rect (Display2.width / 8, offset, Display2.width - (Display2.width / 4), _skin1Keys.getHeight ()));
		offset += _skin1Keys.getHeight ();
		dialog.findChildById(403).setBounds (new Rect (Display2.width / 8, offset, Display2.width - (Display2.width / 4), ((Layer) editSprite).getHeight()));
		offset += ((Layer) editSprite).getHeight();
		
		dialog.findChildById(407).setBounds (new Rect (Display2.width / 8, offset, Display2.width - (Display2.width / 4), _skin1Keys.getHeight ()));
		offset += _skin1Keys.getHeight ();
		dialog.findChildById(404).setBounds (new Rect (Display2.width / 8, offset, Display2.width - (Display2.width / 4), ((Layer) editSprite).getHeight()));
		offset += ((Layer) editSprite).getHeight();
		// One font line of space between the amount editor and the buttons, matching the single
		// font height in the dialog height.
		offset += _skin1Keys.getHeight ();
		
		Rect bounds = dialog.getSurface().getInnerBounds (dialog);
		((Button) dialog.findChildById(23)).setBounds (new Rect (bounds.x + (bounds.width / 8), offset, ((Layer) yesSprite).getWidth (), ((Layer) yesSprite).getHeight ()));
		((Button) dialog.findChildById(24)).setBounds (new Rect (bounds.x + bounds.width - (bounds.width / 8) - ((Layer) noSprite).getWidth (), offset, ((Layer) noSprite).getWidth (), ((Layer) noSprite).getHeight ()));

		// The bottom bar is placed at the bottom of the screen, not of the dialog.
		dialog.findChildById(3).setBounds (new Rect (0, Display2.height - bottomImage.getHeight (), bottomImage.getWidth (), bottomImage.getHeight ()));

		return dialog;
	}

	/**
	 * Builds a centred choice dialog (id 600) whose list (601) holds one button per id, labelled
	 * by the text at the same index, so texts needs at least as many entries as ids. Selections
	 * arrive in case 601, and the Back button (7) closes the dialog through case 7.
	 */
	private RootWidget buildChoiceDialog (String[] texts, int[] ids) {

		ColorLayer skin;			
		skin = new ColorLayer ();
		skin.setColor(0xc81400);
		if (dialogSprite == null) {
			dialogSprite = createSprite (loadImage ("/sDialog.png"), 3, 3);
		}
		skin.setSprite (dialogSprite);
		
		RootWidget dialog = new RootWidget (skin, canvas.getRoot().getGraphics());
		dialog.setId(600);
		dialog.setListener (this);
		dialog.setTarget (this);
		
		SpriteRenderer choiceSkin = new SpriteRenderer ();
		choiceSkin.setCharFonts (_skin1Keys, _skin1Keys);
		choiceSkin.setBackgroundColors (0xc81400, 0xc81400);
		if (arrowsSprite == null) {
			arrowsSprite = createSprite (loadImage ("/arrows.png"), 2, 1);
		}
		choiceSkin.setArrowSprite (arrowsSprite);
		if (lineImage == null) {
			lineImage = loadImage ("/line.png");
		}
		choiceSkin.setUnderline (lineImage);
		
		ColorLayer choiceSkin2 = new ColorLayer ();
		choiceSkin2.setColor (0xc81400);
		ChoiceList choice = new ChoiceList (choiceSkin2, dialog.getGraphics());
		choice.setId (601);
		choice.invalidate ();
        choice.setListener (this);
		
		for (int i = 0; i < ids.length; i++) {
			Button option = new Button (choiceSkin, true);
			option.setId (ids [i]);
			option.setText (texts [i]);
			choice.addChild (option);
		}

		ContentRenderer bottomMenuSkin = new ContentRenderer ();
		bottomMenuSkin.setFont (Font.getDefaultFont());
		bottomMenuSkin.setBackgroundColors (-1, -1);
		Button bottomMenu = new Button (bottomMenuSkin, false);
		bottomMenu.setId (3);
		if (bottomImage == null) {
			bottomImage = loadImage ("/bottom.png");
		}
		bottomMenu.setContent (bottomImage);
		bottomMenu.setFocusable (true);
		
		Button backMenu = new Button (new ContentRenderer (), false);
		backMenu.setId (7);
		if (fnBackImage == null) {
			fnBackImage = loadImage ("/fnBack.png");
		}
		backMenu.setContent (fnBackImage);
		backMenu.setListener (this);
		backMenu.setFocusable (true);

		dialog.addChild (bottomMenu);
		dialog.addChild ((Widget) choice);
		dialog.addChild (backMenu);
		dialog.setLeftButton (backMenu);

		// Two frame heights plus two font lines per option: two options with a font of 10 and a
		// frame of 8 give 16 + 40 = 56.
		int height = (((Layer) dialogSprite).getHeight() << 1) + ((ids.length * _skin1Keys.getHeight()) << 1);
		dialog.setBounds (new Rect (0, (Display2.height - height) / 2, Display2.width, height));
		
		dialog.findChildById(601).setBounds (dialog.getSurface().getInnerBounds (dialog));
		int offset = dialog.getSurface().getInnerBounds (dialog).y;
		int x = dialog.getSurface().getInnerBounds (dialog).x;
		int w = dialog.getSurface().getInnerBounds (dialog).width;
		// If the options would reach the bottom bar, the dialog is moved to the top of the screen
		// and the first option starts at its new inner top.
		if (offset + dialog.getSurface().getInnerBounds (dialog).height > Display2.height - bottomImage.getHeight()) {
			dialog.getBounds().y = 0;
			offset = dialog.getSurface().getInnerBounds (dialog).y;
		}
		for (int i = 0; i < ids.length; i++) {
			((ChoiceList) dialog.findChildById (601)).findChildById (ids [i]).setBounds (new Rect (x, offset, w, _skin1Keys.getHeight () << 1));
			offset += _skin1Keys.getHeight () << 1;
		}

		dialog.findChildById(3).setBounds (new Rect (0, Display2.height - bottomImage.getHeight(), bottomImage.getWidth (), bottomImage.getHeight ()));
		dialog.findChildById(7).setBounds (new Rect (0, Display2.height - fnBackImage.getHeight(), fnBackImage.getWidth (), fnBackImage.getHeight ()));

		return dialog;
	}
	
	/**
	 * Returns {whole units, cents} summed over the entries above zero.
	 */
	private int[] sumPositive () {

		int[] result = {0, 0};
		Enumeration e = debts.elements ();
		DebtEntry de = null;
		while (e.hasMoreElements()) {
			// An entry counts if either part is above zero; entries added through the dialog carry
			// the same sign in both parts.
			if ((de = (DebtEntry) e.nextElement()).amount > 0 || de.cents > 0) {
				result[0] += de.amount;
				result[1] += de.cents;
			}
		}

		return carry (result);
	}

	/**
	 * Returns {units, cents} summed over the entries below zero, with the sign removed.
	 */
	private int[] sumNegative () {

		int[] result = {0, 0};
		Enumeration e = debts.elements ();
		DebtEntry de = null;
		while (e.hasMoreElements()) {
			if ((de = (DebtEntry) e.nextElement()).amount < 0 || de.cents < 0) {
				result[0] += de.amount;
				result[1] += de.cents;
			}
		}

		// Both parts add up negative and are flipped here, so the caller adds the "-" itself.
		// Entries -3.50 and -2 give {5, 50}, shown as "-5.50".
		result[0] = -result[0];
		result[1] = -result[1];

		return carry (result);
	}

	/**
	 * Returns the net {units, cents} over all entries; the result can be negative.
	 */
	private int[] sumAll () {

		int[] result = {0, 0};
		Enumeration e = debts.elements ();
		DebtEntry de = null;
		while (e.hasMoreElements()) {
			de = (DebtEntry) e.nextElement();
			result[0] += de.amount;
			result[1] += de.cents;
		}

		return carry (result);
	}

	/**
	 * Carries whole hundreds of cents into the units; both parts keep the sign of the sum. {0, 120}
	 * gives {1, 20} and {2, -350} gives {-1, -50}.
	 */
	private static int[] carry (int[] sum) {
		// Works in cents, so units times 100 must stay within int range, about 21 million units.
		int total = sum[0] * 100 + sum[1];
		return new int[] {total / 100, total % 100};
	}

	//******************* interface EventListener *******************

	public final void onEvent(CommandEvent event) {
		// Cases that do not return fall through to the break at the end, and the event is ignored.
		switch (event.getSource().getId()) {
			case 0:
				if (event.getType() == 21) {
					// build the main screen with the debt list
					Display2 mainCanvas = canvas;
					ColorLayer skin = new ColorLayer ();
					skin.setColor(0x440a);
					RootWidget mainScreen = new RootWidget (skin, canvas.getRoot().getGraphics());
					// The main screen holds the top bar (2), bottom bar (3), debt list (4),
					// scrollbar (8), instructions button (5, left) and quit button (6, right).
					mainScreen.setId(1);
					mainScreen.setListener(this);
					mainScreen.setTarget(this);

					ContentRenderer menuSkin = new ContentRenderer ();
					menuSkin.setFont (Font.getDefaultFont());
					menuSkin.setBackgroundColors (-1, -1);

					Button topMenu = new Button (menuSkin, false);
					topMenu.setId (2);
					if (topImage == null) {
						topImage = loadImage ("/top.png");
					}
					topMenu.setContent (topImage);

					Button bottomMenu = new Button (menuSkin, false);
					bottomMenu.setId (3);
					if (bottomImage == null) {
						bottomImage = loadImage ("/bottom.png");
					}
					bottomMenu.setContent (bottomImage);

					Button instrMenu = new Button (menuSkin, false);
					instrMenu.setId (5);
					if (instrImage == null) {
						instrImage = loadImage ("/fnInstr.png");
					}
					instrMenu.setContent (instrImage);
					instrMenu.setListener (this);

					Button quitMenu = new Button (menuSkin, false);
					quitMenu.setId (6);
					if (quitImage == null) {
						quitImage = loadImage ("/fnQuit.png");
					}
					quitMenu.setContent (quitImage);
					quitMenu.setListener (this);

					if (scrollImage == null) {
						scrollImage = loadImage ("/scroll.png");
					}
					if (scrollSprite == null) {
						scrollSprite = createSprite (scrollImage, 3, 1);
					}
					ContentRenderer thumbSkin = new ContentRenderer ();
					thumbSkin.setBackground (scrollSprite, scrollSprite);

					ItemRenderer scrollbarSkin = new ItemRenderer ();
					if (scrollbarImage == null) {
						scrollbarImage = loadImage ("/sScrollbar.png");
					}
					scrollbarSkin.setImage (scrollbarImage);
					scrollbarSkin.setThumbSkin (thumbSkin);

					ScrollBarItem scrollBar = new ScrollBarItem (scrollbarSkin, canvas.getRoot().getGraphics(), (short) 0);
					scrollBar.setId (8);
					scrollBar.setDraggable (true);
					scrollBar.setListener (this);
					// The tag holds the scroll position last applied to the list, so case 8 can
					// scroll by the difference.
					scrollBar.setTag (new Integer (0));
					scrollBar.setFocusable (false);

					CellRenderer listSkin = new CellRenderer ();
					if (backImage == null) {
						backImage = loadImage ("/back.png");
					}
					if (quesImage == null) {
						quesImage = loadImage ("/ques.png");
					}
					if (item2Sprite == null) {
						item2Sprite = createSprite (loadImage ("/item2.png"), 3, 1);
					}
					if (item1Sprite == null) {
						item1Sprite = createSprite (loadImage ("/item1.png"), 3, 1);
					}
					if (item0Sprite == null) {
						item0Sprite = createSprite (loadImage ("/item0.png"), 3, 1);
					}
					listSkin.setBackground (backImage);
					listSkin.setSprites (new Sprite[] {item2Sprite, item1Sprite, item0Sprite});
					listSkin.setFonts (new BitmapFont[] {_skin2Keys, _skin1Keys});
					listSkin.setIndicator (quesImage);
					if (pointerImage == null) {
						pointerImage = loadImage ("/pointer.png");
					}
					listSkin.setOverlay (pointerImage);

					ListScreenItem timeLine = new ListScreenItem (listSkin, canvas.getRoot().getGraphics());
					timeLine.setId (4);
					timeLine.setFocusable (true);
					timeLine.setListener (this);

					mainScreen.setBounds (new Rect (0, 0, 240, 320));
					mainScreen.addChild (topMenu);
					mainScreen.addChild (bottomMenu);
					mainScreen.addChild ((Widget) timeLine);
					mainScreen.addChild ((Widget) scrollBar);
					mainScreen.addChild (instrMenu);
					mainScreen.addChild (quitMenu);
					mainScreen.setLeftButton (instrMenu);
					mainScreen.setRightButton (quitMenu);

					mainScreen.setBounds (new Rect (0, 0, Display2.width, Display2.height));
					mainScreen.findChildById(2).setBounds (new Rect (0, 0, topImage.getWidth (), topImage.getHeight ()));
					mainScreen.findChildById(3).setBounds (new Rect (0, Display2.height - bottomImage.getHeight (), bottomImage.getWidth (), bottomImage.getHeight ()));
					mainScreen.findChildById(5).setBounds (new Rect (0, Display2.height - instrImage.getHeight (), instrImage.getWidth (), instrImage.getHeight ()));
					mainScreen.findChildById(6).setBounds (new Rect (Display2.width - quitImage.getWidth (), Display2.height - quitImage.getHeight (), quitImage.getWidth (), quitImage.getHeight ()));
					int scrollBarWidth = scrollImage.getWidth ();
					System.out.println ("scrollBarWidth: " + scrollBarWidth);

					// The list takes the inner area less the scrollbar width on the right and the
					// top and bottom bars. With inner bounds 0,0,240,320, bars of 30 and a
					// scrollbar of 12, the list gets 0,30,228,260 and the scrollbar 228,30,12,260.
					Rect timeLineBounds = mainScreen.getSurface().getInnerBounds (mainScreen);
					timeLineBounds.width -= scrollBarWidth;
					timeLineBounds.y += topImage.getHeight ();
					timeLineBounds.height -= bottomImage.getHeight () + topImage.getHeight ();
					mainScreen.findChildById(8).setBounds (new Rect (Display2.width - scrollBarWidth, timeLineBounds.y, scrollBarWidth, timeLineBounds.height));
					mainScreen.findChildById(4).setBounds (timeLineBounds);
					// The bounds must be set first, because refreshList sizes each row to the list
					// width.
					refreshList (timeLine, scrollBar);
					mainCanvas.show (mainScreen);
					return;
				}
				if (event.getType() == 18 && Display2.hasSizeChanged ()) {
					return;
				}
				break;
			case 1:
				// After the list has scrolled, the scrollbar is moved to the list offset, the list
				// top minus the top of its first row: a list at y 30 with its first row at -90
				// gives 120. Negative offsets are clamped to 0.
				if (event.getType() == 7 && scrolled) {
					scrolled = false;
					ListScreenItem timeline = (ListScreenItem) ((RootWidget) event.getSource()).findChildById(4);
					ScrollBarItem scrollBar = (ScrollBarItem) ((RootWidget) event.getSource()).findChildById(8);
					int newVal = timeline.getBounds().y - timeline.getFirst().getBounds().y;
					scrollBar.setPosition (newVal < 0 ? 0 : newVal);
					// The tag is moved as well, so the next drag starts its difference from here.
					scrollBar.setTag (new Integer (newVal < 0 ? 0 : newVal));
					timeline.getParent().invalidate();
					return;
				}
				break;
			case 4:
				System.out.println ("e.getEvent(): " + event.getType());
				if (event.getType() == 13) {
					scrolled = true;
					return;
				}
				if (event.getType() == 0) {
					ListScreenItem timeLine = (ListScreenItem) event.getSource();
					// Row 10001 is the "[ADD NEW]" row and opens a choice between the entry kinds
					// 604 (text 6, negative) and 605 (text 7, positive); any other row opens the
					// delete confirmation (26).
					if (timeLine.getSelected().getId() == 10001) {
						String[] menuItems = {dataStore.get(6), dataStore.get(7)};
						int[] ids = {604, 605};
						canvas.show (buildChoiceDialog (menuItems, ids));
						return;
					}
					canvas.show (buildMessageDialog (26, dataStore.get (5)));
					return;
				}
				break;
			case 5:
				if (event.getType() == 0) {
					// The instructions button offers 602 (instructions screen) and 603 (totals
					// dialog).
					String[] menuItems = {dataStore.get(4), dataStore.get(8)};
					int[] ids = {602, 603};
					canvas.show (buildChoiceDialog (menuItems, ids));
					return;
				}
				break;
			case 6:
				if (event.getType() == 0) {
					// Quit asks first; Yes under id 25 saves and quits.
					canvas.show (buildMessageDialog (25, dataStore.get (1)));
					return;
				}
				break;
			case 7:
				if (event.getType() == 0) {
					canvas.pop ();
					return;
				}
				break;
			case 8:
				// While the thumb is dragged, the list scrolls by the old position minus the new
				// one: tag 40 and position 60 give scroll(-20), and the tag becomes 60.
				if (event.getType() == 22 && ((ScrollBarItem) event.getSource()).isDragging ()) {
					int oldOffset = ((Integer) event.getSource().getTag()).intValue();
					int newOffset = ((ScrollBarItem) event.getSource()).getPosition();
					((ListScreenItem) event.getSource().getParent().findChildById(4)).scroll (oldOffset - newOffset);
					event.getSource().setTag (new Integer (newOffset));
					event.getSource().getParent().invalidate();
					return;
				}
				break;
			case 23:
				if (event.getType() == 0) {
					// What Yes does depends on the screen that is open, the dialog that holds the
					// button.
					switch (canvas.getCurrent().getId()) {
						// The totals dialog only needs closing, which the pop after the switch
						// does.
						case 9:
						break;	
						case 25:
							config.save ();
							Debtor.quit ();
							return;
						case 26:
							// The selected row id gives the index: row 10003 removes index 2.
							// findById(1) reaches the main screen under the dialog.
							debts.removeElementAt (((ListScreenItem) canvas.findById(1).findChildById(4)).getSelected().getId() - 10001);
							config.save ();
							refreshList ((ListScreenItem) canvas.findById(1).findChildById(4), (ScrollBarItem) canvas.findById(1).findChildById(8));
							canvas.pop ();
							return;
						case 401:
							{
								// Set when the dialog was built with buildDebtDialog(true) for a
								// negative entry.
								boolean negative = ((Boolean) event.getSource().getParent().getTag()).booleanValue();
								String personString = ((TextEditor) event.getSource().getParent().findChildById(402)).getText().toUpperCase();
								String noteString = ((TextEditor) event.getSource().getParent().findChildById(403)).getText().toUpperCase();
								String amountString = ((TextEditor) event.getSource().getParent().findChildById(404)).getText();
								int index = amountString.indexOf('.');
								int amount = 0;
								int cents = 0;

								// Any parse failure sets both parts to zero, and the check below
								// then rejects the entry. "12.30" gives amount 12 and cents 30, and
								// "12.5" cents 50: the cents are the first two digits after the '.'.
								// A string that starts with '.' has index 0, so it goes to the
								// whole-string parse and fails.
								try {
									if (index > 0) {
										amount = Integer.parseInt (amountString.substring(0, index));
										// A single digit is padded by the appended "0". "12."
										// leaves only "0", so substring(0, 2) throws and both
										// parts end up zero.
										cents = Integer.parseInt ((amountString.substring(index + 1) + "0").substring(0, 2));
									} else {
										amount = Integer.parseInt (amountString);
									}
								}
								catch (Exception ex) {
									amount = 0;
									cents = 0;
								}

								// A negative typed amount such as "-5" parses but fails this
								// check, because only the tag decides the sign.
								if ((personString.length() > 0) && (noteString.length() > 0) && ((amount > 0) || (cents > 0))) {
									// Both parts carry the sign, so an amount below 1 keeps it.
									debts.addElement (new DebtEntry (personString, noteString, negative ? (-amount) : amount, negative ? (-cents) : cents));
									config.save ();
									refreshList ((ListScreenItem) canvas.findById(1).findChildById(4), (ScrollBarItem) canvas.findById(1).findChildById(8));
								}
								else {
									// Returning here skips the pop below, so the dialog stays open
									// with its fields for correction.
									return;
								}
							}
						break;
						default:
							return;
					}
					// Closes the totals or add-debt dialog; the delete and quit cases have already
					// returned.
					canvas.pop ();
					return;
				}
				break;
			case 24:
				if (event.getType() == 0) {
					// No closes only the quit, delete and add-debt dialogs and is ignored on other
					// screens.
					switch (canvas.getCurrent().getId()) {
						case 25:
						case 26:
						case 401:
							canvas.pop ();
						break;
						default:
						break;
					}
					return;
				}
				break;
			case 27:
				// Same scrollbar sync as case 1 for the instructions screen, list 301 and
				// scrollbar 303, but on every type 7 event, without the scrolled flag.
				if (event.getType() == 7) {
					RootWidget dialog = (RootWidget) event.getSource();
					ListScreenItem timeline = (ListScreenItem) dialog.findChildById(301);
					ScrollBarItem scrollBar = (ScrollBarItem) dialog.findChildById(303);
					
					int size = timeline.getBounds().y - timeline.getFirst().getBounds().y;
					size = size < 0 ? 0 : size;
					scrollBar.setPosition (size);
					scrollBar.setTag (new Integer (size));
					timeline.getParent().invalidate();
					return;
				}
				break;
			case 303:
				// Same drag handling as case 8, applied to the instructions list 301.
				if (event.getType() == 22 && ((ScrollBarItem) event.getSource()).isDragging ()) {
					int oldOffset = ((Integer) event.getSource().getTag()).intValue();
					int newOffset = ((ScrollBarItem) event.getSource()).getPosition();
					((ListScreenItem) event.getSource().getParent().findChildById(301)).scroll (oldOffset - newOffset);
					event.getSource().setTag (new Integer(newOffset));
					event.getSource().getParent().invalidate();
					return;
				}
				break;
			case 402:
			case 403:
			case 404:
				if (event.getType() == 0) {
					// open the virtual keyboard for the touched text field
					int dialogId = ((TextEditor) event.getSource()).getParent().getId();
					int fieldId = event.getSource().getId();
					short inputMode = ((TextEditor) event.getSource()).getMode();
					if (vkBtnSkinSprite == null) {
						vkBtnSkinSprite = createSprite (loadImage (vkBtnSkinPath), 3, 1);
					}
					if (vkInpSkinSprite == null) {
						vkInpSkinSprite = createSprite (loadImage (vkInpSkinPath), 3, 1);
					}
					ContentRenderer keySkin = new ContentRenderer ();
					keySkin.setBackground (vkBtnSkinSprite, vkBtnSkinSprite);
					keySkin.setFont (Font.getDefaultFont());
					keySkin.setColors (0xffffff, 0xffffff);

					TextRenderer inputSkin = new TextRenderer (Font.getDefaultFont());
					inputSkin.setBackground (vkInpSkinSprite, vkInpSkinSprite);
					inputSkin.setPadding (5);

					CompositeRenderer keyboardSkin = new CompositeRenderer ();
					keyboardSkin.setContentRenderer (keySkin);
					keyboardSkin.setTextRenderer (inputSkin);

					// The limit of 20 matches the editors' 20, and the keyboard starts with the
					// field's current text and input mode.
					TextInputScreen keyboard = new TextInputScreen (keyboardSkin, canvas.getRoot().getGraphics(), 20, inputMode);
					keyboard.setId (408);
					keyboard.setTag (new int[] {dialogId, fieldId});
					keyboard.setListener (this);
					keyboard.setText (((TextEditor) event.getSource()).getText());
					canvas.show (keyboard);
					return;
				}
				break;
			case 408:
				if (event.getType() == 0) {
					int[] ids = (int []) event.getSource().getTag();
					((TextEditor) canvas.findById(ids [0]).findChildById(ids [1])).setText (((TextInputScreen) event.getSource()).getText());
					canvas.pop ();
				}
				break;
			case 601:
				if (event.getType() == 0) {
					SelectableList choice = (ChoiceList) event.getSource();
					// Each branch first closes the choice dialog, so Back or No on the next screen
					// returns to the main screen.
					if (choice.getSelected().getId() == 604) {
						canvas.pop ();
						canvas.show (buildDebtDialog (true));
						break;
					}
					if (choice.getSelected().getId() == 605) {
						canvas.pop ();
						canvas.show (buildDebtDialog (false));
						break;
					}
					if (choice.getSelected().getId() == 602) {
						canvas.pop ();
						Display2 mainCanvas = canvas;
						// Text 3 is the instructions caption, wrapped into list 301 of the
						// full-screen screen with id 27.
						String captionString = dataStore.get (3);
						{

						ColorLayer skin = new ColorLayer ();
						skin.setColor(0xc81400);
						RootWidget dialog = new RootWidget (skin, mainCanvas.getRoot().getGraphics());
						dialog.setId(27);
						dialog.setListener(this);
						dialog.setTarget(this);

						ContentRenderer tmpSkin = new ContentRenderer ();
						Button topMenu = new Button (tmpSkin, false);
						topMenu.setId(2);
						if (topImage == null) {
							topImage = loadImage("/top.png");
						}
						topMenu.setContent(topImage);

						Button bottomMenu = new Button (tmpSkin, false);
						bottomMenu.setId(3);
						if (bottomImage == null) {
							bottomImage = loadImage("/bottom.png");
						}
						bottomMenu.setContent(bottomImage);

						Button backMenu = new Button (tmpSkin, false);
						backMenu.setId(7);
						if (fnBackImage == null) {
							fnBackImage = loadImage("/fnBack.png");
						}
						backMenu.setContent(fnBackImage);
						backMenu.setListener(this);

						Button backMenu2 = new Button (tmpSkin, false);
						backMenu2.setId(13);
						if (fnBackImage == null) {
							fnBackImage = loadImage("/fnBack.png");
						}
						backMenu2.setContent(fnBackImage);
						backMenu2.setListener(this);

						if (scrollImage == null) {
							scrollImage = loadImage ("/scroll.png");
						}
						if (scrollSprite == null) {
							scrollSprite = createSprite (scrollImage, 3, 1);
						}
						ContentRenderer thumbSkin = new ContentRenderer ();
						thumbSkin.setBackground (scrollSprite, scrollSprite);

						ItemRenderer scrollbarSkin = new ItemRenderer();
						if (scrollbarImage == null) {
							scrollbarImage = loadImage("/sScrollbar.png");
						}
						scrollbarSkin.setImage(scrollbarImage);
						scrollbarSkin.setThumbSkin(thumbSkin);

						ScrollBarItem scrollBar = new ScrollBarItem (scrollbarSkin, mainCanvas.getRoot().getGraphics(), (short) 0);
						scrollBar.setId(303);
						scrollBar.setDraggable(true);
						scrollBar.setListener(this);
						scrollBar.setTag (new Integer(0));
						scrollBar.setFocusable (false);

						ContentRenderer stringSkin = new ContentRenderer ();
						stringSkin.setBackgroundColors(0xc81400, 0xc81400);
						stringSkin.setFont (Font.getDefaultFont());
						ListScreenItem timeLine = new ListScreenItem (stringSkin, mainCanvas.getRoot().getGraphics());
						timeLine.setId(301);
						timeLine.setListener(this);
						timeLine.setFocusable (false);

						scrollBar.setMinimum (0);
						scrollBar.setPosition (0);

						dialog.addChild(topMenu);
						dialog.addChild(bottomMenu);
						dialog.addChild((Widget) timeLine);
						dialog.addChild((Widget) scrollBar);
						dialog.addChild(backMenu);
						dialog.setLeftButton(backMenu);

						dialog.setBounds(new Rect (0, 0, Display2.width, Display2.height));
						dialog.findChildById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
						dialog.findChildById(3).setBounds(new Rect(0, Display2.height - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
						if (dialog.findChildById(13) != null) {
							dialog.findChildById(13).setBounds(new Rect(0, Display2.height - quitImage.getHeight(), quitImage.getWidth(), quitImage.getHeight()));
							dialog.findChildById(7).setBounds(new Rect(Display2.width - quitImage.getWidth(), Display2.height - quitImage.getHeight(), quitImage.getWidth(), quitImage.getHeight()));
						} else {
							dialog.findChildById(7).setBounds(new Rect(0, Display2.height - quitImage.getHeight(), quitImage.getWidth(), quitImage.getHeight()));
						}						
						int scrollBarWidth = scrollImage.getWidth();

						Rect timeLineBounds = dialog.getSurface().getInnerBounds (dialog);
						// The text is inset 10 pixels on the left and 10 more than the scrollbar
						// width on the right.
						timeLineBounds.x += 10;
						timeLineBounds.width -= scrollBarWidth + 20;
						timeLineBounds.y += topImage.getHeight();
						timeLineBounds.height -= bottomImage.getHeight() + topImage.getHeight();

						dialog.findChildById(303).setBounds(new Rect(Display2.width - scrollBarWidth, timeLineBounds.y, scrollBarWidth, timeLineBounds.height));
						dialog.findChildById(301).setBounds(timeLineBounds);

						TextWrapper timeLineLabel = new TextWrapper();
						timeLineLabel.wrap(timeLine, captionString, timeLine.getBounds().width, 302);

						// Same scroll range rule as refreshList: content height minus visible
						// height, or -1 with the scrollbar disabled when everything fits.
						int height = timeLine.getLast().getBounds().getBottom() - timeLine.getFirst().getBounds().y - timeLine.getBounds().height;
						height = height > 0 ? height : -1;
						scrollBar.setMaximum(height);
						scrollBar.setEnabled(height == -1 ? false : true);
						scrollBar.update();
						mainCanvas.show(dialog);
						}
						break;
					}
					if (choice.getSelected().getId() == 603) {
						canvas.pop ();
						{

						// The totals dialog (id 9) shows labels 501 to 503 in the left half and
						// the matching sums 504 to 506 in the right half, with a centred Yes that
						// closes it.
						Display2 mainCanvas = canvas;
						ColorLayer skin = new ColorLayer ();
						skin.setColor(0xc81400);
						if (dialogSprite == null) {
							dialogSprite = createSprite (loadImage ("/sDialog.png"), 3, 3);
						}
						skin.setSprite (dialogSprite);
						
						RootWidget dialog = new RootWidget (skin, mainCanvas.getRoot().getGraphics());
						dialog.setId(9);
						dialog.setListener (this);
						dialog.setTarget (this);
						
						ContentRenderer labelSkin = new ContentRenderer ();
						labelSkin.setBackgroundColors(0xc81400, 0xc81400);
						labelSkin.setCharFonts (_skin1Keys, _skin1Keys);

						Button totalLabel1 = new Button (labelSkin, false);
						totalLabel1.setId (501);
						// Each sum is labelled with the choice that stores it: text 7 (605) positive,
						// text 6 (604) negative.
						totalLabel1.setText (this.dataStore.get (7) + ":");

						Button totalLabel2 = new Button (labelSkin, false);
						totalLabel2.setId (502);
						totalLabel2.setText (this.dataStore.get(6) + ":");

						Button totalLabel3 = new Button (labelSkin, false);
						totalLabel3.setId (503);
						totalLabel3.setText ("TOTAL:");

						Button totalLabel4 = new Button (labelSkin, false);
						totalLabel4.setId (504);
						int[] sums = sumPositive();
						totalLabel4.setText(DebtEntry.format (sums[0], sums[1]));

						Button totalLabel5 = new Button (labelSkin, false);
						totalLabel5.setId (505);
						sums = sumNegative();
						// sumNegative returns magnitudes, so the sign is added here.
						totalLabel5.setText("-" + DebtEntry.format (sums[0], sums[1]));

						Button totalLabel6 = new Button (labelSkin, false);
						totalLabel6.setId (506);
						sums = sumAll();
						totalLabel6.setText(DebtEntry.format (sums[0], sums[1]));

						ButtonGroup yesNo = new ButtonGroup ();

						Button yesButton = new Button (yesNo, true);
						yesButton.setId (23);
						if (yesSprite == null) {
							yesSprite = createSprite (loadImage ("/yes.png"), 2, 1);
						}
						yesButton.setContent (yesSprite);
						yesButton.setListener (this);

						ContentRenderer bottomMenuSkin = new ContentRenderer ();
						bottomMenuSkin.setFont (Font.getDefaultFont());
						bottomMenuSkin.setBackgroundColors (-1, -1);
						Button bottomMenu = new Button (bottomMenuSkin, false);
						bottomMenu.setId (3);
						if (bottomImage == null) {
							bottomImage = loadImage ("/bottom.png");
						}
						bottomMenu.setContent (bottomImage);
						bottomMenu.setFocusable (true);

						dialog.addChild (bottomMenu);
						dialog.addChild (totalLabel1);
						dialog.addChild (totalLabel2);
						dialog.addChild (totalLabel3);
						dialog.addChild (totalLabel4);
						dialog.addChild (totalLabel5);
						dialog.addChild (totalLabel6);
						dialog.addChild (yesButton);
						
						// Rows take one font line, then one and a half, then one, then one spacer
						// line, then the button, plus two frame heights. A font of 10, a frame of
						// 8 and a button of 20 give 20 + 15 + 16 + 10 + 20 = 81.
						int height = (_skin1Keys.getHeight() << 1) + ((_skin1Keys.getHeight() * 3) / 2) + (((Layer) dialogSprite).getHeight() << 1) + _skin1Keys.getHeight() + ((Layer) yesSprite).getHeight();
						dialog.setBounds (new Rect (0, (Display2.height - height) / 2, Display2.width, height));

						int offset = dialog.getSurface().getInnerBounds (dialog).y;
						int x = dialog.getSurface().getInnerBounds (dialog).x;
						int w = dialog.getSurface().getInnerBounds (dialog).width;
						
						dialog.findChildById(501).setBounds (new Rect (x, offset, w / 2, _skin1Keys.getHeight ()));
						dialog.findChildById(504).setBounds (new Rect (x + (w / 2), offset, w / 2, _skin1Keys.getHeight ()));
						offset += _skin1Keys.getHeight ();
						dialog.findChildById(502).setBounds (new Rect (x, offset, w / 2, _skin1Keys.getHeight ()));
						dialog.findChildById(505).setBounds (new Rect (x + (w / 2), offset, w / 2, _skin1Keys.getHeight ()));
						// The extra half line separates the total from the two partial sums.
						offset += ((_skin1Keys.getHeight() * 3) / 2);
						dialog.findChildById(503).setBounds (new Rect (x, offset, w / 2, _skin1Keys.getHeight ()));
						dialog.findChildById(506).setBounds (new Rect (x + (w / 2), offset, w / 2, _skin1Keys.getHeight ()));
						offset += _skin1Keys.getHeight ();
						offset += _skin1Keys.getHeight ();
						
						// Yes is centred: x + (w - width) / 2.
						dialog.findChildById(23).setBounds (new Rect (x + ((w - ((Layer) yesSprite).getWidth ()) / 2), offset, ((Layer) yesSprite).getWidth (), ((Layer) yesSprite).getHeight ()));

						dialog.findChildById(3).setBounds (new Rect (0, Display2.height - bottomImage.getHeight (), bottomImage.getWidth (), bottomImage.getHeight ()));

						mainCanvas.show (dialog);
						}
					}
					return;
				}
				break;
			default:
				break;
		}
	}

	//******************* interface EventListener - end *******************

	public final void readData(DataInputStream in) throws IOException {
		// Reads a count and then, for each entry, name, note, units and cents, in the order
		// writeData writes them. Entries are appended after the rows already in the list.
		int count = in.readInt ();
		for (int i = 0; i < count; i++) {
			debts.addElement (new DebtEntry (in.readUTF (), in.readUTF (), in.readInt (), in.readInt ()));
		}
	}

	public final void writeData(DataOutputStream out) throws IOException {
		// The count and the loop leave out index 0: a list of 4 rows writes a count of 3 and the
		// entries at indexes 1 to 3.
		out.writeInt ((debts.size () - 1));
		for (int i = 1; i < debts.size (); i++) {
			DebtEntry de = (DebtEntry) debts.elementAt(i);
			out.writeUTF (de.name);
			out.writeUTF (de.note);
			out.writeInt (de.amount);
			out.writeInt (de.cents);
		}
	}

	public final void writeVersion(DataOutputStream out) throws IOException {
		// The version is written as 1; load reads it and ignores its value.
		out.writeInt (1);
	}

	//******************* interface Persistable *******************

	public final void save(DataOutputStream out) throws IOException {
		// Version first, then data; load must read in the same order.
		writeVersion (out);
		writeData (out);
	}

	public final void load(DataInputStream in) throws IOException {
		// Skips the version written by writeVersion.
		in.readInt ();
		readData (in);
	}

	/**
	 * Writes a version and a count of zero, which readData reads as an empty list.
	 */
	public final void saveCleared(DataOutputStream out) throws IOException {
		writeVersion (out);
		out.writeInt (0);
	}
}
