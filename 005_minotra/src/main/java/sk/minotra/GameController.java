/*
 * Runs the main game screen: it builds the board screen with its canvas, score bar and undo and
 * menu buttons, then reacts to their events. It saves, loads or deletes the game in one of three
 * files chosen by game type. initLayers must run first, since buildMainScreen and loadGame use the
 * styles, board renderer and score bar sprite it creates. On each main-screen tick it refreshes
 * score, time and the undo icon. Once the board is complete, it pushes a dialog that leads to
 * screen 2.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.store.SaveFile;
import sk.minotra.ui.Component;
import sk.minotra.ui.Container;
import sk.minotra.ui.Label;
import sk.minotra.ui.Rect;
import sk.minotra.ui.ScreenManager;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.EventListener;
import sk.minotra.ui.res.Resources;
import sk.minotra.ui.res.TextResources;
import sk.minotra.ui.style.BoxStyle;
import sk.minotra.ui.style.TextStyle;

public final class GameController implements EventListener
{
	private MIDlet midlet;
	private ScreenManager canvas;
	private GameApp navigator;
	private BoxStyle boardLayer;
	private BoxStyle skinLayer;
	private TextStyle menuLayer;
	private TextStyle scoreLayer;
	private BoardRenderer board;
	private CardBoard stats;
	/**
	 * Static, so a path set through setLanguageDir is also used by every later controller.
	 */
	private static String langPath = "/lang/en/g.csr";
	private static String skinPath = "/dcSkin.png";
	private static Sprite skinSprite;
	private final static String[] gameFiles = new String[]
	{ "game1.conf", "game2.conf", "game3.conf" };
	/**
	 * Each file operation creates it, uses it, drops it and then asks for garbage collection.
	 */
	private static SaveFile loader;
	private static Sprite scoreBar;
	private static Image menuIcon;
	private static Sprite undoIcon;
	/**
	 * Counts type 7 events from the end dialog; reset to 0 when it passes 100.
	 */
	private int idleTicks;

	public GameController(MIDlet midlet, ScreenManager canvas, GameApp navigator)
	{
		this.idleTicks = 0;
		this.midlet = midlet;
		this.canvas = canvas;
		this.navigator = navigator;
		this.stats = new CardBoard();
		new TextResources(midlet, langPath);
	}

	/**
	 * Writing the static field through this changes the path for all instances, and the texts are
	 * reloaded at once.
	 */
	public void setLanguageDir(String langPath)
	{
		this.langPath = new StringBuffer().append(langPath).append("/g.csr").toString();
		new TextResources(midlet, this.langPath);
	}

	public void initLayers()
	{
		this.boardLayer = new BoxStyle();
		this.boardLayer.setPadding(0, 0);

		// Sprites are loaded once and shared, while the styles and the board renderer are rebuilt
		// on every call.
		if (skinSprite == null)
			skinSprite = Resources.createSprite(Resources.loadImage(GameApp.skinPath + this.skinPath), 3, 3);
		skinLayer = new BoxStyle();
		skinLayer.setFrames(skinSprite, skinSprite);
		skinLayer.setMargin(5, 5);

		menuLayer = new TextStyle();
		menuLayer.setPadding(-1, -1);
		menuLayer.setFonts(GameApp.scoreFont, GameApp.scoreFont);

		scoreLayer = new TextStyle();
		if (scoreBar == null)
			scoreBar = Resources.createSprite(Resources.loadImage(GameApp.skinPath + "/scoreBar.png"), 1, 1);
		scoreLayer.setFrames(scoreBar, scoreBar);
		scoreLayer.setPadding(-1, -1);

		this.board = new BoardRenderer();
	}

	/**
	 * handleEvent looks children up by ids 2 (canvas), 3 (undo), 4 (menu), 6 (score) and 7 (time),
	 * so these must stay unchanged.
	 */
	public Container buildMainScreen()
	{
		Container screen = new Container(this.boardLayer, this.canvas.getCanvas().getGraphics());
		screen.setId(10000);

		screen.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight));
		screen.addListener(this);
		screen.setController(this);

		CardGameCanvas game = new CardGameCanvas(this.board);
		game.setId(2);
		// The canvas fills the screen above the score bar, which runs along the bottom edge.
		game.setBounds(new Rect(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight - scoreBar.getHeight()));
		game.setBoard(this.stats);

		screen.add(game);

		Label menuScore = new Label(this.scoreLayer, false);
		menuScore.setId(5);
		menuScore.setText("");
		menuScore.setBounds(new Rect(0, ScreenManager.screenHeight - scoreBar.getHeight(), ScreenManager.screenWidth, scoreBar.getHeight()));

		screen.add(menuScore);

		Label undoButton = new Label(this.menuLayer, false);

		undoButton.setId(3);

		undoButton.addListener(this);
		// The undo icon has two frames; handleEvent shows frame 0 when sound is on and 1
		// otherwise.
		undoButton.setIcon((undoIcon == null) ? (undoIcon = Resources.createSprite(Resources.loadImage(GameApp.skinPath + "/undo.png"), 2, 1)) : undoIcon);

		undoButton.setBounds(new Rect(0, ScreenManager.screenHeight - undoIcon.getHeight(), undoIcon.getWidth(), undoIcon.getHeight()));
		screen.add(undoButton);

		screen.setLeftButton(undoButton);

		Label menuButton = new Label(this.menuLayer, false);

		menuButton.setId(4);

		menuButton.addListener(this);
		menuButton.setIcon((menuIcon == null) ? (menuIcon = Resources.loadImage(GameApp.skinPath + "/menu.png")) : menuIcon);
		menuButton.setBounds(new Rect(ScreenManager.screenWidth - menuIcon.getWidth(), ScreenManager.screenHeight - menuIcon.getHeight(), menuIcon.getWidth(), menuIcon.getHeight()));

		screen.add(menuButton);

		screen.setRightButton(menuButton);

		Label s = new Label(this.menuLayer, false);

		s.setId(6);
		s.setText(new StringBuffer().append("S").append(this.stats.getScore()).toString());
		// Score and time labels share the bar between the buttons and are centred vertically: a
		// 20-pixel bar and a 12-pixel font put them 4 pixels below its top.
		s.setBounds(new Rect(undoIcon.getWidth(), menuScore.getBounds().y + (scoreBar.getHeight() - GameApp.scoreFont.getHeight()) / 2, ScreenManager.screenWidth / 2 - undoIcon.getWidth(), GameApp.scoreFont.getHeight()));

		screen.add(s);

		Label t = new Label(this.menuLayer, false);

		t.setId(7);
		t.setText(new StringBuffer().append("T").append(this.stats.getTime()).toString());
		t.setBounds(new Rect(ScreenManager.screenWidth / 2, menuScore.getBounds().y + (scoreBar.getHeight() - GameApp.scoreFont.getHeight()) / 2, ScreenManager.screenWidth / 2 - menuIcon.getWidth(), GameApp.scoreFont.getHeight()));

		screen.add(t);

		return screen;
	}

	public void handleEvent(Event event)
	{
		switch (event.getSource().getId())
		{
		// End dialog: after more than 100 type 7 events the save is deleted, the dialog popped and
		// screen 2 shown.
		case 10:
			if (event.getType() == 7)
			{
				this.idleTicks = (this.idleTicks + 1);
				if (this.idleTicks > 100)
				{
					this.idleTicks = 0;
					deleteGame(this.stats.getGameType());
					this.canvas.pop();
					int[] result = { this.stats.getGameType(), this.stats.getScore() };
					this.navigator.showScreen(2);
				}
			}
			break;
		// Type 27 from either button resets the game canvas (child 2) to offset 0, 0.
		case 4:
			if (event.getType() == 0)
			{
				// The game is saved before leaving for screen 1, so loadGame can restore it later.
				saveGame();
				this.navigator.showScreen(1);
			} else if (event.getType() == 27)
			{
				Container screen = (Container) event.getSource().getParent();
				Component child = screen.getChild(2);
				child.setOffset(0, 0);
			}

			break;
		// Type 0 on the dialog's label ends the game the same way as the timeout.
		case 11:
			if (event.getType() == 0)
			{
				deleteGame(this.stats.getGameType());
				this.canvas.pop();
				int[] result = { this.stats.getGameType(), this.stats.getScore() };
				this.navigator.showScreen(2);
			}
			break;
		case 3:
			if (event.getType() == 0)
				this.stats.undo();
			else if (event.getType() == 27)
			{
				Container screen = (Container) event.getSource().getParent();
				Component child = screen.getChild(2);
				child.setOffset(0, 0);
			}

			break;
		case 10000:
			// Each tick refreshes the score, time and undo icon before repainting.
			if (event.getType() == 7)
			{
				((Label) ((Container) event.getSource()).getChild(6)).setText(new StringBuffer().append("S").append(this.stats.getScore()).toString());

				((Label) ((Container) event.getSource()).getChild(7)).setText(new StringBuffer().append("T").append(this.stats.getTime()).toString());

				((Sprite) ((Label) ((Container) event.getSource()).getChild(3)).getIcon()).setFrame(this.stats.isSoundOn() ? 0 : 1);

				// Once the dialog is pushed this screen is no longer on top, so later ticks do not
				// push a second dialog.
				if (this.canvas.getTop() == event.getSource())
				{
					if (this.stats.isComplete())
					{
						Container dialog = new Container(this.skinLayer, this.canvas.getCanvas().getGraphics());

						dialog.setId(10);
						dialog.setController(this);

						Label t = new Label(this.menuLayer, true);

						t.setId(11);
						t.setText(new StringBuffer().append("S").append(this.stats.getScore()).toString());

						t.addListener(this);

						dialog.add(t);

						Rect insets = dialog.getRenderer().getInsets(dialog);

						Component okButton = dialog.getChild(11);
						Rect buttonInsets = okButton.getRenderer().getInsets(okButton);

						// The dialog is sized as the sum of both insets and centred: dialog insets
						// 10 wide and label insets 40 wide give a 50-pixel dialog at (screenWidth
						// - 50) / 2.
						int i = buttonInsets.width + insets.width;
						int j = buttonInsets.height + insets.height;

						dialog.setBounds(new Rect((ScreenManager.screenWidth - i) / 2, (ScreenManager.screenHeight - j) / 2, i, j));
						okButton.setBounds(dialog.getRenderer().getContentArea(dialog));

						this.canvas.push(dialog);
					} else
					{
						this.stats.reset();
					}

				}

				event.getSource().repaint();
			} else if (event.getType() == 27)
			{
				Container screen = (Container) event.getSource();
				Component child = screen.getChild(2);
				child.setOffset(0, 0);
			}

			break;
		}

	}

	/**
	 * paramInt indexes gameFiles, so it must be 0 to 2; when load returns false, a new game of
	 * that type starts instead.
	 */
	public void loadGame(int paramInt)
	{
		loader = new SaveFile(this.gameFiles[paramInt], this.stats);

		boolean loaded = loader.load();

		loader = null;
		System.gc();
		if (!loaded)
		{
			this.stats.newGame(paramInt);
		}

		// The layout depends on the score bar height, so it is recomputed after every load.
		this.board.computeLayout(this.scoreBar.getHeight());
	}

	public void saveGame()
	{
		loader = new SaveFile(this.gameFiles[this.stats.getGameType()], this.stats);
		// A file is created only when none exists, so save has somewhere to write (loading the old
		// save here would overwrite the game in play).
		if (!loader.exists())
		{
			loader.create();
		}
		loader.save();
		loader = null;
		System.gc();
	}

	public void deleteGame(int paramInt)
	{
		loader = new SaveFile(this.gameFiles[paramInt], this.stats);
		loader.delete();
		loader = null;
		System.gc();
	}

	public int getCurrentIndex()
	{
		return this.stats.getGameType();
	}
}
