/*
 * Runs a MIDlet soundboard. The constructor loads strings, twenty sound files and two bitmap
 * fonts, then shows a root display whose listener is this object. Every widget built here reports
 * back to onEvent, which switches on the source widget's id. Those cases build the sound list,
 * instructions and quit screens, play the selected row's sound, pop screens, quit, and scroll
 * lists as scroll bars are dragged. Images and sprites live in static fields, are loaded on first
 * use and are reused by later screens.
 */
package sk.minotra.sounds;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ItemRenderer;
import sk.minotra.SpritePainter;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.text.BitmapFont;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.ResourceStrings;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.ListScreenItem;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.ScrollBarItem;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.layer.ColorLayer;
import sk.minotra.ui.text.TextBuilder;

public final class GameController implements EventListener {

  private MIDlet midlet = null;
  /**
   * onEvent switches screens through its show and pop calls. It checks which screen is on top with
   * getCurrent before the yes and no buttons act.
   */
  private Display2 display = null;
  /**
   * Text loaded from /sounds/g.csr. Ids 101 to 120 label the rows, 40 is the instructions text and
   * 30 the quit question.
   */
  private ResourceStrings strings;

  private static String firstImagePath = "/sounds/f1.png";
  private static String secondImagePath = "/sounds/f2.png";
  
  /**
   * Static, so they outlive a GameController; the constructor loads each only while it is still
   * null.
   */
  private static Image fontImage1 = null;
  private static Image fontImage2 = null;
  /**
   * Loaded on first use by onEvent and then shared by every later screen. loadImage leaves a field
   * null on failure, so the next screen build tries that load again.
   */
  private static Image topImage;
  private static Image panelBackImage;
  private static Image bottomImage;
  private static Image instructionsImage;
  private static Image quitImage;
  private static Image backImage;
  private static Image dialogImage;
  private static Image yesImage;
  private static Image noImage;
  private static Image scrollbarImage;
  private static Image scrollImage;
  private static Image lineImage;
  
  /**
   * Cut from images by createSprite: rowSprite into 3 frames in one row, dialogSprite into a 3 by
   * 3 grid, and yesSprite and noSprite into 2 frames each.
   */
  private static Sprite rowSprite;
  private static Sprite dialogSprite;
  private static Sprite yesSprite;
  private static Sprite noSprite;
  
  /**
   * Rebuilt on each constructor run from the two font images. Both fonts use charSet and
   * charWidths, so both images have to hold the same glyphs in the same order.
   */
  private static BitmapFont rowFont;
  private static BitmapFont selectedRowFont;
  
  static {
    new Random(System.currentTimeMillis());
  }
  
  /**
   * Glyph order for both bitmap fonts; charWidths holds the width of charSet[i] at index i. Both
   * arrays have 57 entries, so a new glyph goes into each at the same index.
   */
  private static char[] charSet = {
	  'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z',
	  '0','1','2','3','4','5','6','7','8','9',
	  '.',',','!','*','"','(','/','-','\\',')',
	  '\u00dd','\u00cd','\u00c1','\u00c2','\u00c4','\u00c9','\u010c','\u0160','\u013d','\u00dc',
	  ' '
  };
  
  private static short[] charWidths = {
	  15, 13, 15, 15, 11, 11, 17, 16, 6, 11, 14, 10, 21, 15, 16, 14, 17, 13, 14, 13, 16, 16, 20, 14, 14, 15,
	  14, 10, 12, 13, 15, 13, 14, 14, 14, 13,
	  6, 7, 7, 9, 13, 7, 10, 10, 7, 7,
	  15, 6, 15, 15, 15, 11, 14, 14, 11, 16,
	  15
  };
  
