/*
 * Builds and drives the menu screens of a MIDlet game: a start menu, game-type and score-type
 * menus, an info text dialog, a quit confirmation, a developer panel, an in-game menu, a tabbed
 * score screen, a name-entry panel and a loading screen. Each builder creates a RootWidget and
 * adds Buttons whose content is a lazily loaded static Image or Sprite. It sizes them from the
 * static Display2 dimensions and registers this object as their listener. onEvent receives the
 * CommandEvents from those widgets and switches on the source id. It then swaps screens on the
 * Display2 stack with pop and show, moves a selector image, or forwards a numeric command to the
 * GameController. initLayout must run before any builder, because it creates the renderers and the
 * static margin and offsets that the builders read.
 */
package sk.minotra;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.Rect;
import sk.minotra.ui.Button;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.Display2;
import sk.minotra.ui.RootWidget;
import sk.minotra.gui.ScrollWidget;
import sk.minotra.ui.TextComponent;
import sk.minotra.text.TextRenderer;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.text.ResourceStrings;
import sk.minotra.textflow.TextLayout;
import sk.minotra.score.Progress;
import sk.minotra.score.ScoreEntry;
import sk.minotra.b.LevelStats;
import sk.minotra.storage.LevelLoader;

/**
 * Widget ids are the only link between the builders and onEvent, so an id changed in one place
 * must be changed in the other.
 */
public final class ScreenController implements EventListener {
	
	/**
	 * Localised strings read from /m.csr in the constructor; onEvent fetches entries 2 and 4 for
	 * the info and quit dialogs.
	 */
	public ResourceStrings skin;
	
	private Display2 host;
	private GameController navigator;
	
	/**
	 * Maps a zero-based menu offset to a level number: score buttons 32 to 34 become offsets 0 to
	 * 2 and so levels 1 to 3.
	 */
	private static int[] levelIndexes = {1, 2, 3};
	
	/**
	 * Created with argument 0 in the constructor and reachable from outside only through getStats.
	 */
	private LevelStats stats;
	private Progress profile;
	/**
	 * Persists profile under the record name solitaire.scores; it is saved in the constructor and
	 * after every score recorded in onEvent.
	 */
	private LevelLoader scoreStore;
	
	/**
	 * Static layout values shared by every instance and written only by initLayout, so they stay 0
	 * until it has run.
	 */
	private static int margin = 0;
	private static int topOffset = 0;
	private static int bottomOffset = 0;
	
	/**
	 * Created in initLayout and null before it; every builder hands these to the widgets it
	 * creates.
	 */
	private DefaultRenderer backgroundLayer;
	private DefaultRenderer panelLayer;
	private ContentRenderer labelLayer;
	private ContentRenderer textLayer;
	
	/**
	 * From here on, each image is loaded from GameController.resourcePath plus its file name the
	 * first time a builder needs it and is then kept in a static field. Every instance and every
	 * rebuilt screen therefore shares the same object.
	 */
	private static String skinFile = "/dcSkin.png";
	private static Sprite skinSprite;
	
	private static String selectorFile = "/mi_selector.png";
	private static Image selector;
	private static String playFile = "/mi_play.png";
	private static Image play;
	private static String infoFile = "/mi_info.png";
	private static Image info;
	private static String scoreFile = "/mi_score.png";
	private static Image score;
	private static String developerFile = "/mi_developer.png";
	private static Image developer;
	
	private static String localFile = "/si_local.png";
	/**
	 * Two-frame tab sprites: frame 0 marks the selected tab and frame 1 the others. Because they
	 * are static, a frame set for one screen shows on every screen using them.
	 */
	private static Sprite local;
	private static String global24File = "/si_global24.png";
	private static Sprite global24;
	private static String globalAllFile = "/si_globalAll.png";
	private static Sprite globalAll;
	
	private static String leftFile = "/l.png";
	private static Image left;
	private static String facebookFile = "/fb.png";
	private static Image facebook;
	
	private static String quitFile = "/m_quit.png";
	private static Image quit;
	
	private static String noFile = "/no.png";
	private static Image no;
	private static String yesFile = "/yes.png";
	private static Image yes;
	
	private static String musicOnFile = "/m_musicOn.png";
	private static Image musicOn;
	private static String musicOffFile = "/m_musicOff.png";
	private static Image musicOff;
	
	private static String progressFile = "/solitaire/progress.png";
	private static Sprite progress;
	
	private static String gt1File = "/gt_1.png";
	private static Image gt1;
	private static String gt2File = "/gt_2.png";
	private static Image gt2;
	private static String gt3File = "/gt_3.png";
	private static Image gt3;
	
	private static String arrowUpFile = "/arrowUp.png";
	private static Image arrowUp;
	private static String arrowDownFile = "/arrowDown.png";
	private static Image arrowDown;
	
	private static String resultCupFile = "/resultCup.png";
	private static Image resultCup;
	private static String resultBoxFile = "/resultBox.png";
	private static Sprite resultBox;
	/**
	 * Loaded from restartFile and menuFile, which are declared at the end of the class.
	 */
	private static Image restart;
	private static Image menu;
	
	private static Sprite dotted;
	
	/**
	 * Opens or creates the score store, loads the saved profile and clears its last-game fields. A
	 * missing store is created and saved first, so load always has a record to read. The cleared
	 * lastLevel, lastMoves and lastRank are saved at once, so no last result survives a restart,
	 * and stats gets mode lastLevel, which is 0 here.
	 */
	public ScreenController(MIDlet midlet, Display2 host, GameController navigator)
	{
		this.host = host;
		this.navigator = navigator;
		
		skin = new ResourceStrings(midlet, "/m.csr");
		
		profile = new Progress();
		this.scoreStore = new LevelLoader("solitaire.scores", profile);
		if (!scoreStore.exists()) {
			scoreStore.create();
			scoreStore.save();
		} 
		scoreStore.load();
		profile.lastLevel = 0;
		profile.lastMoves = 0;
		profile.lastRank = 0;
		
		scoreStore.save();
		stats = new LevelStats(0);
		stats.setMode(profile.lastLevel);
	}
	
	/**
	 * Must be called before any build method: it creates the four renderers and sets margin,
	 * topOffset and bottomOffset from the screen size. Calling it again replaces the renderers,
	 * and screens built earlier keep the old ones.
	 */
	public final void initLayout() {
		backgroundLayer = new DefaultRenderer();
		backgroundLayer.setColors(-1, -1);
		
		// Loaded once; the margin below is derived from this sprite's width, so the sprite must
		// exist first.
		if (ScreenController.skinSprite == null) {
			Image skinImage = ImageUtil.loadImage(GameController.resourcePath + ScreenController.skinFile);
			ScreenController.skinSprite = ImageUtil.createSprite(skinImage, 3, 3);
		}
		panelLayer = new DefaultRenderer();
		this.panelLayer.setBackground(skinSprite, skinSprite);
		this.panelLayer.setPadding(5, 5);
		
		labelLayer = new ContentRenderer();
		labelLayer.setBackgroundColors(-1, -1);
		labelLayer.setCharFonts(GameController.game, GameController.game);
		
		textLayer = new ContentRenderer();
		textLayer.setBackgroundColors(-1, -1);
		// With the system font, body text uses GameController.menuFont in one fixed colour;
		// otherwise it uses the same bitmap font as the labels.
		if (GameController.settings.usesSystemFont()) {
			textLayer.setFont(GameController.menuFont);
			textLayer.setColors(0xFFE100, 0xFFE100);
		} else {
			textLayer.setCharFonts(GameController.game, GameController.game);
		}
		
		// Half the skin sprite width keeps panels off the screen edge; screens 128 pixels wide or
		// narrower get a 1 pixel margin instead.
		margin = skinSprite.getWidth() / 2;
		if (Display2.width <= 128)
			margin = 1;
		
		// The first bound that the height does not exceed wins; a 220 pixel screen passes the 208
		// test and stops at 220 with topOffset 70 and bottomOffset 20. For heights up to 320 and
		// up to 640, a width of exactly 480 picks a separate pair. Heights above 960 match no
		// branch and keep the previous values, which are 0 on the first call.
		if (Display2.height <= 130) {
			topOffset = 30;
			bottomOffset = 5;			
		} else if (Display2.height <= 149) {
			topOffset = 45;
			bottomOffset = 10;
		} else if (Display2.height <= 160) {
			topOffset = 50;
			bottomOffset = 25;
		} else if (Display2.height <= 176) {
			topOffset = 65;
			bottomOffset = 15;
		} else if (Display2.height <= 208) {
			topOffset = 65;
			bottomOffset = 20;
		} else if (Display2.height <= 220) {
			topOffset = 70;
			bottomOffset = 20;
		} else if (Display2.height <= 240) {
			topOffset = 80;
			bottomOffset = 27;
		} else if (Display2.height <= 260) {
			topOffset = 85;
			bottomOffset = 20;
		} else if (Display2.height <= 287) {
			topOffset = 85;
			bottomOffset = 20;
		} else if (Display2.height <= 320) {
			if (Display2.width == 480) {
				topOffset = 120;
				bottomOffset = 5;
			} else {
				topOffset = 100;
				bottomOffset = 20;
			}
		} else if (Display2.height <= 348) {
			topOffset = 100;
			bottomOffset = 25;
		} else if (Display2.height <= 360) {
			topOffset = 120;
			bottomOffset = 40;
		} else if (Display2.height <= 416) {
			topOffset = 125;
			bottomOffset = 75;
		} else if (Display2.height <= 432) {
			topOffset = 100;
			bottomOffset = 132;
		} else if (Display2.height <= 480) {
			topOffset = 140;
			bottomOffset = 25;
		} else if (Display2.height <= 640) {
			if (Display2.width == 480) {
				topOffset = 180;
				bottomOffset = 40;
			} else {
				topOffset = 200;
				bottomOffset = 140;
			}	
		} else if (Display2.height <= 696) {
			topOffset = 240;
			bottomOffset = 70;
		} else if (Display2.height <= 854) {
			topOffset = 260;
			bottomOffset = 140;
		} else if (Display2.height <= 960) {
			topOffset = 260;
			bottomOffset = 170;
		}
	}
	
