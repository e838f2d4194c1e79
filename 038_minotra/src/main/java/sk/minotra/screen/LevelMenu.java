/*
 * Runs a single level as a screen, using a state machine held in `state` that steps through the
 * level description, live play, the pause menu, scrolling help, the restart and exit confirmations
 * and the result screen. The constructor loads the level data and picks the opening state. enter()
 * then loads resources, lays out every rectangle from sprite sizes, starts Engine.progress and
 * resets the arena panel, and leave() releases those resources. Each tick, update() advances play
 * and help scrolling; render() draws whatever the current state needs; the key handlers move
 * between states. Touch input is turned into synthetic key presses with KeyInput.press and passed
 * to onKeyReleased on pointer release, so touches and keys share one path, and `selected` (an
 * index into `buttons`) links the pointer handlers to the menu drawing.
 */
package sk.minotra.screen;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.BaseScreen;
import sk.minotra.Engine;
import sk.minotra.Layout;
import sk.minotra.LevelData;
import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.Tracker;
import sk.minotra.font.TextPainter;
import sk.minotra.records.LevelRecord;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

/**
 * Implements the Screen lifecycle (enter, onShow, update/render, onHide, leave) for one level; key
 * handling happens on release, and the pointer handlers feed the same release path.
 */
public final class LevelMenu extends OverlayPanel implements Screen {

	/**
	 * State codes are compared only with `state`; render, update and onKeyReleased each switch on
	 * them, and STATE_MAIN is live play.
	 */
	private static final int STATE_MAIN = 0;
	private static final int STATE_PAUSE = 1;
	private static final int STATE_RESULT = 2;
	private static final int STATE_HELP = 3;
	private static final int STATE_LEVEL_HELP = 4;
	private static final int STATE_LEVEL_DESC = 5;
	private static final int STATE_RESTART_CONFIRM = 6;
	private static final int STATE_PROGRESS_INFO = 7;
	private static final int STATE_EXIT_CONFIRM = 8;

	/**
	 * Host canvas; it is cast to Canvas for size queries and repaint requests, and its setScreen
	 * replaces this screen when the level ends or is left.
	 */
	private MainCanvas screen;
	private int state;
	/**
	 * Level type code from the caller; it selects the HUD text, the icon frame, the timer drawing,
	 * the description sentence and the step value passed to Engine.progress.start on restart.
	 */
	private int mode;
	/**
	 * Touch rectangles indexed by role: 0 and 1 are the bottom-left and bottom-right soft keys, 2
	 * is a zero-size placeholder, 3, 4, 6 and 5 are the pause rows from top to bottom, and 7 and 8
	 * are the help scroll arrows.
	 */
	private Rect buttons[] = new Rect[9];
	/**
	 * A square eight cells wide centred on the screen; touches inside it go to the game during
	 * play, and the dialog states draw their text inside it.
	 */
	private Rect board;
	/**
	 * The same square as board, moved down and shortened by two text lines of painter 2.
	 */
	private Rect scrollArea;
	private Rect listArea;
	/**
	 * Viewport for the help text; its height sets the scroll range against textView's text height.
	 */
	private Rect sliderTrack;
	/**
	 * Set to the same Rect object as board, so any change to board.y also moves the TOTAL line
	 * that the result screen places from its bottom.
	 */
	private Rect focusArea;
	private Rect lowerArea;
	/**
	 * Index into buttons of the focused pause row or the last touched button; the drag and release
	 * handlers read buttons[selected], so it must stay within 0..8.
	 */
	private int selected;
	/**
	 * Result-screen animation counter: -1 means no animation, and otherwise update cycles it
	 * through 0..9.
	 */
	private int frame;

	/**
	 * Help text, wrapped and laid out once in enter; render draws it offset by scrollY.
	 */
	private static Border textView;
	/**
	 * One Border reused for every pause-row label; render sets its text again before each
	 * drawMenuRow call.
	 */
	private static Border titleView;
	/**
	 * Pixel offset into the help text, kept at zero or above and, when scrolling down, at most
	 * textHeight minus sliderTrack.height.
	 */
	private int scrollY;
	/**
	 * Set whenever a scroll step was applied this tick, and update repaints only in that case.
	 */
	private boolean scrolled;
	/**
	 * These flags decide which help arrows render draws; the top of the text hides the up arrow
	 * and the end of the scroll range hides the down arrow.
	 */
	private boolean showUpArrow = false;
	private boolean showDownArrow = true;

	private int levelId;
	private boolean bonusMode;
	/**
	 * Hint paragraph wrapped to lowerArea width and drawn centred in the help state.
	 */
	private Border hintView;
	/**
	 * Vertical offset that centres a sprite-13 icon on a row as tall as sprite 11.
	 */
	private int rowOffset;

	/**
	 * Number of timer-sprite steps used up so far; each step shortens the clip over the timer's
	 * second frame by one tile.
	 */
	private int stepCount;
	/**
	 * Arms the step counter so that each multiple of ten in the elapsed time is counted once, even
	 * though render sees the same value over many frames.
	 */
	private boolean stepPending;
	/**
	 * Both fields remember the last focused pause row among 3, 5 and 6; row 4, the sound toggle,
	 * is never kept as focus.
	 */
	private int lastFocus;
	private int savedFocus;

	/**
	 * Loads the level from the bonus or classic set, then starts in STATE_LEVEL_HELP when
	 * LevelData.compact is set and in STATE_LEVEL_DESC otherwise.
	 */
	public LevelMenu(MainCanvas screen, int mode, int levelId, boolean bonusMode) {

		int[] plus = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};

