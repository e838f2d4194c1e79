package sk.minotra;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.gui.Component;
import sk.minotra.gui.ImageItem;
import sk.minotra.gui.ListView;
import sk.minotra.gui.Panel;
import sk.minotra.gui.Rect;
import sk.minotra.gui.ScrollBar;
import sk.minotra.gui.UiCanvas;
import sk.minotra.gui.event.UiEvent;
import sk.minotra.gui.event.UiListener;
import sk.minotra.gui.painter.BasicPainter;
import sk.minotra.gui.painter.FillPainter;
import sk.minotra.gui.painter.FramePainter;
import sk.minotra.gui.util.BitmapFont;
import sk.minotra.gui.util.StringTable;
import sk.minotra.gui.util.TextWrapper;
import sk.minotra.sound.SfxPlayer;

/**
 * Builds the sound list, instructions and quit screens. Every UI event comes back through onEvent
 * and is dispatched on the source component's id.
 */
public final class GameController implements UiListener {

  private MIDlet midlet = null;
  private UiCanvas display = null;
  private StringTable strings;

  private static String firstImagePath = "/f1.png";
  private static String secondImagePath = "/f2.png";
  
  private static Image fontImage1 = null;
  private static Image fontImage2 = null;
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
  
  private static Sprite rowSprite;
  private static Sprite dialogSprite;
  private static Sprite yesSprite;
  private static Sprite noSprite;
  
  private static BitmapFont font1;
  private static BitmapFont font2;
  
  static {
    new Random(System.currentTimeMillis());
  }
  
  /**
   * charSet and charWidths are parallel, 57 entries each. The width at index i belongs to the
   * glyph at index i, so any insertion must go into both at the same place.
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
  
  private SoundItem[] entries;
  /**
   * soundFiles, soundLoops and soundIds are parallel, 20 entries each. The list entries built in
   * the constructor refer to sounds by position 0..19, so their order must stay aligned with
   * soundFiles.
   */
  private static final String soundFiles[] = {"/cheering.wav", "/booing.wav", "/clapping.wav", "/false-start.wav", "/crying.wav", "/rattle.wav", "/grunt.wav", "/vuvuzela.wav", "/whistle.wav", "/stadium-horn.wav", "/thunder.wav", "/cowbell.wav", "/shout.wav", "/uk.wav", "/france.wav", "/germany.wav", "/italy.wav", "/spain.wav", "/portugal.wav", "/russia.wav"};
  private static final byte soundLoops[] = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
  private static final byte soundIds[] = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
  
  private static SfxPlayer soundManager;
  /**
   * Set when the sound list reports event type 13. It is consumed by the next event from panel 1,
   * which then syncs the scroll bar to the list.
   */
  private boolean awaitingConfirm = false;

  /**
   * The string table is loaded first because the list labels come from string ids 101 to 120. The
   * canvas becomes current only after the fonts exist.
   */
  public GameController(MIDlet midlet) {
    this.midlet = midlet;
    strings = new StringTable(midlet, "/g.csr");
    display = new UiCanvas(new FramePainter());
    display.getRoot().setId(0);
    display.getRoot().addListener(this);
    soundManager = new SfxPlayer(1);
    soundManager.load(soundFiles, soundLoops, soundIds);
    
    entries = new SoundItem[] {
    		new SoundItem(strings.getString(101), 0, null, false),
    		new SoundItem(strings.getString(102), 1, null, false),
    		new SoundItem(strings.getString(103), 2, null, false),
    		new SoundItem(strings.getString(104), 3, null, false),
    		new SoundItem(strings.getString(105), 4, null, false),
    		new SoundItem(strings.getString(106), 5, null, false),
    		new SoundItem(strings.getString(107), 6, null, false),
    		new SoundItem(strings.getString(108), 7, null, false),
    		new SoundItem(strings.getString(109), 8, null, false),
    		new SoundItem(strings.getString(110), 9, null, false),
    		new SoundItem(strings.getString(111), 10, null, false),
    		new SoundItem(strings.getString(112), 11, null, false),
    		new SoundItem(strings.getString(113), 12, null, false),
    		new SoundItem(strings.getString(114), 13, null, false),
    		new SoundItem(strings.getString(115), 14, null, false),
    		new SoundItem(strings.getString(116), 15, null, false),
    		new SoundItem(strings.getString(117), 16, null, false),
    		new SoundItem(strings.getString(118), 17, null, false),
    		new SoundItem(strings.getString(119), 18, null, false),
    		new SoundItem(strings.getString(120), 19, null, false)
    };
    
    // Font images are static and load once per process. Both fonts share one glyph table and
    // differ only by image: font1 draws rows, font2 draws the selected row.
    if (fontImage1 == null) fontImage1 = loadImage(firstImagePath);
    font1 = new BitmapFont(fontImage1, charSet, charWidths, 0, 5);
    if (fontImage2 == null) fontImage2 = loadImage(secondImagePath);
    font2 = new BitmapFont(fontImage2, charSet, charWidths, 0, 5);
    Display.getDisplay(midlet).setCurrent(display);
  }