	// places the selector image centered on the bottom right corner of the given component
	private static void centerButton(final Button button, final Widget rel) {
		// Example: rel ends at right 100 and bottom 60 and the image is 16 by 16, so the button
		// goes to x 92, y 52, straddling that corner. The content of button must be an Image, or
		// the cast throws ClassCastException.
		Rect bnd = rel.getBounds();
		int width = ((Image)button.getContent()).getWidth();
		int height = ((Image)button.getContent()).getHeight();
		button.setBounds(new Rect(bnd.getRight() - width / 2, bnd.getBottom() - height / 2, width, height));
	}
	
	/**
	 * Builds the start screen, id 20000. It has three stacked buttons 2, 3 and 4, a developer
	 * button 5 at the upper left, a music toggle 7 as left soft button, quit 8 as right soft
	 * button, and selector 1 on the first stacked button. onEvent moves the selector when this
	 * screen reports a type 13 event.
	 */
	public final RootWidget buildGameMenu() {
		
		RootWidget s = new RootWidget(this.backgroundLayer, this.host.getRoot().getGraphics());
		s.setId(20000);
		s.setListener(this);
		
		Button play = new Button(this.labelLayer, true);
		play.setId(2);
		if (ScreenController.play == null) ScreenController.play = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.playFile);
		play.setContent(ScreenController.play);
		play.setListener(this);
		s.addChild(play);
		