		this.bonusMode = false;
		lastFocus = 2;
		savedFocus = 2;
		this.bonusMode = bonusMode;
		if (this.bonusMode) {
			LevelData.loadBonus(levelId);
			System.out.println("BERIEM BONUS");
		} else {
			LevelData.loadClassic(levelId);
			System.out.println("BERIEM KLASIK");
		}
		this.levelId = levelId;
		this.screen = screen;
		this.mode = mode;
		// LevelData.compact is read after the load above so that it reflects this level's data.
		if (LevelData.compact) {
			state = STATE_LEVEL_HELP;
			return;
		}
		state = STATE_LEVEL_DESC;
	}

	/**
	 * Layout sizes come from the sprite and image dimensions, so the resource loads at the top
	 * must come before any Rect is built.
	 */
	public final void enter() {
		Resources.loadImages(new int[] {7, 8, 9});

		Resources.loadFonts(new int[] {17, 16, 18, 14, 12, 13, 11, 10, 3, 6, 7, 19, 5, 20, 1, 9, 2, 8, 0, 6, 3});
		Resources.loadSprites(new int[] {2, 1, 0});

		init(screen);
		computeLayout();

		// compute scaling and offset for rendering again
		Layout.cellSize = Resources.sprites[6].getWidth();
		board = new Rect((MainCanvas.screenWidth - (Layout.cellSize << 3)) >> 1,
				(MainCanvas.screenHeight - (Layout.cellSize << 3)) >> 1, Layout.cellSize << 3, Layout.cellSize << 3);

		scrollArea = new Rect((MainCanvas.screenWidth - (Layout.cellSize << 3)) >> 1,
				(MainCanvas.screenHeight - (Layout.cellSize << 3)) >> 1, Layout.cellSize << 3, Layout.cellSize << 3);

		// Moving scrollArea down by two text lines and shortening it by the same amount keeps its
		// bottom edge on the board's bottom edge.
		scrollArea.y += Resources.painters[2].getHeight() << 1;
		scrollArea.height -= Resources.painters[2].getHeight() << 1;

		// Fixed-point scale with eight fraction bits: board.width * 256 / 48, so a 240-pixel board
		// gives 1280, meaning 5.0.
		Layout.scale = (board.width << 8) / 48;
		// Half the difference between sprite 3 or sprite 8 width and a cell, which centres those
		// larger sprites over a cell.
		Layout.offsetX = (Resources.sprites[3].getWidth() - Layout.cellSize) >> 1;
		Layout.offsetY = (Resources.sprites[8].getWidth() - Layout.cellSize) >> 1;

		int barWidth = Resources.sprites[0].getWidth();
		Resources.sprites[0].getHeight();

		// buttons
		int buttonWidth = Resources.sprites[11].getWidth();
		int buttonHeight = Resources.sprites[11].getHeight();

		// The timer steps are reset before the level starts, so a new entry does not inherit steps
		// used up on an earlier run.
		stepCount = 0;
		stepPending = true;

		// Each soft key spans one and a half button widths at a bottom corner; with buttonWidth 40
		// both are 60 wide and the right one starts at screenWidth - 60.
		buttons[0] = new Rect(0, MainCanvas.screenHeight - buttonHeight, buttonWidth + (buttonWidth >> 1), buttonHeight);
		buttons[1] = new Rect(MainCanvas.screenWidth - buttonWidth - (buttonWidth >> 1),
				MainCanvas.screenHeight - buttonHeight, buttonWidth + (buttonWidth >> 1), buttonHeight);

		// Either way listArea runs the full canvas height and spans the screen width minus
		// barWidth on each side.
		if (MainCanvas.screenHeight < 320) {
			listArea = new Rect(barWidth, 0, MainCanvas.screenWidth - (barWidth << 1),
					((Canvas) screen).getHeight());

		} else {
			listArea = new Rect(barWidth, 0, MainCanvas.screenWidth - (barWidth << 1), ((Canvas) screen)
					.getHeight());

		}

		// The bottom half of listArea; its width is the wrap width for hintView.
		lowerArea = new Rect(listArea.x, listArea.y + listArea.height / 2, listArea.width, listArea.height / 2);

		int rowHeight = Resources.sprites[11].getHeight();
		int rowWidth = (Resources.sprites[11].getHeight() >> 1)
				+ Resources.sprites[11].getWidth();

		int x = (((Canvas) screen).getWidth() - (Resources.images[8].getWidth())) >> 1;
		int buttonGap = Resources.sprites[11].getHeight() >> 2;
		// The rows are spaced by a quarter row height and begin two row-plus-gap steps above the
		// vertical centre; with a row of 40, a gap of 10 and a canvas 320 tall they start at 60,
		// 110, 160 and 210.
		int y = (((Canvas) screen).getHeight() >> 1) - ((rowHeight + buttonGap) << 1);

		rowOffset = (Resources.sprites[11].getHeight() - Resources.sprites[13]
				.getHeight()) >> 1;

		int cx = listArea.centerX();

		// Top-to-bottom order is 3, 4, 6, 5, the same order render draws them in and the up and
		// down keys cycle through in the pause state.
		buttons[3] = new Rect(x, y, Resources.images[8].getWidth(), rowHeight);
		y += rowHeight + buttonGap;
		buttons[4] = new Rect(x, y, Resources.images[8].getWidth(), rowHeight);

		y += rowHeight + buttonGap;
		buttons[6] = new Rect(x, y, Resources.images[8].getWidth(), rowHeight);

		y += rowHeight + buttonGap;
		buttons[5] = new Rect(x, y, Resources.images[8].getWidth(), rowHeight);

		// A zero-size placeholder, so that buttons[2] is never null when the touch loop or
		// buttons[selected] reaches index 2.
		buttons[2] = new Rect(0, 0, 0, 0);
		
		int arrowWidth = Resources.sprites[14].getWidth();
		int arrowHeight = Resources.sprites[14].getHeight();

		// Aliased rather than copied, which is why render restores board.y after shifting it.
		focusArea = board;
		// Inset by one cell on each side; vertically it starts two arrow heights below the board
		// top and is four arrow heights shorter than the board, leaving room for the arrow buttons
		// above and below.
		sliderTrack = new Rect(Layout.cellSize, ((MainCanvas.screenHeight - (Layout.cellSize << 3)) >> 1) + (arrowHeight << 1),
				((Canvas) screen).getWidth() - (Layout.cellSize << 1), (Layout.cellSize << 3) - (arrowHeight << 2));

		// The arrow buttons sit directly above and below sliderTrack, each two arrow heights tall
		// and centred on listArea.
		buttons[7] = new Rect(cx - (arrowWidth >> 1), sliderTrack.y - (arrowHeight << 1), arrowWidth, arrowHeight << 1);
		buttons[8] = new Rect(cx - (arrowWidth >> 1), sliderTrack.bottom(), arrowWidth, arrowHeight << 1);		

		// texty
		Resources.selectLayout(0);
		Resources.loadSprites(new int[] {2, 1, 0});

		textView = new Border(Resources.painters[2]);
		new Border(Resources.painters[2]);
		new Border(Resources.painters[2]);

		Resources.selectLanguage(1);
		titleView = new Border(Resources.painters[2]);

		String str1 = Resources.texts[0].get(17) + "\n\n\n\n" + "\n\n\n\n";
		str1 = Resources.texts[0].get(17)
				+ "\n                                                             \n                                         \n                 \n  ";

		// The wrap width is the canvas width minus two cells, the same width as sliderTrack, so
		// the wrapped lines fit the viewport.
		textView.setText(Resources.texts[0].get(1) + "\n\n" + str1,
				((Canvas) screen).getWidth() - (Layout.cellSize << 1));
		
		textView.layout();

		// Level data is loaded again from the same set the constructor used, before progress is
		// started from it.
		if (!bonusMode) {
			LevelData.loadClassic(this.levelId);
		} else {
			LevelData.loadBonus(this.levelId);
		}

		// The step argument to progress.start is 1 unless the mode is typeStart or typeStepped, in
		// which case LevelData.timeStep is used.
		int timed = 1;

		if ((mode == LevelData.typeStart) || (mode == LevelData.typeStepped)) {
			timed = LevelData.timeStep;
		}

		Engine.progress.start(mode, timed, 0, LevelData.difficulty);

		// make sure the arena is loaded first time
		Engine.selectPanel(0);
		
		if (!bonusMode) {
			Engine.selectPanel(0);
			Engine.panels[0].reset();
		} else {
			Engine.selectPanel(9);
			Engine.panels[9].reset();
		}		
		
		hintView = new Border(Resources.painters[2]);
		hintView.setText(Resources.texts[0].get(22), lowerArea.width);

	}

	/**
	 * Releases the image, font and sprite groups used by this screen and the overlay resources,
	 * then calls Engine.reset(0).
	 */
	public final void leave() {
		Resources.unloadImages(new int[] {8, 7, 9});

		Resources.unloadFonts(new int[] {17, 16, 18, 12, 13, 12, 11, 10, 0, 1, 2, 20, 5, 6, 7, 8, 9, 3, 19});
		Resources.unloadFonts(new int[] {14});
		Resources.unloadSprites(1);
		Resources.unloadSprites(0);

		OverlayPanel.unloadResources();
		Engine.reset(0);

	}

	/**
	 * Hiding the screen during play moves it to the pause menu, so play does not resume on its
	 * own; the music stops in every state.
	 */
	public final void onHide() {
		// a running game goes to the pause menu
		if (state == STATE_MAIN) {
			enterSubmenu();
		}
				
		MainCanvas.sound.stop();

	}

	/**
	 * Restarts the level music with the same play call the sound toggle uses when enabling sound.
	 */
	public final void onShow() {
		super.onShow();
		MainCanvas.sound.play(BaseScreen.soundId, -1);

	}

	/**
	 * Called each tick. During play it advances progress and moves to the result state on a win or
	 * a loss; on the result screen it cycles frame; in help it applies held-key scrolling.
	 */
	public final void update(long t) {

		if (state == STATE_MAIN) {

			Engine.progress.update(t);

			// A win leaves frame at its current value, so the result animation depends on what
			// frame already holds.
			if (Engine.progress.isWon()) {
				state = STATE_RESULT;
			} else if (Engine.progress.isLost()) {
				state = STATE_RESULT;
				frame = -1;
				// bestScore is the stars value of the first record in list 0 of the matching
				// record store, or 0 if there is none; a score above it sets frame to 0 and starts
				// the animation, for example stars 2 against a score of 150.
				int bestScore = 0;

				if (!bonusMode) {
					Vector v = Engine.normalRecords.getRecords(0);
					int size = 0;

					if (v != null) {
						size = v.size();
					}

					if (size > 0) {
						LevelRecord rec;
						rec = (LevelRecord) v.elementAt(0);
						bestScore = rec.stars;
					}
				} else {
					Vector v = Engine.bonusRecords.getRecords(0);
					int size = 0;

					if (v != null) {
						size = v.size();
					}

					if (size > 0) {
						LevelRecord rec;
						rec = (LevelRecord) v.elementAt(0);
						bestScore = rec.stars;
					}
				}

				if (bestScore < Engine.progress.getScore()) {
					frame = 0;
				}
			}

			((Canvas) screen).repaint();
		}

		// The counter goes 9 -> 10 -> 0, so it stays within 0..9 while it is running.
		if ((state == STATE_RESULT) && (frame >= 0)) {
			frame++;
			frame %= 10;
			((Canvas) screen).repaint();
		}

		if (state == STATE_HELP) {
			scrolled = false;

			// Each tick a held key 1 or key 2 moves the text by half a line height; with painter
			// height 12 the step is 6, so with text 300 tall and a track 200 tall, scrolling down
			// from 98 gives 104, which is clamped to 100 and hides the down arrow.
			if (KeyInput.isHeld(1)) {
				if (Resources.useDefaultFont) {
					scrollY -= Font.getDefaultFont().getHeight() >> 1;
					showUpArrow = true;
					showDownArrow = true;

				} else {
					scrollY -= Resources.painters[2].getHeight() >> 1;
					showUpArrow = true;
					showDownArrow = true;
				}

				if (scrollY < 0) {
					scrollY = 0;
					showUpArrow = false;
					showDownArrow = true;
				}
				scrolled = true;
			} else if (KeyInput.isHeld(2)) {
				// When the text is shorter than the track, maxScroll is negative; the clamp to it
				// and then the clamp to zero leave scrollY at 0.
				int maxScroll = textView.getTextHeight() - sliderTrack.height;
				if (Resources.useDefaultFont) {
					scrollY += Font.getDefaultFont().getHeight() >> 1;
					showUpArrow = true;
					showDownArrow = true;

				} else {
					scrollY += Resources.painters[2].getHeight() >> 1;
					showUpArrow = true;
					showDownArrow = true;
				}
				if (scrollY > maxScroll) {
					scrollY = maxScroll;
					showUpArrow = true;
					showDownArrow = false;
				}
				if (scrollY < 0) scrollY = 0;
				scrolled = true;
			}

			if (scrolled)
				((Canvas) screen).repaint();
			if (scrolled)
				((Canvas) screen).repaint();
		}

	}
	
	/**
	 * Clears the step count and re-arms it, so the timer bar starts full again after a restart, a
	 * return from pause or leaving the result screen.
	 */
	private void resetSteps () {
		try {
			stepCount = 0;
			stepPending = true;
		} catch (Exception e) {
			System.out.println("Exception in: RESET()");
		}		
	}

	/**
	 * Clears the whole screen to white and then draws only the parts the current state needs.
	 */
	public final void render(Graphics g) {

		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

		switch (state) {
			case STATE_MAIN: {
				g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	
				g.setColor(0x00FFFFFF);
				g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	
				Engine.progress.render(g);
	
				Sprite timer = Resources.sprites[11];
				Sprite weather = Resources.sprites[16];
				
				//horna lista
				Image lst = Resources.images[8];
				TextPainter tp = Resources.painters[0];
	
				// The HUD text line is centred vertically in the band above the board; with
				// board.y 40 and a painter height of 12, lsty is 20 - 6 = 14.
				int lsty = (board.y >> 1) - (tp.getHeight() >> 1);
				int lstx = (((Canvas) screen).getWidth() - lst.getWidth()) >> 1;
				
				// left half of the top bar, clipped around the icon
				g.setClip(0, 0, ((((Canvas) screen).getWidth() >> 1) - weather.getWidth()),
						((Canvas) screen).getHeight());
				g.drawImage(lst, lstx, lsty - lst.getHeight() - (tp.getHeight() >> 2), Graphics.TOP | Graphics.LEFT);
				g.drawImage(lst, lstx, lsty - lst.getHeight() + tp.getHeight() + (tp.getHeight() >> 2), Graphics.TOP
						| Graphics.LEFT);
				
				// right half of the top bar
				g.setClip((((Canvas) screen).getWidth() >> 1) + weather.getWidth(), 0,
						((Canvas) screen).getWidth(), ((Canvas) screen).getHeight());
				g.drawImage(lst, lstx, lsty - lst.getHeight() - (tp.getHeight() >> 2), Graphics.TOP | Graphics.LEFT);
				g.drawImage(lst, lstx, lsty - lst.getHeight() + tp.getHeight() + (tp.getHeight() >> 2), Graphics.TOP
						| Graphics.LEFT);
				g.setClip(0, 0, ((Canvas) screen).getWidth(), ((Canvas) screen).getHeight());
				
				String str = " ";
	
				// Modes other than 1, 4, 6 and 7 show "m" and the steps left (targetSteps -
				// frameCounter), mode 7 shows frameCounter itself, and modes 1, 4 and 6 show
				// levelTime - getTimeLeft() only while that value is below 10, for example
				// levelTime 60 and getTimeLeft 55 give " 5".
				if (((this.mode != 1) && (this.mode != 7)) && ((this.mode != 4) && (this.mode != 6))) {
					str += "m ";
					str += Integer.toString(LevelData.targetSteps - (MainCanvas.frameCounter));
				} else if (this.mode == 7) {
					str = " m ";
					str += Integer.toString(MainCanvas.frameCounter);
				} else if (((this.mode == 1) || (this.mode == 4) || (this.mode == 6))
						&& ((LevelData.levelTime - Engine.progress.getTimeLeft()) < 10L)) {
					// near the end the seconds are counted down as well
					str = " ";
					str += Integer.toString((int)LevelData.levelTime - (Engine.progress.getTimeLeft()));
				}
				
				// Modes 3, 2 and 6 append "d" and elapsedA or elapsedB minus Tracker.base; a
				// negative difference is shown as "d0".
				if (this.mode == 3) {
					if ((LevelData.elapsedA - Tracker.base) >= 0) {
						str += "d";
						str += (LevelData.elapsedA - Tracker.base);
					} else {
						str += "d0";
					}					
				}
				
				if (this.mode == 2) {
					if ((LevelData.elapsedB - Tracker.base) >= 0) {
						str += "d";
						str += (LevelData.elapsedB - Tracker.base);
						System.out.println((LevelData.elapsedB - Tracker.base) + " " + LevelData.elapsedB + " " + Tracker.base);
					} else {
						str += "d0";
					}					
				}
				
				// Mode 6 adds the same under-ten seconds figure after the distance, so both can
				// show together.
				if (this.mode == 6) {
					if ((LevelData.elapsedB - Tracker.base) >= 0) {
						str += "d";
						str += (LevelData.elapsedB - Tracker.base);
						if (((LevelData.levelTime - Engine.progress.getTimeLeft()) < 10L)) {
							str += " ";
							str += Integer.toString((int)LevelData.levelTime - (Engine.progress.getTimeLeft()));
						}
					} else {
						str += "d0";
						if (((LevelData.levelTime - Engine.progress.getTimeLeft()) < 10L)) {
							str += " ";
							str += Integer.toString((int)LevelData.levelTime - (Engine.progress.getTimeLeft()));
						}						
					}					
				}
				
				tp.draw(g, str.toCharArray(), lstx, lsty, Graphics.TOP | Graphics.LEFT);
				
				timer.getHeight();
				// The timer sprite is centred on the board horizontally and on the text line
				// vertically; frame 1 is drawn whole here, and frame 2 is drawn over it under a
				// clip below.
				timer.setPosition(board.centerX() - (timer.getWidth() >> 1), lsty + (tp.getHeight() >> 1) - (timer.getHeight() >> 1));
				timer.setFrame(1);
				timer.paint(g);
				//skore
				try {
					// If the code below throws, the empty catch skips the rest of this block, but
					// the score text is already drawn by then.
					tp.draw(g, ("* " + Integer.toString(Engine.progress.getScore())).toCharArray(), ((Canvas) screen).getWidth() - lstx,
						lsty, Graphics.TOP | Graphics.RIGHT);
					
					if ((this.mode == LevelData.typeTimed) || (this.mode == LevelData.typeStepped) || (this.mode == LevelData.typeTimedBonus) || (this.mode == LevelData.typeSteppedBonus)) {
						// tile is the timer height divided by the number of ten-second spans, with
						// a minimum of 1; a 40-pixel timer and levelTime 60 give tile 6, and after
						// two steps the clip is 28 high. levelTime below 10 makes the divisor 0,
						// and the catch then skips the overlay.
						int timeTransition = (int) (LevelData.levelTime / 10L);
						int tile = timer.getHeight() / timeTransition;
						
						if (tile == 0) {
							tile = 1;
						}
						System.out.println("tile : " + tile);
						System.out.println("level time: " + LevelData.levelTime);
						System.out.println("time: " + Engine.progress.getTimeLeft());
						int casomiera = (int) (LevelData.levelTime - (Engine.progress.getTimeLeft()));
						// one step of the timer sprite is used up every 10 seconds
						if (stepPending) {
							if (((casomiera % 10) == 0) && (Engine.progress.getTimeLeft() > 0)) {
								stepCount++;
								stepPending = false;
							}
						} else {
							if ((casomiera % 10) != 0) {
								stepPending = true;
							}
						}
						
						System.out.println("step " + stepCount);
						
						// The clip height shrinks by stepCount * tile, so frame 2 is cut back by
						// one tile from the bottom on each step.
						g.setClip(
								(MainCanvas.screenWidth >> 1) - (timer.getWidth() >> 1),
								(lsty + (tp.getHeight() >> 1) - (timer.getHeight() >> 1)),
								timer.getWidth(),
								timer.getHeight() - (stepCount * tile));
						
						timer.setFrame(2);
						timer.paint(g);		
						System.out.println("---------");
						
						// The full-canvas clip is restored so the icon and soft keys drawn next
						// are not cut off.
						g.setClip(0, 0, ((Canvas)screen).getWidth(), ((Canvas)screen).getHeight());
					}
				} catch(Exception e) {}
				
				if (this.mode == 0) {
					timer.setFrame(1);
					timer.paint(g);
				}
				
				if (this.mode == LevelData.typeStart) {
					timer.setFrame(1);
					timer.paint(g);
				}
				
				// paint icon
				switch (this.mode) {
					case 0:
						weather.setFrame(0);
						break;
					case 1:
						weather.setFrame(1);
						break;
					case 2:
						weather.setFrame(3);
						break;
					case 3:
						weather.setFrame(2);
						break;
					case 4:
						weather.setFrame(1);
						break;
					case 5:
						weather.setFrame(4);
						break;
					case 6:
						weather.setFrame(1);
						break;
					case 7:
						weather.setFrame(1);
						break;
					case 8:
						weather.setFrame(4);
						break;
					default:
						break;
				}
				// The icon is centred on the timer sprite's centre point.
				weather.setPosition(board.centerX() - (weather.getWidth() / 2),
						lsty + (tp.getHeight() >> 1) - (timer.getHeight() >> 1)
								+ (timer.getHeight() / 2) - (weather.getHeight() / 2));
	
				weather.paint(g);
	
				paintSoftKeys(g, true, true, 3, 4, false);
	
				break;
			}
			// Draws the four pause rows; row 4 shows label 28 followed by 26 or 27 and uses icon
			// frame 3 or 4, depending on whether sound is enabled.
			case STATE_PAUSE: {
				Sprite simple = Resources.sprites[11];
				Sprite barik = Resources.sprites[13];

				titleView.setText(Resources.texts[0].get(25), listArea.width);
				drawMenuRow(g, 3, simple, null, barik, 5, titleView);
				if (MainCanvas.sound.isEnabled()) {
					titleView.setText(Resources.texts[0].get(28) + " " + Resources.texts[0].get(26), listArea.width);
					drawMenuRow(g, 4, simple, null, barik, 3, titleView);
				} else {
					titleView.setText(Resources.texts[0].get(28) + " " + Resources.texts[0].get(27), listArea.width);
					drawMenuRow(g, 4, simple, null, barik, 4, titleView);
				}
				titleView.setText(Resources.texts[0].get(22), listArea.width);
				drawMenuRow(g, 6, simple, null, barik, 1, titleView);
				titleView.setText(Resources.texts[0].get(19), listArea.width);
				drawMenuRow(g, 5, simple, null, barik, 6, titleView);

				paintSoftKeys(g, false, true, 0, 9, false);
	
				break;
			}
			case STATE_RESULT: {
				// On a win, the star count comes from the thresholds: three stars from
				// minScoreThree, two from minScoreTwo, one from minScoreOne, and none below that.
				paintBottomBar(g);

				if (Engine.progress.isWon()) {
					TextPainter tp = Resources.painters[2];
					Image star = Resources.images[7];
					int score = Engine.progress.getScore();

					if (score >= LevelData.minScoreThree) {
						g.drawImage(star, MainCanvas.screenWidth >> 1,
								(((Canvas) screen).getHeight() >> 1) - star.getHeight(), Graphics.TOP | Graphics.HCENTER);
						g.drawImage(star, (MainCanvas.screenWidth >> 1) - star.getWidth(),
								(((Canvas) screen).getHeight() >> 1) - star.getHeight(), Graphics.TOP | Graphics.HCENTER);
						g.drawImage(star, (MainCanvas.screenWidth >> 1) + star.getWidth(),
								(((Canvas) screen).getHeight() >> 1) - star.getHeight(), Graphics.TOP | Graphics.HCENTER);
					} else if (score >= LevelData.minScoreTwo) {
						// The two-star case draws the same image left-anchored and right-anchored
						// at the centre x, so the two stars meet in the middle.
						g.drawImage(star, MainCanvas.screenWidth >> 1,
								(((Canvas) screen).getHeight() >> 1) - star.getHeight(), Graphics.TOP | Graphics.LEFT);
						g.drawImage(star, MainCanvas.screenWidth >> 1,
								(((Canvas) screen).getHeight() >> 1) - star.getHeight(), Graphics.TOP | Graphics.RIGHT);
					} else if (score >= LevelData.minScoreOne) {
						g.drawImage(star, MainCanvas.screenWidth >> 1,
								(((Canvas) screen).getHeight() >> 1) - star.getHeight(), Graphics.TOP | Graphics.HCENTER);
					}

					tp.draw(g, Resources.texts[0].get(56).toCharArray(), MainCanvas.screenWidth >> 1,
							(MainCanvas.screenHeight >> 1) - star.getHeight() - (tp.getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
					// The base line is the score minus the bonus, distance and time points, so the
					// shown parts add up to TOTAL; a score of 500 with 100 bonus and 50 distance
					// shows 350.
					tp.draw(g, (Resources.texts[0].get(10) + " : "
							+ (score - Engine.progress.getBonusPoints() - Engine.progress.getDistancePoints()
									- Engine.progress.getTimePoints())).toCharArray(),
							MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) + (tp.getHeight() >> 1),
							Graphics.TOP | Graphics.HCENTER);
					tp.draw(g, (Resources.texts[0].get(57) + " : " + Engine.progress.getBonusPoints()).toCharArray(),
							MainCanvas.screenWidth >> 1, (MainCanvas.screenHeight >> 1) + (tp.getHeight() >> 1) + tp.getHeight(),
							Graphics.TOP | Graphics.HCENTER);
					// Only mode 2 shows a distance line and only mode 3 shows a time line.
					if (this.mode == 2) {
						tp.draw(g, (Resources.texts[0].get(59) + " : " + Engine.progress.getDistancePoints()).toCharArray(),
								MainCanvas.screenWidth >> 1,
								(MainCanvas.screenHeight >> 1) + (tp.getHeight() >> 1) + tp.getHeight() + tp.getHeight(),
								Graphics.TOP | Graphics.HCENTER);
					} else if (this.mode == 3) {
						tp.draw(g, (Resources.texts[0].get(58) + " : " + Engine.progress.getTimePoints()).toCharArray(),
								MainCanvas.screenWidth >> 1,
								(MainCanvas.screenHeight >> 1) + (tp.getHeight() >> 1) + tp.getHeight() + tp.getHeight(),
								Graphics.TOP | Graphics.HCENTER);
					}
					tp.draw(g, ("TOTAL : " + score).toCharArray(), MainCanvas.screenWidth >> 1,
							focusArea.bottom() - (tp.getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
				} else if (Engine.progress.isLost()) {
					TextPainter tp = Resources.painters[2];
					int score = Engine.progress.getScore();

					tp.draw(g, Resources.texts[0].get(60).toCharArray(), MainCanvas.screenWidth >> 1,
							(MainCanvas.screenHeight >> 1) - (tp.getHeight() << 1) - (tp.getHeight() >> 1),
							Graphics.TOP | Graphics.HCENTER);
					tp.draw(g, Resources.texts[0].get(52).toCharArray(), MainCanvas.screenWidth >> 1,
							(MainCanvas.screenHeight >> 1) - tp.getHeight(), Graphics.TOP | Graphics.HCENTER);

					// reason of the loss
					switch (Engine.progress.getLossReason()) {
						case 1:
							tp.draw(g, Resources.texts[0].get(63).toCharArray(), MainCanvas.screenWidth >> 1,
									MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
							break;
						case 2:
							tp.draw(g, Resources.texts[0].get(61).toCharArray(), MainCanvas.screenWidth >> 1,
									MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
							break;
						case 3:
							tp.draw(g, Resources.texts[0].get(64).toCharArray(), MainCanvas.screenWidth >> 1,
									MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
							break;
						case 4:
							tp.draw(g, Resources.texts[0].get(62).toCharArray(), MainCanvas.screenWidth >> 1,
									MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
							break;
						default:
							tp.draw(g, Resources.texts[0].get(61).toCharArray(), MainCanvas.screenWidth >> 1,
									MainCanvas.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
							break;
					}
					tp.draw(g, ("TOTAL : " + score).toCharArray(), MainCanvas.screenWidth >> 1,
							(MainCanvas.screenHeight >> 1) + (tp.getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
				}
	
				// Soft keys for the result screen come from drawFooter, which picks them based on
				// win or loss.
				drawFooter(g);
	
				break;
			}
			case STATE_HELP: {
				paintCenter(g, hintView, Graphics.HCENTER);
	
				// The arrows are drawn only when the text is at least as tall as the viewport,
				// meaning it can scroll.
				if (textView.getTextHeight() >= sliderTrack.height) {
					Sprite arrow = Resources.sprites[14];
					if (showUpArrow) {
						arrow.setFrame(0);
						// The up arrow is the same frame as the down arrow, drawn with
						// TRANS_MIRROR_ROT180.
						arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
						arrow.setPosition(buttons[7].x, board.y + arrow.getHeight());
						arrow.paint(g);
					}
					if (showDownArrow) {
						arrow.setFrame(0);
						arrow.setTransform(Sprite.TRANS_NONE);
						arrow.setPosition(buttons[8].x, board.bottom() - arrow.getHeight()
								- (arrow.getHeight() >> 1));
						arrow.paint(g);
					}
				}
	
				textView.draw(g, sliderTrack, scrollY, Graphics.HCENTER | Graphics.LEFT);
	
				paintSoftKeys(g, false, true, 0, 9, true);
	
				break;
			}
			// While levelIndex is 0 this shows intro text 30; after that it shows a text chosen by
			// mode, and modes without a case show an empty string.
			case STATE_LEVEL_HELP: {
				paintBottomBar(g);
	
				String story = "";
				Border storyText = new Border(Resources.painters[2]);
	
				if (MainCanvas.levelIndex == 0) {
					story = Resources.texts[0].get(30);
				} else {
	
					switch (this.mode) {
						case 0:
							story = Resources.texts[0].get(31);
							break;
						case 1:
							story = Resources.texts[0].get(35);
							break;
						case 2:
							story = Resources.texts[0].get(33);
							break;
						case 3:
							story = Resources.texts[0].get(34);
							break;
						case 5:
							story = Resources.texts[0].get(32);
							break;
						default:
							break;
					}
				}
	
				storyText.setText(story, board.width - 10);
				storyText.layout();
	
				// On a 360x480 canvas the text is centred in the board; otherwise board.y is moved
				// down by the text height for a top-aligned draw and then restored, because board
				// is shared with focusArea and the touch hit tests.
				if ((((Canvas) screen).getWidth() == 360) && (MainCanvas.screenHeight == 480)) {
					storyText.draw(g, board, 0, Graphics.HCENTER | Graphics.VCENTER);
				} else {
					board.y += storyText.getTextHeight();
					storyText.draw(g, board, 0, Graphics.TOP | Graphics.HCENTER);
					board.y -= storyText.getTextHeight();
				}
	
				paintSoftKeys(g, true, false, 1, 0, true);
	
				break;
			}
			// Builds the goal sentence for the mode from text fragments and LevelData numbers; a
			// mode without a case shows nothing.
			case STATE_LEVEL_DESC: {
				paintBottomBar(g);
	
				String dsc = "";
				Border descText = new Border(Resources.painters[2]);
	
				switch (this.mode) {
					case 0:
						dsc = Resources.texts[0].get(43) + " " + LevelData.targetSteps + " "
								+ Resources.texts[0].get(44) + ". "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					case 1:
						dsc = Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37) + " "
								+ Resources.texts[0].get(45) + " " + LevelData.levelTime + " "
								+ Resources.texts[0].get(46);
						break;
					case 2:
						dsc = Resources.texts[0].get(39) + " " + LevelData.elapsedB + " "
								+ Resources.texts[0].get(40) + " "
								+ Resources.texts[0].get(43) + " " + LevelData.targetSteps + " "
								+ Resources.texts[0].get(48) + ". "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					case 3:
						dsc = Resources.texts[0].get(41) + " " + LevelData.elapsedA + " "
								+ Resources.texts[0].get(42) + " "
								+ Resources.texts[0].get(47) + " " + LevelData.targetSteps + " "
								+ Resources.texts[0].get(48) + ". "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					case 4:
						dsc = Resources.texts[0].get(38) + " "
								+ Resources.texts[0].get(45) + " " + LevelData.levelTime + " "
								+ Resources.texts[0].get(46) + ". "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					case 5:
						dsc = Resources.texts[0].get(38) + " "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					case 6:
						dsc = Resources.texts[0].get(39) + " " + LevelData.elapsedB + " "
								+ Resources.texts[0].get(40) + " "
								+ Resources.texts[0].get(45) + " " + LevelData.levelTime + " "
								+ Resources.texts[0].get(46) + ". "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					case 7:
						dsc = Resources.texts[0].get(43) + " " + LevelData.targetSteps + " "
								+ Resources.texts[0].get(44) + " "
								+ Resources.texts[0].get(45) + " " + LevelData.levelTime + " "
								+ Resources.texts[0].get(46) + ". "
								+ Resources.texts[0].get(36) + " " + LevelData.minScoreOne + " "
								+ Resources.texts[0].get(37);
						break;
					default:
						break;
	
				}
	
				descText.setText(dsc, board.width);
				descText.layout();
	
				descText.draw(g, board, 0, Graphics.HCENTER | Graphics.VCENTER);
	
				paintSoftKeys(g, true, false, 1, 0, true);
	
				break;
			}
			case STATE_RESTART_CONFIRM: {
				paintBottomBar(g);
	
				Border borderText = new Border(Resources.painters[2]);
	
				borderText.setText(Resources.texts[0].get(78), board.width);
				borderText.layout();
	
				borderText.draw(g, board, 0, Graphics.HCENTER | Graphics.VCENTER);
	
				paintSoftKeys(g, true, true, 1, 2, true);
	
				break;
			}
			case STATE_PROGRESS_INFO: {
				String nw;
				Border progSavedText = new Border(Resources.painters[2]);
	
				if (!bonusMode) {
					// Classic levels compare MainCanvas.scoreValue, and bonus levels compare
					// MainCanvas.stateValue, against fixed values to choose which text to show.
					if (MainCanvas.scoreValue == 180) {
						nw = Resources.texts[0].get(73) + " " + Resources.texts[0].get(74);
					} else {
						nw = Resources.texts[0].get(72);
					}
				} else if (MainCanvas.stateValue == 60) {
					nw = Resources.texts[0].get(76);
				} else {
					nw = Resources.texts[0].get(75);
				}
	
				progSavedText.setText(nw, board.width);
				progSavedText.layout();
	
				progSavedText.draw(g, board, 0, Graphics.HCENTER | Graphics.VCENTER);
	
				Sprite hintProg = Resources.sprites[10];
				hintProg.setPosition(0, board.bottom());
				hintProg.setFrame(0);
				hintProg.paint(g);
	
				drawFooter(g);
	
				break;
			}
			case STATE_EXIT_CONFIRM: {
				paintBottomBar(g);
	
				Border exitText = new Border(Resources.painters[2]);
	
				exitText.setText(Resources.texts[0].get(77), board.width);
				exitText.layout();
	
				// The text is drawn offset by half its own height inside the board.
				exitText.draw(g, board, exitText.getTextHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
	
				paintSoftKeys(g, true, true, 1, 2, true);
	
				break;
			}
			default:
				break;
		}

	}

	/**
	 * render calls this from the result and progress-info states; it picks the soft-key decoration
	 * for the current state, and in the result state it passes the work to paintSoftKeys.
	 */
	private void drawFooter(Graphics g) {
		Sprite bar = Resources.sprites[0];
		Sprite bottomBarik = Resources.sprites[12];
	
		if (state == STATE_MAIN) {
			
			// During play, a key-background sprite is drawn at each bottom corner, a quarter width
			// in from the edge, with bar frames 3 and 4 centred on them.
			bottomBarik.setFrame(0);
			bottomBarik.setPosition(bottomBarik.getWidth() >> 2, ((Canvas) screen).getHeight() - bottomBarik.getHeight() - (bottomBarik.getHeight() >> 2));
			bottomBarik.paint(g);
			
			bar.setFrame(3);
			bar.setPosition((bottomBarik.getWidth() >> 1) + (bottomBarik.getWidth() >> 2) - (bar.getWidth() >> 1), ((Canvas) screen).getHeight() - bottomBarik.getHeight() - (bottomBarik.getHeight() >> 2) + (bottomBarik.getHeight() >> 1) - (bar.getHeight() >> 1));
			bar.paint(g);		
			
			bottomBarik.setFrame(0);
			bottomBarik.setPosition(((Canvas) screen).getWidth() - bottomBarik.getWidth() - (bottomBarik.getWidth() >> 2), ((Canvas) screen).getHeight() - bottomBarik.getHeight() - (bottomBarik.getHeight() >> 2));
			bottomBarik.paint(g);
			
			bar.setFrame(4);
			bar.setPosition(((Canvas) screen).getWidth() - (bottomBarik.getWidth() >> 1) - (bottomBarik.getWidth() >> 2) - (bar.getWidth() >> 1), ((Canvas) screen).getHeight() - (bottomBarik.getHeight() >> 2) - bottomBarik.getHeight() + bottomBarik.getHeight() / 2 - bar.getHeight() / 2);
			bar.paint(g);
	
		} else if (state == STATE_RESULT) {
			// A loss offers both soft keys and a win offers only the confirm key.
			if (Engine.progress.isLost()) {
				paintSoftKeys(g, true, true, 0, 5, true);
			} else if (Engine.progress.isWon()) {
				paintSoftKeys(g, true, false, 1, 0, true);
			}
		} else if ((state == STATE_HELP) || (state == STATE_PAUSE)) {
			// right soft key only
			bottomBarik.setFrame(1);
			bottomBarik.setPosition(((Canvas) screen).getWidth() - (bottomBarik.getWidth() / 2), ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);
			bottomBarik.setFrame(0);
			bottomBarik.setPosition(((Canvas) screen).getWidth() - (bottomBarik.getWidth() / 2) - bottomBarik.getWidth(), ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);

			bar.setFrame(9);
			bar.setPosition(MainCanvas.screenWidth - bar.getWidth(), ((Canvas) screen).getHeight() - bottomBarik.getHeight() + bottomBarik.getHeight() / 2 - bar.getHeight() / 2);
			bar.paint(g);
		} else if ((state == STATE_LEVEL_HELP) || (state == STATE_LEVEL_DESC) || (state == STATE_PROGRESS_INFO)) {
			// left soft key only
			bottomBarik.setFrame(1);
			bottomBarik.setPosition(0 - (bottomBarik.getWidth() / 2), ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);
			bottomBarik.setFrame(2);
			bottomBarik.setPosition(0 + (bottomBarik.getWidth() / 2) , ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);
			
			bar.setFrame(1);
			bar.setPosition(0, ((Canvas) screen).getHeight() - bottomBarik.getHeight() + bottomBarik.getHeight() / 2 - bar.getHeight() / 2);
			bar.paint(g);

		} else if ((state == STATE_RESTART_CONFIRM) || (state == STATE_EXIT_CONFIRM)) {
			// both soft keys
			bottomBarik.setFrame(1);
			bottomBarik.setPosition(0 - (bottomBarik.getWidth() / 2), ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);
			bottomBarik.setFrame(2);
			bottomBarik.setPosition(0 + (bottomBarik.getWidth() / 2) , ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);
			
			bottomBarik.setFrame(1);
			bottomBarik.setPosition(((Canvas) screen).getWidth() - (bottomBarik.getWidth() / 2) , ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);
			bottomBarik.setFrame(0);
			bottomBarik.setPosition(((Canvas) screen).getWidth() - (bottomBarik.getWidth() / 2) - bottomBarik.getWidth(), ((Canvas) screen).getHeight() - bottomBarik.getHeight());
			bottomBarik.paint(g);			
			
			bar.setFrame(1);
			bar.setPosition(0, ((Canvas) screen).getHeight() - bottomBarik.getHeight() + bottomBarik.getHeight() / 2 - bar.getHeight() / 2);
			bar.paint(g);
			
			bar.setFrame(2);
			bar.setPosition(MainCanvas.screenWidth - bar.getWidth(), ((Canvas) screen).getHeight() - bottomBarik.getHeight() + bottomBarik.getHeight() / 2 - bar.getHeight() / 2);
			bar.paint(g);
		}
	}

	/**
	 * A row matching `selected` uses image 9 and frame 2 of simple, and any other row uses image 8
	 * and frame 0. The marker image is drawn twice, at the row top and one icon height lower, and
	 * the label starts 1.75 simple widths in from the row, so a 40-wide simple puts it at x + 70.
	 */
	private void drawMenuRow(Graphics g, int button, Sprite simple, Image combat, Sprite barik, int frame, Border txt) {
	
		Image marker;
	
		if (selected == button) {
			marker = Resources.images[9];
			simple.setFrame(2);
		} else {
			marker = Resources.images[8];
			simple.setFrame(0);
		}
	
		g
				.drawImage(marker, buttons[button].x, buttons[button].y + rowOffset, Graphics.TOP
						| Graphics.LEFT);
	
		g.drawImage(marker, buttons[button].x, buttons[button].y + rowOffset + barik.getHeight(), Graphics.TOP
				| Graphics.LEFT);
	
		simple.setPosition(buttons[button].x + (simple.getWidth() >> 1), buttons[button].y);
		simple.paint(g);
		
		barik.setFrame(frame);
		barik.setPosition(buttons[button].x + simple.getWidth() - (barik.getWidth() >> 1) , buttons[button].y + rowOffset);
		barik.paint(g);
		
		txt.draw(g, new Rect(buttons[button].x + (simple.getWidth() << 1) - (simple.getWidth() >> 2), buttons[button].y + rowOffset, ((Canvas) screen).getWidth(), barik.getHeight()), 0, Graphics.VCENTER | Graphics.LEFT);
	}

	/**
	 * Key presses are ignored here; every key action happens in onKeyReleased.
	 */
	public final void onKeyPressed() {
	}

	/**
	 * Acts on the released key according to the state and always requests a repaint at the end;
	 * the pointer release handler also calls it with synthetic codes -6, -7 and 53.
	 */
	public final void onKeyReleased(int keyCode) {
		switch (state) {
			case STATE_MAIN:
				// During play, back opens the pause menu, confirm calls progress.reset, and key
				// codes 3, 4, 1 and 2 and fire 5 are passed to the game as moves.
				if (KeyInput.isBack(keyCode)) {
					enterSubmenu();
				} else if (KeyInput.isConfirm(keyCode)) {
					Engine.progress.reset();
				} else if ((keyCode == '1') || (keyCode == '3') || (keyCode == '9') || (keyCode == '7')) {

				} else if (KeyInput.matches(3, keyCode)) {
					Engine.progress.moveUp();
				} else if (KeyInput.matches(4, keyCode)) {
					Engine.progress.moveDown();
				} else if (KeyInput.matches(1, keyCode)) {
					Engine.progress.moveLeft();
				} else if (KeyInput.matches(2, keyCode)) {
					Engine.progress.moveRight();
				} else if (KeyInput.matches(5, keyCode)) {
					Engine.progress.fire();
				}
				break;
	
			case STATE_PAUSE:
				if ((keyCode == '1') || (keyCode == '3') || (keyCode == '9') || (keyCode == '7')) {
					break;
				}
				// Keys 1 and 2 move focus up and down through rows 3, 4, 6, 5 and wrap at both
				// ends, and key 5 activates the focused row.
				switch (selected) {
					case 3:
						if (KeyInput.matches(1, keyCode)) {
							selected = 5;
						} else if (KeyInput.matches(2, keyCode)) {
							selected = 4;
						} else if (KeyInput.matches(5, keyCode)) {
							state = STATE_RESTART_CONFIRM;
							((Canvas) screen).repaint();
						}
						break;
					case 4:
						if (KeyInput.matches(1, keyCode)) {
							selected = 3;
						} else if (KeyInput.matches(2, keyCode)) {
							selected = 6;
						} else if (KeyInput.matches(5, keyCode)) {
							// sound toggle
							if (MainCanvas.sound.isEnabled()) {
								MainCanvas.sound.setEnabled(false);
								Settings.soundEnabled = false;
								MainCanvas.sound.stop();
							} else {
								MainCanvas.sound.setEnabled(true);
								Settings.soundEnabled = true;
								MainCanvas.sound.play(BaseScreen.soundId, -1);
							}
						}
						break;
					case 5:
						if (KeyInput.matches(1, keyCode)) {
							selected = 6;
						} else if (KeyInput.matches(2, keyCode)) {
							selected = 3;
						} else if (KeyInput.matches(5, keyCode)) {
							state = STATE_EXIT_CONFIRM;
						}
						break;
					case 6:
						if (KeyInput.matches(1, keyCode)) {
							selected = 4;
						} else if (KeyInput.matches(2, keyCode)) {
							selected = 5;
						} else if (KeyInput.matches(5, keyCode)) {
							state = STATE_HELP;
						}
						break;
					default:
						break;
				}
				// Back leaves the pause menu from any row, and the step counter is reset so the
				// timer overlay starts counting again.
				if (KeyInput.isBack(keyCode)) {
					state = STATE_MAIN;
					resetSteps();
					System.out.println("Som sa az utut");
				}
				// Rows 3, 5 and 6 are remembered in savedFocus; the touch handlers use it to
				// restore focus after the sound row is used.
				if ((selected == 3) || (selected == 6) || (selected == 5)) {
					savedFocus = selected;
				}
	
				break;
	
			case STATE_RESULT:
				// After a loss, back returns to the main menu with music 0, and confirm reloads
				// the level, sets frameCounter to 0 and restarts progress before going back to the
				// description.
				if (Engine.progress.isLost()) {
					if (KeyInput.isBack(keyCode)) {
						resetSteps();
						screen.setScreen(new MenuScreen(screen, 0));
												
						if (MainCanvas.sound.isEnabled()) {
							MainCanvas.sound.stop();
							MainCanvas.sound.play(0, -1);
						}
					} else if (KeyInput.isConfirm(keyCode)) {
						resetSteps();
						if (!bonusMode) {
							LevelData.loadClassic(levelId);
						} else {
							LevelData.loadBonus(levelId);
						}

						MainCanvas.frameCounter = 0;
						
						// Modes 4 and 5 restart with LevelData.timeStep as the step argument, and
						// all other modes restart with 1.
						if ((mode != 4) && (mode != 5)) {
							state = STATE_LEVEL_DESC;
	
							if (!bonusMode) {
								LevelData.loadClassic(levelId);
							} else {
								LevelData.loadBonus(levelId);
							}
							Engine.progress.start(Engine.progress.getMode(), 1, 0, LevelData.difficulty);
						} else {
							state = STATE_LEVEL_DESC;
							Engine.progress.start(Engine.progress.getMode(), LevelData.timeStep, 0, LevelData.difficulty);
						}
						MainCanvas.sound.stop();
						if (MainCanvas.sound.isEnabled()) {
							MainCanvas.sound.play(BaseScreen.soundId, -1);
						}
					}
	
				} else if (Engine.progress.isWon()) {
					// After a win, confirm stores a record for this level with 3, 2 or 1 stars;
					// any win gets at least one star even below minScoreOne. It then starts the
					// panel for the level set, advances the level cursor and opens level
					// selection.
					if (KeyInput.isConfirm(keyCode)) {
						state = STATE_LEVEL_DESC;
						resetSteps();
						LevelRecord record;
	
						LevelMenu levelMenu = this;
						
						if (!bonusMode) {
							record = new LevelRecord();
							record.rank = 0;
							record.levelId = levelMenu.levelId;
							record.label = Integer.toString(levelMenu.levelId);
							if (Engine.progress.getScore() >= LevelData.minScoreThree) {
								record.stars = 3;
							} else if (Engine.progress.getScore() >= LevelData.minScoreTwo) {
								record.stars = 2;
							} else {
								record.stars = 1;
							}
	
							Engine.normalRecords.lastLevel = Integer.toString(levelMenu.levelId);
							Engine.normalRecords.add(record, levelMenu.levelId);
	
							if (!Engine.panels[0].isLoaded()) {
								Engine.panels[0].load();
							}
							Engine.panels[0].start();
	
						} else {
							record = new LevelRecord();
							record.rank = 0;
							record.levelId = levelMenu.levelId;
							record.label = Integer.toString(levelMenu.levelId);
							if (Engine.progress.getScore() >= LevelData.minScoreThree) {
								record.stars = 3;
							} else if (Engine.progress.getScore() >= LevelData.minScoreTwo) {
								record.stars = 2;
							} else {
								record.stars = 1;
							}
	
							Engine.bonusRecords.lastLevel = Integer.toString(levelMenu.levelId);
							Engine.bonusRecords.add(record, levelMenu.levelId);
	
							if (!Engine.panels[9].isLoaded()) {
								Engine.panels[9].load();
							}
							Engine.panels[9].start();
						}
						
						// advance the level cursor
						if (!bonusMode) {
							// keyStateA counts levels 0..3 within a group of four; when it wraps,
							// keyStateB moves up, except at cursor 19 or 39, where keyStateC moves
							// up and keyStateB resets. Cursor 18 with A 2 goes to 19 with A 3, and
							// the next win moves C up and goes to cursor 20.
							if (MainCanvas.cursor < 59) {
								if (MainCanvas.keyStateA < 3) {// 4 levely v subgrupe
									MainCanvas.keyStateA++;
									MainCanvas.cursor++;
								} else {
	
									if (MainCanvas.cursor == 19) {
										MainCanvas.keyStateC++;
										MainCanvas.keyStateB = 0;
									} else if (MainCanvas.cursor == 39) {
										MainCanvas.keyStateC++;
										MainCanvas.keyStateB = 0;
									} else {
										MainCanvas.keyStateB++;
									}
	
									MainCanvas.keyStateA = 0;
									MainCanvas.cursor++;
	
								}
							}
						} else {
							// Bonus levels use the same groups of four up to cursor 19, with no
							// keyStateC step.
							if (MainCanvas.cursor < 19) {
								if (MainCanvas.keyStateA < 3) {
									MainCanvas.keyStateA++;
									MainCanvas.cursor++;
								} else {
									MainCanvas.keyStateA = 0;
									MainCanvas.keyStateB++;
									MainCanvas.cursor++;
								}
							}
						}
	
						// Winning level 19 or 39 also moves keyStateC up if it is still at the
						// value before; when the cursor block above already did this, the check
						// fails, so C does not rise twice for one win.
						if ((levelMenu.levelId == 19) && (MainCanvas.keyStateC == 0)) {
							MainCanvas.keyStateC++;
							MainCanvas.keyStateB = 0;
							System.out.println("koooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo: "
									+ MainCanvas.keyStateC);
	
						} else if ((levelMenu.levelId == 39)
								&& (MainCanvas.keyStateC == 1)) {
							MainCanvas.keyStateC++;
							MainCanvas.keyStateB = 0;
							System.out.println("koooooooooooooooooooooooooooooooooooooooooooooooooooooooooooo: "
									+ MainCanvas.keyStateC);
	
						}
	
						if (!bonusMode) {
							screen.setScreen(new LevelSelectScreen2(screen));
						} else {
							screen.setScreen(new LevelSelectScreen(screen));
						}
						
						MainCanvas.sound.stop();
						if (MainCanvas.sound.isEnabled()) {
							MainCanvas.sound.play(0, -1);
						}
	
					} else {
						KeyInput.matches(5, keyCode);
					}
	
				}
	
				break;
	
			case STATE_HELP:
				if ((keyCode == '1') || (keyCode == '3') || (keyCode == '9') || (keyCode == '7')) {
	
				} else {
					// Back from help returns to the pause menu with the help row (6) focused and
					// the scroll position and arrows reset.
					if (KeyInput.isBack(keyCode)) {
						state = STATE_PAUSE;
						scrollY = 0;
						showUpArrow = false;
						showDownArrow = true;
	
						selected = 6;
	
						resetSteps();
					}
	
				}
				break;
	
			case STATE_LEVEL_HELP:
				// Confirming at levelIndex 0 stays in this state and moves the index up, so the
				// next render shows the mode text; at 1 it moves on to the description. levelIndex
				// is a MainCanvas field, so its value outlives this screen.
				if (KeyInput.isConfirm(keyCode)) {
					if (MainCanvas.levelIndex == 0) {
						state = STATE_LEVEL_HELP;
						MainCanvas.levelIndex++;
					} else if (MainCanvas.levelIndex == 1) {
						state = STATE_LEVEL_DESC;
					}
				}
				break;
	
			case STATE_LEVEL_DESC:
				if (KeyInput.isConfirm(keyCode)) {
					state = STATE_MAIN;
				}
	
				break;
	
			case STATE_RESTART_CONFIRM:
				// A confirmed restart reloads the level, sets frameCounter to 0 and restarts
				// progress with the same step rule used after a loss, then returns straight to
				// play.
				if (KeyInput.isConfirm(keyCode)) {
					if (!bonusMode) {
						LevelData.loadClassic(levelId);
					} else {
						LevelData.loadBonus(levelId);
					}
					MainCanvas.frameCounter = 0;
					
					if ((mode != 4) && (mode != 5)) {
						Engine.progress.start(Engine.progress.getMode(), 1, 0, LevelData.difficulty);
					} else {
						Engine.progress.start(Engine.progress.getMode(), LevelData.timeStep, 0, LevelData.difficulty);
					}
					state = STATE_MAIN;
					
					resetSteps();
				} else if (KeyInput.isBack(keyCode)) {
					state = STATE_PAUSE;
					resetSteps();
				}
	
				break;
	
			case STATE_EXIT_CONFIRM:
				// Both checks run on the same key, so a code that counts as both back and confirm
				// would take the confirm path last.
				if (KeyInput.isBack(keyCode)) {
					state = STATE_PAUSE;
				}
				if (KeyInput.isConfirm(keyCode)) {
					screen.setScreen(new MenuScreen(screen, 0));
											
					if (MainCanvas.sound.isEnabled()) {
						MainCanvas.sound.stop();
						MainCanvas.sound.play(0, -1);
					}
					resetSteps();
				}
	
				break;

			default:
				break;
		}

		((Canvas) screen).repaint();
	}

	/**
	 * Makes sure panel 0 is loaded and started, then opens the pause menu with the first row (3)
	 * focused.
	 */
	private void enterSubmenu() {
		if (!Engine.panels[0].isLoaded()) {
			Engine.panels[0].load();
		}
		Engine.panels[0].start();
		state = STATE_PAUSE;
		selected = 3;
	}

	/**
	 * Touches on the board during play go straight to the game. Otherwise the loop finds a touched
	 * button allowed in the current state: soft keys set synthetic key -6 or -7, other buttons set
	 * 53 (the sound row toggles at once instead), and onPointerReleased later turns the pending
	 * code into onKeyReleased.
	 */
	public final void onPointerPressed(int x, int y) {
		if ((selected == 3) || (selected == 6) || (selected == 5)) {
			// The focused pause row is noted before the touch changes `selected`, so the release
			// handler can restore it.
			lastFocus = selected;
		}
	
		if (state == STATE_MAIN) {
			if (board.contains(x, y)) {
				Engine.progress.onPointerPressed(x, y);
				return;
			}
		}
	
		boolean canSelect;
	
		for (int i = 0; i < buttons.length; i++) {
			// buttons that react to touch in the current state
			if (state == STATE_MAIN) {
				// Each state allows only certain buttons; in the pause state every index except 7
				// and 8 can be chosen, including the zero-size placeholder 2.
				canSelect = (i == 1) || (i == 0);
			} else if (state == STATE_EXIT_CONFIRM) {
				canSelect = (i == 1) || (i == 0);
			} else if (state == STATE_PAUSE) {
				canSelect = (i == 0) || (i == 1) || (i == 2) || (i == 3) || (i == 4) || (i == 6) || (i == 5);
			} else if (state == STATE_HELP) {
				canSelect = (i == 1);
			} else if (state == STATE_RESULT) {
				canSelect = (i == 1) || (i == 0);
			} else if (state == STATE_RESTART_CONFIRM) {
				canSelect = (i == 1) || (i == 0);
			} else if (state == STATE_HELP) {
				canSelect = (i == 1);
			} else if (state == STATE_LEVEL_DESC) {
				canSelect = (i == 0);
			} else if (state == STATE_LEVEL_HELP) {
				canSelect = (i == 0);
			} else {
				canSelect = false;
			}
	
			if (!canSelect) {
				continue;
			}
	
			if (buttons[i].contains(x, y)) {
				selected = i;
	
				if ((selected == 3) || (selected == 6) || (selected == 5)) {
					savedFocus = selected;
				}
	
				switch (selected) {
					case 0:
						if (state != STATE_PAUSE) {
							KeyInput.press(-6);
						} else {
							KeyInput.press(-6);
						}
						break;
					// In help, the right soft key returns to the pause menu at once instead of
					// sending a synthetic key.
					case 1:						
						//back
						if (state == STATE_HELP) {
							state = STATE_PAUSE;
							scrollY = 0;
							showUpArrow = false;
							showDownArrow = true;
	
							selected = 6;
							((Canvas) screen).repaint();
						} else {
							System.out.println("a som tu :D");
							KeyInput.press(-7);
							System.out.println("a som tu :D");
						}
						break;
	
					case 4:
						// sound toggle
						if (MainCanvas.sound.isEnabled()) {
							MainCanvas.sound.setEnabled(false);
							Settings.soundEnabled = false;
							MainCanvas.sound.stop();
						} else {
							MainCanvas.sound.setEnabled(true);
							Settings.soundEnabled = true;
							MainCanvas.sound.play(BaseScreen.soundId, -1);
						}
	
						// Focus goes back to the row remembered before the sound row was touched,
						// so row 4 does not keep focus.
						if (selected == 4) {
							selected = savedFocus;
						}
	
						((Canvas) screen).repaint();
						break;
	
					default:
						// 53 is the code that onPointerReleased hands to onKeyReleased for the
						// touched row.
						KeyInput.press(53);
	
						((Canvas) screen).repaint();
						break;
	
				}
	
			}
		}

		System.out.println("Koniec metody " + state);
	}

	/**
	 * A drag on the board during play is passed to the game as a press. In help, a drag in the
	 * lower half, above the bottom bar, scrolls down half a line, and a drag in the upper half,
	 * below the top bar, scrolls up. A drag off the selected button cancels its pending synthetic
	 * key.
	 */
	public final void onPointerDragged(int x, int y) {
		if (state == STATE_MAIN) {
			if (board.contains(x, y)) {
				Engine.progress.onPointerPressed(x, y);
				return;
				
			}
		}
	
		if (state == STATE_HELP) {
			if ((y > (MainCanvas.screenHeight / 2))
					&& (y < MainCanvas.screenHeight - Resources.sprites[0].getHeight())) {
				if ((x >= listArea.x) && (x <= (listArea.x + listArea.width))) {
					LevelMenu levelMenu = this;
					
					// The same clamping as key scrolling: at most textHeight minus
					// sliderTrack.height and at least zero, with the arrow flags updated at each
					// end.
					int maxScroll = textView.getTextHeight() - levelMenu.sliderTrack.height;
					if (Resources.useDefaultFont) {
						levelMenu.scrollY += Font.getDefaultFont().getHeight() >> 1;
						levelMenu.showUpArrow = true;
						levelMenu.showDownArrow = true;

					} else {
						levelMenu.scrollY += Resources.painters[2].getHeight() >> 1;
						levelMenu.showUpArrow = true;
						levelMenu.showDownArrow = true;
					}
					if (levelMenu.scrollY > maxScroll) {
						levelMenu.scrollY = maxScroll;
						levelMenu.showUpArrow = true;
						levelMenu.showDownArrow = false;
					}
					if (levelMenu.scrollY < 0) levelMenu.scrollY = 0;
					levelMenu.scrolled = true;
					((Canvas) levelMenu.screen).repaint();
				}
			} else if ((y < (MainCanvas.screenHeight / 2)) && (y > (0 + Resources.sprites[0]
					.getHeight()))) {
				if ((x >= listArea.x) && (x <= (listArea.x + listArea.width))) {
					LevelMenu levelMenu = this;
					if (Resources.useDefaultFont) {
						levelMenu.scrollY -= Font.getDefaultFont().getHeight() >> 1;
						levelMenu.showUpArrow = true;
						levelMenu.showDownArrow = true;

					} else {
						levelMenu.scrollY -= Resources.painters[2].getHeight() >> 1;
						levelMenu.showUpArrow = true;
						levelMenu.showDownArrow = true;
					}
					if (levelMenu.scrollY < 0) {
						levelMenu.scrollY = 0;
						levelMenu.showUpArrow = false;
						levelMenu.showDownArrow = true;
					}
					levelMenu.scrolled = true;
					((Canvas) levelMenu.screen).repaint();
				}
			}
		}
	
		// Moving off the selected button clears its pending code, so the release that follows does
		// nothing; for the right soft key in help, it returns to the pause menu instead.
		if (!buttons[selected].contains(x, y)) {
			switch (selected) {
				case 0:
					KeyInput.clear(-6);
					break;

				case 1:
					if (state == STATE_HELP) {
						state = STATE_PAUSE;
						scrollY = 0;
						showUpArrow = false;
						showDownArrow = true;

						selected = 6;
					} else {
						KeyInput.clear(-7);
					}
					break;

				default:
					KeyInput.clear(53);
					break;
			}
		}

		System.out.println(state);
	}

	/**
	 * Passes a synthetic key still pending for the selected button to onKeyReleased, then clears
	 * it, so a touch whose pending key was cleared during a drag has no effect.
	 */
	public final void onPointerReleased(int x, int y) {
		switch (selected) {
			case 0:
				if (KeyInput.isPending(-6)) {
					onKeyReleased(-6);
					KeyInput.clear(-6);
					
					// After the left soft key is handled, a selected value of 3 or 5 is replaced
					// with savedFocus when that is a pause row, or with 3 otherwise; any other
					// value goes back to lastFocus, the row focused before the touch.
					if ((selected != 6) && ((selected == 3) || (selected == 5))) {
						if ((savedFocus == 6) || (savedFocus == 3) || (savedFocus == 5)) {
							selected = savedFocus;
						} else {
							selected = 3;
						}
					} else {
						selected = lastFocus;
					}
				}
				break;
			case 1:
				if (state == STATE_HELP) {
					state = STATE_PAUSE;
					scrollY = 0;
					showUpArrow = false;
					showDownArrow = true;

					selected = 6;

				} else {
					if (KeyInput.isPending(-7)) {
						// During play, selected is moved to the placeholder index 2 before the
						// back key opens the pause menu.
						if (state == STATE_MAIN) {
							selected = 2;
						}
	
						onKeyReleased(-7);
						KeyInput.clear(-7);
					}
				}
				break;
			default:
				if (KeyInput.isPending(53)) {
					onKeyReleased(53);
					KeyInput.clear(53);
				}
				break;
		}

		// The sound row never keeps focus after a release; focus returns to the first row.
		if (selected == 4) {
			selected = 3;
		}

		System.out.println("2released koniec metody: " + state);
	}

}