  public final void showMenu() {
    Display.getDisplay(midlet).setCurrent(display);
  }

  /**
   * Returns null when the resource cannot be loaded. No error is reported.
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
   * Cuts the image into a cols x rows grid of equal frames. For example, a 90x30 image with 3x1
   * gives 30x30 frames. Returns null on a null image, or when integer division leaves a remainder,
   * as 91 / 3 = 30 does.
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
   * Rebuilds the list from entries with item ids 10001 upward. Each row is the row sprite's height
   * plus 8, so rowSprite must exist before this runs.
   */
  private void setupList(ListView list, ScrollBar scrollBar) {

	  if (list.getFirst() != null) list.clear();
	  int i = 0;
	  for (; i < entries.length; i++)
		  list.addItem(entries[i], new Rect(0, 0, list.getBounds().width,
				  8 + ((Layer) rowSprite).getHeight()), 10001 + i, true, true);
	  list.doLayout();  
	  // The scroll range is content height minus visible height. For example, 20 rows of 38 px in
	  // a 200 px list give 560. When the content fits, the result is 0 or less, is stored as -1,
	  // and the bar is hidden.
	  int maxTranslation = list.getLast().getBounds().getBottom() - list.getFirst().getBounds().y - list.getBounds().height;
	  if (maxTranslation <= 0) maxTranslation = -1;
	  scrollBar.setMinimum(0);
	  scrollBar.setMaximum(maxTranslation);
	  scrollBar.setPosition(0); 
	  scrollBar.setVisible(maxTranslation != -1);
	  scrollBar.refresh();
	  
  }
  
