/*
 * Builds and drives the solitaire play screen: initScene creates the renderers and loads the
 * shared static images, buildMenu assembles the widget tree, and onEvent reacts to button presses
 * and per-tick commands. initScene must run before buildMenu and loadLevel, because both read
 * scoreBarImage, hudSprite and boardRenderer, which it creates. The root widget and the win dialog
 * both have this object as target, so every update tick reaches onEvent as command 7. That
 * refreshes the score and time labels, advances the timer, or opens the win dialog. The level
 * methods pick a LevelLoader file by the state's draw count, which doubles as the level index.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.storage.LevelLoader;
import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.Widget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.text.ContentRenderer;
import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.text.ResourceStrings;

public final class GameScreen implements EventListener {

	private Display2 view;
	private GameController config;

	/**
	 * Static, so the skin sprite below is loaded at most once and shared by every GameScreen.
	 */
	private static String skinPath = "/dcSkin.png";
	private static Sprite skinSprite;

	private DefaultRenderer background;
	private DefaultRenderer skin;
	private ContentRenderer hudSprite;
	private ContentRenderer scoreBar;

	private BoardRenderer boardRenderer;

	private SolitaireGame state;

	public GameScreen(MIDlet m, Display2 display, GameController comp) {
		view = display;
		config = comp;
		state = new SolitaireGame();

		// The ResourceStrings object is created but its reference is not kept.
		new ResourceStrings(m,"/g.csr");
	}

	public final void initScene() {

		background = new DefaultRenderer();
		background.setColors(0,0);

		// The lazy check keeps the skin image from being reloaded when initScene runs again.
		if (skinSprite==null){
			skinSprite = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath+skinPath), 3, 3);
		}

		skin = new DefaultRenderer();
		skin.setBackground(skinSprite, skinSprite);
		skin.setPadding(5, 5);

		hudSprite = new ContentRenderer();
		hudSprite.setColors(-1, -1);
		hudSprite.setCharFonts(GameController.game, GameController.game);

		scoreBar = new ContentRenderer();
		// Like the skin, the score bar sprite is static and loaded only on the first call.
		if (scoreBarImage==null)
			scoreBarImage = ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath+"/scoreBar.png"), 3, 1);
		scoreBar.setBackground(scoreBarImage, scoreBarImage);
		scoreBar.setColors(-1, -1);

		boardRenderer = new BoardRenderer();
	}

	private static Sprite scoreBarImage;
	private static Image menuIcon;
	private static Sprite undoIcon;

	public final RootWidget buildMenu() {
		RootWidget sgMenu;
		(sgMenu = new RootWidget(background, view.getLoader().getGraphics())).setId(10000);
		sgMenu.setBounds(new Rect(0, 0, Display2.width, Display2.height));
		sgMenu.setListener(this);
		sgMenu.setTarget(this);

		SolitaireCanvas board;
		(board = new SolitaireCanvas(boardRenderer)).setId(2);
		// The board fills the screen above the score bar, for example 320 - 20 = 300 pixels high
		// on a 320-pixel screen with a 20-pixel bar.
		board.setBounds(new Rect(0,0,Display2.width,Display2.height-((Layer)scoreBarImage).getHeight()));
		board.setModel(state);
		sgMenu.addChild(board);

		Button scoreCont;
		(scoreCont = new Button(scoreBar,false)).setId(5);
		scoreCont.setContent("");
		scoreCont.setBounds(new Rect(0,Display2.height-((Layer)scoreBarImage).getHeight(),Display2.width,((Layer)scoreBarImage).getHeight()));
		sgMenu.addChild(scoreCont);
		
		Button undo;
		(undo = new Button(hudSprite, false)).setId(3);
		undo.setListener(this);
		// The content is kept as a Sprite so that onEvent can switch its frame to show whether an
		// undo is pending.
		undo.setContent(undoIcon == null ? (undoIcon=ImageUtil.createSprite(ImageUtil.loadImage(GameController.resourcePath+"/undo.png"), 2, 1)) : undoIcon);
		// The undo button sits in the bottom-left corner, sized to the icon.
		undo.setBounds(new Rect(0, Display2.height-((Layer)undoIcon).getHeight(), ((Layer)undoIcon).getWidth(), ((Layer)undoIcon).getHeight()));
		sgMenu.addChild(undo);
		sgMenu.setLeftButton(undo);

		Button menuButton;
		(menuButton = new Button(hudSprite, false)).setId(4);
		menuButton.setListener(this);
		menuButton.setContent(menuIcon == null ? (menuIcon=ImageUtil.loadImage(GameController.resourcePath+"/menu.png")) : menuIcon);
		// The menu button sits in the bottom-right corner, sized to the icon.
		menuButton.setBounds(new Rect(Display2.width-menuIcon.getWidth(), Display2.height-menuIcon.getHeight(), menuIcon.getWidth(), menuIcon.getHeight()));
		sgMenu.addChild(menuButton);
		sgMenu.setRightButton(menuButton);
		
		Button scoreDisplay;
		(scoreDisplay = new Button(hudSprite, false)).setId(6);
		scoreDisplay.setContent(("S".concat(String.valueOf(state.getScore()))));
		// The label is centred vertically in the bar: with a 20-pixel bar and a 12-pixel font it
		// sits (20 - 12) / 2 = 4 pixels below the bar top. It spans from the undo icon's right
		// edge to the middle of the screen.
		scoreDisplay.setBounds(new Rect(((Layer)undoIcon).getWidth(), scoreCont.getBounds().y+(((Layer)scoreBarImage).getHeight()-GameController.game.getHeight())/2, (Display2.width/2-((Layer)undoIcon).getWidth()), GameController.game.getHeight()));
		sgMenu.addChild(scoreDisplay);
		
		Button timeDisplay;
		(timeDisplay = new Button(hudSprite, false)).setId(7);
		timeDisplay.setContent(("T".concat(String.valueOf(state.getElapsedSeconds()))));
		// The time label runs from the middle of the screen to the left edge of the menu icon.
		timeDisplay.setBounds(new Rect(Display2.width/2, scoreCont.getBounds().y+(((Layer)scoreBarImage).getHeight()-GameController.game.getHeight())/2, (Display2.width/2-menuIcon.getWidth()), GameController.game.getHeight()));
		sgMenu.addChild(timeDisplay);

		return sgMenu;
	}

	private static final String[] levelFiles = { "solitaire1.conf", "solitaire2.conf", "solitaire3.conf" };
	private static LevelLoader currentLevel;
	/**
	 * Counts command-7 ticks from the win dialog. Both paths that leave the dialog reset it to 0.
	 */
	private int idleTicks = 0;

	/**
	 * Dispatches on the id of the widget that sent the event: 11 is the dialog's next button, 3
	 * undo, 4 menu, 10 the win dialog and 10000 the root built by buildMenu.
	 */
	public final void onEvent(CommandEvent event) {
		switch (event.getSource().getId()) {
			case 11:
				if (event.getCommand() == 0) {
					idleTicks = 0;
					// The level is restarted with the current draw count, the dialog is popped,
					// and config gets the draw count and score.
					startLevel(state.getDrawCount());
					view.pop();
					config.onMessage(2, new int[]{state.getDrawCount(), state.getScore()});
					return;
				}
				// falls through to the undo handling
			case 3:
				if (event.getCommand() == 0) {
					// Command 0 from undo, or a non-zero command from the next button through the
					// fall-through, applies the game's pending action.
					state.applyPendingAction();
					return;
				}
				break;
			case 4:
				if (event.getCommand() == 0) {
					// The game is saved before config receives message 1.
					saveLevel();
					config.onMessage(1, null);
				}
				break;
			case 10:
				// the win dialog moves on to the next level by itself after a number of update ticks
				if (event.getCommand() == 7 && ++idleTicks > 35) {
					// With showDuration 0 the dialog's first update sends 1, 5 and 2. Each later
					// update sends 7, so the 36th command 7 (idleTicks 36 > 35) moves on.
					idleTicks = 0;
					startLevel(state.getDrawCount());
					view.pop();
					config.onMessage(2, new int[]{state.getDrawCount(), state.getScore()});
					return;
				}
				break;
			case 10000:
				// Each tick the root refreshes both labels and sets the undo sprite's frame: frame
				// 0 when an action is pending, otherwise frame 1.
				if (event.getCommand() == 7) {
					((Button)((RootWidget)event.getSource()).findChildById(6)).setContent("S".concat(String.valueOf(state.getScore())));
					((Button)((RootWidget)event.getSource()).findChildById(7)).setContent("T".concat(String.valueOf(state.getElapsedSeconds())));
					((Sprite)((Button)((RootWidget)event.getSource()).findChildById(3)).getContent()).setFrame(state.hasPendingAction() ? 0 : 1);
					// The win test and the timer run only while the view reports this root as the
					// current widget.
					if (view.getCurrent() == event.getSource()) {
						if (state.isGameWon()) {
							Display2 display = view;
							RootWidget dialog;
							(dialog = new RootWidget(skin, view.getLoader().getGraphics())).setId(10);
							dialog.setTarget(this);
							Button nextButton;
							(nextButton = new Button(hudSprite, true)).setId(11);
							nextButton.setContent(new StringBuffer().append("S").append(state.getScore()).toString());
							nextButton.setListener(this);
							dialog.addChild(nextButton);
							Rect menuBounds = dialog.getSurface().getOuterBounds(dialog);
							Widget next = dialog.findChildById(11);
							Rect buttonBounds = next.getSurface().getOuterBounds(next);
							// The dialog's size is the button's outer size plus the skin's outer
							// size. For example, 60 + 10 gives 70 pixels wide, centred at x = (240
							// - 70) / 2 = 85 on a 240-wide screen.
							int rootWidth = buttonBounds.width + menuBounds.width;
							int rootHeight = buttonBounds.height + menuBounds.height;
							dialog.setBounds(new Rect((Display2.width - rootWidth) / 2, (Display2.height - rootHeight) / 2, rootWidth, rootHeight));
							// The button is fitted to the dialog's inner bounds, which can only be
							// read after the dialog has its bounds.
							next.setBounds(dialog.getSurface().getInnerBounds(dialog));
							display.show(dialog);
						} else {
							state.updateTimer();
						}
					}
					// Invalidating the root makes the changed labels and undo frame repaint.
					event.getSource().invalidate();
					return;
				}
				break;
			default:
				break;
		}
	}

	public final void loadLevel(int level) {
		// level indexes levelFiles, so only 0 to 2 are accepted.
		currentLevel = new LevelLoader(levelFiles[level], state);
		boolean result = currentLevel.load();
		// The reference is dropped and a collection requested so the loader's memory can be
		// reclaimed at once.
		currentLevel = null;
		System.gc();
		if (!result) {
			// When loading fails, a fresh game is dealt for this level instead.
			state.deal(level);
		}
		// The board layout is computed from the score bar height, which initScene must already
		// have loaded.
		boardRenderer.applyLayout(((Layer)scoreBarImage).getHeight());
	}

	public final void saveLevel() {
		// The save file is chosen by the draw count, so it must also be in 0 to 2.
		currentLevel = new LevelLoader(levelFiles[state.getDrawCount()], state);
		// A store is created only when none exists, so save always has something to write to.
		if (!currentLevel.exists()) {
			currentLevel.create();
		}
		currentLevel.save();
		currentLevel = null;
		System.gc();
	}

	public final void startLevel(int level) {
		currentLevel = new LevelLoader(levelFiles[level], state);
		currentLevel.reset();
		currentLevel = null;
		System.gc();
	}

	public final int getCurrentLevel() {
		// The draw count serves as the level index throughout this class.
		return state.getDrawCount();
	}
}
