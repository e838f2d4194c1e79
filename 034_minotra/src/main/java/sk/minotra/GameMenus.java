/*
 * Builds, lays out and drives the game's menu screens: the main menu, the difficulty pickers,
 * score tables, text screens, the about screen, the image viewer, the game-over dialog, new-record
 * entry and the on-screen keyboard. The constructor opens the stored score progress. init then
 * prepares the shared renderers, the screen-size margins and the stored gallery state, and each
 * create method builds a RootWidget tree from these. onEvent pushes those trees onto the Display2
 * stack and pops them off again. Images load lazily into static fields that later screens reuse.
 * Choices that leave the menus go to the GameController as numbered commands.
 */
package sk.minotra;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.gui.ScrollWidget;
import sk.minotra.ui.TextComponent;
import sk.minotra.ui.Widget;
import sk.minotra.ui.WidgetGroup;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.text.TextRenderer;
import sk.minotra.a.ui.ImageList;
import sk.minotra.a.ui.ImageViewerScreen;
import sk.minotra.a.ui.TextInputScreen;
import sk.minotra.menu.render.BackgroundRenderer;
import sk.minotra.menu.render.CompositeRenderer;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.text.ResourceStrings;
import sk.minotra.textflow.TextLayout;
import sk.minotra.score.Progress;
import sk.minotra.score.ScoreEntry;
import sk.minotra.storage.LevelLoader;

/**
 * Every widget built here gets this object as its listener, so each click lands in onEvent and is
 * told apart only by the widget id.
 */
public final class GameMenus implements EventListener {

	private Display2 gameScreen;
	private GameController navigator;
	public ResourceStrings screen;
	private MIDlet midlet;
	/**
	 * Maps a difficulty index 0..2 to a stored level id; for example the score button with id 34
	 * uses index 34 - 32 = 2 and so level id 3.
	 */
	private static int[] levelIds = new int[] { 1, 2, 3 };
	/**
	 * Holds the per-level score entries, the last player name and the last-game fields; scoreStore
	 * reads and writes it.
	 */
	private Progress progress;
	private LevelLoader scoreStore;
	
	/**
	 * Six images whose checked flags openLevel sets and galleryStore persists in gallery.conf;
	 * both are created in init.
	 */
	private ImageList galleryFrames = null;
	private LevelLoader galleryStore;

	// layout metrics
	private static int sideMargin = 0;
	/**
	 * topMargin and gapSize are picked from the screen height in init and used to stack three
	 * large buttons vertically; they stay 0 until init has run.
	 */
	private static int topMargin = 0;
	private static int gapSize = 0;
	/**
	 * mainContainer is an unskinned full-screen surface for the main menu and the difficulty
	 * screens; listContainer is framed by backgroundSkin with 5-pixel insets and backs the score,
	 * text, about, level-select and result screens.
	 */
	private DefaultRenderer mainContainer;
	private DefaultRenderer listContainer;
	/**
	 * buttonStyle draws with the GameController.game character fonts; textStyle draws menuFont,
	 * with the same color passed for both of its color arguments.
	 */
	private ContentRenderer buttonStyle;
	private ContentRenderer textStyle;

	/**
	 * Each path and image pair below is loaded on first use: the static field stays null until a
	 * screen needs it, then holds the loaded Image or Sprite for every later screen and instance.
	 * Paths are appended to GameController.resourcePath.
	 */
	private static String backgroundSkinPath = "/dcSkin.png";
	private static Sprite backgroundSkin;
	private static String vkButtonSkinPath = "/vkBtnSkin.png";
	private static Sprite vkButtonSkin;
	private static String vkInputSkinPath = "/vkInpSkin.png";
	private static Sprite vkInputSkin;
	private static String playIconPath = "/mi_play.png";
	private static Image playIcon;
	private static String infoIconPath = "/mi_info.png";
	private static Image infoIcon;
	private static String scoreIconPath = "/mi_score.png";
	private static Image scoreIcon;
	private static String developerIconPath = "/mi_developer.png";
	private static Image developerIcon;
	private static String galleryIconPath = "/mi_gallery.png";
	private static Image galleryIcon;
	private static String localScoreSpritePath = "/si_local.png";
	private static Sprite localScoreSprite;
	private static String logoPath = "/l.png";
	private static Image logoImage;
	private static String quitIconPath = "/m_quit.png";
	private static Image quitIcon;
	private static String noIconPath = "/no.png";
	private static Image noIcon;
	private static String yesIconPath = "/yes.png";
	private static Image yesIcon;
	private static String musicOnIconPath = "/m_musicOn.png";
	private static Image musicOnIcon;
	private static String musicOffIconPath = "/m_musicOff.png";
	private static Image musicOffIcon;
	private static String lockerIconPath = "/locker.png";
	private static Image lockerIcon;
	private static String arrowLeftPath = "/arrowLeft.png";
	private static Image arrowLeftIcon;
	private static String arrowRightPath = "/arrowRight.png";
	private static Image arrowRightIcon;
	private static String starOnePath = "/gt_1.png";
	private static Image starOneIcon;
	private static String starTwoPath = "/gt_2.png";
	private static Image starTwoIcon;
	private static String starThreePath = "/gt_3.png";
	private static Image starThreeIcon;
	private static String arrowUpPath = "/arrowUp.png";
	private static Image arrowUpIcon;
	private static String arrowDownPath = "/arrowDown.png";
	private static Image arrowDownIcon;

	private static String resultCupPath = "/resultCup.png";
	private static Image resultCupIcon;
	private static String resultBoxPath = "/resultBox.png";
	/**
	 * Cut into 3x1 frames in createResultScreen; the height of its frame sets the line height used
	 * by the whole result layout.
	 */
	private static Sprite resultBoxSprite;

	/**
	 * These three have no path constants; their file names are written inline where they are first
	 * loaded.
	 */
	private static Image restartIcon;
	private static Image menuIcon;
	private static Sprite dottedSkin;