  /**
   * One row per sound, in display order. Each entry carries the row label and the sound index that
   * case 4 passes to play.
   */
  private SoundItem[] entries;
  /**
   * Parallel arrays handed together to AudioPlayer.load, twenty entries each. The entries use
   * indexes 0 to 19, the positions in these arrays, so all three lengths have to stay equal.
   */
  private static final String soundFiles[] = {"/cheering.wav", "/booing.wav", "/clapping.wav", "/false-start.wav", "/crying.wav", "/rattle.wav", "/grunt.wav", "/vuvuzela.wav", "/whistle.wav", "/stadium-horn.wav", "/thunder.wav", "/cowbell.wav", "/shout.wav", "/uk.wav", "/france.wav", "/germany.wav", "/italy.wav", "/spain.wav", "/portugal.wav", "/russia.wav"};
  private static final byte soundLoops[] = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
  private static final byte soundIds[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
  
  /**
   * Static, but replaced on every constructor run; case 4 plays through it.
   */
  private static AudioPlayer soundManager;
  /**
   * Set when the list raises event type 13. The next event from the list screen (id 1) clears it
   * and syncs the scroll bar to the list.
   */
  private boolean awaitingConfirm = false;

  /**
   * Order matters here. strings has to load before the entries read their labels. The root gets id
   * 0 and this listener so its events reach case 0. The fonts have to exist before a list screen
   * hands them to its painter.
   */
  public GameController(MIDlet midlet) {
    this.midlet = midlet;
    strings = new ResourceStrings(midlet, "/sounds/g.csr");
    display = new Display2(new ColorLayer());
    display.getRoot().setId(0);
    display.getRoot().setListener(this);
    soundManager = new AudioPlayer(1);
    soundManager.load(soundFiles, soundLoops, soundIds);
    
    // Row i shows string 101 + i and plays sound index i.
    entries = new SoundItem[] {
    		new SoundItem(strings.get(101), 0, null, false),
    		new SoundItem(strings.get(102), 1, null, false),
    		new SoundItem(strings.get(103), 2, null, false),
    		new SoundItem(strings.get(104), 3, null, false),
    		new SoundItem(strings.get(105), 4, null, false),
    		new SoundItem(strings.get(106), 5, null, false),
    		new SoundItem(strings.get(107), 6, null, false),
    		new SoundItem(strings.get(108), 7, null, false),
    		new SoundItem(strings.get(109), 8, null, false),
    		new SoundItem(strings.get(110), 9, null, false),
    		new SoundItem(strings.get(111), 10, null, false),
    		new SoundItem(strings.get(112), 11, null, false),
    		new SoundItem(strings.get(113), 12, null, false),
    		new SoundItem(strings.get(114), 13, null, false),
    		new SoundItem(strings.get(115), 14, null, false),
    		new SoundItem(strings.get(116), 15, null, false),
    		new SoundItem(strings.get(117), 16, null, false),
    		new SoundItem(strings.get(118), 17, null, false),
    		new SoundItem(strings.get(119), 18, null, false),
    		new SoundItem(strings.get(120), 19, null, false)
    };
    
    // Font images are static and load once per process. Both fonts share one glyph table and
    // differ only by image: rowFont draws rows, selectedRowFont draws the selected row.
    if (fontImage1 == null) fontImage1 = loadImage(firstImagePath);
    rowFont = new BitmapFont(fontImage1, charSet, charWidths, 0, 5);
    if (fontImage2 == null) fontImage2 = loadImage(secondImagePath);
    selectedRowFont = new BitmapFont(fontImage2, charSet, charWidths, 0, 5);
    Display.getDisplay(midlet).setCurrent(display);
  }

  /**
   * Shows the existing root display again without rebuilding anything; HumanSounds calls this on a
   * later start.
   */
  public final void showMenu() {
    Display.getDisplay(midlet).setCurrent(display);
  }

  /**
   * Returns null instead of throwing when createImage fails for any reason, including a missing
   * resource.
   */
  private static Image loadImage(String path) {
    Image image = null;
    try {
      image = Image.createImage(path);
    }
    catch (Throwable ex) {
    }
    return image;
  }

  /**
   * Frame size is the image size divided by the grid, so a 90x30 image with 3 columns and 1 row
   * gives 30x30 frames. A null image, or a width such as 91 that is not a whole multiple of the
   * frame width 30, throws inside the try, and the method returns null.
   */
  private static Sprite createSprite(Image image, int cols, int rows) {
    Sprite s = null;
    try {
      int w = image.getWidth() / cols;
      int h = image.getHeight() / rows;
      s = new Sprite(image, w, h);
    }
    catch (Exception ex) {
    }
    return s;
  }
  
  /**
   * Fills the list with one row per entry and sizes the scroll bar to how far the rows overflow
   * the list. It reads the list's width and height, so the list needs its bounds and rowSprite
   * must exist before this runs.
   */
  private void setupList(ListScreenItem list, ScrollBarItem scrollBar) {

	  // Emptied first so a rebuilt list keeps no old rows; an empty list skips the clear.
	  if (list.getFirst() != null) list.clear();
	  int i = 0;
	  // Each row is as wide as the list and 8 pixels taller than one row sprite frame, for example
	  // 38 for a 30-pixel frame. Row ids run from 10001.
	  for (; i < entries.length; i++)
		  list.addEntry(entries[i], new Rect(0, 0, list.getBounds().width,
				  8 + ((Layer) rowSprite).getHeight()), 10001 + i, true, true);
	  // Rows get their positions here, and the bounds read on the next line depend on that.
	  list.layout();  
	  // Scroll range is the rows' extent minus the visible height: rows spanning 760 pixels in a
	  // 200-pixel list give 560. When the rows fit, the range becomes -1 and the bar is hidden.
	  int maxTranslation = list.getLast().getBounds().getBottom() - list.getFirst().getBounds().y - list.getBounds().height;
	  if (maxTranslation <= 0) maxTranslation = -1;
	  scrollBar.setMinimum(0);
	  scrollBar.setMaximum(maxTranslation);
	  // Position 0 matches the tag 0 set when the bar was built, so case 8 measures the first drag
	  // delta from the top.
	  scrollBar.setPosition(0); 
	  scrollBar.setVisible(maxTranslation != -1);
	  scrollBar.update();
	  
  }
  
  /**
   * Dispatches on the id of the widget that raised the event, then on the event type. Ids with no
   * case and types a case doesn't handle do nothing.
   */
  public final void onEvent(CommandEvent event) {
    switch (event.getSource().getId()) {
      case 0: {
        // Builds a fresh list screen on each event of this type. It has root id 1, header 2,
        // footer 3, list 4, instructions button 5, quit button 6 and scroll bar 8. Each id routes
        // that widget's events to the matching case below.
        if (event.getType() == 21) {
          Display2 display = this.display;
          ColorLayer style = new ColorLayer();
          style.setColor(0x292929);
          RootWidget dialog = new RootWidget(style, display.getRoot().getGraphics());
          dialog.setId(1);
          dialog.setListener(this);
          dialog.setTarget(this);

          ContentRenderer textStyle = new ContentRenderer();
          textStyle.setFont(Font.getDefaultFont());
          textStyle.setColors(-1, -1);
          textStyle.setBackgroundColors(-1, -1);
          Button headlinePainter = new Button(textStyle, false);
          headlinePainter.setId(2);
          if (topImage == null) topImage = loadImage("/top.png");
          headlinePainter.setContent(topImage);

          Button bottomPainter = new Button(textStyle, false);
          bottomPainter.setId(3);
          if (bottomImage == null) bottomImage = loadImage("/bottom.png");
          bottomPainter.setContent(bottomImage);

          Button instructionsPainter = new Button(textStyle, false);
          instructionsPainter.setId(5);
          if (instructionsImage == null) instructionsImage = loadImage("/fnInstr.png");
          instructionsPainter.setContent(instructionsImage);
          instructionsPainter.setListener(this);

          Button quitPainter = new Button(textStyle, false);
          quitPainter.setId(6);
          if (quitImage == null) quitImage = loadImage("/fnQuit.png");
          quitPainter.setContent(quitImage);
          quitPainter.setListener(this);

          if (scrollImage == null) scrollImage = loadImage("/scroll.png");
          ScrollButtonPainter scrollButtonPainter = new ScrollButtonPainter();
          scrollButtonPainter.setImage(scrollImage);

          ItemRenderer scrollbarPainter = new ItemRenderer();
          if (scrollbarImage == null) scrollbarImage = loadImage("/sScrollbar.png");
          scrollbarPainter.setImage(scrollbarImage);
          scrollbarPainter.setThumbSkin(scrollButtonPainter);
          ScrollBarItem scrollBar = new ScrollBarItem(scrollbarPainter, display.getRoot().getGraphics(), (short) 0);
          scrollBar.setId(8);
          scrollBar.setDraggable(true);
          scrollBar.setListener(this);
          // The tag holds the last position applied to the list; case 8 reads it to compute drag
          // deltas.
          scrollBar.setTag(new Integer(0));
          scrollBar.setFocusable(false);

          ListPainter listPainter = new ListPainter();
          if (panelBackImage == null) panelBackImage = loadImage("/back.png");
          if (lineImage == null) lineImage = loadImage("/line.png");
          // row.png is cut into 3 frames side by side, and setupList uses one frame's height for
          // the row height.
          if (rowSprite == null) rowSprite = createSprite(loadImage("/row.png"), 3, 1);
          listPainter.setBackImage(panelBackImage);
          listPainter.setLineImage(lineImage);
          listPainter.setRowSprite(rowSprite);
          listPainter.setFont(rowFont);
          listPainter.setSelectedFont(selectedRowFont);
          ListScreenItem list = new ListScreenItem(listPainter, display.getRoot().getGraphics());
          list.setId(4);
          list.setFocusable(true);
          list.setListener(this);

          dialog.addChild(headlinePainter);
          dialog.addChild(bottomPainter);
          dialog.addChild((Widget) list);
          dialog.addChild((Widget) scrollBar);
          dialog.addChild(instructionsPainter);
          dialog.addChild(quitPainter);
          dialog.setLeftButton(instructionsPainter);
          dialog.setRightButton(quitPainter);
          RootWidget layout = dialog;
          // Layout is absolute against the screen size. The header sits at the top and the footer
          // at the bottom, with the two buttons 2 pixels in from the bottom corners. On a 240x320
          // screen, a 60x20 quit image lands at x 178, y 298.
          dialog.setBounds(new Rect(0, 0, Display2.screenWidth, Display2.screenHeight));
          layout.findChildById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
          layout.findChildById(3).setBounds(new Rect(0, Display2.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
          layout.findChildById(5).setBounds(new Rect(2, Display2.screenHeight - instructionsImage.getHeight() - 2, instructionsImage.getWidth(), instructionsImage.getHeight()));
          layout.findChildById(6).setBounds(new Rect(Display2.screenWidth - quitImage.getWidth() - 2, Display2.screenHeight - quitImage.getHeight() - 2, quitImage.getWidth(), quitImage.getHeight()));
          int scrollbarWidth = scrollImage.getWidth();
          
          // db is the same object as contentBounds, so the edits below change it in place. The
          // list gets the inner area minus the scroll bar's width and minus the header and footer
          // heights.
          Rect contentBounds = layout.getSurface().getInnerBounds(layout);
          Rect db = contentBounds;
          db.width -= scrollbarWidth;
          db.y += topImage.getHeight();
          db.height -= bottomImage.getHeight() + topImage.getHeight();

          // The bar sits flush with the right screen edge and spans the same vertical range as the
          // list.
          layout.findChildById(8).setBounds(new Rect(Display2.screenWidth - scrollbarWidth, db.y, scrollbarWidth, db.height));
          layout.findChildById(4).setBounds(db);
          // Runs only after the list has bounds, because it uses them for row widths and the
          // scroll range.
          setupList(list, scrollBar);   
          display.show(dialog);
          return;
        } else if (event.getType() == 18 && Display2.hasSizeChanged()) {
          return;
        }
        break;
      }
      case 1: {
    	// The event type is not checked here, so any event from the list screen after type 13
    	// syncs the bar. The bar's position becomes the list top minus its first row's top,
    	// clamped at 0. For example, list y 40 and first row y -80 give 120. The tag takes the
    	// same value, so the next drag delta starts there.
    	if (awaitingConfirm) {
    		awaitingConfirm = false;
    		ListScreenItem menusList = (ListScreenItem) ((RootWidget) event.getSource()).findChildById(4);
    		ScrollBarItem scrollBar = (ScrollBarItem)((RootWidget) event.getSource()).findChildById(8);
	        int maxTranslation = menusList.getBounds().y - menusList.getFirst().getBounds().y;
	        scrollBar.setPosition(maxTranslation < 0 ? 0 : maxTranslation);
	        scrollBar.setTag(new Integer(maxTranslation < 0 ? 0 : maxTranslation));
	        menusList.getParent().invalidate();
	        return;
    	} else break;
      }
      case 4: {
    	// Type 13 only arms the flag; case 1 does the sync on the next event from the screen.
    	if (event.getType() == 13) {
    		awaitingConfirm = true;
    		break;
    	}
        if (event.getType() == 0) {
          // The list is fetched through display.findById(1) rather than from the event source.
          // The selected row's sound index picks the sound to play.
          ListScreenItem list = (ListScreenItem) display.findById(1).findChildById(4);
          // The selected index picks the entry, and that entry's sound index is what gets played.
          soundManager.play(entries[list.getSelectedIndex()].soundIndex, 1);
          return;
        }
        break;
      }
      case 5: {
        // Builds the instructions screen: root id 40, header 2, footer 3, text list 301, scroll
        // bar 303 and back button 7, laid out like the list screen.
        if (event.getType() == 0) {
          Display2 display = this.display;
          String infoText = strings.get(40);
          ColorLayer style = new ColorLayer();
          style.setColor(0x292929);
          RootWidget panel = new RootWidget(style, display.getRoot().getGraphics());
          panel.setId(40);
          panel.setListener(this);
          panel.setTarget(this);

          ContentRenderer textStyle = new ContentRenderer();
          textStyle.setColors(-1, -1);
          textStyle.setBackgroundColors(-1, -1);
          Button headlinePainter = new Button(textStyle, false);
          headlinePainter.setId(2);
          if (topImage == null) topImage = loadImage("/top.png");
          headlinePainter.setContent(topImage);

          Button bottomPainter = new Button(textStyle, false);
          bottomPainter.setId(3);
          if (bottomImage == null) bottomImage = loadImage("/bottom.png");
          bottomPainter.setContent(bottomImage);

          Button backPainter = new Button(textStyle, false);
          backPainter.setId(7);
          if (backImage == null) backImage = loadImage("/fnBack.png");
          backPainter.setContent(backImage);
          backPainter.setListener(this);

          Button backPainter2 = new Button(textStyle, false);
          backPainter2.setId(11);
          if (backImage == null) backImage = loadImage("/fnBack.png");
          backPainter2.setContent(backImage);
          backPainter2.setListener(this);
          
          if (scrollImage == null) scrollImage = loadImage("/scroll.png");
          ScrollButtonPainter scrollButtonPainter = new ScrollButtonPainter();
          scrollButtonPainter.setImage(scrollImage);

          ItemRenderer scrollbarPainter = new ItemRenderer();
          if (scrollbarImage == null) scrollbarImage = loadImage("/sScrollbar.png");
          scrollbarPainter.setImage(scrollbarImage);
          scrollbarPainter.setThumbSkin(scrollButtonPainter);
          ScrollBarItem scrollBar = new ScrollBarItem(scrollbarPainter, display.getRoot().getGraphics(), (short) 0);
          scrollBar.setId(303);
          scrollBar.setDraggable(true);
          scrollBar.setListener(this);
          scrollBar.setTag(new Integer(0));
          scrollBar.setFocusable(false);

          ColorLayer listPainter = new ColorLayer();
          listPainter.setColor(0x292929);
          ListScreenItem list = new ListScreenItem(listPainter, display.getRoot().getGraphics());
          list.setId(301);
          list.setListener(this);
          list.setFocusable(false);
          // Minimum and position are set now. The maximum waits until the text has been built and
          // its height is known.
          scrollBar.setMinimum(0);
          scrollBar.setPosition(0);
          panel.addChild(headlinePainter);
          panel.addChild(bottomPainter);
          panel.addChild((Widget) list);
          panel.addChild((Widget) scrollBar);
          panel.addChild(backPainter);
          panel.setRightButton(backPainter);
          RootWidget layout = panel;
          panel.setBounds(new Rect(0, 0, Display2.screenWidth, Display2.screenHeight));
          layout.findChildById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
          layout.findChildById(3).setBounds(new Rect(0, Display2.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
          layout.findChildById(7).setBounds(new Rect(Display2.screenWidth - backImage.getWidth() - 2, Display2.screenHeight - backImage.getHeight() - 2, backImage.getWidth(), backImage.getHeight()));
          if (layout.findChildById(11) != null) layout.findChildById(11).setBounds(new Rect(2, Display2.screenHeight - backImage.getHeight() - 2, backImage.getWidth(), backImage.getHeight()));
          int scrollbarWidth = scrollImage.getWidth();
          
          Rect contentBounds = layout.getSurface().getInnerBounds(layout);
          Rect db = contentBounds;
          // The text area is inset 10 pixels from the left and 10 from the scroll bar. If the
          // inner area is a full 240-wide screen and the bar is 12 wide, the text starts at x 10
          // and is 208 wide.
          db.x += 10;
          db.width -= scrollbarWidth + 20;
          db.y += topImage.getHeight();
          db.height -= bottomImage.getHeight() + topImage.getHeight();
          
          layout.findChildById(303).setBounds(new Rect(Display2.screenWidth - scrollbarWidth, db.y, scrollbarWidth, db.height));
          layout.findChildById(301).setBounds(db);

          TextBuilder tv = new TextBuilder();
          // Fills the list from the instructions text at the list's width, so it has to follow the
          // bounds set above.
          tv.build(list, infoText, list.getBounds().width, 302);
          // Same scroll range rule as setupList: the rows' extent minus the visible height. When
          // the text fits, the range is -1 and the bar is hidden.
          int maxTranslation = list.getLast().getBounds().getBottom() - list.getFirst().getBounds().y - list.getBounds().height;
	      if (maxTranslation <= 0) maxTranslation = -1;
	      scrollBar.setMaximum(maxTranslation);
	      scrollBar.setVisible(maxTranslation != -1);
	      scrollBar.update();
          display.show(panel);
          return;
        }
        break;
      }
      case 6: {
    	// quit
        if (event.getType() == 0) {
          // Builds the quit dialog (root id 30) with question list 21 and yes and no buttons 23
          // and 24. It starts at full screen height, then shrinks to fit its text.
          Display2 display = this.display;
          String questionString = strings.get(30);
          int dialogId = 30;
          ColorLayer listPainter;
          ColorLayer dialogStyle = new ColorLayer();
          dialogStyle.setColor(0x292929);
          if (dialogImage == null) dialogImage = loadImage("/sDialog.png");
          // sDialog.png is cut into a 3 by 3 grid of frames and set on the dialog's background
          // layer.
          if (dialogSprite == null) dialogSprite = createSprite(dialogImage, 3, 3);
          dialogStyle.setSprite(dialogSprite);
          RootWidget dialog = new RootWidget(dialogStyle, display.getRoot().getGraphics());
          dialog.setId(dialogId);
          dialog.setListener(this);
          listPainter = new ColorLayer();
          listPainter.setColor(0x292929);
          ListScreenItem questionList = new ListScreenItem(listPainter, display.getRoot().getGraphics(), false);
          questionList.setId(21);

          // Both buttons share one SpritePainter, which draws frame 0 of each button's sprite at
          // the button's position.
          SpritePainter buttonPainter = new SpritePainter();
          Button confirmPainter = new Button(buttonPainter, true);
          confirmPainter.setId(23);
          if (yesImage == null) yesImage = loadImage("/yes.png");
          if (yesSprite == null) yesSprite = createSprite(yesImage, 2, 1);
          confirmPainter.setContent(yesSprite);
          confirmPainter.setListener(this);

          Button cancelPainter = new Button(buttonPainter, true);
          cancelPainter.setId(24);
          if (noImage == null) noImage = loadImage("/no.png");
          if (noSprite == null) noSprite = createSprite(noImage, 2, 1);
          cancelPainter.setContent(noSprite);
          cancelPainter.setListener(this);
          dialog.addChild((Widget) questionList);
          dialog.addChild(confirmPainter);
          dialog.addChild(cancelPainter);
          RootWidget layout = dialog;
          // The dialog is inset 5 pixels from each side edge and starts as tall as the screen.
          dialog.setBounds(new Rect(5, 0, Display2.screenWidth - 10, Display2.screenHeight));
          Rect contentBounds = layout.getSurface().getInnerBounds(layout);
          ListScreenItem list = (ListScreenItem) layout.findChildById(21);
          Button confirm = (Button) layout.findChildById(23);
          Button cancel = (Button) layout.findChildById(24);
          
          // The list takes the inner area but leaves room for the button row and a 5-pixel gap.
          list.setBounds(new Rect(contentBounds.x, contentBounds.y, contentBounds.width,
              contentBounds.height - yesImage.getHeight() - 5));
          // Each button is one sprite frame wide, half of its two-frame image, and as tall as the
          // image. It sits 5 pixels below the list.
          confirm.setBounds(
              new Rect(contentBounds.x + 5, list.getBounds().getBottom() + 5, yesSprite.getWidth(), yesImage.getHeight()));
          // Right-aligned 5 pixels from the dialog's right edge. On a 240-wide screen with the
          // dialog at x 5 and a 50-wide frame, x is 240 - 5 - 50 - 5 = 180.
          cancel.setBounds(new Rect(Display2.screenWidth - layout.getBounds().x - noSprite.getWidth() - 5, list.getBounds().getBottom() + 5, noSprite.getWidth(), noImage.getHeight()));
          TextBuilder tv = new TextBuilder();
          // The list needs its width before the question text is built into it.
          tv.build(list, questionString, list.getBounds().width, 22);

          // shrink the dialog to its text and center it vertically
          Rect overallBounds = dialog.getBounds();
          contentBounds = dialog.getSurface().getInnerBounds(dialog);
          ListScreenItem listedQuestions = (ListScreenItem) dialog.findChildById(21);
          Button accept = (Button) dialog.findChildById(23);
          Button decline = (Button) dialog.findChildById(24);
          // The list's height becomes the text's extent: its last row's bottom minus its first
          // row's top.
          listedQuestions.setBounds(new Rect(contentBounds.x, contentBounds.y, contentBounds.width, listedQuestions.getLast().getBounds().getBottom() - listedQuestions.getFirst().getBounds().y));
          // offsetY is the part of the dialog's height that its inner area does not cover.
          int offsetY = dialog.getBounds().height - contentBounds.height;
          // Needed height is text plus the 5-pixel gap plus button height plus offsetY. For
          // example, 60 + 5 + 30 + 20 = 115, which on a 320-high screen puts the dialog at y (320
          // - 115) / 2 = 102.
          int requiredHeight = listedQuestions.getBounds().height + 5 + accept.getBounds().height + offsetY;
          dialog.setBounds(new Rect(overallBounds.x, (Display2.screenHeight - requiredHeight) / 2, overallBounds.width, requiredHeight));
                // The list and its rows move down by the same amount as the dialog, because their
                // positions were set while the dialog sat at y 0.
                listedQuestions.getBounds().y += (Display2.screenHeight - requiredHeight) / 2;
          		listedQuestions.scroll((Display2.screenHeight - requiredHeight) / 2);
          // The buttons go 5 pixels below the moved list, both on one line.
          accept.getBounds().y = 5 + listedQuestions.getBounds().getBottom();
          decline.getBounds().y = accept.getBounds().y;
          display.show(dialog);
          return;
        }
        break;
      }
      case 7: {
        // The back button leaves the instructions screen by popping it.
        if (event.getType() == 0) {
          display.pop();
          return;
        }
        break;
      }
      case 8: {
    	// The tag holds the last position applied to the list, so the list scrolls by the
    	// difference. For example, tag 40 and position 70 call scroll(-30). The tag then catches
    	// up.
    	if (event.getType() == 22 && ((ScrollBarItem) event.getSource()).isDragging()) {
          int offset = ((Integer) event.getSource().getTag()).intValue();
          int last = ((ScrollBarItem) event.getSource()).getPosition();
          ((ListScreenItem) event.getSource().getParent().findChildById(4)).scroll(offset - last);
          event.getSource().setTag(new Integer(last));
          // Marks the screen for repainting so the list and the bar show the new offset.
          event.getSource().getParent().invalidate();
          return;
    	}
        break;
      }
      case 303: {
        // Same drag handling as case 8, applied to the instructions text list 301.
        if (event.getType() == 22 && ((ScrollBarItem) event.getSource()).isDragging()) {
          int offset = ((Integer) event.getSource().getTag()).intValue();
          int last = ((ScrollBarItem) event.getSource()).getPosition();
          ((ListScreenItem) event.getSource().getParent().findChildById(301)).scroll(offset - last);
          event.getSource().setTag(new Integer(last));
          event.getSource().getParent().invalidate();
        }
        break;
      }
      case 40: {
        // Type 7 moves the bar to the list's current offset, clamped at 0. The tag takes the new
        // position too, so the next drag delta is measured from there.
        if (event.getType() == 7) {
          ListScreenItem list = (ListScreenItem) ((RootWidget) event.getSource()).findChildById(301);
          ScrollBarItem scrollBar = (ScrollBarItem)((RootWidget) event.getSource()).findChildById(303);
          int maxTranslation = list.getBounds().y - list.getFirst().getBounds().y;
          scrollBar.setPosition(maxTranslation < 0 ? 0 : maxTranslation);
          scrollBar.setTag(new Integer(maxTranslation < 0 ? 0 : maxTranslation));
          list.getParent().invalidate();
          return;
        }
        break;
      }
      case 23: {
        if (event.getType() == 0) {
          // Yes acts only while the quit dialog (id 30) is the current screen, and then it ends
          // the app.
          switch (display.getCurrent().getId()) {
          case 30:
            HumanSounds.quit();
            break;
          }
          return;
        }
        break;
      }
      case 24: {
        if (event.getType() == 0) {
          // No removes the quit dialog with pop, but only while that dialog is current.
          switch (display.getCurrent().getId()) {
          case 30:
        	display.pop();
            break;
          }
          return;
        }
        break;
      }
    }

  }
}