  /**
   * Source ids: 0 root, 1 main panel, 4 sound list, 5 instructions key, 6 quit key, 7 back key, 8
   * main scroll bar, 30 quit dialog, 23 and 24 its yes and no buttons, 40 instructions panel, 301
   * and 303 its list and scroll bar.
   */
  public final void onEvent(UiEvent event) {
    switch (event.getSource().getId()) {
      case 0: {
        // Type 21 on the root builds the main screen from scratch. The images and the row sprite
        // are cached in statics across rebuilds.
        if (event.getType() == 21) {
          UiCanvas display = this.display;
          FramePainter style = new FramePainter();
          style.setColor(0x292929);
          Panel dialog = new Panel(style, display.getRoot().getContext());
          dialog.setId(1);
          dialog.addListener(this);
          dialog.addKeyListener(this);

          BasicPainter textStyle = new BasicPainter();
          textStyle.setFont(Font.getDefaultFont());
          textStyle.setColor(-1);
          textStyle.setBackgroundColor(-1);
          ImageItem headlinePainter = new ImageItem(textStyle, false);
          headlinePainter.setId(2);
          if (topImage == null) topImage = loadImage("/top.png");
          headlinePainter.setGraphic(topImage);

          ImageItem bottomPainter = new ImageItem(textStyle, false);
          bottomPainter.setId(3);
          if (bottomImage == null) bottomImage = loadImage("/bottom.png");
          bottomPainter.setGraphic(bottomImage);

          ImageItem instructionsPainter = new ImageItem(textStyle, false);
          instructionsPainter.setId(5);
          if (instructionsImage == null) instructionsImage = loadImage("/fnInstr.png");
          instructionsPainter.setGraphic(instructionsImage);
          instructionsPainter.addListener(this);

          ImageItem quitPainter = new ImageItem(textStyle, false);
          quitPainter.setId(6);
          if (quitImage == null) quitImage = loadImage("/fnQuit.png");
          quitPainter.setGraphic(quitImage);
          quitPainter.addListener(this);

          if (scrollImage == null) scrollImage = loadImage("/scroll.png");
          ScrollButtonPainter scrollButtonPainter = new ScrollButtonPainter();
          scrollButtonPainter.setImage(scrollImage);

          ThreePartPainter scrollbarPainter = new ThreePartPainter();
          if (scrollbarImage == null) scrollbarImage = loadImage("/sScrollbar.png");
          scrollbarPainter.setImage(scrollbarImage);
          scrollbarPainter.setEndPart(scrollButtonPainter);
          ScrollBar scrollBar = new ScrollBar(scrollbarPainter, display.getRoot().getContext(), (short) 0);
          scrollBar.setId(8);
          scrollBar.setDraggable(true);
          scrollBar.addListener(this);
          scrollBar.setValue(new Integer(0));
          scrollBar.setFocusable(false);

          ListPainter listPainter = new ListPainter();
          if (panelBackImage == null) panelBackImage = loadImage("/back.png");
          if (lineImage == null) lineImage = loadImage("/line.png");
          // row.png holds 3 frames side by side. setupList sizes rows from this sprite's height.
          if (rowSprite == null) rowSprite = createSprite(loadImage("/row.png"), 3, 1);
          listPainter.setBackImage(panelBackImage);
          listPainter.setLineImage(lineImage);
          listPainter.setRowSprite(rowSprite);
          listPainter.setFont(font1);
          listPainter.setSelectedFont(font2);
          ListView list = new ListView(listPainter, display.getRoot().getContext());
          list.setId(4);
          list.setFocusable(true);
          list.addListener(this);

          dialog.add(headlinePainter);
          dialog.add(bottomPainter);
          dialog.add((Component) list);
          dialog.add((Component) scrollBar);
          dialog.add(instructionsPainter);
          dialog.add(quitPainter);
          // The instructions and quit items also serve as the left and right softkeys.
          dialog.setLeftSoftkey(instructionsPainter);
          dialog.setRightSoftkey(quitPainter);
          Panel layout = dialog;
          dialog.setBounds(new Rect(0, 0, UiCanvas.screenWidth, UiCanvas.screenHeight));
          layout.findById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
          layout.findById(3).setBounds(new Rect(0, UiCanvas.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
          layout.findById(5).setBounds(new Rect(2, UiCanvas.screenHeight - instructionsImage.getHeight() - 2, instructionsImage.getWidth(), instructionsImage.getHeight()));
          layout.findById(6).setBounds(new Rect(UiCanvas.screenWidth - quitImage.getWidth() - 2, UiCanvas.screenHeight - quitImage.getHeight() - 2, quitImage.getWidth(), quitImage.getHeight()));
          int scrollbarWidth = scrollImage.getWidth();
          
          // The list area is the painter's content rect minus the scroll bar on the right and the
          // top and bottom images. For example, 240x320 with a 40 px top, 30 px bottom and 12 px
          // scroll image gives y 40, width 228, height 250.
          Rect contentBounds = layout.getPainter().getBounds(layout);
          Rect db = contentBounds;
          db.width -= scrollbarWidth;
          db.y += topImage.getHeight();
          db.height -= bottomImage.getHeight() + topImage.getHeight();

          layout.findById(8).setBounds(new Rect(UiCanvas.screenWidth - scrollbarWidth, db.y, scrollbarWidth, db.height));
          layout.findById(4).setBounds(db);
          setupList(list, scrollBar);   
          display.show(dialog);
          return;
        } else if (event.getType() == 18 && UiCanvas.isBusy()) {
          return;
        }
        break;
      }
      case 1: {
    	if (awaitingConfirm) {
    		awaitingConfirm = false;
    		ListView menusList = (ListView) ((Panel) event.getSource()).findById(4);
    		ScrollBar scrollBar = (ScrollBar)((Panel) event.getSource()).findById(8);
	        // The scroll offset is how far the first row sits above the list's top edge. It is
	        // clamped at 0 so an unscrolled list maps to the bar's start.
	        int maxTranslation = menusList.getBounds().y - menusList.getFirst().getBounds().y;
	        scrollBar.setPosition(maxTranslation < 0 ? 0 : maxTranslation);
	        scrollBar.setValue(new Integer(maxTranslation < 0 ? 0 : maxTranslation));
	        menusList.getParent().repaint();
	        return;
    	} else break;
      }
      case 4: {
    	// Type 13 only arms awaitingConfirm. The bar is synced on the main panel's next event.
    	if (event.getType() == 13) {
    		awaitingConfirm = true;
    		break;
    	}
        if (event.getType() == 0) {
          // The list is fetched through display.getScreen(1) rather than from the event source.
          // The selected row's sound index picks the sound to play.
          ListView list = (ListView) display.getScreen(1).findById(4);
          soundManager.play(entries[list.getSelectedIndex()].soundIndex, 1);
          return;
        }
        break;
      }
      case 5: {
        if (event.getType() == 0) {
          UiCanvas display = this.display;
          // The text of string 40 is wrapped into list 301 at the list's final width, so the
          // bounds must be set before wrapping.
          String infoText = strings.getString(40);
          FramePainter style = new FramePainter();
          style.setColor(0x292929);
          Panel panel = new Panel(style, display.getRoot().getContext());
          panel.setId(40);
          panel.addListener(this);
          panel.addKeyListener(this);

          BasicPainter textStyle = new BasicPainter();
          textStyle.setColor(-1);
          textStyle.setBackgroundColor(-1);
          ImageItem headlinePainter = new ImageItem(textStyle, false);
          headlinePainter.setId(2);
          if (topImage == null) topImage = loadImage("/top.png");
          headlinePainter.setGraphic(topImage);

          ImageItem bottomPainter = new ImageItem(textStyle, false);
          bottomPainter.setId(3);
          if (bottomImage == null) bottomImage = loadImage("/bottom.png");
          bottomPainter.setGraphic(bottomImage);

          ImageItem backPainter = new ImageItem(textStyle, false);
          backPainter.setId(7);
          if (backImage == null) backImage = loadImage("/fnBack.png");
          backPainter.setGraphic(backImage);
          backPainter.addListener(this);

          ImageItem backPainter2 = new ImageItem(textStyle, false);
          backPainter2.setId(11);
          if (backImage == null) backImage = loadImage("/fnBack.png");
          backPainter2.setGraphic(backImage);
          backPainter2.addListener(this);
          
          if (scrollImage == null) scrollImage = loadImage("/scroll.png");
          ScrollButtonPainter scrollButtonPainter = new ScrollButtonPainter();
          scrollButtonPainter.setImage(scrollImage);

          ThreePartPainter scrollbarPainter = new ThreePartPainter();
          if (scrollbarImage == null) scrollbarImage = loadImage("/sScrollbar.png");
          scrollbarPainter.setImage(scrollbarImage);
          scrollbarPainter.setEndPart(scrollButtonPainter);
          ScrollBar scrollBar = new ScrollBar(scrollbarPainter, display.getRoot().getContext(), (short) 0);
          scrollBar.setId(303);
          scrollBar.setDraggable(true);
          scrollBar.addListener(this);
          scrollBar.setValue(new Integer(0));
          scrollBar.setFocusable(false);

          FillPainter listPainter = new FillPainter();
          listPainter.setColor(0x292929);
          ListView list = new ListView(listPainter, display.getRoot().getContext());
          list.setId(301);
          list.addListener(this);
          list.setFocusable(false);
          scrollBar.setMinimum(0);
          scrollBar.setPosition(0);
          panel.add(headlinePainter);
          panel.add(bottomPainter);
          panel.add((Component) list);
          panel.add((Component) scrollBar);
          panel.add(backPainter);
          panel.setRightSoftkey(backPainter);
          Panel layout = panel;
          panel.setBounds(new Rect(0, 0, UiCanvas.screenWidth, UiCanvas.screenHeight));
          layout.findById(2).setBounds(new Rect(0, 0, topImage.getWidth(), topImage.getHeight()));
          layout.findById(3).setBounds(new Rect(0, UiCanvas.screenHeight - bottomImage.getHeight(), bottomImage.getWidth(), bottomImage.getHeight()));
          layout.findById(7).setBounds(new Rect(UiCanvas.screenWidth - quitImage.getWidth() - 2, UiCanvas.screenHeight - quitImage.getHeight() - 2, quitImage.getWidth(), quitImage.getHeight()));
          if (layout.findById(11) != null) layout.findById(11).setBounds(new Rect(2, UiCanvas.screenHeight - quitImage.getHeight() - 2, quitImage.getWidth(), quitImage.getHeight()));
          int scrollbarWidth = scrollImage.getWidth();
          
          Rect contentBounds = layout.getPainter().getBounds(layout);
          Rect db = contentBounds;
          // The text list is inset 10 px on the left. Its width shrinks by the scroll bar plus 20,
          // leaving 10 px clear on the right as well.
          db.x += 10;
          db.width -= scrollbarWidth + 20;
          db.y += topImage.getHeight();
          db.height -= bottomImage.getHeight() + topImage.getHeight();
          
          layout.findById(303).setBounds(new Rect(UiCanvas.screenWidth - scrollbarWidth, db.y, scrollbarWidth, db.height));
          layout.findById(301).setBounds(db);

          TextWrapper tv = new TextWrapper();
          tv.wrap(list, infoText, list.getBounds().width, 302);
          // Same range rule as setupList: content that fits yields -1 and hides the bar.
          int maxTranslation = list.getLast().getBounds().getBottom() - list.getFirst().getBounds().y - list.getBounds().height;
	      if (maxTranslation <= 0) maxTranslation = -1;
	      scrollBar.setMaximum(maxTranslation);
	      scrollBar.setVisible(maxTranslation != -1);
	      scrollBar.refresh();
          display.show(panel);
          return;
        }
        break;
      }
      case 6: {
    	// quit
        if (event.getType() == 0) {
          UiCanvas display = this.display;
          String questionString = strings.getString(30);
          int dialogId = 30;
          FillPainter listPainter;
          FramePainter dialogStyle = new FramePainter();
          dialogStyle.setColor(0x292929);
          if (dialogImage == null) dialogImage = loadImage("/sDialog.png");
          // sDialog.png is cut into a 3x3 grid of border pieces.
          if (dialogSprite == null) dialogSprite = createSprite(dialogImage, 3, 3);
          dialogStyle.setBorderSprite(dialogSprite);
          Panel dialog = new Panel(dialogStyle, display.getRoot().getContext());
          dialog.setId(dialogId);
          dialog.addListener(this);
          listPainter = new FillPainter();
          listPainter.setColor(0x292929);
          ListView questionList = new ListView(listPainter, display.getRoot().getContext(), false);
          questionList.setId(21);

          SpritePainter buttonPainter = new SpritePainter();
          ImageItem confirmPainter = new ImageItem(buttonPainter, true);
          confirmPainter.setId(23);
          if (yesImage == null) yesImage = loadImage("/yes.png");
          if (yesSprite == null) yesSprite = createSprite(yesImage, 2, 1);
          confirmPainter.setGraphic(yesSprite);
          confirmPainter.addListener(this);

          ImageItem cancelPainter = new ImageItem(buttonPainter, true);
          cancelPainter.setId(24);
          if (noImage == null) noImage = loadImage("/no.png");
          if (noSprite == null) noSprite = createSprite(noImage, 2, 1);
          cancelPainter.setGraphic(noSprite);
          cancelPainter.addListener(this);
          dialog.add((Component) questionList);
          dialog.add(confirmPainter);
          dialog.add(cancelPainter);
          Panel layout = dialog;
          // The dialog first spans the full height, inset 5 px on each side, so the question wraps
          // at its final width. It is shrunk to fit afterwards.
          dialog.setBounds(new Rect(5, 0, UiCanvas.screenWidth - 10, UiCanvas.screenHeight));
          Rect contentBounds = layout.getPainter().getBounds(layout);
          ListView list = (ListView) layout.findById(21);
          ImageItem confirm = (ImageItem) layout.findById(23);
          ImageItem cancel = (ImageItem) layout.findById(24);
          
          // The list leaves room below it for the buttons: button height plus a 5 px gap.
          list.setBounds(new Rect(contentBounds.x, contentBounds.y, contentBounds.width,
              contentBounds.height - yesImage.getHeight() - 5));
          confirm.setBounds(
              new Rect(contentBounds.x + 5, list.getBounds().getBottom() + 5, yesSprite.getWidth(), yesImage.getHeight()));
          // The cancel button is right aligned against the dialog's inset. For example, 240 - 5 -
          // 50 - 5 = 180.
          cancel.setBounds(new Rect(UiCanvas.screenWidth - layout.getBounds().x - noImage.getWidth() - 5, list.getBounds().getBottom() + 5, noSprite.getWidth(), noImage.getHeight()));
          TextWrapper tv = new TextWrapper();
          tv.wrap(list, questionString, list.getBounds().width, 22);

          // shrink the dialog to its text and center it vertically
          Rect overallBounds = dialog.getBounds();
          contentBounds = dialog.getPainter().getBounds(dialog);
          ListView listedQuestions = (ListView) dialog.findById(21);
          ImageItem accept = (ImageItem) dialog.findById(23);
          ImageItem decline = (ImageItem) dialog.findById(24);
          listedQuestions.setBounds(new Rect(contentBounds.x, contentBounds.y, contentBounds.width, listedQuestions.getLast().getBounds().getBottom() - listedQuestions.getFirst().getBounds().y));
          // offsetY is what the painter takes from the dialog height as frame. The needed height
          // is text + 5 + button + offsetY, centered on screen. For example, 120 on a 320 screen
          // gives y 100.
          int offsetY = dialog.getBounds().height - contentBounds.height;
          int requiredHeight = listedQuestions.getBounds().height + 5 + accept.getBounds().height + offsetY;
          dialog.setBounds(new Rect(overallBounds.x, (UiCanvas.screenHeight - requiredHeight) / 2, overallBounds.width, requiredHeight));
                // Both the list's y and its rows move by the same centering offset, so the text
                // stays inside the shifted list.
                listedQuestions.getBounds().y += (UiCanvas.screenHeight - requiredHeight) / 2;
          		listedQuestions.scrollBy((UiCanvas.screenHeight - requiredHeight) / 2);
          // The buttons sit 5 px below the shrunk text and share one row.
          accept.getBounds().y = 5 + listedQuestions.getBounds().getBottom();
          decline.getBounds().y = accept.getBounds().y;
          display.show(dialog);
          return;
        }
        break;
      }
      case 7: {
        if (event.getType() == 0) {
          // Returns to the previous screen.
          display.back();
          return;
        }
        break;
      }
      case 8: {
    	// value holds the last position applied to the list, so the list scrolls by the
    	// difference. For example, value 40 and position 70 call scrollBy(-30). value then catches
    	// up.
    	if (event.getType() == 22 && event.getSource().isEnabled()) {
          int offset = ((Integer) event.getSource().getValue()).intValue();
          int last = ((ScrollBar) event.getSource()).getPosition();
          ((ListView) event.getSource().getParent().findById(4)).scrollBy(offset - last);
          event.getSource().setValue(new Integer(last));
          event.getSource().getParent().repaint();
          return;
    	}
        break;
      }
      case 303: {
        if (event.getType() == 22 && event.getSource().isEnabled()) {
          int offset = ((Integer) event.getSource().getValue()).intValue();
          int last = ((ScrollBar) event.getSource()).getPosition();
          ((ListView) event.getSource().getParent().findById(301)).scrollBy(offset - last);
          event.getSource().setValue(new Integer(last));
          event.getSource().getParent().repaint();
        }
        break;
      }
      case 40: {
        // Type 7 moves the bar to the list's current offset, clamped at 0. value takes the old
        // position first, so the next drag delta is measured from there.
        if (event.getType() == 7) {
          ListView list = (ListView) ((Panel) event.getSource()).findById(301);
          ScrollBar scrollBar = (ScrollBar)((Panel) event.getSource()).findById(303);
          scrollBar.setValue(new Integer(scrollBar.getPosition()));
          int maxTranslation = list.getBounds().y - list.getFirst().getBounds().y;
          scrollBar.setPosition(maxTranslation < 0 ? 0 : maxTranslation);
          list.getParent().repaint();
          return;
        }
        break;
      }
      case 23: {
        if (event.getType() == 0) {
          // Quits only when the quit dialog (30) is the current screen.
          switch (display.getCurrentScreen().getId()) {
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
          // Goes back only from the quit dialog (30).
          switch (display.getCurrentScreen().getId()) {
          case 30:
        	display.back();
            break;
          }
          return;
        }
        break;
      }
    }

  }
}