	/**
	 * Keeps the midlet, screen and controller references, loads the menu string table and opens
	 * the score store. init must still be called before any screen is created.
	 */
	public GameMenus(MIDlet midlet, Display2 gameScreen,
			GameController navigator) {
		this.midlet = midlet;
		this.gameScreen = gameScreen;
		this.navigator = navigator;
		// String table whose entries 2 and 4 become the info text and the quit question in
		// onEvent.
		screen = new ResourceStrings(midlet, "/m.csr");

		progress = new Progress();
		// the suite's match-3 game keeps its own scores in local.scores
		scoreStore = new LevelLoader("solitaire.scores", progress);
		// On first run the store is created and saved first, so the load below always has a record
		// to read.
		if (!scoreStore.exists()) {
			scoreStore.create();
			scoreStore.save();
		}
		scoreStore.load();

		// The last-game fields are cleared on every start and written back at once, so the stored
		// copy also loses any result from an earlier session.
		progress.lastLevel = 0;
		progress.lastMoves = 0;
		progress.lastRank = 0;
		scoreStore.save();

	}
	
	
	/**
	 * Sets up the renderers and the static margins that every create method relies on. For
	 * example, a 240x320 screen gets topMargin 100 and gapSize 20, while a 480x320 screen gets 120
	 * and 5.
	 */
	public final void init() {
		mainContainer = new DefaultRenderer();
		mainContainer.setPreferredSize(-1, -1);
		// The background skin is sliced into 3x3 frames once per process and shared by
		// listContainer here and on later init calls.
		if (backgroundSkin == null) {
			Image image = ImageUtil.loadImage(GameController.resourcePath
					+ backgroundSkinPath);
			backgroundSkin = ImageUtil.createSprite(image, 3, 3);
		}

		listContainer = new DefaultRenderer();
		listContainer.setBackground(backgroundSkin, backgroundSkin);
		listContainer.setInsets(5, 5);

		buttonStyle = new ContentRenderer();
		buttonStyle.setPreferredSize(-1, -1);
		buttonStyle.setCharFonts(GameController.game, GameController.game);

		textStyle = new ContentRenderer();
		textStyle.setPreferredSize(-1, -1);
		textStyle.setFont(GameController.menuFont);
		textStyle.setColors(0xffe100, 0xffe100);

		// The side margin is half the width of one skin frame. Screens 128 pixels wide or narrower
		// override it to 1 so that content keeps the most room.
		sideMargin = backgroundSkin.getWidth() / 2;

		if (Display2.width <= 128)
			sideMargin = 1;

		// The first upper bound that the height fits wins. Heights above 960 match no branch and
		// keep whatever values were set before, which is 0 on a first call.
		if (Display2.height <= 130) {
			topMargin = 30;
			gapSize = 5;
		} else if (Display2.height <= 149) {
			topMargin = 45;
			gapSize = 10;
		}

		else if (Display2.height <= 160) {
			topMargin = 50;
			gapSize = 25;
		} else if (Display2.height <= 176) {
			topMargin = 65;
			gapSize = 15;
		} else if (Display2.height <= 208) {
			topMargin = 65;
			gapSize = 20;
		} else if (Display2.height <= 220) {
			topMargin = 70;
			gapSize = 20;
		} else if (Display2.height <= 240) {
			topMargin = 80;
			gapSize = 27;
		} else if (Display2.height <= 260) {
			topMargin = 85;
			gapSize = 20;
		} else if (Display2.height <= 287) {
			topMargin = 85;
			gapSize = 20;
		} else if (Display2.height <= 320) {
			if (Display2.width == 480) {
				topMargin = 120;
				gapSize = 5;
			} else {
				topMargin = 100;
				gapSize = 20;
			}
		} else if (Display2.height <= 348) {
			topMargin = 100;
			gapSize = 25;
		} else if (Display2.height <= 360) {
			topMargin = 120;
			gapSize = 40;
		} else if (Display2.height <= 416) {
			topMargin = 125;
			gapSize = 75;
		} else if (Display2.height <= 432) {
			topMargin = 100;
			gapSize = 132;
		} else if (Display2.height <= 480) {
			topMargin = 140;
			gapSize = 25;
		} else if (Display2.height <= 640) {
			if (Display2.width == 480) {
				topMargin = 180;
				gapSize = 40;
			} else {
				topMargin = 200;
				gapSize = 140;
			}
		}

		else if (Display2.height <= 696) {
			topMargin = 240;
			gapSize = 70;
		} else if (Display2.height <= 854) {
			topMargin = 260;
			gapSize = 140;
		} else if (Display2.height <= 960) {
			topMargin = 260;
			gapSize = 170;
		}

		// Six images, two per difficulty level; openLevel reveals them in pairs by index.
		galleryFrames = new ImageList(
				new String[] { GameController.skinPath + "/e0.png",
						GameController.skinPath + "/e1.png",
						GameController.skinPath + "/e2.png",
						GameController.skinPath + "/e3.png",
						GameController.skinPath + "/e4.png",
						GameController.skinPath + "/e5.png", });
		// Same pattern as the score store: the gallery state is created and saved if missing, then
		// loaded.
		galleryStore = new LevelLoader("gallery.conf", galleryFrames);
		if (!galleryStore.exists()) {
			galleryStore.create();
			galleryStore.save();
		}
		galleryStore.load();
	}