		Button info = new Button(this.labelLayer, true);
		info.setId(3);
		if (ScreenController.info == null) ScreenController.info = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.infoFile);
		info.setContent(ScreenController.info);
		info.setListener(this);
		s.addChild(info);
		
		Button scores = new Button(this.labelLayer, true);
		scores.setId(4);
		if (ScreenController.score == null) ScreenController.score = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.scoreFile);
		scores.setContent(ScreenController.score);
		scores.setListener(this);
		s.addChild(scores);
		
		Button developer = new Button(this.labelLayer, true);
		developer.setId(5);
		if (ScreenController.developer == null) ScreenController.developer = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.developerFile);
		developer.setContent(ScreenController.developer);
		developer.setListener(this);
		s.addChild(developer);
		
		Image musicImage;
		// The toggle icon matches the sound setting at build time; case 7 in onEvent swaps it
		// afterwards.
		if (GameController.settings.sound.isEnabled()) {
			musicImage = musicOn == null ? (musicOn = ImageUtil.loadImage(GameController.resourcePath + ScreenController.musicOnFile)) : musicOn;
		} else {
			musicImage = musicOff == null ? (musicOff = ImageUtil.loadImage(GameController.resourcePath + ScreenController.musicOffFile)) : musicOff;
		}
		
		Button music = this.createLeftButton(7, musicImage);
		s.addChild(music);
		s.setLeftButton(music);
		
		Button quit = this.createRightButton(8, ScreenController.quit == null 
				? (ScreenController.quit = ImageUtil.loadImage(GameController.resourcePath + ScreenController.quitFile)) 
						: ScreenController.quit);
		s.addChild(quit);	
		s.setRightButton(quit);
		
		WidgetGroup cont = s;
		
		s.setBounds(new Rect(0, 0, Display2.width, Display2.height));
		// All three stacked buttons get the width and height of button 2's image.
		int buttW = ((Image)((Button)cont.findChildById(2)).getContent()).getWidth();
		int buttH = ((Image)((Button)cont.findChildById(2)).getContent()).getHeight();
		
		// GameHost.height -> Top margin, Between, btn, Between, btn, Between, btn, Between, Bottom margin
		int space = (Display2.height - ScreenController.topOffset - ScreenController.bottomOffset - 3 * buttH) / 4; 
		
		int buttX = (Display2.width - buttW) / 2;
		int buttY = ScreenController.topOffset;
		
		// Each += moves buttY past one gap, and for later buttons past the previous button too.
		// With height 320, topOffset 100, bottomOffset 20 and 40 pixel buttons, space is
		// (320-100-20-120)/4 = 20. The buttons land at y 120, 180 and 240, and the last gap plus
		// bottomOffset fill the remaining 40.
		cont.findChildById(2).setBounds(new Rect(buttX,  buttY += space,  buttW,  buttH));
		cont.findChildById(3).setBounds(new Rect(buttX,  buttY += buttH + space,  buttW,  buttH));
		cont.findChildById(4).setBounds(new Rect(buttX,  buttY += buttH + space,  buttW,  buttH));
		
		// developer
		
		int devW = ((Image)((Button)cont.findChildById(5)).getContent()).getWidth();
		int devH = ((Image)((Button)cont.findChildById(5)).getContent()).getHeight();
		
		// Placed a quarter of its own width from the left edge and half its own height below the
		// top of the first stacked button.
		cont.findChildById(5).setBounds(new Rect((devW) / 4,  ScreenController.topOffset + space + devH / 2,  devW,  devH));
		
		Button selector = new Button(this.labelLayer, false);
		selector.setId(1);
		if (ScreenController.selector == null) ScreenController.selector = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.selectorFile);
		selector.setContent(ScreenController.selector);
		s.addChild(selector);
		
		// Starts on the play button; later moves follow the active child through the 20000 case in
		// onEvent.
		ScreenController.centerButton(selector, play);
		return s;
	}
	
	/**
	 * Builds the in-game menu, id 601, on a dotted background, with three buttons in a row near
	 * the bottom and selector 605. The button held in resume shows the menu image and has id 604,
	 * which onEvent answers with two pops and the start menu. Buttons 603 and 602 forward commands
	 * 4 and 1 to the navigator.
	 */
	public final RootWidget buildMainMenu() {
		DefaultRenderer menuLayer = new DefaultRenderer();
		
		if (ScreenController.dotted == null) {
			Image skinImage = ImageUtil.loadImage(GameController.resourcePath + ScreenController.dottedFile);
			ScreenController.dotted = ImageUtil.createSprite(skinImage, 3, 3);
		}
		menuLayer.setBackground(ScreenController.dotted, ScreenController.dotted);
		menuLayer.setPadding(5, 5);
		
		RootWidget s = new RootWidget(menuLayer, this.host.getRoot().getGraphics());
		s.setId(601); 
		s.setListener(this);
		
		Button resume = new Button(this.labelLayer, true);
		resume.setId(604); 
		if (ScreenController.menu == null) ScreenController.menu = ImageUtil.loadImage(GameController.resourcePath + ScreenController.menuFile);
		resume.setContent(ScreenController.menu);
		resume.setListener(this);
		s.addChild(resume);
		
		Button restart = new Button(this.labelLayer, true);
		restart.setId(603); 
		if (ScreenController.restart == null) ScreenController.restart = ImageUtil.loadImage(GameController.resourcePath + ScreenController.restartFile);
		restart.setContent(ScreenController.restart);
		restart.setListener(this);
		s.addChild(restart);
		
		Button menu = new Button(this.labelLayer, true);
		menu.setId(602); 
		if (ScreenController.play == null) ScreenController.play = ImageUtil.loadImage(GameController.resourcePath + ScreenController.playFile);
		menu.setContent(ScreenController.play);
		menu.setListener(this);
		s.addChild(menu);
		
		WidgetGroup cont = s;
		s.setBounds(new Rect(0, 0, Display2.width, Display2.height));
		int buttW = ((Image)((Button)cont.findChildById(604)).getContent()).getWidth();
		int buttH = ((Image)((Button)cont.findChildById(604)).getContent()).getHeight();
		
		// The same four-gap split as the start menu, but across the width: width 240 and 50 pixel
		// buttons give space 22 and x positions 22, 94 and 166, leaving 24 on the right. The row's
		// top sits two button heights above the bottom.
		int space = (Display2.width - 3 * buttW) / 4; 
		
		int buttX = space;
		int buttY = Display2.height - 2 * buttH;
		
		cont.findChildById(604).setBounds(new Rect(buttX,  buttY,  buttW,  buttH));
		cont.findChildById(603).setBounds(new Rect(buttX += buttW + space,  buttY,  buttW,  buttH));
		cont.findChildById(602).setBounds(new Rect(buttX += buttW + space,  buttY,  buttW,  buttH));
		
		Button selector = new Button(this.labelLayer, false);
		selector.setId(605);
		if (ScreenController.selector == null) ScreenController.selector = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.selectorFile);
		selector.setContent(ScreenController.selector);
		s.addChild(selector);
		
		ScreenController.centerButton(selector, resume);
		
		return s;
	}
	
	/*
	 * panela a dva bottom tlacitka + scrollBox
	 */
	private RootWidget buildDialog(final String text, final int leftTag, final Image leftIcon, final int rightTag, final Image rightIcon) {
		// Builds a panel, id 201, showing text in scroll box 202 between arrows 10 and 11, with
		// optional soft buttons. A tag of -1 leaves out that button, and its icon is then never
		// read. When the wrapped text fits, the panel shrinks to the text height.
		RootWidget s = new RootWidget(this.panelLayer, this.host.getRoot().getGraphics());
		s.setId(201);
		s.setListener(this);
		
		Button scrollUp = new Button(this.labelLayer, false);
		scrollUp.setId(10);
		if (ScreenController.arrowUp == null) ScreenController.arrowUp = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.arrowUpFile); 
		scrollUp.setContent(ScreenController.arrowUp);
		scrollUp.setListener(this);
		s.addChild(scrollUp);
		
		Button scrollDown = new Button(this.labelLayer, false);
		scrollDown.setId(11);
		if (ScreenController.arrowDown == null) ScreenController.arrowDown = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.arrowDownFile); 
		scrollDown.setContent(ScreenController.arrowDown);
		scrollDown.setListener(this);
		s.addChild(scrollDown);
		
		DefaultRenderer itemsLayer = new DefaultRenderer();
		itemsLayer.setColors(0, 0);
		
		ScrollWidget scrollBox = new ScrollWidget(itemsLayer, s.getGraphics());
		scrollBox.setId(202);
		scrollBox.setListener(this);
		// Ends as the right tag if there is one, else the left, else -1; the height of that button
		// is taken off the panel so the panel stops above the soft buttons.
		int relTag = -1;
		s.addChild((Widget)scrollBox);
		
		if (leftTag != -1) {
			Button left = this.createLeftButton(leftTag, leftIcon);
			s.addChild(left);
			s.setLeftButton(left);
			relTag = leftTag;
		}
		
		if (rightTag != -1) {
			Button right = this.createRightButton(rightTag, rightIcon);
			s.addChild(right);	
			s.setRightButton(right);
			relTag = rightTag;
		}
		
		// panel position and layout
		Widget rel = (Button)s.findChildById(relTag);
		// rel is null-checked, giving a height of 0 when no button was found under relTag.
		int buttH = rel == null ? 0 : rel.getBounds().height;
		// The test is on the width: displays 130 pixels wide or narrower start the panel at margin
		// instead of topOffset.
		int top = Display2.width <= 130 ? ScreenController.margin : ScreenController.topOffset;
		s.setBounds(new Rect(ScreenController.margin, top, Display2.width - 2 * ScreenController.margin, Display2.height - top - ScreenController.margin - buttH));
		// The panel's area inside the renderer's padding; the arrows and the scroll box are placed
		// within it.
		Rect parent = s.getSurface().getInnerBounds(s);
		
		// up, down
		int upWidth = ((Image)((Button)s.findChildById(10)).getContent()).getWidth(); 
		Widget up = s.findChildById(10);
		// The arrows are centred on the up image's width and given fixed 20 by 20 boxes; the
		// scroll box below takes the inner height less 40 for both arrows.
		up.setBounds(new Rect(parent.x + parent.width / 2 - upWidth / 2, parent.y, 20, 20));
		Widget down = s.findChildById(11);
		down.setBounds(new Rect(parent.x + parent.width / 2 - upWidth / 2, parent.y + parent.height - 20, 20, 20));
		
		// scrollBox
		Widget box = s.findChildById(202);
		box.setBounds(new Rect(parent.x, parent.y + 20, parent.width, parent.height - 40));
		
		// Container
		WidgetGroup cont = new WidgetGroup(itemsLayer, s.getGraphics());
		// A throwaway group with the viewport as bounds, used only to get the inner text area from
		// itemsLayer; it is never added to a screen.
		cont.setBounds(new Rect(scrollBox.getViewport()));
		
		// text wrapping
		TextLayout formatter = new TextLayout();
		// Word gap: the width of a space in the system font, or the bitmap font's width padding.
		if (GameController.settings.usesSystemFont()) {
			formatter.setGap(GameController.menuFont.charWidth(' '));
		} else {
			formatter.setGap(GameController.game.getWidthPadding());
		}
		formatter.registerStyle("r1", textLayer);
		
		// layout returns a Vector of positioned line widgets under the style registered as r1; the
		// loop tracks the furthest right and bottom edges while moving each line into the scroll
		// box.
		Vector lines = formatter.layout("[R1]" + text, itemsLayer.getInnerBounds(cont));
		// add lines to the scrollBox
		int parW = 0;
		int parH = 0;
		for (Enumeration e = lines.elements(); e.hasMoreElements(); ) {
			Widget line = (Widget)e.nextElement();
			if (line.getBounds().getRight() > parW) 
				parW = line.getBounds().getRight();
			if (line.getBounds().getBottom() > parH) 
				parH = line.getBounds().getBottom();
			scrollBox.addChild(line);
		}
		scrollBox.checkBounds();
		
		// adjust dialog size
		int diffW = itemsLayer.getInnerBounds(cont).width - (parW - itemsLayer.getInnerBounds(cont).x); 
		// Unused width and height of the text area: for an area at y 30 that is 200 high, with the
		// last line ending at 180, diffH is 200 - (180 - 30) = 50.
		int diffH = itemsLayer.getInnerBounds(cont).height - (parH - itemsLayer.getInnerBounds(cont).y);
		
		// Only when the text fits both ways, the panel moves down by half the spare height and
		// loses all of it, so its centre stays put; diffH 50 moves it 25 down and makes it 50
		// shorter. If the text overflows, the panel keeps its full size and the scroll box covers
		// the rest.
		if (diffW >= 0 && diffH >= 0) {
			final int dW = diffW;
			final int dH = diffH;
	        
	        final RootWidget panel = s;
	        panel.setBounds(new Rect(panel.getBounds().x, panel.getBounds().y + dH / 2, 
	                panel.getBounds().width, panel.getBounds().height - dH));

	        ScrollWidget scrollBoxFinal = (ScrollWidget)panel.findChildById(202);
	        // The scroll box is reset to the panel's new inner bounds, which now include the
	        // former arrow strips.
	        scrollBoxFinal.setBounds(panel.getSurface().getInnerBounds(panel));
	        
	        // moveBy runs first, then the viewport and bounds are each pulled back by the same
	        // halves. Spare space of 40 by 50 gives moveBy(20, 25), then x minus 20 and y minus 25
	        // on both rectangles.
	        scrollBoxFinal.moveBy(dW / 2, dH / 2);
	        scrollBoxFinal.getViewport().x -= dW / 2;
	        scrollBoxFinal.getViewport().y -= dH / 2;
	        scrollBoxFinal.getBounds().x -= dW / 2;
	        scrollBoxFinal.getBounds().y -= dH / 2;
		}
		
		return s;
	}
	
	/*
	 * pohar, Slider, skore a tlacitko s fajkou
	 */
	public final RootWidget buildLevelDialog(int levelIndex, int difficultyID) {
		// Builds the name-entry panel, id 701, tagged with levelIndex and difficultyID. It has cup
		// 702, editable field 703 holding the stored player name, label 704 reading S plus
		// difficultyID, erase soft button 707 and confirm soft button 706. onEvent reads both tag
		// values back when 706 is pressed.
		RootWidget s = new RootWidget(this.panelLayer, this.host.getRoot().getGraphics());
		s.setId(701);
		s.setListener(this);
		s.setTag(new int[] {levelIndex, difficultyID});
		
		Button result = new Button(this.labelLayer, false);
		result.setId(702); 
		if (ScreenController.resultCup == null) ScreenController.resultCup = ImageUtil.loadImage(GameController.resourcePath + ScreenController.resultCupFile);
		result.setContent(ScreenController.resultCup);
		s.addChild(result);
		
		TextRenderer l;
		if (GameController.settings.usesSystemFont()) {
			l = new TextRenderer(GameController.menuFont);
			l.setColor(0xFFE100);
		} else {
			l = new TextRenderer(GameController.game);
		}
		
		if (ScreenController.resultBox == null) {
			Image boxImg = ImageUtil.loadImage(GameController.resourcePath + ScreenController.resultBoxFile);
			ScreenController.resultBox = ImageUtil.createSprite(boxImg, 3, 1);
		}
		l.setBackground(ScreenController.resultBox, ScreenController.resultBox);
		l.setPadding(3, 3);
		l.setPadding(5);
		
		// This controller is both the field's listener and its target.
		TextComponent slider = new TextComponent(l, (short) 0, 10);
		slider.setId(703); 
		slider.setListener(this);
		slider.setTarget(this);
		s.addChild((Widget)slider);
		
		Button levelId = new Button(this.labelLayer, false);
		levelId.setId(704); 
		levelId.setContent("S" + difficultyID);
		s.addChild(levelId);
		
		Button erase = this.createLeftButton(707, ScreenController.no == null 
				? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
						: ScreenController.no);
		s.addChild(erase);
		s.setLeftButton(erase);
		
		Button confirm = this.createRightButton(706, ScreenController.yes == null 
				? (ScreenController.yes = ImageUtil.loadImage(GameController.resourcePath + ScreenController.yesFile)) 
						: ScreenController.yes);
		s.addChild(confirm);	
		s.setRightButton(confirm);
		
		// layout
		
		Rect parent;
		
		// Rows are first laid out with the panel at y 0 and shifted once the final height is
		// known.
		s.setBounds(new Rect(margin, 0, Display2.width - 2 * margin, Display2.height));
		parent = s.getSurface().getInnerBounds(s);
		
		int rowShift = parent.y;
		
		TextComponent bar = (TextComponent)s.findChildById(703);
		// Row spacing uses the height of the field's background sprite, read back through its
		// TextRenderer.
		int barHeigth = ((Sprite)((TextRenderer)bar.getSurface()).getSprite(false)).getHeight();
		
		Button resultButton = (Button)s.findChildById(702);
		Widget resultComp = resultButton;
		Image resultImage = (Image)resultButton.getContent();
		resultComp.setBounds(new Rect(parent.getCenterX() - resultImage.getWidth() / 2, 
				rowShift, resultImage.getWidth(), 
				resultImage.getHeight()));
		// Below the cup comes one empty band of barHeigth, then the field, another band, then the
		// label row, which is one bitmap font line high even when the system font is on.
		rowShift += resultImage.getHeight() + barHeigth; 
		
		bar.setBounds(new Rect(parent.x, rowShift, parent.width, barHeigth));
		rowShift += barHeigth + barHeigth;
		
		Widget levelIdComp = (Button)s.findChildById(704);
		levelIdComp.setBounds(new Rect(parent.x, rowShift, parent.width, GameController.game.getHeight()));
		
		// Height sums the getOuterBounds height, the three rows and the two bands. With that first
		// term 10, cup 40, bar 20 and font 12, it is 10+40+20+12+40 = 122, and on a 320 pixel
		// screen y = (320-122)/2 = 99.
		s.getBounds().height = s.getSurface().getOuterBounds(s).height + resultComp.getBounds().height + bar.getBounds().height + levelIdComp.getBounds().height + barHeigth * 2;
		s.getBounds().y = (Display2.height - s.getBounds().height) / 2; // center vertically
		
		// shift rows by the panel offset
		resultComp.getBounds().y += s.getBounds().y;
		bar.getBounds().y += s.getBounds().y;
		levelIdComp.getBounds().y += s.getBounds().y;
		
		// The field starts with the last saved name; 707 deletes characters and 706 stores the
		// result.
		slider.setText(this.profile.playerName);
		return s;
	}
	
	/**
	 * Replaces the rows in scroll box 705 of screen s. Each row shows rank, upper-cased name and
	 * moves in columns a quarter, a half and a quarter of the width. Unless loading is true, a
	 * first row shows last, or a blank if last is null, and one blank row follows. A null or empty
	 * list gives a single blank row. s must hold a scroll box 705 whose surface is a
	 * DefaultRenderer, as buildDifficultyMenu creates.
	 */
	private void fillScoreList(RootWidget s, Vector scores, ScoreEntry last, boolean loading) {
		ScrollWidget scrollBox = (ScrollWidget)s.findChildById(705);
		DefaultRenderer itemsLayer = (DefaultRenderer)scrollBox.getSurface();
		
		// A throwaway group with the viewport as bounds, used only to get the inner row area, as
		// in buildDialog.
		WidgetGroup cont = new WidgetGroup(itemsLayer, s.getGraphics());
		cont.setBounds(new Rect(scrollBox.getViewport()));
		Rect parent = itemsLayer.getInnerBounds(cont);
		
		// Old rows are cleared first, so repeated calls on tab changes or from background tasks
		// replace rather than stack rows.
		scrollBox.clearChildren();
		int shift = 0;
		
		// Row height follows the font textLayer uses: menuFont with the system font, otherwise the
		// bitmap font.
		int rowHeight = 0;
		if (GameController.settings.usesSystemFont()) {
			rowHeight = GameController.menuFont.getHeight();
		} else {
			rowHeight = GameController.game.getHeight();
		}
		
		if (!loading) {
			if (last == null) {
				Button line = new Button(this.textLayer);
				line.setContent(" ");
				line.setBounds(new Rect(parent.x, parent.y, parent.width, rowHeight));
				scrollBox.addChild(line);
			} else {
				Button line = new Button(this.textLayer);
				line.setContent("" + last.rank);
				line.setBounds(new Rect(parent.x, parent.y, parent.width / 4, rowHeight));
				scrollBox.addChild(line);
				line = new Button(this.textLayer);
				line.setContent(last.name.toUpperCase());
				line.setBounds(new Rect(parent.x + parent.width / 4, parent.y, parent.width / 2, rowHeight));
				scrollBox.addChild(line);
				line = new Button(this.textLayer);
				line.setContent(""+last.moves + "");
				// With width 200, the columns start at x, x+50 and x+150. The last start is
				// width/4 times 3, so a width of 202 gives 150, not 151.
				line.setBounds(new Rect(parent.x + parent.width / 4 * 3, parent.y, parent.width / 4, rowHeight));
				scrollBox.addChild(line);
			}
			// Two steps of rowHeight+1: one for the last-result row and one left blank as a
			// separator.
			shift += 2 * (rowHeight + 1);
		}
		if (scores == null || scores.size() == 0) {
			Button empty = new Button(this.textLayer);
			empty.setContent(" ");
			empty.setBounds(new Rect(parent.x, parent.y + shift, parent.width, rowHeight));
			scrollBox.addChild(empty);
		} else {
			int x = scores.size();
			// Each entry adds three widgets and moves shift by rowHeight+1, so n entries take
			// n*(rowHeight+1) pixels.
			for (int i = 0; i < x; ++i) {
				ScoreEntry item = (ScoreEntry)scores.elementAt(i);
				Button line = new Button(this.textLayer);
				line.setContent("" + item.rank);
				line.setBounds(new Rect(parent.x, parent.y + shift, parent.width / 4, rowHeight));
				scrollBox.addChild(line);
				line = new Button(this.textLayer);
				line.setContent(item.name.toUpperCase());
				line.setBounds(new Rect(parent.x + parent.width / 4, parent.y + shift, parent.width / 2, rowHeight));
				scrollBox.addChild(line);
				line = new Button(this.textLayer);
				line.setContent(""+item.moves + "");
				line.setBounds(new Rect(parent.x + parent.width / 4 * 3, parent.y + shift, parent.width / 4, rowHeight));
				scrollBox.addChild(line);
				shift += rowHeight + 1;
			}
		}
		// Run after the last addChild, as in buildDialog.
		scrollBox.checkBounds();
	}
	
	/**
	 * Builds the score screen, id 501, as a MenuScreen tagged with levelIndex and the id of the
	 * shown tab. It has tab buttons 503, 504 and 505, highlight strip 506 under them, back button
	 * 502, arrows 10 and 11, and scroll box 705. difficultyID should be one of the tab ids,
	 * because it picks the selected frame and child and is compared with later tab changes. No
	 * rows are filled here: callers run fillScoreList or start a task afterwards.
	 */
	private RootWidget buildDifficultyMenu(int levelIndex, int difficultyID) {
		
		MenuScreen s = new MenuScreen(this.panelLayer, this.host.getRoot().getGraphics());
		s.setId(501);
		s.setListener(this);
		s.setTag(new int[] {levelIndex, difficultyID});
		
		Button local = new Button(this.labelLayer, true);
		local.setId(503);
		local.setContent(ScreenController.local == null 
				? (ScreenController.local = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + ScreenController.localFile), 2, 1)) 
						: ScreenController.local);
		// Frame 0 for the tab matching difficultyID and frame 1 for the others, on the shared
		// static sprites.
		ScreenController.local.setFrame(difficultyID == 503 ? 0 : 1);
		s.addChild(local);
		
		Button global = new Button(this.labelLayer, true);
		global.setId(504);
		global.setContent(ScreenController.global24 == null 
				? (ScreenController.global24 = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + ScreenController.global24File), 2, 1)) 
						: ScreenController.global24);
		ScreenController.global24.setFrame(difficultyID == 504 ? 0 : 1);
		s.addChild(global);
		
		Button globalAll = new Button(this.labelLayer, true);
		globalAll.setId(505);
		globalAll.setContent(ScreenController.globalAll == null 
				? (ScreenController.globalAll = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + ScreenController.globalAllFile), 2, 1)) 
						: ScreenController.globalAll);
		ScreenController.globalAll.setFrame(difficultyID == 505 ? 0 : 1);
		s.addChild(globalAll);
		
		Widget selectorLabel = new Button(new HighlightRenderer(), false);
		selectorLabel.setId(506);
		s.addChild(selectorLabel);
		
		Button no = this.createLeftButton(502, ScreenController.no == null 
				? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
						: ScreenController.no);
		s.addChild(no);	
		s.setLeftButton(no);
		s.setBackButton(no);
		
		// The selection is made before the bounds are set; the strip's tag below reads the active
		// child only after the tabs are placed.
		s.selectChild(s.findChildById(difficultyID));
		
		Rect parent;
		
		int noHeight = s.findChildById(502).getBounds().height;
		// The panel spans the screen less the margin on every side and less the back button's
		// height at the bottom.
		s.setBounds(new Rect(margin, margin, Display2.width - 2 * margin, Display2.height - 2 * margin - noHeight));
		parent = s.getSurface().getInnerBounds(s);
		
		int buttW = ((Sprite)((Button)s.findChildById(503)).getContent()).getWidth();
		int buttW2 = ((Sprite)((Button)s.findChildById(504)).getContent()).getWidth();
		int buttW3 = ((Sprite)((Button)s.findChildById(505)).getContent()).getWidth();
		int buttH = ((Sprite)((Button)s.findChildById(503)).getContent()).getHeight();
		
		// The first tab is left-aligned, the second centred and the third right-aligned, all sized
		// from their sprites; the strip under them is margin pixels tall across the full width.
		s.findChildById(503).setBounds(new Rect(parent.x,  parent.y,  buttW,  buttH));
		s.findChildById(504).setBounds(new Rect(parent.getCenterX() - buttW2 / 2,  parent.y,  buttW2,  buttH));
		s.findChildById(505).setBounds(new Rect(parent.getRight() - buttW3,  parent.y,  buttW3,  buttH));
		s.findChildById(506).setBounds(new Rect(parent.x, parent.y + buttH, parent.width, margin));
		
		// Holds the centre x of the selected tab; onEvent rewrites it on each tab change.
		selectorLabel.setTag(new Integer(s.getActiveChild().getBounds().getCenterX()));
		
		Button scrollUp = new Button(this.labelLayer, false);
		scrollUp.setId(10);
		if (ScreenController.arrowUp == null) ScreenController.arrowUp = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.arrowUpFile); 
		scrollUp.setContent(ScreenController.arrowUp);
		scrollUp.setListener(this);
		s.addChild(scrollUp);
		
		Button scrollDown = new Button(this.labelLayer, false);
		scrollDown.setId(11);
		if (ScreenController.arrowDown == null) ScreenController.arrowDown = 
			ImageUtil.loadImage(GameController.resourcePath + ScreenController.arrowDownFile); 
		scrollDown.setContent(ScreenController.arrowDown);
		scrollDown.setListener(this);
		s.addChild(scrollDown);
		
		DefaultRenderer itemsLayer = new DefaultRenderer();
		itemsLayer.setColors(0, 0);
		
		Widget scrollBox = new ScrollWidget(itemsLayer, s.getGraphics());
		scrollBox.setId(705);
		scrollBox.setListener(this);
		s.addChild(scrollBox);
		
		// A fresh inner rectangle starting 2*margin below the tabs, with its height cut by the tab
		// height plus that gap so the bottom edge stays where it was.
		parent = s.getSurface().getInnerBounds(s);
		parent.y = s.findChildById(503).getBounds().getBottom() + ScreenController.margin * 2;
		parent.height -= s.findChildById(503).getBounds().height + ScreenController.margin * 2;
		
		// up, down
		Button up = (Button)s.findChildById(10);
		int upW = ((Image)up.getContent()).getWidth(); 
		int upH = ((Image)up.getContent()).getHeight();
		Button down = (Button)s.findChildById(11);
		int downW = ((Image)down.getContent()).getWidth(); 
		int downH = ((Image)down.getContent()).getHeight();
		// Arrows are centred at the top and bottom of that area, and the scroll box fills the
		// space between with 1 pixel gaps. An area 200 high with 12 pixel arrows gives a box 174
		// high starting 13 below the top.
		up.setBounds(new Rect(parent.x + parent.width / 2 - upW / 2, parent.y, upW, upH));
		down.setBounds(new Rect(parent.x + parent.width / 2 - downW / 2, parent.y + parent.height - downH, downW, downH));
		
		// scrollBox
		s.findChildById(705).setBounds(new Rect(parent.x, parent.y + upH + 1, parent.width, parent.height - upH - downH - 2));
		
		// The MenuScreen is given the tab ids and the list id for its own handling.
		s.setTabIds(new int[] {503, 504, 505});
		s.setListId(705);
		return s;
	}
	
	/**
	 * Makes a focusable soft button in the bottom-left corner, 1 pixel above the bottom edge,
	 * sized to its image and wired to onEvent. Builders read its height back to keep panels above
	 * it.
	 */
	private Button createLeftButton(int tag, final Image skin) {
		Button button = new Button(this.labelLayer, false);
		button.setId(tag);
		button.setFocusable(true);
		button.setListener(this);
		button.setContent(skin);
		button.setBounds(new Rect(0, Display2.height - skin.getHeight() - 1, skin.getWidth(),skin.getHeight()));
		return button;
	}
	
	/**
	 * Mirror of createLeftButton, aligned to the right screen edge.
	 */
	private Button createRightButton(int tag, final Image skin) {
		Button button = new Button(this.labelLayer, false);
		button.setId(tag);
		button.setFocusable(true);
		button.setListener(this);
		button.setContent(skin);
		button.setBounds(new Rect(Display2.width - skin.getWidth(), Display2.height - skin.getHeight() - 1, skin.getWidth(),skin.getHeight()));
		return button;
	}

	/**
	 * Dispatches each widget event by source id through six switch blocks in turn: start menu,
	 * game-type menu, score-type menu, in-game menu, score tabs, then dialogs. Earlier blocks
	 * never stop later ones; only the return statements in the last block do. An id should
	 * therefore appear in only one block. Ids absent from a block reach its default, where the
	 * ranges 22 to 24 and 32 to 34 are tested. Most actions run on type 0, selector moves and tab
	 * switches on type 13, and the loading animation on type 7.
	 */
	public final void onEvent(final CommandEvent e) {
		// main menu
		
		switch (e.getSource().getId()) {
		case 2: {
			if (e.getType() == 0) {
				// The current screen is popped before the new one is shown, so the game-type menu
				// replaces the start menu instead of stacking on it.
				this.host.pop();
				
				// game type menu
				RootWidget s = new RootWidget(this.backgroundLayer, this.host.getRoot().getGraphics());
				s.setId(20);
				s.setListener(this);
				
				Button type1 = new Button(this.labelLayer, true);
				type1.setId(22);
				type1.setContent(ScreenController.gt1 == null 
						? (ScreenController.gt1 = ImageUtil.loadImage(GameController.resourcePath + ScreenController.gt1File)) 
								: ScreenController.gt1);
				type1.setListener(this);
				s.addChild(type1);
				
				Button type2 = new Button(this.labelLayer, true);
				type2.setId(23);
				type2.setContent(ScreenController.gt2 == null 
						? (ScreenController.gt2 = ImageUtil.loadImage(GameController.resourcePath + ScreenController.gt2File)) 
								: ScreenController.gt2);
				type2.setListener(this);
				s.addChild(type2);
				
				Button type3 = new Button(this.labelLayer, true);
				type3.setId(24);
				type3.setContent(ScreenController.gt3 == null 
						? (ScreenController.gt3 = ImageUtil.loadImage(GameController.resourcePath + ScreenController.gt3File)) 
								: ScreenController.gt3);
				type3.setListener(this);
				s.addChild(type3);
				
				Button back = this.createLeftButton(21, ScreenController.no == null 
						? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
								: ScreenController.no);
				s.addChild(back);
				s.setLeftButton(back);
				
				WidgetGroup cont = s;
				s.setBounds(new Rect(0, 0, Display2.width, Display2.height));
				int buttW = ((Image)((Button)cont.findChildById(22)).getContent()).getWidth();
				int buttH = ((Image)((Button)cont.findChildById(22)).getContent()).getHeight();
				// The same four-gap vertical layout as buildGameMenu, sized from button 22's
				// image.
				int space = (Display2.height - ScreenController.topOffset - ScreenController.bottomOffset - 3 * buttH) / 4;
				int buttX = (Display2.width - buttW) / 2;
				int buttY = ScreenController.topOffset;
				cont.findChildById(22).setBounds(new Rect(buttX,  buttY += space,  buttW,  buttH));
				cont.findChildById(23).setBounds(new Rect(buttX,  buttY += buttH + space,  buttW,  buttH));
				cont.findChildById(24).setBounds(new Rect(buttX,  buttY += buttH + space,  buttW,  buttH));
				
				// Selector 25 starts on the first type button and then follows the active child
				// through case 20.
				Button selector = new Button(this.labelLayer, false);
				selector.setId(25);
				selector.setContent(ScreenController.selector == null 
						? (ScreenController.selector = ImageUtil.loadImage(GameController.resourcePath + ScreenController.selectorFile)) 
								: ScreenController.selector);
				s.addChild(selector);
				ScreenController.centerButton(selector, type1);
				this.host.show(s);
			}
			break;
		}
		case 3: {
			if (e.getType() == 0) {
				this.host.pop();
				// Info text is skin string 2 with only a left button 203; the -1 leaves out the
				// right button, so its null icon is never read.
				this.host.show(this.buildDialog(this.skin.get(2), 203, ScreenController.no == null 
						? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
						: ScreenController.no, -1, null));
			}
			break;
		}
		case 4: {
			if (e.getType() == 0) {
				this.host.pop();
				
				// score type menu
				RootWidget s = new RootWidget(this.backgroundLayer, this.host.getRoot().getGraphics());
				s.setId(30);
				s.setListener(this);
				
				Button type1 = new Button(this.labelLayer, true);
				type1.setId(32);
				type1.setContent(ScreenController.gt1 == null 
						? (ScreenController.gt1 = ImageUtil.loadImage(GameController.resourcePath + ScreenController.gt1File)) 
								: ScreenController.gt1);
				type1.setListener(this);
				s.addChild(type1);
				
				Button type2 = new Button(this.labelLayer, true);
				type2.setId(33);
				type2.setContent(ScreenController.gt2 == null 
						? (ScreenController.gt2 = ImageUtil.loadImage(GameController.resourcePath + ScreenController.gt2File)) 
								: ScreenController.gt2);
				type2.setListener(this);
				s.addChild(type2);
				
				Button type3 = new Button(this.labelLayer, true);
				type3.setId(34);
				type3.setContent(ScreenController.gt3 == null 
						? (ScreenController.gt3 = ImageUtil.loadImage(GameController.resourcePath + ScreenController.gt3File)) 
								: ScreenController.gt3);
				type3.setListener(this);
				s.addChild(type3);
				
				// The back button 31 is also registered as the screen's back button, unlike 21 in
				// the game-type menu.
				Button back = this.createLeftButton(31, ScreenController.no == null 
						? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
								: ScreenController.no);
				s.addChild(back);
				s.setLeftButton(back);
				s.setBackButton(back);
				
				WidgetGroup cont = s;
				s.setBounds(new Rect(0, 0, Display2.width, Display2.height));
				int buttW = ((Image)((Button)cont.findChildById(32)).getContent()).getWidth();
				int buttH = ((Image)((Button)cont.findChildById(32)).getContent()).getHeight();
				int space = (Display2.height - ScreenController.topOffset - ScreenController.bottomOffset - 3 * buttH) / 4;
				int buttX = (Display2.width - buttW) / 2;
				int buttY = ScreenController.topOffset;
				cont.findChildById(32).setBounds(new Rect(buttX,  buttY += space,  buttW,  buttH));
				cont.findChildById(33).setBounds(new Rect(buttX,  buttY += buttH + space,  buttW,  buttH));
				cont.findChildById(34).setBounds(new Rect(buttX,  buttY += buttH + space,  buttW,  buttH));
				
				Button selector = new Button(this.labelLayer, false);
				selector.setId(35);
				selector.setContent(ScreenController.selector == null 
						? (ScreenController.selector = ImageUtil.loadImage(GameController.resourcePath + ScreenController.selectorFile)) 
								: ScreenController.selector);
				s.addChild(selector);
				ScreenController.centerButton(selector, type1);
				this.host.show(s);
			}
			break;
		}
		case 5: {
			if (e.getType() == 0) {
				this.host.pop();
				
				// developer info
				RootWidget s = new RootWidget(this.panelLayer, this.host.getRoot().getGraphics());
				s.setId(101);
				s.setListener(this);
				
				Button logo = new Button(this.labelLayer, true);
				logo.setId(102);
				logo.setContent(ScreenController.left == null 
						? (ScreenController.left = ImageUtil.loadImage(GameController.resourcePath + ScreenController.leftFile)) 
								: ScreenController.left);
				logo.setListener(this);
				s.addChild(logo);
				
				Button fb = new Button(this.labelLayer, true);
				fb.setId(103);
				fb.setContent(ScreenController.facebook == null 
						? (ScreenController.facebook = ImageUtil.loadImage(GameController.resourcePath + ScreenController.facebookFile)) 
								: ScreenController.facebook);
				fb.setListener(this);
				s.addChild(fb);
				
				Button version = new Button(this.textLayer, false);
				version.setId(104);
				version.setContent(Solitaire.instance.getAppProperty("MIDlet-Name") + ", " 
						+ Solitaire.instance.getAppProperty("MIDlet-Version"));
				s.addChild(version);
				
				Button back = this.createLeftButton(105, ScreenController.no == null 
						? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
								: ScreenController.no);
				s.addChild(back);
				s.setLeftButton(back);
				s.setBackButton(back);
				
				// frame is what the panel renderer reports by getOuterBounds; its width and height
				// are reserved around the content.
				Rect frame = s.getSurface().getOuterBounds(s);
				int bottom = s.findChildById(105).getBounds().y;
				Button logoButton = (Button)s.findChildById(102);
				int logoW = ((Image)logoButton.getContent()).getWidth();
				int logoH = ((Image)logoButton.getContent()).getHeight();
				Button fbButton = (Button)s.findChildById(103);
				int fbW = ((Image)fbButton.getContent()).getWidth();
				int fbH = ((Image)fbButton.getContent()).getHeight();
				Button textButton = (Button)s.findChildById(104);
				BitmapFont metrics;
				int textH;
				// Text height is the wrapped line count times the font height, wrapping to the
				// screen width less the frame width and both margins. The bitmap font is used when
				// textLayer has one, otherwise the system font.
				if ((metrics = this.textLayer.getCharFont(false)) != null) {
					Vector lines = ContentRenderer.wrapText(metrics, Display2.width - frame.width - 2 * margin, (String)textButton.getContent());
					textH = metrics.getHeight() * lines.size();
				} else {
					Vector lines = ContentRenderer.wrapText(this.textLayer.getFont(), Display2.width - frame.width - 2 * margin, (String)textButton.getContent());
					textH = this.textLayer.getFont().getHeight() * lines.size();
				}
				// Height adds logo, 2*margin, the second image, one more margin only when that
				// image has height, text, a margin and the frame. y centres that height in the
				// space above the back button: bottom 290 and total 150 give y 70.
				s.setBounds(new Rect(margin, 
						(bottom - 2 * margin - logoH - fbH - (fbH == 0 ? 0 : margin) - textH - margin - frame.height) / 2, 
						Display2.width - 2 * margin, 
						logoH + 2 * margin + fbH + (fbH == 0 ? 0 : margin) + textH + margin + frame.height));
				Rect parent = s.getSurface().getInnerBounds(s);
				logoButton.setBounds(new Rect(parent.x + (parent.width - logoW) / 2, parent.y, logoW, logoH));
				fbButton.setBounds(new Rect(parent.x + (parent.width - fbW) / 2, parent.y + logoH + 2 * margin, fbW, fbH));
				textButton.setBounds(new Rect(parent.x, parent.y + logoH + 2 * margin + fbH + (fbH == 0 ? 0 : margin), parent.width, textH));
				
				Button selector = new Button(this.labelLayer, false);
				selector.setId(106);
				selector.setContent(ScreenController.selector == null 
						? (ScreenController.selector = ImageUtil.loadImage(GameController.resourcePath + ScreenController.selectorFile)) 
								: ScreenController.selector);
				s.addChild(selector);
				ScreenController.centerButton(selector, logo);
				this.host.show(s);
			}
			break;
		}
		case 7: {
			if (e.getType() == 0) {
				// Flips the stored sound setting before testing it, so the branch below sees the
				// new state.
				GameController.settings.sound.setEnabled(!GameController.settings.sound.isEnabled());
				
				if (GameController.settings.sound.isEnabled()) {
					// Turning sound on also starts playback with arguments 0 and -1; turning it
					// off only swaps the icon here.
					GameController.settings.sound.play(0, -1);
					((Button)e.getSource()).setContent(ScreenController.musicOn == null 
							? (ScreenController.musicOn = ImageUtil.loadImage(GameController.resourcePath + ScreenController.musicOnFile)) : ScreenController.musicOn);
				} else {
					((Button)e.getSource()).setContent(ScreenController.musicOff == null 
							? (ScreenController.musicOff = ImageUtil.loadImage(GameController.resourcePath + ScreenController.musicOffFile)) : ScreenController.musicOff);
				}
				
				// Redraws the toggle so the new icon shows.
				e.getSource().invalidate();
			}
			break;
		}
		case 8: {
			if (e.getType() == 0) {
				this.host.pop();
				// Quit confirmation with text skin string 4: yes 303 on the left and no 304 on the
				// right.
				this.host.show(this.buildDialog(this.skin.get(4), 303, ScreenController.yes == null 
						? (ScreenController.yes = ImageUtil.loadImage(GameController.resourcePath + ScreenController.yesFile)) 
								: ScreenController.yes, 304, ScreenController.no == null 
								? (ScreenController.no = ImageUtil.loadImage(GameController.resourcePath + ScreenController.noFile)) 
										: ScreenController.no));
			}
			break;
		}
		case 9: {
			if (e.getType() == 0) {
				// Ids 9, 102 and 103 only hand a web address to the MIDlet's openUrl; no screen
				// changes.
				Solitaire.instance.openUrl("http://www.studio.example");
			}
			break;
		}
		case 102: {
			if (e.getType() == 0) {
				Solitaire.instance.openUrl("http://www.studio.example");
			}
			break;
		}
		case 103: {
			if (e.getType() == 0) {
				Solitaire.instance.openUrl("http://www.facebook.com/examplestudio");
			}
			break;
		}
		case 20000: {
			if (e.getType() == 13) {
				// On type 13 the selector 1 is recentred on the new active child, and the dialog
				// screen is invalidated so the move is redrawn.
				ScreenController.centerButton((Button)((RootWidget)e.getSource()).findChildById(1), ((RootWidget)e.getSource()).getActiveChild());
				this.host.findById(GameController.dialogScreenId).invalidate();
			}
			break;
		}
		default:
			break;
		}
		
		// game type menu
		
		int id = e.getSource().getId();
		switch (e.getSource().getId()) {
		case 20: {
			if (e.getType() == 13) {
				this.host.getCurrent();
				// Finds selector 25 through the current screen rather than the event source.
				ScreenController.centerButton((Button)this.host.getCurrent().findChildById(25), this.host.getCurrent().getActiveChild());
				this.host.findById(GameController.dialogScreenId).invalidate();
			}
			break;
		}
		case 21: {
			if (e.getType() == 0) {
				// Back from the game-type menu rebuilds the start menu.
				this.host.pop();
				this.host.show(this.buildGameMenu());
			}
			break;
		}
		default: {
			if (id >= 22 && id <= 24 && e.getType() == 0) {
				// Game type buttons 22, 23 and 24 send command 2 with offset 0, 1 or 2.
				this.navigator.onCommand(2, new Integer(id - 22));
			}
			break;
		}
		}
		
		// score type menu
		
		int scoreId = e.getSource().getId();
		switch (e.getSource().getId()) {
		case 30: {
			if (e.getType() == 13) {
				this.host.getCurrent();
				ScreenController.centerButton((Button)this.host.getCurrent().findChildById(35), this.host.getCurrent().getActiveChild());
				this.host.findById(GameController.dialogScreenId).invalidate();
			}
			break;
		}
		case 31: {
			if (e.getType() == 0) {
				this.host.pop();
				this.host.show(this.buildGameMenu());
			}
			break;
		}
		default: {
			if (scoreId >= 32 && scoreId <= 34 && e.getType() == 0) {
				// Builds the score screen before popping the menu, opens it on the 503 tab and
				// fills it with that level's stored entries; loading true leaves out the
				// last-result row.
				RootWidget r = this.buildDifficultyMenu(ScreenController.levelIndexes[scoreId - 32], 503);
				
				this.host.pop();
				this.host.show(r);
				this.fillScoreList(r, this.profile.getEntries(ScreenController.levelIndexes[scoreId - 32]), null, true);
			}
			break;
		}
		}
		
		// in-game menu
		
		switch (e.getSource().getId()) {
		case 601: {
			if (e.getType() == 13) {
				// Same selector handling as the start menu, with selector 605 on the in-game menu.
				ScreenController.centerButton((Button)((RootWidget)e.getSource()).findChildById(605), ((RootWidget)e.getSource()).getActiveChild());
				this.host.findById(GameController.dialogScreenId).invalidate();
			}
			break;
		}
		case 602: {
			if (e.getType() == 0) {
				this.navigator.onCommand(1, null);
			}
			break;
		}
		case 603: {
			if (e.getType() == 0) {
				this.navigator.onCommand(4, null);
			}
			break;
		}
		case 604: {
			if (e.getType() == 0) {
				// Two pops leave both the in-game menu and the screen beneath it before the start
				// menu is shown.
				this.host.pop();
				this.host.pop();
				this.host.show(this.buildGameMenu());
			}
			break;
		}
		default:
			break;
		}
		
		// score list tabs
		
		switch (e.getSource().getId()) {
		case 501: {
			RootWidget s = (RootWidget)e.getSource();
			// Acts only on type 13 while host.findById(501) finds the score screen.
			if (e.getType() == 13 && this.host.findById(501) != null) {
				// Level number saved in the screen's tag by buildDifficultyMenu.
				int index = ((int[])s.getTag())[0];
				switch (((RootWidget)e.getSource()).getActiveChild().getId()) {
				case 503: {
					((Sprite)((Button)s.findChildById(503)).getContent()).setFrame(0);
					((Sprite)((Button)s.findChildById(504)).getContent()).setFrame(1);
					((Sprite)((Button)s.findChildById(505)).getContent()).setFrame(1);
					s.findChildById(506).setTag(new Integer(s.findChildById(503).getBounds().getCenterX()));
					
					((MenuScreen)s).selectTab(503);
					
					// tag[1] records which tab's rows are shown, so reselecting the same tab does
					// not reload. The 503 tab is filled at once from the profile with loading
					// true.
					if (((int[])s.getTag())[1] != 503) {
						fillScoreList(s, this.profile.getEntries(index), null, true);
						s.setTag(new int[] {index, 503});
					}
					break;
				}
				case 504: {
					((Sprite)((Button)s.findChildById(503)).getContent()).setFrame(1);
					((Sprite)((Button)s.findChildById(504)).getContent()).setFrame(0);
					((Sprite)((Button)s.findChildById(505)).getContent()).setFrame(1);
					s.findChildById(506).setTag(new Integer(s.findChildById(504).getBounds().getCenterX()));
					
					((MenuScreen)s).selectTab(504);
					
					// The 504 and 505 tabs each start a NavigatorTask on its own thread, with 24
					// and 0 respectively. The tag is updated straight away without waiting for the
					// thread.
					if (((int[])s.getTag())[1] != 504) {
						(new Thread(new NavigatorTask(this, s, 24))).start();
						s.setTag(new int[] {index, 504});
					}
					break;
				}
				case 505: {
					((Sprite)((Button)s.findChildById(503)).getContent()).setFrame(1);
					((Sprite)((Button)s.findChildById(504)).getContent()).setFrame(1);
					((Sprite)((Button)s.findChildById(505)).getContent()).setFrame(0);
					s.findChildById(506).setTag(new Integer(s.findChildById(505).getBounds().getCenterX()));
					
					((MenuScreen)s).selectTab(505);
					
					if (((int[])s.getTag())[1] != 505) {
						(new Thread(new NavigatorTask(this, s, 0))).start();
						s.setTag(new int[] {index, 505});
					}
					break;
				}
				default:
					break;
				}
				// Redraws after any tab change, including a change to the same tab.
				this.host.findById(GameController.dialogScreenId).invalidate();
			}
			break;
		}
		default:
			break;
		}
		
		switch (e.getSource().getId()) {
		// info dialog
		case 101: {
			// Recentres selector 106 on the developer panel and returns, skipping the other cases.
			if (e.getType() == 13) {
				this.host.getCurrent();
				ScreenController.centerButton((Button)this.host.getCurrent().findChildById(106), this.host.getCurrent().getActiveChild());
				this.host.findById(GameController.dialogScreenId).invalidate();
				return;
			}
			break;
		}
		// back to the main menu
		case 105:
		case 203: 
		case 204: 
		case 304:  
		case 502: {
			// Back or no buttons from the developer panel, the info and quit dialogs and the score
			// screen all pop their screen and return to the start menu.
			if (e.getType() == 0) {
				this.host.pop();
				this.host.show(this.buildGameMenu());
				return;
			}
			break;
		}
		// quit dialog
		case 303: {
			if (e.getType() == 0) {
				// Clears the current screen's target before popping it and sending command 3 to
				// the navigator.
				this.host.getCurrent().setTarget(null); 
				this.host.pop();
				this.navigator.onCommand(3, null);
				return;
			}
			break;
		}
		// loading dialog
		case 401: {
			// Each type 7 event advances the loading sprite one frame and redraws;
			// buildLoadingScreen makes this controller the screen's target.
			if (e.getType() == 7) {
				Sprite spr = (Sprite)((Button)((RootWidget)e.getSource()).findChildById(402)).getContent();
				spr.nextFrame();
				e.getSource().invalidate();
				return;
			}
			break;
		}
		case 703: {
			// Type 0 from the name field ends handling without any action.
			if (e.getType() == 0) {
				return;
			}
			break;
		}
		case 706: {
			if (e.getType() == 0) {
				// The confirm button's parent is the name-entry panel, whose tag holds levelIndex
				// and difficultyID.
				RootWidget r = (RootWidget)e.getSource().getParent();
				this.profile.playerName = ((TextComponent)r.findChildById(703)).getText();
				
				ScoreEntry item = new ScoreEntry();
				// levelId is looked up in levelIndexes using tag[0] as the offset, moves takes
				// tag[1], and both stats come from the profile's last game.
				item.levelId = ScreenController.levelIndexes[((int[])r.getTag())[0]];
				item.rank = 0;
				item.moves = ((int[])r.getTag())[1];
				item.name = this.profile.playerName;
				item.primaryStat = this.profile.lastMoves;
				item.secondaryStat = this.profile.lastRank;
				
				// The entry is recorded and saved before the screen changes, so it stays in the
				// local store whatever the thread below does.
				this.profile.record(item, true);
				this.scoreStore.save();
				
				this.host.pop();
				
				// Opens the score screen on the 504 tab and starts a ScoreSubmitTask with the new
				// entry on its own thread.
				RootWidget difficult = this.buildDifficultyMenu(item.levelId, 504);
				this.host.show(difficult);
				(new Thread(new ScoreSubmitTask(this, difficult, item))).start();
			}
			break;
		}
		case 707: {
			if (e.getType() == 0) {
				// The field is found through the erase button's parent, the name-entry panel, and
				// loses one character.
				TextComponent slider = (TextComponent)e.getSource().getParent().findChildById(703);
				slider.deleteChar();
				return;
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Static builder for the loading screen, id 401, with the controller as target so it gets type
	 * 7 events. Its only child, 402, shows the progress sprite centred on the screen using the
	 * outer bounds its renderer reports.
	 */
	static RootWidget buildLoadingScreen(ScreenController controller) {
		RootWidget screen = new RootWidget(controller.backgroundLayer, controller.host.getRoot().getGraphics());
		screen.setId(401);
		screen.setTarget(controller);
		Button loadingTxt = new Button(controller.labelLayer, false);
		loadingTxt.setId(402);
		loadingTxt.setContent(ScreenController.progress == null 
				? (ScreenController.progress = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath + ScreenController.progressFile), 1, 3)) 
						: ScreenController.progress);
		screen.addChild(loadingTxt);
		WidgetGroup cont = screen;
		screen.setBounds(new Rect(0, 0, Display2.width, Display2.height));
		Widget loadingTxt2 = (Button)cont.findChildById(402);
		Rect bnd2 = loadingTxt2.getSurface().getOuterBounds(loadingTxt2);
		loadingTxt2.setBounds(new Rect((Display2.width - bnd2.width) / 2, (Display2.height - bnd2.height) / 2, bnd2.width, bnd2.height));
		return screen;
	}
	
	/**
	 * These package-level static accessors expose the private host, stats, profile, store and
	 * fillScoreList to other classes in the package.
	 */
	static Display2 getHost(ScreenController controller) {
		return controller.host;
	}
	
	static LevelStats getStats(ScreenController controller) {
		return controller.stats;
	}
	
	static void fillScoreListOf(ScreenController controller, RootWidget s, Vector scores, ScoreEntry last, boolean loading) {
		controller.fillScoreList(s, scores, last, loading);
	}
	
	static Progress getProfile(ScreenController controller) {
		return controller.profile;
	}
	
	static LevelLoader getScoreStore(ScreenController controller) {
		return controller.scoreStore;
	}
	
	/**
	 * File names read by buildMainMenu for the dotted background and the menu and restart buttons.
	 */
	private static final String dottedFile = "/dotted.png";
	private static final String menuFile ="/mi_menu.png";
	private static final String restartFile = "/mi_restart.png";
}