	/**
	 * Main menu with id 20000. Buttons 2 to 6 are the large and small menu icons, and 7 and 8 are
	 * the sound and quit soft keys. Their ids select the matching cases in onEvent.
	 */
	public final RootWidget createMainMenu() {
		RootWidget result = new RootWidget(mainContainer, gameScreen.getLoader().getGraphics());
		result.setId(20000);
		result.setListener(this);

		Button play = new Button(buttonStyle, true);
		play.setId(2);
		play.setContent(this.playIcon = playIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + playIconPath)
				: playIcon);
		play.setListener(this);
		result.addChild(play);
		Button info = new Button(buttonStyle, true);
		info.setId(3);
		info.setContent(this.infoIcon = infoIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + infoIconPath)
				: infoIcon);
		info.setListener(this);
		result.addChild(info);
		Button scores = new Button(buttonStyle, true);
		scores.setId(4);
		scores
				.setContent(this.scoreIcon = scoreIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + scoreIconPath)
						: scoreIcon);
		scores.setListener(this);
		result.addChild(scores);
		Button help = new Button(buttonStyle, true);
		help.setId(5);
		help.setContent(this.developerIcon = developerIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + developerIconPath)
				: developerIcon);
		help.setListener(this);
		result.addChild(help);
		Button gallery = new Button(buttonStyle, true);
		gallery.setId(6);
		gallery
				.setContent(this.galleryIcon = galleryIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + galleryIconPath)
						: galleryIcon);
		gallery.setListener(this);
		result.addChild(gallery);

		
		// Shows the icon for the current sound state; onEvent case 7 swaps it each time the sound
		// is toggled.
		Image img = GameController.settings.sound.isEnabled() ? (this.musicOnIcon = (musicOnIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + musicOnIconPath)
						: musicOnIcon))
						: (this.musicOffIcon = (musicOffIcon == null ? ImageUtil
										.loadImage(GameController.resourcePath
												+ musicOffIconPath)
										: musicOffIcon));
		// The sound button is also registered as the root's left button and the quit button as its
		// right button, so each is anchored to a bottom corner by createLeftButton or
		// createRightButton.
		Button sound = createLeftButton(7, img);
		result.addChild(sound);
		result.setLeftButton(sound);

		Button quit = createRightButton(8,
				this.quitIcon = quitIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + quitIconPath)
						: quitIcon);
		result.addChild(quit);
		result.setRightButton(quit);

		// layout
		WidgetGroup parent = result;

		parent.setBounds(new Rect(0, 0, Display2.width, Display2.height));

		// All three large buttons take the play icon's size, so the info and score icons are laid
		// out as if they had the same dimensions.
		int buttonW = ((Image) ((Button) parent.findChildById(2)).getContent())
				.getWidth();
		int buttonH = ((Image) ((Button) parent.findChildById(2)).getContent())
				.getHeight();
		// The height left over after the top margin, the gap and three buttons is split into four
		// equal gaps. For example, with height 320, topMargin 100, gapSize 20 and 50-pixel
		// buttons, (320 - 100 - 20 - 150) / 4 = 12, so the buttons start at y 112, 174 and 236.
		int buttonGap = (Display2.height - topMargin - gapSize - buttonH * 3) / 4;
		int buttonX = (Display2.width - buttonW) / 2;
		int buttonY = topMargin + buttonGap;

		parent.findChildById(2).setBounds(
				new Rect(buttonX, buttonY, buttonW, buttonH));

		buttonY += buttonH + buttonGap;
		parent.findChildById(3).setBounds(
				new Rect(buttonX, buttonY, buttonW, buttonH));

		buttonY += buttonH + buttonGap;
		parent.findChildById(4).setBounds(
				new Rect(buttonX, buttonY, buttonW, buttonH));

		// The developer and gallery buttons are both sized from the developer icon.
		int buttonSmallW = ((Image) ((Button) parent.findChildById(5))
				.getContent()).getWidth();
		int buttonSmallH = ((Image) ((Button) parent.findChildById(5))
				.getContent()).getHeight();

		// The small buttons sit a quarter of their width in from each side. Vertically they sit
		// half their height below the first large button's top; for example, with 40-pixel icons
		// and buttonGap 12, y = 100 + 12 + 20 = 132.
		buttonX = buttonSmallW / 4;
		buttonY = topMargin + buttonGap + buttonSmallH / 2;

		parent.findChildById(5).setBounds(
				new Rect(buttonX, buttonY, buttonSmallW, buttonSmallH));

		buttonX = Display2.width - buttonSmallW - buttonSmallW / 4;
		parent.findChildById(6).setBounds(
				new Rect(buttonX, buttonY, buttonSmallW, buttonSmallH));

		return result;
	}

	/**
	 * Game-over dialog with id 601, drawn over a dotted 3x3-frame skin. Its menu, restart and play
	 * buttons (604, 603, 602) are handled in onEvent's third switch.
	 */
	public final RootWidget createGameOverMenu() {
		DefaultRenderer dialogContainer = new DefaultRenderer();
		if (dottedSkin == null) {
			Image image = ImageUtil.loadImage(GameController.resourcePath + "/dotted.png");
			dottedSkin = ImageUtil.createSprite(image, 3, 3);
		}
		dialogContainer.setBackground(dottedSkin, dottedSkin);
		dialogContainer.setInsets(5, 5);
		
		RootWidget result = new RootWidget(dialogContainer, gameScreen.getLoader().getGraphics());
		result.setId(601);
		result.setListener(this);

		Button menu = new Button(buttonStyle, true);
		menu.setId(604);
		menu.setContent(this.menuIcon = (menuIcon == null ? ImageUtil.loadImage(GameController.resourcePath + "/mi_menu.png") : menuIcon));
		menu.setListener(this);
		result.addChild(menu);
		
		Button restart = new Button(buttonStyle, true);
		restart.setId(603);
		restart.setContent(this.restartIcon = (restartIcon == null ? ImageUtil.loadImage(GameController.resourcePath + "/mi_restart.png") : restartIcon));
		restart.setListener(this);
		result.addChild(restart);

		Button levels = new Button(buttonStyle, true);
		levels.setId(602);
		levels.setContent(this.playIcon = playIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + playIconPath)
				: playIcon);
		levels.setListener(this);
		result.addChild(levels);

		// layout
		WidgetGroup parent = result;

		parent.setBounds(new Rect(0, 0, Display2.width, Display2.height));

		int buttonW = ((Image) ((Button) parent.findChildById(604)).getContent())
				.getWidth();
		int buttonH = ((Image) ((Button) parent.findChildById(604)).getContent())
				.getHeight();
		// The three buttons split the width into four equal gaps. For example, width 240 and
		// 60-pixel icons give (240 - 180) / 4 = 15, so the buttons start at x 15, 90 and 165.
		int buttonGap = (Display2.width - buttonW * 3) / 4;
		int buttonX = buttonGap;
		// The row sits two button heights above the bottom of the screen, sized from the menu
		// icon.
		int buttonY = Display2.height - buttonH * 2;

		parent.findChildById(604).setBounds(
				new Rect(buttonX, buttonY, buttonW, buttonH));

		buttonX += buttonW + buttonGap;
		parent.findChildById(603).setBounds(
				new Rect(buttonX, buttonY, buttonW, buttonH));

		buttonX += buttonW + buttonGap;
		parent.findChildById(602).setBounds(
				new Rect(buttonX, buttonY, buttonW, buttonH));

		return result;
	}

	/**
	 * Marks one image of the pair for this level as checked, saves that state and shows it in a
	 * viewer. The first image of the pair is 2 * levelIdx, and the second is used once the first
	 * is already checked. For example, levelIdx 2 gives 4, or 5 if image 4 was checked before.
	 */
	public final void openLevel(int levelIdx) {
		int idx = (levelIdx << 1) + (this.galleryFrames.isChecked(levelIdx << 1)?1:0);
		this.galleryFrames.setChecked(idx,true);
		this.galleryStore.save();
		
		// The viewer gets id 802, so onEvent's 802 case simply pops it. The gallery opened from
		// the main menu uses id 801, which returns to the main menu instead.
		RootWidget levelScreen = createLevelScreen(802, this.galleryFrames, idx);
		gameScreen.show(levelScreen);
	}
	
	/**
	 * Builds a full-screen ImageViewerScreen over the given images, starting at levelIdx, with
	 * textStyle for every part of its background renderer and with back, lock, previous and next
	 * icons.
	 */
	private RootWidget createLevelScreen(int id, ImageList images, int levelIdx) {
		BackgroundRenderer bg = new BackgroundRenderer();
		bg.setTitleRenderer(textStyle);
		bg.setBodyRenderer(textStyle);
		bg.setHintRenderer(textStyle);
		bg.setButtonRenderer(textStyle);
		bg.setIconRenderer(textStyle);
		
		ImageViewerScreen imageViewerScreen = new ImageViewerScreen(midlet, bg , gameScreen.getLoader().getGraphics() , images , levelIdx);
		imageViewerScreen.setId(id);
		imageViewerScreen.setListener(this);
		imageViewerScreen.setBackIcon(this.noIcon = noIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + noIconPath)
				: noIcon);
		imageViewerScreen.setLoadIcon(this.lockerIcon = lockerIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + lockerIconPath)
				: lockerIcon);
		imageViewerScreen.setPrevIcon(this.arrowLeftIcon = arrowLeftIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + arrowLeftPath)
				: arrowLeftIcon);
		imageViewerScreen.setNextIcon(this.arrowRightIcon = arrowRightIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + arrowRightPath)
				: arrowRightIcon);
		
		imageViewerScreen.setBounds(new Rect(0 , 0 , Display2.width , Display2.height));
		
		return (RootWidget)imageViewerScreen;
	}
	
	/**
	 * Non-focusable-style button made focusable by hand, anchored to the bottom-left corner one
	 * pixel above the bottom edge. For example, a 30-pixel icon on a 320-pixel screen lands at y =
	 * 320 - 30 - 1 = 289.
	 */
	private Button createLeftButton(int id, Image img) {
		Button button = new Button(buttonStyle, false);
		button.setId(id);
		button.setFocusable(true);
		button.setListener(this);
		button.setContent(img);

		int x, y;
		x = 0;
		y = Display2.height - img.getHeight() - 1;
		button.setBounds(new Rect(x, y, img.getWidth(), img.getHeight()));

		return button;
	}

	/**
	 * Mirror of createLeftButton, anchored to the bottom-right corner: x is the screen width minus
	 * the icon width.
	 */
	private Button createRightButton(int id, Image img) {
		Button button = new Button(buttonStyle, false);
		button.setId(id);
		button.setFocusable(true);
		button.setListener(this);
		button.setContent(img);

		int x, y;
		x = Display2.width - img.getWidth();
		y = Display2.height - img.getHeight() - 1;
		button.setBounds(new Rect(x, y, img.getWidth(), img.getHeight()));

		return button;
	}

	/**
	 * Replaces the rows of the score chart (id 705) on a screen built by createLevelSelect. The
	 * screen must already be laid out, because the row area comes from the chart's viewport.
	 */
	private void fillScoreRows(RootWidget result, Vector scores,
			ScoreEntry entry, boolean init) {

		ScrollWidget chart = (ScrollWidget) result.findChildById(705);
		DefaultRenderer gallery = (DefaultRenderer) chart.getSurface();
		// A temporary group with the chart's viewport as its bounds lets the chart surface report
		// its inner area without touching the real widgets.
		WidgetGroup parent = new WidgetGroup(gallery,
				result.getGraphics());
		parent.setBounds(new Rect(chart.getViewport()));

		Rect chartBounds = gallery.getInnerBounds(parent);
		// Old rows are removed first, so calling this again replaces the table rather than
		// appending to it.
		chart.clearChildren();
		int yPos = 0;
		int itemHeight = GameController.menuFont.getHeight();
		// An empty or null list still gets one blank row, so the chart always has a child.
		if (scores == null || scores.size() == 0) {
			Button noScores = new Button(textStyle);
			noScores.setContent(" ");
			noScores.setBounds(new Rect(chartBounds.x, chartBounds.y,
					chartBounds.width, itemHeight));
			chart.addChild(noScores);
		} else {
			int size = scores.size();

			// Each entry becomes a row of three cells: rank in the first quarter, the upper-cased
			// name in the middle half and moves in the last quarter. For example, an inner width
			// of 200 gives cells at x+0, x+50 and x+150 with widths 50, 100 and 50.
			for (int i = 0; i < size; ++i) {
				ScoreEntry score = (ScoreEntry) scores.elementAt(i);

				Button rank = new Button(textStyle);
				rank.setContent(score.rank + "");
				rank.setBounds(new Rect(chartBounds.x, chartBounds.y + yPos,
						chartBounds.width / 4, itemHeight));
				chart.addChild(rank);
				Button name = new Button(textStyle);
				name.setContent(score.name.toUpperCase());
				name.setBounds(new Rect(chartBounds.x + chartBounds.width / 4,
						chartBounds.y + yPos, chartBounds.width / 2,
						itemHeight));
				chart.addChild(name);
				Button moves = new Button(textStyle);
				moves.setContent(score.moves + "");
				moves.setBounds(new Rect(chartBounds.x + chartBounds.width / 4
						* 3, chartBounds.y + yPos, chartBounds.width / 4,
						itemHeight));
				chart.addChild(moves);

				// Rows are one font height apart plus a one-pixel gap.
				yPos += itemHeight + 1;
			}
		}

		// Runs once all rows are added, so the chart bounds cover the full table.
		chart.checkBounds();
	}

	/**
	 * Score screen for one level, with id 501. It has a local-scores tab (503), a divider (506), a
	 * back button (502), scroll arrows (10, 11) and a chart (705) that fillScoreRows fills
	 * afterwards.
	 */
	private RootWidget createLevelSelect(int levelIdx, int activeIdx) {
		MenuScreen result = new MenuScreen(listContainer, gameScreen.getLoader().getGraphics());
		result.setId(501);
		result.setListener(this);
		// The tag holds the level id and the id of the table currently shown; onEvent's 501 case
		// reads it to skip needless refills.
		result.setTag(new int[] { levelIdx, 503 });

		Button local = new Button(buttonStyle, true);
		local.setId(503);
		local.setContent(localScoreSprite == null ? (localScoreSprite = ImageUtil
				.createSprite(ImageUtil.loadImage(GameController.resourcePath
						+ localScoreSpritePath), 2, 1))
				: localScoreSprite);
		// The tab sprite has two frames; the first is shown here and again when the tab is chosen
		// in onEvent.
		localScoreSprite.setFrame(0);

		result.addChild(local);

		Button divider = new Button(new HighlightRenderer(), false);
		divider.setId(506);
		result.addChild(divider);

		Button back = createLeftButton(502,
				this.noIcon = noIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + noIconPath)
						: noIcon);
		result.addChild(back);
		result.setLeftButton(back);

		// The back button is also set as the back action, and the tab is selected first so the
		// divider below can take the active child's position.
		result.setBackButton(back);
		result.selectChild(result.findChildById(503));

		// layout
		MenuScreen parent = result;

		// The screen is inset by sideMargin on every side and leaves room for the back button's
		// height at the bottom. For example, on a 240x320 screen with sideMargin 5 and a 30-pixel
		// button, the bounds are 5, 5, 230, 280.
		int bottomHeight = result.findChildById(502).getBounds().height;
		parent.setBounds(new Rect(sideMargin, sideMargin, Display2.width - 2
				* sideMargin, Display2.height - 2 * sideMargin - bottomHeight));
		Rect parentInsets = parent.getSurface().getInnerBounds(parent);

		int globalW = ((Sprite) ((Button) parent.findChildById(503))
				.getContent()).getWidth();
		int globalH = ((Sprite) ((Button) parent.findChildById(503))
				.getContent()).getHeight();

		parent.findChildById(503).setBounds(
				new Rect(parentInsets.x, parentInsets.y, globalW, globalH));

		parent.findChildById(506).setBounds(
				new Rect(parentInsets.x, parentInsets.y + globalH,
						parentInsets.width, sideMargin));

		// Stores the horizontal center of the selected child, here tab 503, on the divider for its
		// HighlightRenderer.
		divider.setTag(new Integer(parent.getActiveChild().getBounds().getCenterX()));

		Button up = new Button(buttonStyle, false);
		up.setId(10);
		up.setContent(this.arrowUpIcon = (arrowUpIcon == null ? (ImageUtil
				.loadImage(GameController.resourcePath + arrowUpPath))
				: arrowUpIcon));
		up.setListener(this);
		result.addChild(up);

		Button down = new Button(buttonStyle, false);
		down.setId(11);
		down.setContent(this.arrowDownIcon = (arrowDownIcon == null ? (ImageUtil
				.loadImage(GameController.resourcePath + arrowDownPath))
				: arrowDownIcon));
		down.setListener(this);
		result.addChild(down);

		// score table
		DefaultRenderer gallery = new DefaultRenderer();
		// A zero preferred size means the chart takes only the bounds given to it below.
		gallery.setPreferredSize(0, 0);

		ScrollWidget chart = new ScrollWidget(gallery, result.getGraphics());
		chart.setId(705);
		chart.setListener(this);

		result.addChild((Widget) chart);

		// layout
		parent = result;

		// The score area starts 2 * sideMargin below the tab, and its height shrinks by the tab
		// height plus the same margin.
		Rect parentBounds = parent.getSurface().getInnerBounds(parent);
		parentBounds.y = parent.findChildById(503).getBounds()
				.getBottom()
				+ 2 * sideMargin;
		parentBounds.height -= parent.findChildById(503).getBounds().height
				+ 2 * sideMargin;
		Button button = (Button) parent.findChildById(10);
		int buttonW = ((Image) button.getContent()).getWidth();
		int buttonH = ((Image) button.getContent()).getHeight();
		Button button2 = (Button) parent.findChildById(11);
		int buttonW2 = ((Image) button2.getContent()).getWidth();
		int buttonH2 = ((Image) button2.getContent()).getHeight();

		// Both arrows are centered horizontally, one at the top of the score area and one at its
		// bottom.
		int buttonX = parentBounds.x + parentBounds.width / 2 - buttonW / 2;
		int buttonY = parentBounds.y;

		button.setBounds(new Rect(buttonX, buttonY, buttonW, buttonH));

		buttonX = parentBounds.x + parentBounds.width / 2 - buttonW2 / 2;
		buttonY = parentBounds.y + parentBounds.height - buttonH2;

		button2.setBounds(new Rect(buttonX, buttonY, buttonW2, buttonH2));

		// The chart fills the space between the arrows with a one-pixel gap at each end. For
		// example, an area 200 high with 16-pixel arrows gives a chart 200 - 16 - 16 - 2 = 166
		// high.
		parent.findChildById(705).setBounds(
				new Rect(parentBounds.x, parentBounds.y + buttonH + 1,
						parentBounds.width, parentBounds.height - buttonH
								- buttonH2 - 2));

		return result;
	}

	/**
	 * Screen with id 201 that shows a title text in a scrolling chart (202), with up and down
	 * arrows and optional bottom-left and bottom-right buttons. An id of -1 leaves a side out. The
	 * info and quit-confirm screens both use it.
	 */
	private RootWidget createScoreScreen(String title, int jewelId,
			Image jewelIcon, int menuId, Image menuIcon) {
		
		RootWidget result = new RootWidget(listContainer, gameScreen
				.getLoader().getGraphics());
		result.setId(201);
		result.setListener(this);

		// scroll buttons
		Button up = new Button(buttonStyle, false);
		up.setId(10);
		up.setContent(this.arrowUpIcon = (arrowUpIcon == null ? (ImageUtil
				.loadImage(GameController.resourcePath + arrowUpPath))
				: arrowUpIcon));
		up.setListener(this);
		result.addChild(up);

		Button down = new Button(buttonStyle, false);
		down.setId(11);
		down.setContent(this.arrowDownIcon = (arrowDownIcon == null ? (ImageUtil
				.loadImage(GameController.resourcePath + arrowDownPath))
				: arrowDownIcon));
		down.setListener(this);
		result.addChild(down);

		DefaultRenderer gallery = new DefaultRenderer();
		gallery.setPreferredSize(0, 0);

		ScrollWidget chart = new ScrollWidget(gallery, result.getGraphics());
		chart.setId(202);
		chart.setListener(this);

		// Ends as the id of the last bottom button added, the right one if both are present, and
		// is used only to read the bottom height.
		int index = -1;

		result.addChild((Widget) chart);

		Button jewel;

		if (jewelId != -1) {
			jewel = createLeftButton(jewelId, jewelIcon);
			result.addChild(jewel);
			result.setLeftButton(jewel);
			index = jewelId;
		}

		if (menuId != -1) {
			jewel = createRightButton(menuId, menuIcon);
			result.addChild(jewel);
			result.setRightButton(jewel);
			index = menuId;
		}

		WidgetGroup parent = result;

		int bottomHeight = 0;

		// With no bottom buttons the lookup uses -1; when it yields null, no space is reserved at
		// the bottom.
		Widget button = (Button) parent.findChildById(index);
		if (button != null) {
			bottomHeight = button.getBounds().height;
		}
		
		// Screens 130 pixels wide or narrower start the frame at sideMargin from the top instead
		// of at topMargin.
		int topOffset = Display2.width<=130?sideMargin:topMargin;

		parent.setBounds(new Rect(sideMargin, topOffset, Display2.width - 2
				* sideMargin, Display2.height - topOffset - sideMargin
				- bottomHeight));

		Rect parentBounds = parent.getSurface().getInnerBounds(parent);

		button = parent.findChildById(10);
		int buttonW = ((Image) ((Button) button).getContent()).getWidth();

		int buttonX = parentBounds.x + parentBounds.width / 2 - buttonW / 2;
		int buttonY = parentBounds.y;

		// The arrows get a fixed 20x20 box whatever their icon size. The down arrow reuses the up
		// arrow's x, centered by the up icon's width.
		button.setBounds(new Rect(buttonX, buttonY, 20, 20));

		buttonY = parentBounds.y + parentBounds.height - 20;

		parent.findChildById(11).setBounds(new Rect(buttonX, buttonY, 20, 20));

		// The chart sits between the two 20-pixel arrow boxes, so it loses 40 pixels of height.
		parent.findChildById(202).setBounds(
				new Rect(parentBounds.x, parentBounds.y + 20,
						parentBounds.width, parentBounds.height - 40));


		// compute container inset
		WidgetGroup parent2 = new WidgetGroup(gallery, result
				.getGraphics());
		// As in fillScoreRows, a temporary group set to the chart viewport yields the inner area
		// the text is wrapped to.
		parent2.setBounds(new Rect(chart.getViewport()));

		// Words are spaced by one space character of menuFont. The title gets an [R1] prefix, and
		// textStyle is registered under r1.
		TextLayout layout = new TextLayout();
		layout.setGap(GameController.menuFont.charWidth(' '));
		layout.registerStyle("r1", textStyle);

		Vector textChildren = layout.layout("[R1]" + title, gallery.getInnerBounds(parent2));
		// maxWidth and maxHeight end as the rightmost and lowest edges of the laid-out text, in
		// the same coordinates as the inner area.
		int maxWidth = 0;
		int maxHeight = 0;
		Enumeration textEnum = textChildren.elements();

		while (textEnum.hasMoreElements()) {
			Widget text = (Widget) textEnum.nextElement();

			if (text.getBounds().getRight() > maxWidth)
				maxWidth = text.getBounds().getRight();
			if (text.getBounds().getBottom() > maxHeight)
				maxHeight = text.getBounds().getBottom();

			chart.addChild(text);
		}

		chart.checkBounds();

		// deltaX and deltaY are the unused width and height. For example, an inner area at x 10
		// that is 200 wide, with text reaching x 150, leaves 200 - (150 - 10) = 60.
		int deltaX = gallery.getInnerBounds(parent2).width - (maxWidth - gallery.getInnerBounds(parent2).x);
		int deltaY = gallery.getInnerBounds(parent2).height - (maxHeight - gallery.getInnerBounds(parent2).y);

		// center the text when it fits
		if (deltaX >= 0 && deltaY >= 0) {
			// When the text fits both ways, the frame shrinks by the unused height and moves down
			// by half of it, so it sits vertically centered.
			parent = result;
			parentBounds = parent.getBounds();
			parent.setBounds(new Rect(parentBounds.x, parentBounds.y + deltaY
					/ 2, parentBounds.width, parentBounds.height - deltaY));

			ScrollWidget list = (ScrollWidget) parent.findChildById(202);
			list.setBounds(parent.getSurface().getInnerBounds(parent));

			// The list is moved by half the free space, then its viewport and bounds are shifted
			// back by the same amount, so they stay where setBounds put them while the move keeps
			// its offset for whatever else it shifts.
			list.moveBy(deltaX / 2, deltaY / 2);

			list.getViewport().x -= deltaX / 2;
			list.getViewport().y -= deltaY / 2;
			list.getBounds().x -= deltaX / 2;
			list.getBounds().y -= deltaY / 2;
		}
		
		return result;

	}

	/**
	 * New-record screen with id 701. It stacks a cup image, an editable name field (703) and a
	 * moves line (704) above an OK button (706), centered vertically.
	 */
	public final RootWidget createResultScreen(int newRecord, int lastMoves) {
		RootWidget result = new RootWidget(listContainer, gameScreen
				.getLoader().getGraphics());
		result.setId(701);
		result.setListener(this);
		// Tag stores the two arguments; onEvent's 706 case reads index 0 as an index into levelIds
		// and index 1 as the move count.
		result.setTag(new int[] { newRecord, lastMoves });

		// cup
		Button cup = new Button(buttonStyle, false);
		cup.setId(702);
		cup.setContent(this.resultCupIcon = resultCupIcon == null ? ImageUtil
				.loadImage(GameController.resourcePath + resultCupPath)
				: resultCupIcon);
		result.addChild(cup);

		TextRenderer renderer = new TextRenderer(GameController.menuFont);
		renderer.setColor(0xffe100);
		if (resultBoxSprite == null) {
			Image img = ImageUtil.loadImage(GameController.resourcePath + resultBoxPath);
			resultBoxSprite = ImageUtil.createSprite(img, 3, 1);
		}
		renderer.setBackground(resultBoxSprite, resultBoxSprite);
		renderer.setInsets(3, 3);
		renderer.setPadding(5);
		// Name field; onEvent's 703 case opens the on-screen keyboard for it with matching
		// arguments 10 and 0.
		TextComponent field = new TextComponent(renderer, (short) 0,
				10);
		field.setId(703);

		field.setListener(this);
		field.setTarget(this);

		result.addChild((Widget) field);

		Button result2 = new Button(buttonStyle, false);
		result2.setId(704);
		// Text is the letter S followed by the move count, for example S42 for 42 moves.
		result2.setContent("S" + lastMoves);
		result.addChild(result2);

		Button ok = createRightButton(706,
				this.yesIcon = yesIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + yesIconPath)
						: yesIcon);
		result.addChild(ok);
		result.setRightButton(ok);

		// layout
		WidgetGroup parent = result;

		// The frame spans the screen width minus both side margins and starts at full height. Its
		// height is corrected once the children are placed.
		parent.setBounds(new Rect(sideMargin, 0, Display2.width - 2
				* sideMargin, Display2.height));

		int buttonX;
		int buttonY;
		int buttonW;
		int buttonH;

		Rect parentBounds = parent.getSurface().getInnerBounds(parent);
		buttonY = parentBounds.y;

		field = ((TextComponent) parent.findChildById(703));
		// One line height, taken from a frame of the result box sprite, spaces every row below.
		int fontY = ((Sprite) ((TextRenderer) field.getSurface()).getSprite(false)).getHeight();

		cup = ((Button) parent.findChildById(702));

		buttonW = ((Image) cup.getContent()).getWidth();
		buttonH = ((Image) cup.getContent()).getHeight();
		buttonX = parentBounds.getCenterX() - buttonW / 2;
		cup.setBounds(new Rect(buttonX, buttonY, buttonW, buttonH));

		buttonX = parentBounds.x;
		// The field sits one line height below the cup. For example, a cup 60 high at y 5 with
		// fontY 20 puts the field at y 85 and the moves line at 85 + 40 = 125.
		buttonY += buttonH + fontY;
		field.setBounds(new Rect(buttonX, buttonY, parentBounds.width, fontY));

		result2 = ((Button) parent.findChildById(704));
		buttonX = parentBounds.x;

		buttonY += fontY + fontY;
		result2.setBounds(new Rect(buttonX, buttonY, parentBounds.width,
				GameController.game.getHeight()));

		// The real height is the surface's outer bounds height plus the three rows and two line
		// gaps. The y is then set so that height is centered on the screen.
		result.getBounds().height = result.getSurface().getOuterBounds(result).height + cup.getBounds().height
				+ field.getBounds().height + result2.getBounds().height + 2
				* fontY;
		// For example, a 320-pixel screen and a computed height of 200 give y = 60.
		result.getBounds().y = (Display2.height - result.getBounds().height)
				/ 2;

		// Children were placed relative to y 0, so each is shifted down by the frame's new y to
		// stay inside it.
		cup.getBounds().y += result.getBounds().y;
		field.getBounds().y += result.getBounds().y;
		result2.getBounds().y += result.getBounds().y;

		// The field is pre-filled with the last name used, and that name is saved back when OK is
		// pressed.
		field.setText(progress.playerName);
		return result;

	}

	/**
	 * Runs several switches on the same event in sequence. A case that does not return lets the
	 * later switches see the same id too. Most actions fire only when the key code is 0; the 501
	 * and 401 screens react to 13 and 7.
	 */
	public final void onEvent(CommandEvent event) {
		switch (event.getSource().getId()) {
		case 2: {
			// difficulty selection for a new game
			if (event.getKeyCode() == 0) {
				// Each menu choice pops the current screen before showing the next, so the stack
				// does not grow with navigation.
				gameScreen.pop();
				RootWidget result = new RootWidget(mainContainer, gameScreen
						.getLoader().getGraphics());
				result.setId(20);
				result.setListener(this);

				Button play1 = new Button(buttonStyle, true);
				play1.setId(22);
				play1
								.setContent(this.starOneIcon = starOneIcon == null ? ImageUtil
										.loadImage(GameController.resourcePath
												+ starOnePath)
										: starOneIcon);
				play1.setListener(this);
				result.addChild(play1);

				Button play2 = new Button(buttonStyle, true);
				play2.setId(23);
				play2
								.setContent(this.starTwoIcon = starTwoIcon == null ? ImageUtil
										.loadImage(GameController.resourcePath
												+ starTwoPath)
										: starTwoIcon);
				play2.setListener(this);
				result.addChild(play2);

				Button play3 = new Button(buttonStyle, true);
				play3.setId(24);
				play3
						.setContent(this.starThreeIcon = starThreeIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath
										+ starThreePath)
								: starThreeIcon);
				play3.setListener(this);
				result.addChild(play3);

				Button back = createLeftButton(21, this.noIcon = noIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath + noIconPath)
								: noIcon);
				result.addChild(back);
				result.setLeftButton(back);

				// layout
				WidgetGroup parent = result;

				parent.setBounds(new Rect(0, 0, Display2.width, Display2.height));

				int buttonW = ((Image) ((Button) parent.findChildById(22))
						.getContent()).getWidth();
				int buttonH = ((Image) ((Button) parent.findChildById(22))
						.getContent()).getHeight();
				// Uses the same four-gap vertical spacing as createMainMenu, sized from the first
				// star icon.
				int buttonGap = (Display2.height - topMargin - gapSize - buttonH * 3) / 4;
				int buttonX = (Display2.width - buttonW) / 2;
				int buttonY = topMargin + buttonGap;

				parent.findChildById(22).setBounds(
						new Rect(buttonX, buttonY, buttonW, buttonH));

				buttonY += buttonH + buttonGap;
				parent.findChildById(23).setBounds(
						new Rect(buttonX, buttonY, buttonW, buttonH));

				buttonY += buttonH + buttonGap;
				parent.findChildById(24).setBounds(
						new Rect(buttonX, buttonY, buttonW, buttonH));

				gameScreen.show(result);
			}
			break;
		}
		case 3: {
			// info
			if (event.getKeyCode() == 0) {
				gameScreen.pop();

				// Info reuses the text screen with string 2 and a single back button, 203, on the
				// left.
				gameScreen.show(createScoreScreen(this.screen.get(2), 203,
						this.noIcon = noIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath + noIconPath)
								: noIcon, -1, null));
			}
			break;
		}
		case 4: {
			// difficulty selection for the score tables
			if (event.getKeyCode() == 0) {
				gameScreen.pop();

				RootWidget result = new RootWidget(mainContainer, gameScreen.getLoader()
						.getGraphics());
				result.setId(30);
				result.setListener(this);

				Button level1 = new Button(buttonStyle, true);
				level1.setId(32);
				level1
								.setContent(this.starOneIcon = starOneIcon == null ? ImageUtil
										.loadImage(GameController.resourcePath
												+ starOnePath)
										: starOneIcon);
				level1.setListener(this);
				result.addChild(level1);

				Button level2 = new Button(buttonStyle, true);
				level2.setId(33);
				level2
								.setContent(this.starTwoIcon = starTwoIcon == null ? ImageUtil
										.loadImage(GameController.resourcePath
												+ starTwoPath)
										: starTwoIcon);
				level2.setListener(this);
				result.addChild(level2);

				Button level3 = new Button(buttonStyle, true);
				level3.setId(34);
				level3
						.setContent(this.starThreeIcon = starThreeIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath
										+ starThreePath)
								: starThreeIcon);
				level3.setListener(this);
				result.addChild(level3);

				Button quit = createLeftButton(31, this.noIcon = noIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath + noIconPath)
								: noIcon);
				result.addChild(quit);
				result.setLeftButton(quit);
				result.setBackButton(quit);

				// layout
				WidgetGroup parent = result;

				parent.setBounds(new Rect(0, 0, Display2.width, Display2.height));

				int buttonW = ((Image) ((Button) parent.findChildById(32))
						.getContent()).getWidth();
				int buttonH = ((Image) ((Button) parent.findChildById(32))
						.getContent()).getHeight();
				int buttonGap = (Display2.height - topMargin - gapSize - buttonH * 3) / 4;
				int buttonX = (Display2.width - buttonW) / 2;
				int buttonY = topMargin + buttonGap;

				parent.findChildById(32).setBounds(
						new Rect(buttonX, buttonY, buttonW, buttonH));

				buttonY += buttonH + buttonGap;
				parent.findChildById(33).setBounds(
						new Rect(buttonX, buttonY, buttonW, buttonH));

				buttonY += buttonH + buttonGap;
				parent.findChildById(34).setBounds(
						new Rect(buttonX, buttonY, buttonW, buttonH));

				gameScreen.show(result);
			}
			break;
		}
		case 5: {
			// about screen
			if (event.getKeyCode() == 0) {
				gameScreen.pop();

				RootWidget about = new RootWidget(listContainer, gameScreen
						.getLoader().getGraphics());
				about.setId(101);
				about.setListener(this);

				Button logo = new Button(buttonStyle, true);
				logo.setId(102);
				logo.setContent(this.logoImage = logoImage == null ? ImageUtil
						.loadImage(GameController.resourcePath + logoPath)
						: logoImage);
				about.addChild(logo);

				Button version = new Button(textStyle, false);
				version.setId(104);
				// The text comes from the MIDlet-Name and MIDlet-Version application properties,
				// joined by a comma.
				version.setContent(((MIDlet) Solitaire.instance).getAppProperty("MIDlet-Name")
						+ ", "
						+ ((MIDlet) Solitaire.instance).getAppProperty("MIDlet-Version"));
				about.addChild(version);

				Button back = createLeftButton(105, this.noIcon = noIcon == null ? ImageUtil
						.loadImage(GameController.resourcePath + noIconPath)
						: noIcon);
				about.addChild(back);
				about.setLeftButton(back);
				about.setBackButton(back);

				// layout
				Rect insets = about.getSurface().getOuterBounds(about);
				// The back button's top edge bounds the space in which the logo and text block is
				// centered.
				int backY = about.findChildById(105).getBounds().y;
				Button logoButton = (Button) about.findChildById(102);
				int logoW = ((Image) logoButton.getContent()).getWidth();
				int logoH = ((Image) logoButton.getContent()).getHeight();
				Button versionButton = (Button) about.findChildById(104);
				// The version text wraps to the screen width less the surface's outer width and
				// both side margins. Its height is the line count times the font height, using the
				// bitmap font when one is set and the system font otherwise.
				int textWidth = Display2.width - insets.width - 2 * sideMargin;
				int textHeight;
				BitmapFont bitmapFont = textStyle.getCharFont(false);
				if (bitmapFont != null) {
					Vector lines = ContentRenderer.wrapText(bitmapFont,
							textWidth, (String) versionButton.getContent());
					textHeight = bitmapFont.getHeight() * lines.size();
				} else {
					Vector lines = ContentRenderer.wrapText(textStyle.getFont(),
							textWidth, (String) versionButton.getContent());
					textHeight = textStyle.getFont().getHeight() * lines.size();
				}
				// For example, backY 289, logoH 60, sideMargin 5, textHeight 20 and insets height
				// 10 give a height of 60 + 10 + 20 + 5 + 10 = 105 and y = (289 - 105) / 2 = 92.
				about.setBounds(new Rect(sideMargin,
						(backY - 2 * sideMargin - logoH - textHeight - sideMargin - insets.height) / 2,
						Display2.width - 2 * sideMargin,
						logoH + 2 * sideMargin + textHeight + sideMargin + insets.height));
				Rect content = about.getSurface().getInnerBounds(about);
				logoButton.setBounds(new Rect(content.x + (content.width - logoW) / 2,
						content.y, logoW, logoH));
				versionButton.setBounds(new Rect(content.x, content.y + logoH + 2
						* sideMargin, content.width, textHeight));

				gameScreen.show(about);
			}
			break;
		}
		case 6: {
			// gallery
			if (event.getKeyCode() == 0) {
				gameScreen.pop();
				// The gallery viewer opens at image 0 with id 801, which returns to the main menu
				// when closed.
				gameScreen.show(createLevelScreen(801, galleryFrames, 0));
			}
			break;
		}
		case 7: {
			// toggles music
			if (event.getKeyCode() == 0) {
				// Flips the stored sound setting and starts playback with arguments 0 and -1 when
				// it turns on. The button icon is swapped, and the button is invalidated so the
				// new icon is drawn.
				GameController.settings.sound.setEnabled(!GameController.settings.sound.isEnabled());
				if (GameController.settings.sound.isEnabled()) {
					GameController.settings.sound.play(0, -1);
					((Button) event.getSource()).setContent(this.musicOnIcon = musicOnIcon == null ? ImageUtil
							.loadImage(GameController.resourcePath + musicOnIconPath)
							: musicOnIcon);
				} else {
					((Button) event.getSource()).setContent(this.musicOffIcon = musicOffIcon == null ? ImageUtil
							.loadImage(GameController.resourcePath + musicOffIconPath)
							: musicOffIcon);
				}
				event.getSource().invalidate();
			}
			break;
		}
		case 8: {
			// quit confirmation
			if (event.getKeyCode() == 0) {
				gameScreen.pop();
				// The quit question reuses the text screen: yes (303) on the left and no (304) on
				// the right.
				gameScreen.show(createScoreScreen(this.screen.get(4), 303,
						this.yesIcon = yesIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath + yesIconPath)
								: yesIcon, 304,
						this.noIcon = noIcon == null ? ImageUtil
								.loadImage(GameController.resourcePath + noIconPath)
								: noIcon));
			}
			break;
		}
		case 9:
			// Asks the application instance to open a web address.
			Solitaire.instance.openUrl("http://www.games.example");
			break;
		}

		// The difficulty buttons 22 to 24 start a game by sending command 2 with index 0 to 2. For
		// example, id 23 sends Integer 1. Button 21 returns to the main menu.
		int sourceId = event.getSource().getId();
		switch (sourceId) {
		case 21:
			if (event.getKeyCode() == 0) {
				gameScreen.pop();

				gameScreen.show(createMainMenu());
			}
			break;
		default:
			if (sourceId >= 22 && sourceId <= 24 && event.getKeyCode() == 0) {
				navigator.onCommand(2, new Integer(sourceId - 22));
			}
			break;
		}

		switch (sourceId) {
		case 31:
			if (event.getKeyCode() == 0) {
				gameScreen.pop();

				gameScreen.show(createMainMenu());
			}
			break;
		default:
			if (sourceId >= 32 && sourceId <= 34 && event.getKeyCode() == 0) {
				// The score buttons 32 to 34 open that level's table. For example, id 32 gives
				// levelIds[0] = 1. The rows are filled after the screen is shown, into the chart
				// that createLevelSelect already laid out.
				RootWidget result = createLevelSelect(levelIds[sourceId - 32], 503);

				gameScreen.pop();
				gameScreen.show(result);

				this.fillScoreRows(result, progress.getEntries(levelIds[sourceId - 32]),
						null, true);
			}
			break;
		}

		// Game-over buttons: 602 and 603 send commands 1 and 4 to the controller, and 604 goes
		// back to the main menu.
		switch (sourceId) {
		case 602:
			if (event.getKeyCode() == 0) {
				navigator.onCommand(1, null);
			}
			break;
		case 603:
			if (event.getKeyCode() == 0) {
				navigator.onCommand(4, null);
			}
			break;
		case 604:
			if (event.getKeyCode() == 0) {
				// Pops twice, removing the dialog and the screen beneath it, before the main menu
				// is shown.
				gameScreen.pop();

				gameScreen.pop();

				gameScreen.show(this.createMainMenu());
			}
			break;
		}

		switch (sourceId) {
		case 501: {
			RootWidget localScreen = (RootWidget) event
					.getSource();

			// Reacts only to key 13, and only while the level-select screen is still on the stack.
			if (event.getKeyCode() == 13 && gameScreen.findById(501) != null) {
				int level = ((int[]) localScreen.getTag())[0];

				switch (((RootWidget) event.getSource()).getActiveChild().getId()) {
				case 503:
					((Sprite) ((Button) localScreen
							.findChildById(503)).getContent()).setFrame(0);

					// The table is rebuilt only when the tag says another table is showing. The
					// tag is then updated, so choosing the same tab again does nothing.
					if (((int[]) localScreen.getTag())[1] != 503) {
						fillScoreRows(localScreen, progress.getEntries(level),
								null, true);
						localScreen.setTag(new int[] { level, 503 });
					}
					break;
				}

				// Repaints the screen registered under GameController.dialogScreenId after the tab
				// change.
				gameScreen.findById(GameController.dialogScreenId)
						.invalidate();
			}
			break;
		}
		}

		switch (event.getSource().getId()) {
		// Back and close actions that return to the main menu: 105 from about, 203 from info, 304
		// from the quit question, 502 from level select and 801 from the gallery.
		case 105:
		case 203:
		case 204:
		case 304:
		case 502:
		case 801:
			if (event.getKeyCode() == 0) {
				gameScreen.pop();
				gameScreen.show(createMainMenu());
				return;
			}
			break;
		case 303:
			// quit confirmed
			if (event.getKeyCode() == 0) {
				// The root's listener is cleared before popping and handing control to the
				// controller with command 3, so no further events reach this object.
				gameScreen.getRoot().setListener((EventListener) null);
				gameScreen.pop();
				navigator.onCommand(3, null);
				return;
			}
			break;
		case 401:
			// Key 7 advances child 402's sprite to its next frame and repaints.
			if (event.getKeyCode() == 7) {
				((Sprite) ((Button) ((RootWidget) event.getSource())
						.findChildById(402)).getContent()).nextFrame();

				event.getSource().invalidate();
				return;
			}
			break;
		case 703: {
			// opens the virtual keyboard for the name field
			if (event.getKeyCode() == 0) {
				// The id of the field's parent screen (701) is stored as the keyboard's tag, so
				// case 901 can find the same field again when the keyboard closes.
				int textId = ((TextComponent) event.getSource())
						.getParent().getId();

				if (vkButtonSkin == null) {
					vkButtonSkin = ImageUtil.createSprite(ImageUtil
							.loadImage(GameController.resourcePath
									+ vkButtonSkinPath), 3, 1);
				}

				if (vkInputSkin == null) {
					vkInputSkin = ImageUtil.createSprite(ImageUtil
							.loadImage(GameController.resourcePath
									+ vkInputSkinPath), 3, 1);
				}

				ContentRenderer vkContainer = new ContentRenderer();
					
				vkContainer.setBackground(vkButtonSkin, vkButtonSkin);
				vkContainer.setInsets(3, 3);
				
				vkContainer.setFont(Font.getDefaultFont());
				vkContainer.setColors(0xffffff, 0xffffff);

				TextRenderer textRen = new TextRenderer(Font.getDefaultFont());
				textRen.setInsets(3, 3);
				textRen.setBackground(vkInputSkin, vkInputSkin);
				textRen.setPadding(5);

				DefaultRenderer container = new DefaultRenderer();
				container.setPreferredSize(0, 0);

				CompositeRenderer rendererB = new CompositeRenderer();
				rendererB.setDefaultRenderer(container);
				rendererB.setContentRenderer(vkContainer);
				rendererB.setTextRenderer(textRen);

				// The keyboard combines three renderers: skinned keys, a skinned input line and an
				// unsized container. It uses the device's default font in place of the game fonts.
				TextInputScreen vk = new TextInputScreen(rendererB,
						gameScreen.getLoader().getGraphics(), 10, (short) 0);
				vk.setId(901);
				vk.setTag(new Integer(textId));

				vk.setListener(this);
				// The keyboard starts with the field's current text, so editing continues from
				// what was there.
				vk.setText(((TextComponent) event.getSource())
						.getText());
				gameScreen.show(vk);
				return;
			}
			break;
		}

		case 706: {
			// stores the new score and shows the score table
			if (event.getKeyCode() == 0) {
				// Saves the entered name into progress and builds the new entry. levelIds is
				// indexed by tag 0, moves come from tag 1, and rank starts at 0.
				RootWidget localScreen = (RootWidget) event.getSource()
						.getParent();
				progress.playerName = ((TextComponent) localScreen
						.findChildById(703)).getText();

				ScoreEntry score = new ScoreEntry();
				score.levelId = levelIds[((int[]) localScreen
						.getTag())[0]];
				score.rank = 0;
				score.moves = ((int[]) localScreen.getTag())[1];
				score.name = progress.playerName;

				// The entry is added and the store saved at once. The record screen is then
				// replaced by the level's score table, filled with the updated entries.
				progress.record(score, true);
				scoreStore.save();

				gameScreen.pop();

				RootWidget result = createLevelSelect(score.levelId, 503);
				gameScreen.show(result);
				fillScoreRows(result, progress.getEntries(score.levelId),
						null, true);
			}
			break;
		}

		case 901: {
			if (event.getKeyCode() == 0) {
				// Copies the keyboard text back into the field on the screen whose id the
				// keyboard's tag holds, then pops the keyboard.
				TextComponent restoreTextField = (TextComponent) gameScreen.findById(
						((Integer) event.getSource().getTag()).intValue())
						.findChildById(703);
				restoreTextField.setText(((TextInputScreen) event
						.getSource()).getText());
				gameScreen.pop();

			}
			// falls through to 707
		}

		// Moves focus on from the name field (703) found under the event source's parent.
		case 707: {
			if (event.getKeyCode() == 0) {
				((TextComponent) event.getSource().getParent().findChildById(
						703)).focusNext();
				return;
			}
			break;
		}

		// Closes the viewer opened by openLevel and returns to whatever screen lies beneath it.
		case 802: {
			if (event.getKeyCode() == 0) {
				gameScreen.pop();
				return;
			}
			break;
		}

		}
	}

}
