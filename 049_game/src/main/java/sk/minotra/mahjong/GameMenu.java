/*
 * Drives the menu as a numbered state machine: key and tap handlers only pick a target state and
 * row (nextState, nextSubIndex), or set one of three flags that open a game screen, and then raise
 * scrollingRight. update animates the slide-out frame by frame. When the slide-out is done,
 * layoutState rebuilds labels and hit areas for the new state and scrollingLeft slides it in, or a
 * game screen replaces the menu on the canvas. Key and tap input is ignored while either slide
 * flag or loading is set, so handlers never see a half-built layout. Storage records 1 to 3 supply
 * lock flags and best results per mode, and the entries of records 4 to 6 decide whether a two-row
 * choice screen comes before a mode's levels.
 */
package sk.minotra.mahjong;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameCanvas;
import sk.minotra.MidletHolder;
import sk.minotra.Resources;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.text.TextBox;

//=============================================================================
/**
 * The controller of the menu screens: main menu, mode selection, the level
 * grids of the three game modes, options, help, about and the exit screen.
 *
 * <p>Every screen slides in and out; when a slide out finishes, the next
 * state is laid out and slides in, or a game screen is started.</p>
 */
//=============================================================================
public final class GameMenu implements Screen
{
	/**
	 * Canvas that owns this screen; it is used for repaints and busy checks, and it receives the
	 * game screen that replaces the menu.
	 */
	private GameCanvas display;
	/** Pixels moved per frame by the slide animations. */
	private int step;

	/** Clickable areas of the menu items. */
	private Rect[] menuButtons;
	/** Areas of the two soft key buttons at the bottom. */
	private Rect[] navButtons;
	/** Area of the text on text screens. */
	private Rect textArea;
	/** Optional button of the exit screen. */
	private Rect exitButton;
	/** Labels of the menu items. */
	private TextBox[] menuLabels;
	/** Text of the text screens. */
	private TextBox textLabel;
	/** Areas of the level cells in the grid. */
	private Rect[] levelCells;
	/** Areas of the level numbers of the visible page. */
	private Rect[] cellNumberAreas;
	/** Level numbers shown in the grid. */
	private TextBox[] cellLabels;
	/** Buttons that switch the grid page. */
	private Rect[] pageButtons = new Rect[2];
	/** Areas of the header labels of level selection. */
	private Rect[] headerAreas = new Rect[3];
	/** Header labels of level selection. */
	private TextBox[] headerLabels = new TextBox[3];
	/** Panel drawn behind the text screens. */
	private MenuPanel scroller;

	private BitmapFont smallFont;
	private BitmapFont font;
	private BitmapFont largeFont;

	private Image leftDecor;
	private Image leftGround;
	private Image rightGround;
	private Image titleImage;
	private Image middleImage;
	private Image rightImage;
	private Image cursorImage;
	private Image highlightImage;
	private Image iconImage;

	private Sprite playerSprite;
	private Sprite arrowSprite;
	private Sprite cellSprite;

	private String url;
	private String buySetup;
	private String[] labels;

	/** Frames left until the music is started again. */
	private int retryTimer;
	/** Milliseconds the exit screen stays before the application quits. */
	private int introTimer;

	/** Currently selected menu item. */
	private int selectedIndex;
	/** Item to select once the next state is shown. */
	private int nextSubIndex;
	/**
	 * Current screen state; 0 is the main menu, 8, 11 and 14 the level choosers
	 * of the three modes, 17 to 20 the option screens.
	 */
	private int state;
	/** State shown after the slide out has finished. */
	private int nextState;
	/** Vertical spacing unit of the menu rows. */
	private int spacing;
	/** Y position right below the title images. */
	private int topY;
	/**
	 * Left x of the first title image; drawHeader mirrors it to right-align the third title image.
	 */
	private int titleX;
	private int titleY;
	/**
	 * Cursor x slides between cursorMinX, where the cursor is hidden, and 0, where it rests.
	 * cursorY is set by buildMenuLabels to centre the cursor on the selected row.
	 */
	private int cursorX;
	private int cursorY;
	/**
	 * Set in init to minus one and a quarter cursor widths, so the whole cursor is off the left
	 * edge.
	 */
	private int cursorMinX;
	/**
	 * x positions of the left and right sprites. layoutNavButtons puts them off-screen before each
	 * slide-in, and the scroll methods move them to their resting spots.
	 */
	private int leftX;
	private int rightX;
	private int spriteY;
	private int minX;
	private int maxX;
	private int offRightX;
	/**
	 * y of the sprites on the default screens, where the sprite bottom touches the screen bottom.
	 */
	private int rowY;
	/**
	 * Slide limits of the panel screens: leftLimit and rightLimit are off-screen, and leftLimit2
	 * and rightLimit2 are the resting positions.
	 */
	private int leftLimit;
	private int leftLimit2;
	private int rightLimit;
	private int rightLimit2;
	/**
	 * y of the sprites on the panel screens 5, 6 and 17 to 20, raised from the bottom to sit under
	 * the panel.
	 */
	private int bottomRowY;
	/**
	 * Index of the first level on the visible page: 0 on page 0 and 25 on page 1. cellLocked,
	 * levelCells and cellLabels are indexed by level, but cellNumberAreas by slot 0 to 24 of the
	 * page.
	 */
	private int pageOffset;
	private int page;

	/** Index of the selected level. */
	private int selectedCell;
	/** Time values of the levels. */
	private int[] scores;
	/** Stored best results of the levels. */
	private int[] bonuses;
	/**
	 * Left x of the grid, slid between gridMinX (off-screen) and gridMaxX (centred). layoutCells
	 * reads it on every slide frame.
	 */
	private int gridX;
	private int gridY;
	private int gridMaxX;
	private int gridMinX;
	/**
	 * A quarter of the cell sprite size in each direction, used as the gap between neighbouring
	 * cells.
	 */
	private int cellGapX;
	private int cellGapY;
	/**
	 * Position of the single page arrow; arrowBottomY is used on page 0 and arrowTopY on page 1.
	 */
	private int arrowX;
	private int arrowTopY;
	private int arrowBottomY;
	/** Number of items of the main menu. */
	private int itemCount;
	/**
	 * True while sliding in. It is also set the moment a slide-out ends, so that input stays
	 * blocked until the new layout is built or a game screen has taken over.
	 */
	private boolean scrollingLeft;
	private boolean scrollingRight;
	/**
	 * Set whenever something visible changed; update repaints once per call and clears it.
	 */
	private boolean dirty;
	/** Lock flags of the levels. */
	private boolean[] cellLocked;

	/**
	 * True while init builds the layout; update and the key and tap handlers do nothing meanwhile.
	 */
	private boolean loading;
	/**
	 * Set by layoutState for states 17 to 19: true when the option label fits on one line.
	 * scrollRight then sizes the panel for one line or for two.
	 */
	private boolean labelAbove;
	/**
	 * When a slide-out ends, the first of these three flags that is set picks which game screen
	 * replaces the menu, and nextState is then ignored.
	 */
	private boolean openGameNext;
	private boolean openOtherNext;
	private boolean openThirdNext;
	/**
	 * Set when options or help are reached from the main menu, and cleared when they are reached
	 * from a mode menu (10, 13, 16). It decides whether state 2 shows four rows or three, and
	 * where back leads from states 2 and 3.
	 */
	private boolean hasExtraItem;
	/** Game mode of the level selection (0, 1 or 2). */
	private int mode;
	/**
	 * Pending text scroll in pixels from pointer releases on states 3 and 4. update applies it
	 * each frame and shrinks it by a quarter.
	 */
	private int dragDelta;

	/**
	 * Creates the menu.
	 *
	 * @param display the main canvas
	 * @param state   the menu state to start with
	 * @param level   the selected level
	 */
	public GameMenu(GameCanvas display, int state, int level)
	{
		this.display = display;
		this.state = state;
		this.selectedCell = level;
		// -1 means no music retry is pending; update only counts down positive values.
		this.retryTimer = -1;

		// States 10, 13 and 16 are the menus of modes 0, 1 and 2, so each fixes the mode. For
		// other start states, mode stays 0 here, and init sets it for 8, 11 and 14.
		switch(state)
		{
			case 10 : this.mode = 0; break;
			case 13 : this.mode = 1; break;
			case 16 : this.mode = 2; break;
		}
	}

	/**
	 * Runs the timers and the slide and scroll animations.
	 *
	 * @param time elapsed time in milliseconds
	 */
	public final void update(long time)
	{
		if(!loading)
		{
			// While the canvas reports busy, the music retry and all animations pause, and nothing
			// is repainted.
			if(display.isBusy()) return;

			// Music retry: when play fails, the timer is set to 20 and drops by one per update. At
			// zero the music is tried again, and another failure re-arms the timer.
			if(retryTimer > 0)
			{
				retryTimer--;
				if(retryTimer == 0)
				{
					GameCanvas.sound.stopAll();
					if(!GameCanvas.sound.play(0, -1)) retryTimer = 20;
				}
			}

			// The menu states only slide. The text screens 3 and 4 also scroll their text, the
			// panel screens also animate the panel, state 7 counts down to exit, and the grids 8
			// and 11 move the grid as well.
			switch(state)
			{
				case 0 :
				case 1 :
				case 2 :
				case 9 :
				case 10 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				case 16 :
					if(scrollingLeft) scrollLeft();
					if(scrollingRight) scrollRight();
				break;

				case 3 :
				case 4 :
				{
					boolean hasChanged = false;

					// A negative delta scrolls up. Each frame applies it and removes a quarter, so
					// -40 becomes -30, -23, -18 and so on, until it is above -4 and snaps to 0.
					// The top limit is applied after both directions have run.
					if(dragDelta < 0)
					{
						// Smoothly adjust scroll position after a drag
						textLabel.setScroll(textLabel.getScroll() + dragDelta);
						dragDelta -= dragDelta / 4;
						if(dragDelta > -4) dragDelta = 0;
						hasChanged = true;
					}

					// A positive delta scrolls down, clamped so that the text never scrolls past
					// its last visible position. A text shorter than the area gives a limit of 0.
					if(dragDelta > 0)
					{
						int newDragPosY = textLabel.getScroll() + dragDelta;
						int maxScrollY = textLabel.getHeight() - textArea.height;

						if(maxScrollY < 0) maxScrollY = 0;
						if(newDragPosY > maxScrollY) newDragPosY = maxScrollY;

						textLabel.setScroll(newDragPosY);
						dragDelta -= dragDelta / 4;
						if(dragDelta < 4) dragDelta = 0;
						hasChanged = true;
					}
					else if(KeyInput.isAction(1))
					{
						textLabel.setScroll(textLabel.getScroll() - (smallFont.getHeight() >> 1));
						hasChanged = true;
					}
					else if(KeyInput.isAction(2))
					{
						int newDragPosY = textLabel.getScroll() + (smallFont.getHeight() >> 1);
						int maxScrollY = textLabel.getHeight() - textArea.height;

						if(maxScrollY < 0) maxScrollY = 0;
						if(newDragPosY > maxScrollY) newDragPosY = maxScrollY;

						textLabel.setScroll(newDragPosY);
						hasChanged = true;
					}

					// The upward paths do not check the top, so the scroll is clamped to 0 here
					// for all of them.
					if(textLabel.getScroll() < 0) textLabel.setScroll(0);

					dirty = dirty | hasChanged;
				}
				// text screens also run the slide and panel animations

				case 5 :
				case 6 :
				case 17 :
				case 18 :
				case 19 :
				case 20 :
					if(scrollingLeft) scrollLeft();
					if(scrollingRight) scrollRight();

					// The panel animation runs only while it is visible and opening or closing. A
					// fully open or closed panel needs no repaint from here.
					if(scroller.visible && (scroller.opening || scroller.closing))
					{
						scroller.update();
						dirty = true;
					}
				break;

				// Exit screen: after the slide-in, introTimer drops by the elapsed milliseconds of
				// each update. The application exits on the first update that finds it at 0 or
				// below.
				case 7 :
					if(scrollingLeft) scrollLeft();

					if(!scrollingLeft)
					{
						if(introTimer > 0)
						{
							introTimer = (int)(introTimer - time);
							break;
						}
						MidletHolder.exit();
					}
				break;

				// The grids slide on their own terms: the sprites move like the default screens,
				// while the grid moves four steps per frame toward its resting x.
				case 8 :
				case 11 :
					if(scrollingLeft)
					{
						boolean isFinished = true;

						if(leftX + step < 0)
						{
							isFinished = false;
							leftX += step;
						}
						else leftX = 0;

						if(rightX - step > maxX)
						{
							isFinished = false;
							rightX -= step;
						}
						else rightX = maxX;

						// Only modes 0 and 1 have a grid. layoutCells runs on every frame so the
						// cell rectangles and numbers follow gridX.
						switch(mode)
						{
							case 0 :
							case 1 :
								if(gridX + (step << 2) < gridMaxX)
								{
									isFinished = false;
									gridX += step << 2;
								}
								else gridX = gridMaxX;

								layoutCells();
							break;
						}

						if(isFinished) scrollingLeft = false;

						dirty = true;
					}

					// Slide-out of a grid: the sprites go to minX and offRightX, and the grid goes
					// back to gridMinX. The next screen is chosen only when all three have
					// arrived.
					if(scrollingRight)
					{
						boolean isFinished = true;

						if(leftX - step > minX)
						{
							isFinished = false;
							leftX -= step;
						}
						else leftX = minX;

						if(rightX + step < offRightX)
						{
							isFinished = false;
							rightX += step;
						}
						else rightX = offRightX;

						switch(state)
						{
							case 8 :
							case 11 :
								if(gridX - (step << 2) > gridMinX)
								{
									isFinished = false;
									gridX -= step << 2;
								}
								else gridX = gridMinX;

								layoutCells();
							break;
						}

						// The same hand-off as at the end of scrollRight, but without the panel
						// set-up. Back from a grid leads only to state 1, and activation only
						// opens a game.
						if(isFinished)
						{
							System.gc();

							// keys come on another thread: they stay shut out until the next state is laid out
							scrollingLeft = true;
							scrollingRight = false;

							if(openGameNext)
							{
								// The new screen replaces this one on the canvas. scrollingLeft
								// stays set, so this menu handles no further input.
								display.setScreen(new GameScreen(display, selectedCell));
								display.repaint();
							}
							else if(openOtherNext)
							{
								display.setScreen(new MemoryGameScreen(display, selectedCell));
								display.repaint();
							}
							else if(openThirdNext)
							{
								display.setScreen(new GameScreen2(display, selectedCell));
								display.repaint();
							}
							else
							{
								state = nextState;
								selectedIndex = nextSubIndex;

								// layoutState also resets the sprites to their off-screen start
								// through layoutNavButtons, so the slide-in begins from the edges.
								layoutState();

								scrollingLeft = true;
							}
						}

						dirty = true;
					}
				break;
			}

			// At most one repaint per update, however many things changed.
			if(dirty)
			{
				dirty = false;
				display.repaint();
			}
		}
	}

	/**
	 * Slides the screen elements in.
	 */
	private void scrollLeft()
	{
		boolean isFinished = true;
		// Panel screens slide at twice the step to their inner resting spots leftLimit2 and
		// rightLimit2. All other screens bring the left sprite to 0 and the right one to maxX. On
		// a 240-wide screen, that is 12 or 6 pixels per frame.
		switch(state)
		{
			case 5 :
			case 6 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
				if(leftX + (step << 1) < leftLimit2)
				{
					isFinished = false;
					leftX += step << 1;
				}
				else leftX = leftLimit2;

				if(rightX - (step << 1) > rightLimit2)
				{
					isFinished = false;
					rightX -= step << 1;
				}
				else rightX = rightLimit2;
			break;
			default :
				if(leftX + step < 0)
				{
					isFinished = false;
					leftX += step;
				}
				else leftX = 0;

				if(rightX - step > maxX)
				{
					isFinished = false;
					rightX -= step;
				}
				else rightX = maxX;
			break;
		}

		// The cursor moves four steps per frame until its x reaches 0. The slide ends only when
		// every element has arrived.
		if(cursorX + (step << 2) < 0)
		{
			isFinished = false;
			cursorX += step << 2;
		}
		else cursorX = 0;

		if(isFinished) scrollingLeft = false;

		dirty = true;
	}

	/**
	 * Slides the screen elements out and opens the next state when done.
	 */
	private void scrollRight()
	{
		boolean isFinished = true;
		// Reverse of scrollLeft: panel screens move twice the step out to leftLimit and
		// rightLimit, and the others move to minX and offRightX.
		switch(state)
		{
			case 5 :
			case 6 :
			case 7 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
				if(leftX - (step << 1) > leftLimit)
				{
					isFinished = false;
					leftX -= step << 1;
				}
				else leftX = leftLimit;

				if(rightX + (step << 1) < rightLimit)
				{
					isFinished = false;
					rightX += step << 1;
				}
				else rightX = rightLimit;
			break;
			default :
				if(leftX - step > minX)
				{
					isFinished = false;
					leftX -= step;
				}
				else leftX = minX;

				if(rightX + step < offRightX)
				{
					isFinished = false;
					rightX += step;
				}
				else rightX = offRightX;
			break;
		}

		// The cursor returns to cursorMinX at four steps per frame.
		if(cursorX - (step << 2) >= cursorMinX)
		{
			isFinished = false;
			cursorX -= step << 2;
		}
		else cursorX = cursorMinX;

		// Everything is off-screen now: either a game screen takes over, or the next state is laid
		// out and slides in.
		if(isFinished)
		{
			// Requests a collection before the next layout or game screen allocates its objects.
			System.gc();

			// keys come on another thread: they stay shut out until the next state is laid out
			scrollingLeft = true;
			scrollingRight = false;

			if(openGameNext)
			{
				display.setScreen(new GameScreen(display, selectedCell));
				display.repaint();
			}
			else if(openOtherNext)
			{
				display.setScreen(new MemoryGameScreen(display, selectedCell));
				display.repaint();
			}
			else if(openThirdNext)
			{
				display.setScreen(new GameScreen2(display, selectedCell));
				display.repaint();
			}
			else
			{
				state = nextState;
				selectedIndex = nextSubIndex;

				layoutState();

				// Text and panel screens size the panel after layoutState has placed the text,
				// then start the panel opening. The panel width comes from the shorter screen
				// side, so landscape screens get a square-based panel.
				switch(state)
				{
					case 3 :
					case 4 :
					{
						// Help and about: the panel is as wide as the shorter side minus a
						// sixteenth, 225 on a 240×320 screen, and reaches from one spacing below
						// the titles down to just above the sprites.
						int panelWidth = GameCanvas.width < GameCanvas.height ?
							GameCanvas.width - (GameCanvas.width >> 4) : GameCanvas.height - (GameCanvas.height >> 4);
						int panelHeight = GameCanvas.height -
							(topY + playerSprite.getHeight() + spacing + (spacing >> 1));
						int panelY = topY + spacing;

						scroller.setBounds(panelWidth, panelHeight, panelY);
						startScrolling();
					}
					break;
					case 5 :
					case 20 :
					{
						// One-line panel: the shorter side minus a quarter wide (180 on 240×320)
						// and two small lines high. It starts half a line above the text area, so
						// the one-line text sits centred in it.
						int panelWidth = GameCanvas.width < GameCanvas.height ?
							GameCanvas.width - (GameCanvas.width >> 2) : GameCanvas.height - (GameCanvas.height >> 2);
						int panelHeight = smallFont.getHeight() << 1;
						int panelY = topY + spacing + (spacing << 1) + (smallFont.getHeight() >> 1);

						scroller.setBounds(panelWidth, panelHeight, panelY);
						startScrolling();
					}
					break;
					case 6 :
					{
						// Four small lines high from one spacing below the titles. This leaves
						// half a line above and below the three-line text area, which starts half
						// a line lower.
						int panelWidth = GameCanvas.width < GameCanvas.height ?
							GameCanvas.width - (GameCanvas.width >> 4) : GameCanvas.height - (GameCanvas.height >> 4);
						int panelHeight = smallFont.getHeight() << 2;
						int panelY = topY + spacing;

						scroller.setBounds(panelWidth, panelHeight, panelY);
						startScrolling();
					}
					break;
					case 17 :
					case 18 :
					case 19 :
					{
						// Option panels are the shorter side minus an eighth wide, plus width/64
						// when set. Their height and y follow labelAbove, so that either one or
						// two lines of text get half a line of padding on each side.
						int panelWidth = GameCanvas.width < GameCanvas.height ?
							GameCanvas.width - (GameCanvas.width >> 3) : GameCanvas.height - (GameCanvas.height >> 3);
						int panelHeight;
						int panelY;

						if(labelAbove)
						{
							// The text fits on one line.
							panelHeight = smallFont.getHeight() << 1;
							panelY = topY + spacing + (spacing << 1) + (smallFont.getHeight() >> 1);
						}
						else
						{
							// The text takes two lines.
							panelHeight = (smallFont.getHeight() << 1) + smallFont.getHeight();
							panelY = topY + spacing + (spacing << 1) + (smallFont.getHeight() >> 1) - smallFont.getHeight();
						}
						scroller.setBounds(panelWidth + (GameCanvas.width >> 6), panelHeight, panelY);
						startScrolling();
					}
					break;
				}

				scrollingLeft = true;
			}
		}

		dirty = true;
	}

	public final void paint2(Graphics g)
	{
		// Every paint redraws the whole screen: the clip is reset, the background is filled white,
		// and the ground images are anchored to the bottom corners.
		g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

		// The bottom of the left decoration sits half a ground-image height above the screen
		// bottom, so it overlaps the upper half of the left ground.
		g.drawImage
		(
		leftDecor,
		0,
		GameCanvas.height - ((leftGround.getHeight() >> 1) + leftDecor.getHeight()),
		Graphics.TOP | Graphics.LEFT
		);

		g.drawImage(leftGround, 0, GameCanvas.height - leftGround.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage
		(
		rightGround,
		GameCanvas.width - rightGround.getWidth(),
		GameCanvas.height - rightGround.getHeight(),
		Graphics.TOP | Graphics.LEFT
		);

		// The plain menu states draw titles, cursor, labels and sprites. State 14 is handled
		// below, because it adds the level headers.
		switch(state)
		{
			case 0 :
			case 1 :
			case 2 :
			case 9 :
			case 10 :
			case 12 :
			case 13 :
			case 15 :
			case 16 :
				drawHeader(g);
				drawCursor(g);
				drawMenuItems(g);
				drawPlayer(g);
			break;

			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
				drawHeader(g);

				// The panel contents appear only once the panel is fully open. While it opens or
				// closes, only the panel itself is painted.
				if(scroller.visible)
				{
					scroller.paint(g);
					if(scroller.opened)
					{
						switch(state)
						{
							case 3 :
								textLabel.draw(g, textArea, Graphics.TOP | Graphics.LEFT);
								drawProgressBar(g, textArea.getRight(), textArea.y);
							break;
							// About screen: the icon sits above the text area. The descriptor's
							// MIDlet-Name and, below it, text 129 with MIDlet-Version are drawn
							// beside the icon, centred as a two-line block on its height.
							case 4 :
							{
								g.drawImage
								(
								iconImage,
								textArea.x,
								textArea.y - (iconImage.getHeight() + (smallFont.getHeight() >> 1)),
								Graphics.TOP | Graphics.LEFT
								);

								int nameX = textArea.x + iconImage.getWidth() + (iconImage.getWidth() >> 3);
								int nameY =
									textArea.y - (iconImage.getHeight() + (smallFont.getHeight() >> 1))
									+ ((iconImage.getHeight() - (smallFont.getHeight() << 1)) >> 1);

								String name =
									((MIDlet)MidletHolder.midlet).
									getAppProperty("MIDlet-Name").
									toUpperCase();

								String version =
									Resources.texts[0].getText(129)
									+ " " +
									((MIDlet)MidletHolder.midlet).
									getAppProperty("MIDlet-Version").
									toUpperCase();

								font.drawChars(g, name.toCharArray(), nameX, nameY, Graphics.TOP | Graphics.LEFT);
								font.drawChars(g, version.toCharArray(), nameX, nameY + smallFont.getHeight(), Graphics.TOP | Graphics.LEFT);

								textLabel.draw(g, textArea, Graphics.TOP | Graphics.LEFT);
								drawProgressBar(g, textArea.getRight(), textArea.y);
							}
							break;
							case 5 :
							case 17 :
							case 18 :
							case 19 :
							case 20 :
								textLabel.draw(g, textArea, Graphics.TOP | Graphics.HCENTER);
							break;
							case 6 :
								textLabel.draw(g, textArea, Graphics.TOP | Graphics.HCENTER);
							break;
						}
					}
				}

				drawPlayer(g);
			break;

			// Exit screen: the splash image is centred. The link label and its sprite appear only
			// when layoutState created exitButton.
			case 7 :
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);

				g.drawImage(Resources.images[1], GameCanvas.width >> 1, GameCanvas.height >> 1, Graphics.VCENTER | Graphics.HCENTER);

				// The label is placed from leftX, so it moves with the left slide position rather
				// than staying fixed.
				if(exitButton != null)
				{
					smallFont.drawChars
					(
						g,
						Resources.texts[0].getText(12).toCharArray(),
						leftX + (GameCanvas.width >> 6),
						exitButton.getCenterY(),
						Graphics.VCENTER | Graphics.LEFT
					);

					playerSprite.setFrame(8);
					playerSprite.setPosition(rightX, spriteY);
					playerSprite.paint(g);
				}
			break;

			// Grid screens: the single arrow is drawn below the grid on page 0 and above it on
			// page 1, at the same spots as pageButtons.
			case 8 :
			case 11 :
				drawHeaders(g);
				drawCells(g);

				// Page arrow
				if(page == 0)
				{
					arrowSprite.setFrame(0);
					arrowSprite.setPosition(arrowX, arrowBottomY);
					arrowSprite.paint(g);
				}
				else
				{
					arrowSprite.setFrame(1);
					arrowSprite.setPosition(arrowX, arrowTopY);
					arrowSprite.paint(g);
				}

				drawPlayer(g);
			break;

			case 14 :
				drawHeaders(g);
				drawHeader(g);
				drawCursor(g);
				drawMenuItems(g);
				drawPlayer(g);
			break;
		}
	}

	/**
	 * Draws the title images.
	 */
	private void drawHeader(Graphics g)
	{
		// The three title images are stacked. The first is at titleX, the middle one is centred
		// below it, and the third is right-aligned at the mirrored x below that. init takes the
		// bottom of this stack as topY.
		g.drawImage(titleImage, titleX, titleY, Graphics.TOP | Graphics.LEFT);
		g.drawImage
		(
		middleImage,
		GameCanvas.width >> 1,
		titleY + titleImage.getHeight(),
		Graphics.TOP | Graphics.HCENTER
		);

		g.drawImage
		(
		rightImage,
		GameCanvas.width - titleX,
		titleY + titleImage.getHeight() + middleImage.getHeight(),
		Graphics.TOP | Graphics.RIGHT
		);
	}

	/**
	 * Draws the labels of the menu items of the current state.
	 */
	private void drawMenuItems(Graphics g)
	{
		// Labels are hidden during both slides, so only the cursor and sprites move. The row count
		// of each state must match the counts used in layoutState, buildMenuLabels and the input
		// handlers.
		switch(state)
		{
			case 0 :
				if(!scrollingLeft && !scrollingRight)
				{
					for(int i = 0; i < itemCount; i++)
					{
						menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
					}
				}
			break;
			case 1 :
				if(!scrollingLeft && !scrollingRight)
				{
					for(int i = 0; i < 3; i++)
					{
						menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
					}
				}
			break;
			case 2 :
				if(!scrollingLeft && !scrollingRight)
				{
					if(hasExtraItem)
					{
						for(int i = 0; i < 4; i++)
						{
							menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
						}
					}
					else
					{
						for(int i = 0; i < 3; i++)
						{
							menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
						}
					}
				}
			break;
			case 9 :
			case 12 :
			case 15 :
				if(!scrollingLeft && !scrollingRight)
				{
					for(int i = 0; i < 2; i++)
					{
						menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
					}
				}
			break;
			case 10 :
			case 13 :
			case 16 :
				if(!scrollingLeft && !scrollingRight)
				{
					for(int i = 0; i < 3; i++)
					{
						menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
					}
				}
			break;
			case 14 :
				if(!scrollingLeft && !scrollingRight)
				{
					for(int i = 0; i < 3; i++)
					{
						menuLabels[i].draw(g, menuButtons[i], Graphics.TOP | Graphics.HCENTER);
					}
				}
			break;
		}
	}

	private void drawCursor(Graphics g)
	{
		g.drawImage(cursorImage, cursorX, cursorY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the header labels of level selection.
	 */
	private void drawHeaders(Graphics g)
	{
		// State 14 skips the level-number header. All three labels are created by layoutHeaders,
		// which must run before the first paint of a grid or of state 14.
		switch(state)
		{
			case 14 :
			break;
			default :
				headerLabels[0].draw(g, headerAreas[0], Graphics.TOP | Graphics.LEFT);
			break;
		}
		headerLabels[1].draw(g, headerAreas[1], Graphics.TOP | Graphics.LEFT);
		headerLabels[2].draw(g, headerAreas[2], Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the level cells of the visible page and their numbers.
	 */
	private void drawCells(Graphics g)
	{
		// Walks the 25 slots of the visible page, where slot i shows level i + pageOffset. The
		// selected level gets the highlight image centred on its cell. The sprite frame is 0 for
		// plain, 1 for selected, 2 for locked, and 3 for selected and locked.
		for(int i = 0; i < 25; i++)
		{
			if(i + pageOffset == selectedCell && !cellLocked[i + pageOffset])
			{
				g.drawImage
				(
				highlightImage,
				levelCells[i + pageOffset].getCenterX() - (highlightImage.getWidth() >> 1),
				levelCells[i + pageOffset].getCenterY() - (highlightImage.getHeight() >> 1),
				Graphics.TOP | Graphics.LEFT
				);
				cellSprite.setFrame(1);
			}
			else if(i + pageOffset == selectedCell && cellLocked[i + pageOffset])
			{
				g.drawImage
				(
				highlightImage,
				levelCells[i + pageOffset].getCenterX() - (highlightImage.getWidth() >> 1),
				levelCells[i + pageOffset].getCenterY() - (highlightImage.getHeight() >> 1),
				Graphics.TOP | Graphics.LEFT
				);
				cellSprite.setFrame(3);
			}
			else if(cellLocked[i + pageOffset])
			{
				cellSprite.setFrame(2);
			}
			else cellSprite.setFrame(0);

			cellSprite.setPosition(levelCells[i + pageOffset].x, levelCells[i + pageOffset].y);
			cellSprite.paint(g);

			// Locked levels show no number.
			if(!cellLocked[i + pageOffset])
			{
				cellLabels[i + pageOffset].draw
				(
				g,
				cellNumberAreas[i],
				Graphics.TOP | Graphics.HCENTER
				);
			}
		}
	}

	private void drawPlayer(Graphics g)
	{
		// Picks the sprite frame and position per state. The panel screens draw a left sprite at
		// leftX and a right sprite at rightX, and the other states draw only the right sprite.
		// State 7 draws its sprite in paint2.
		switch(state)
		{
			case 0 :
				playerSprite.setFrame(8);
				playerSprite.setPosition(rightX, spriteY);
				playerSprite.paint(g);
			break;

			case 1 :
			case 2 :
			case 8 :
			case 9 :
			case 10 :
			case 11 :
			case 12 :
			case 13 :
			case 14 :
			case 15 :
			case 16 :
				playerSprite.setFrame(2);
				playerSprite.setPosition(rightX, spriteY);
				playerSprite.paint(g);
			break;

			case 3 :
			case 4 :
				playerSprite.setFrame(2);
				playerSprite.setPosition(rightX, spriteY);
				playerSprite.paint(g);
			break;

			case 5 :
			case 6 :
			case 18 :
			case 19 :
			case 20 :
				playerSprite.setFrame(7);
				playerSprite.setPosition(leftX, spriteY);
				playerSprite.paint(g);

				playerSprite.setFrame(3);
				playerSprite.setPosition(rightX, spriteY);
				playerSprite.paint(g);
			break;

			case 17 :
				playerSprite.setFrame(0);
				playerSprite.setPosition(leftX, spriteY);
				playerSprite.paint(g);

				playerSprite.setFrame(1);
				playerSprite.setPosition(rightX, spriteY);
				playerSprite.paint(g);
			break;
		}
	}

	public final void keyPressed(int key)
	{
		// Keys are ignored during slides and while loading. The key code argument is unused,
		// because the state of KeyInput is queried instead.
		if(!scrollingLeft && !scrollingRight && !loading)
		{
			switch(state)
			{
				case 0 :
				case 1 :
				case 2 :
				case 9 :
				case 10 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				case 16 :
					// Action 2 moves down with wrap-around, so in state 1 row 2 goes back to row
					// 0. The modulus must equal the number of rows laid out for the state.
					if(KeyInput.isAction(2))
					{
						switch(state)
						{
							case 0 :
								selectedIndex = (selectedIndex + 1) % itemCount;
							break;
							case 1 :
								selectedIndex = (selectedIndex + 1) % 3;
							break;
							case 2 :
								if(hasExtraItem) selectedIndex = (selectedIndex + 1) % 4;
								else selectedIndex = (selectedIndex + 1) % 3;
							break;
							case 9 :
							case 12 :
							case 15 :
								selectedIndex = (selectedIndex + 1) % 2;
							break;
							case 10 :
							case 13 :
							case 16 :
								selectedIndex = (selectedIndex + 1) % 3;
							break;
							// In state 14 the row is also the level, so the headers are refreshed
							// with that level's values.
							case 14 :
								selectedIndex = (selectedIndex + 1) % 3;
								selectedCell = selectedIndex;
								updateHeaderText();
							break;
						}

						// Rebuilt so that the larger font moves to the new row and the cursor
						// follows.
						buildMenuLabels();
					}

					if(KeyInput.isAction(1))
					{
						switch(state)
						{
							case 0 :
								if(selectedIndex > 0) selectedIndex--;
								else selectedIndex = itemCount - 1;
							break;
							case 1 :
								if(selectedIndex > 0) selectedIndex--;
								else selectedIndex = 2;
							break;
							case 2 :
								if(selectedIndex > 0) selectedIndex--;
								else if(hasExtraItem) selectedIndex = 3;
								else selectedIndex = 2;
							break;
							case 9 :
							case 12 :
							case 15 :
								if(selectedIndex > 0) selectedIndex--;
								else selectedIndex = 1;
							break;
							case 10 :
							case 13 :
							case 16 :
								if(selectedIndex > 0) selectedIndex--;
								else selectedIndex = 2;
							break;
							case 14 :
								if(selectedIndex > 0) selectedIndex--;
								else selectedIndex = 2;
								selectedCell = selectedIndex;
								updateHeaderText();
							break;
						}

						buildMenuLabels();
					}

					// Action 5 and key code -6 both activate the selected row. Key code -7 takes
					// the same path as the right bottom area.
					if(KeyInput.isAction(5) || KeyInput.isKeyDown(-6))
					{
						activateSelection();
					}

					if(KeyInput.isKeyDown(-7))
					{
						beginTransition();
					}
				break;

				// Text screens only react to key code -7; their scrolling is done in update.
				case 3 :
				case 4 :
					if(KeyInput.isKeyDown(-7))
					{
						beginTransition();
					}
				break;

				case 5 :
					if(KeyInput.isKeyDown(-6))
					{
						openInfoScreen();
					}

					if(KeyInput.isKeyDown(-7))
					{
						beginTransition();
					}
				break;

				case 6 :
					if(KeyInput.isKeyDown(-6))
					{
						openUrl();
					}

					if(KeyInput.isKeyDown(-7))
					{
						beginTransition();
					}
				break;

				case 7 :
					// The exit screen takes keys only under the same condition that layoutState
					// uses to create the link button. Otherwise it just waits for its timer.
					if(listContains(buySetup, "exit") && url != null)
					{
						if(KeyInput.isKeyDown(-6))
						{
							openUrl();
						}

						if(KeyInput.isKeyDown(-7))
						{
							MidletHolder.exit();
						}
					}
				break;

				// Actions 3 and 4 step one level, and actions 1 and 2 step a row of five. Each
				// move refreshes the headers, switches the page when the level crosses 25, and
				// lays out the cells again.
				case 8 :
				case 11 :
					if(KeyInput.isAction(3))
					{
						if(selectedCell > 0)
						{
							selectedCell--;
							updateHeaderText();
							updatePage();
							layoutCells();
						}
					}

					if(KeyInput.isAction(4))
					{
						// Both grid modes hold 50 levels, so the last valid index is 49.
						int maxCells = 0;
						switch(mode)
						{
							case 0 : maxCells = 50; break;
							case 1 : maxCells = 50; break;
						}

						if(selectedCell < maxCells - 1)
						{
							selectedCell++;
							updateHeaderText();
							updatePage();
							layoutCells();
						}
					}

					if(KeyInput.isAction(2))
					{
						int maxCells = 0;
						switch(mode)
						{
							case 0 : maxCells = 50; break;
							case 1 : maxCells = 50; break;
						}

						if(selectedCell < maxCells - 1)
						{
							// Jumps a full row; from index 47 this gives 52, which is clamped to
							// 49.
							selectedCell += 5;
							if(selectedCell > maxCells - 1)
							{
								selectedCell = maxCells - 1;
							}
							updateHeaderText();
							updatePage();
							layoutCells();
						}
					}

					if(KeyInput.isAction(1))
					{
						if(selectedCell > 0)
						{
							// From index 3 this gives -2, which is clamped to 0.
							selectedCell -= 5;
							if(selectedCell < 0)
							{
								selectedCell = 0;
							}
							updateHeaderText();
							updatePage();
							layoutCells();
						}
					}

					if(KeyInput.isAction(5) || KeyInput.isKeyDown(-6))
					{
						activateSelection();
					}

					if(KeyInput.isKeyDown(-7))
					{
						beginTransition();
					}
				break;

				// Key code -6 confirms: it turns the option on, or erases all data in state 20.
				// Key code -7 turns the option off, and in state 20 it only closes the panel
				// without erasing.
				case 17 :
				case 18 :
				case 19 :
				case 20 :
					if(KeyInput.isKeyDown(-6))
					{
						activateSelection();
					}

					if(KeyInput.isKeyDown(-7))
					{
						switch(state)
						{
							case 17 :
								disableSound();
							break;
							case 18 :
								disableVibration();
							break;
							case 19 :
								disableHints();
							break;
							case 20 :
								stopScrolling();
								nextState = 2;
								nextSubIndex = 3;
								scrollingRight = true;
							break;
						}
					}
				break;
			}

			// Any key handled here marks the screen for a repaint on the next update.
			dirty = true;
		}
	}

	public final void keyReleased(int key)
	{
	}

	public final void pointerPressed(int x, int y)
	{
		// Taps follow the keys. A tap on a menu row selects and activates it at once, and the
		// right bottom area goes back. Only the panel screens use the left bottom area.
		if(!scrollingLeft && !scrollingRight && !loading)
		{
			switch(state)
			{
				case 0 :
					for(int i = 0; i < itemCount; i++)
					{
						if(menuButtons[i].contains(x, y))
						{
							selectedIndex = i;
							buildMenuLabels();
							activateSelection();
							break;
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				case 1 :
					for(int i = 0; i < 3; i++)
					{
						if(menuButtons[i].contains(x, y))
						{
							selectedIndex = i;
							buildMenuLabels();
							activateSelection();
							break;
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				case 2 :
					if(hasExtraItem)
					{
						for(int i = 0; i < 4; i++)
						{
							if(menuButtons[i].contains(x, y))
							{
								selectedIndex = i;
								buildMenuLabels();
								activateSelection();
								break;
							}
						}
					}
					else
					{
						for(int i = 0; i < 3; i++)
						{
							if(menuButtons[i].contains(x, y))
							{
								selectedIndex = i;
								buildMenuLabels();
								activateSelection();
								break;
							}
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				case 3 :
				case 4 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}

					// A tap on a text screen cancels any drag still in progress, so the text stops
					// gliding.
					dragDelta = 0;
				break;

				case 5 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									openInfoScreen();
								break;
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				case 6 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									openUrl();
								break;
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				// The link and exit areas react only under the same condition that layoutState
				// uses to create exitButton.
				case 7 :
					if(listContains(buySetup, "exit") && url != null)
					{
						if(exitButton.contains(x, y))
						{
							openUrl();
						}

						if(navButtons[1].contains(x, y))
						{
							MidletHolder.exit();
						}
					}
				break;

				case 8 :
				case 11 :
					// levelCells.length >> 1 is 25, one page. The first tap on a level selects it
					// and updates the headers, and a second tap on the same level activates it.
					for(int i = 0; i < levelCells.length >> 1; i++)
					{
						if(levelCells[i + page * 25].contains(x, y))
						{
							if(selectedCell != i + page * 25)
							{
								selectedCell = i + page * 25;
								updateHeaderText();
							}
							else activateSelection();

							break;
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}

					// pageButtons[0] is the arrow below the grid and turns to page 1;
					// pageButtons[1] is the arrow above it and returns to page 0. Each switch
					// reloads the lock flags and lays out the 25 cells of that page.
					for(int i = 0; i < 2; i++)
					{
						if(pageButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									page = 1;
									pageOffset = page * 25;
									loadLockFlags();
									layoutCells();
								break;
								case 1 :
									page = 0;
									pageOffset = page * 25;
									loadLockFlags();
									layoutCells();
								break;
							}
						}
					}
				break;

				case 9 :
				case 12 :
				case 15 :
					for(int i = 0; i < 2; i++)
					{
						if(menuButtons[i].contains(x, y))
						{
							selectedIndex = i;
							buildMenuLabels();
							activateSelection();
							break;
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				case 10 :
				case 13 :
				case 16 :
					for(int i = 0; i < 3; i++)
					{
						if(menuButtons[i].contains(x, y))
						{
							selectedIndex = i;
							buildMenuLabels();
							activateSelection();
							break;
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				// Same select-then-activate rule as the grid. The row index also serves as the
				// level index.
				case 14 :
					for(int i = 0; i < 3; i++)
					{
						if(menuButtons[i].contains(x, y))
						{
							if(selectedIndex != i)
							{
								selectedIndex = i;
								selectedCell = i;

								buildMenuLabels();
								updateHeaderText();
							}
							else activateSelection();

							break;
						}
					}

					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;

				// The left area turns the option on and the right area turns it off. Both then
				// close the panel and return to the options.
				case 17 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									enableSound();
								break;
								case 1 :
									disableSound();
								break;
							}
						}
					}
				break;

				case 18 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									enableVibration();
								break;
								case 1 :
									disableVibration();
								break;
							}
						}
					}
				break;

				case 19 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									enableHints();
								break;
								case 1 :
									disableHints();
								break;
							}
						}
					}
				break;

				case 20 :
					for(int i = 0; i < 2; i++)
					{
						if(navButtons[i].contains(x, y))
						{
							switch(i)
							{
								case 0 :
									activateSelection();
								break;
								case 1 :
									beginTransition();
								break;
							}
						}
					}
				break;
			}

			dirty = true;
		}
	}

	public final void pointerReleased(int x, int y)
	{
		// On text screens the distance from GameCanvas.lastPointerY to the release y is added to
		// dragDelta. Releasing above that y gives a positive delta and scrolls down, and
		// lastPointerY then moves to the release point.
		switch(state)
		{
			case 3 :
			case 4 :
				dragDelta += GameCanvas.lastPointerY - y;
				GameCanvas.lastPointerY = y;
			break;
		}
	}

	public final void pointerDragged(int x, int y)
	{
	}

	public final void release()
	{
		// Leaving the menu frees all loaded resources and stops every sound.
		Resources.releaseAll();

		GameCanvas.sound.stopAll();
	}

	public final void init()
	{
		// Blocks update and input until the end of init, where the first slide-in starts.
		loading = true;

		// Starts the menu music unless the canvas is busy. A failed start arms the 20-update retry
		// in update.
		if(!display.isBusy())
		{
			GameCanvas.sound.stopAll();
			if(!GameCanvas.sound.play(0, -1)) retryTimer = 20;
		}

		// Makes sure that the three score records exist before any grid reads them.
		resetAllStores();

		// Runs only the first time. Music and sound follow whether the sound system is enabled,
		// and vibration and hints start out on.
		if(!GameSettings.initialized)
		{
			if(GameCanvas.sound.isEnabled())
			{
				GameSettings.musicEnabled = true;
				GameSettings.soundEnabled = true;
			}
			else
			{
				GameSettings.musicEnabled = false;
				GameSettings.soundEnabled = false;
			}

			GameSettings.vibrationEnabled = true;
			GameSettings.hintsEnabled = true;
			GameSettings.initialized = true;
		}

		// Load resources needed for menus
		scroller = new MenuPanel();
		scroller.setFillColor(0x55009B);

		// Fonts, images and sprites must be loaded before the set-up below, because every position
		// is derived from their sizes.
		Resources.loadFonts(new int[]{0, 1, 2});

		smallFont = Resources.fonts[0];
		font = Resources.fonts[1];
		largeFont = Resources.fonts[2];

		Resources.loadImages(new int[]{6, 8, 9, 3, 4, 5, 7, 10, 1, 2});

		leftDecor = Resources.images[6];
		leftGround = Resources.images[8];
		rightGround = Resources.images[9];
		titleImage = Resources.images[3];
		middleImage = Resources.images[4];
		rightImage = Resources.images[5];
		cursorImage = Resources.images[7];
		highlightImage = Resources.images[10];
		iconImage = Resources.images[2];

		Resources.loadSprites(new int[]{0, 4, 1, 3});

		playerSprite = Resources.sprites[0];
		arrowSprite = Resources.sprites[4];
		cellSprite = Resources.sprites[3];

		// Setup
		titleX = (GameCanvas.width - middleImage.getWidth() >> 1) + (middleImage.getWidth() >> 4);
		titleY = GameCanvas.height / 32;

		topY = titleY + titleImage.getHeight() + middleImage.getHeight() + rightImage.getHeight();

		// Splits the height left after the titles, the sprite row and four small-font lines into
		// six parts. With height 320, topY 100, sprite 40 and small font 12: (320 - 188) / 6 = 22.
		spacing =
		(
			GameCanvas.height -
			(
				topY + playerSprite.getHeight()
				+ (smallFont.getHeight() << 2)
			)
		) / 6;

		selectedIndex = 0;

		cursorMinX = -(cursorImage.getWidth() + (cursorImage.getWidth() >> 2));
		cursorX = cursorMinX;

		// Starting directly on a grid or on state 14 needs the mode, the grid arrays and the
		// header labels before layoutState runs, because its branches for these states call
		// updateHeaderText and layoutCells.
		switch(state)
		{
			case 8 :
				mode = 0;
				initGrid();
				selectLastUnlocked();
			break;
			case 11 :
				mode = 1;
				initGrid();
				selectLastUnlocked();
			break;
			case 14 :
				mode = 2;
				layoutHeaders();
			break;
		}

		layoutState();

		// minX is just off the left edge, offRightX (the screen width) just off the right edge, and
		// maxX the resting x of the right sprite. The default slides run between these.
		minX = -playerSprite.getWidth();
		offRightX = GameCanvas.width;
		maxX = GameCanvas.width - playerSprite.getWidth();
		rowY = GameCanvas.height - playerSprite.getHeight();

		leftLimit = -playerSprite.getWidth();
		leftLimit2 = GameCanvas.width >> 2;
		rightLimit = GameCanvas.width;
		rightLimit2 = GameCanvas.width - (GameCanvas.width >> 2) - playerSprite.getWidth();

		// For height 320 and a 40-pixel sprite, this is 160 + 40 + 40 + 20 = 260.
		bottomRowY =
			(GameCanvas.height >> 1)
			+ (GameCanvas.height >> 3)
			+ playerSprite.getHeight()
			+ (playerSprite.getHeight() >> 1);

		// Runs again now that the slide limits are known; the call inside layoutState above still
		// saw them at zero.
		layoutNavButtons();

		dragDelta = 0;
		step = GameCanvas.width / 40;
		openGameNext = false;
		openOtherNext = false;
		openThirdNext = false;
		labelAbove = true;

		scrollingLeft = true;
		loading = false;
	}

	/**
	 * Starts the panel opening; update advances it each frame while it is opening or closing.
	 */
	private void startScrolling()
	{
		scroller.closing = false;
		scroller.opening = true;
		scroller.visible = true;
	}

	private void stopScrolling()
	{
		// Only a fully opened panel is closed; a panel that is still opening is left as it is.
		if(scroller.opened)
		{
			scroller.opening = false;
			scroller.closing = true;
		}
	}

	/**
	 * Builds texts and hit areas of the current state.
	 */
	private void layoutState()
	{
		int labelNegX = -(GameCanvas.width >> 6);
		int labelX = GameCanvas.width >> 4;
		// Text x is width/16 in portrait. In landscape it is inset to a centred square of the
		// height's size plus height/16; for 320×240 that is 40 + 15 = 55.
		int buyLabelX =
			GameCanvas.width < GameCanvas.height ?
			labelX : (GameCanvas.width - GameCanvas.height >> 1) + (GameCanvas.height >> 4);

		// First menu row, two spacings below the titles. buyTitleY and buyLabelY are the one-line
		// and two-line text positions of the panel screens.
		int ctxBtnY = topY + (spacing << 1);
		int buyTitleY = topY + (spacing << 1) + spacing + smallFont.getHeight();
		int buyLabelY = topY + (spacing << 1) + spacing;

		int bestTimeY = topY + spacing + (smallFont.getHeight() >> 1);
		int purchaseY = bestTimeY + iconImage.getHeight() + (smallFont.getHeight() >> 1);
		int textTopY = bestTimeY;

		int fullWidth = GameCanvas.width;
		int narrowWidth = GameCanvas.width - (GameCanvas.width >> 3);
		int statusWidth = GameCanvas.width - (GameCanvas.width >> 3);
		// Leaves room right of the text for the scroll bar, which drawProgressBar makes
		// width*10/240 wide. For 240×320: 240 - 30 - 10 = 200.
		int textWidth = GameCanvas.width - (buyLabelX << 1) - GameCanvas.width * 10 / 240;

		int textPad = smallFont.getHeight();
		int twoLines = smallFont.getHeight() << 1;

		// Height of the help text: from one spacing below the titles down to above the sprites,
		// minus one small line. The about text loses the icon row as well.
		int helpHeight =
			GameCanvas.height - (topY + playerSprite.getHeight() + spacing + (spacing >> 1) + smallFont.getHeight());
		int aboutHeight = helpHeight - (iconImage.getHeight() + (smallFont.getHeight() >> 1));
		int threeLines = (smallFont.getHeight() << 1) + smallFont.getHeight();

		boolean buyIDfits = true;

		switch(state)
		{
			// Main menu: five labels are read, but the fifth row exists only when the descriptor's
			// setup list has an entry starting with "menu" and a URL for the language was found.
			// Otherwise itemCount is 4.
			case 0 :
				labels = new String[5];
				labels[0] = Resources.texts[0].getText(8);
				labels[1] = Resources.texts[0].getText(9);
				labels[2] = Resources.texts[0].getText(10);
				labels[3] = Resources.texts[0].getText(11);
				labels[4] = Resources.texts[0].getText(12);

				// The URL property is picked by language code, with the en-GB property as the
				// fallback. An exception leaves url null, which hides the extra row.
				try
				{
					if(Resources.language == "pt")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-pt-PT");
					}
					else if(Resources.language == "es")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-es-ES");
					}
					else if(Resources.language == "fr")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-fr-FR");
					}
					else if(Resources.language == "de")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-de-DE");
					}
					else if(Resources.language == "tr")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-tr-TR");
					}
					else
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-en-GB");
					}
				}
				catch(Exception e)
				{
					url = null;
				}

				try
				{
					buySetup = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-BuySetup");
				}
				catch(Exception e)
				{
					buySetup = null;
				}

				menuButtons = new Rect[5];

				if(listContains(buySetup, "menu") && url != null)
				{
					itemCount = 5;

					// If any label is wider than half the screen, all rows use the narrower width.
					// Five rows are packed closer, with a step of spacing/2 + spacing/4 -
					// spacing/8 instead of a full spacing; for spacing 22 that is 11 + 5 - 2 = 14.
					for(int i = 0; i < 5; i++)
					{
						if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
						{
							buyIDfits = false;
							break;
						}
					}

					for(int i = 0; i < 5; i++)
					{
						if(buyIDfits)
						{
							menuButtons[i] = new Rect
							(
							0,
							ctxBtnY + i * (textPad + (spacing >> 1) + (spacing >> 2) - (spacing >> 3)),
							fullWidth,
							textPad
							);
						}
						else
						{
							menuButtons[i] = new Rect
							(
							0,
							ctxBtnY + i * (textPad + (spacing >> 1) + (spacing >> 2) - (spacing >> 3)),
							narrowWidth,
							textPad
							);
						}
					}
				}
				else
				{
					itemCount = 4;

					for(int i = 0; i < 4; i++)
					{
						if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
						{
							buyIDfits = false;
							break;
						}
					}

					for(int i = 0; i < 4; i++)
					{
						if(buyIDfits)
						{
							menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), fullWidth, textPad);
						}
						else
						{
							menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
						}
					}

					menuButtons[4] = null;
				}

				// Sized to itemCount; buildMenuLabels fills it at the end of this method.
				menuLabels = new TextBox[itemCount];
			break;

			case 1 :
				labels = new String[3];
				labels[0] = Resources.texts[0].getText(13);
				labels[1] = Resources.texts[0].getText(14);
				labels[2] = Resources.texts[0].getText(15);

				menuButtons = new Rect[3];

				for(int i = 0; i < 3; i++)
				{
					if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
					{
						buyIDfits = false;
						break;
					}
				}

				for(int i = 0; i < 3; i++)
				{
					if(buyIDfits)
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), fullWidth, textPad);
					}
					else
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
					}
				}

				menuLabels = new TextBox[3];
			break;

			case 2 :
			{
				labels = new String[4];
				labels[0] = Resources.texts[0].getText(16);
				labels[1] = Resources.texts[0].getText(17);
				labels[2] = Resources.texts[0].getText(18);
				labels[3] = Resources.texts[0].getText(19);

				menuButtons = new Rect[4];

				// The first label wider than half the screen decides the row width. If that label
				// is also wider than five eighths, the rows additionally start width/64 left of
				// the edge.
				boolean tooWide = false;

				for(int i = 0; i < 4; i++)
				{
					if(smallFont.charsWidth(labels[i].toCharArray()) > (GameCanvas.width >> 1) + (GameCanvas.width >> 3))
					{
						buyIDfits = false;
						tooWide = true;
						break;
					}
					if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
					{
						buyIDfits = false;
						break;
					}
				}

				for(int i = 0; i < 4; i++)
				{
					if(buyIDfits)
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), fullWidth, textPad);
					}
					else if(tooWide)
					{
						menuButtons[i] = new Rect(labelNegX, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
					}
					else
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
					}
				}

				menuLabels = new TextBox[4];
			}
			break;

			// Help text: fixed text blocks joined with blank lines. One more line is added when
			// the setup list has a "menu" entry. The result is set into a TextBox limited to the
			// text area width.
			case 3 :
				labels = new String[1];
				labels[0] =
					Resources.texts[0].getText(76)
					+ "\n\n" +
					Resources.texts[0].getText(77)
					+ "\n\n" +
					Resources.texts[0].getText(79)
					+ "\n\n\n" +
					Resources.texts[0].getText(80)
					+ "\n\n" +
					Resources.texts[0].getText(81)
					+ "\n\n" +
					Resources.texts[0].getText(83)
					+ "\n\n\n" +
					Resources.texts[0].getText(84)
					+ "\n\n" +
					Resources.texts[0].getText(85)
					+ "\n\n" +
					Resources.texts[0].getText(87);

				labels[0] = labels[0]
					+ "\n\n\n" +
					Resources.texts[0].getText(188)
					+ "\n\n" +
					Resources.texts[0].getText(189);

				try
				{
					buySetup = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-BuySetup");
				}
				catch(Exception e)
				{
					buySetup = null;
				}

				if(listContains(buySetup, "menu"))
				{
					labels[0] = labels[0] + "\n" + Resources.texts[0].getText(190);
				}

				labels[0] = labels[0] + "\n\n" + Resources.texts[0].getText(191);

				textArea = new Rect(buyLabelX, bestTimeY, textWidth, helpHeight);
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			// About text includes the descriptor's MIDlet-Vendor in upper case. Its area starts at
			// purchaseY, below the icon row that paint2 draws.
			case 4 :
				labels = new String[1];
				labels[0] =
					Resources.texts[0].getText(73)
					+ "\n" +
					((MIDlet)MidletHolder.midlet).getAppProperty("MIDlet-Vendor").toUpperCase()
					+ "\n\n" +
					Resources.texts[0].getText(74)
					+ "\n\n" +
					Resources.texts[0].getText(75);

				textArea = new Rect(buyLabelX, purchaseY, textWidth, aboutHeight);
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			case 5 :
				labels = new String[1];
				labels[0] = Resources.texts[0].getText(4);
				textArea = new Rect(labelX, buyTitleY, statusWidth, textPad);
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			case 6 :
				labels = new String[1];
				labels[0] = Resources.texts[0].getText(130);
				textArea = new Rect(buyLabelX, textTopY, textWidth, threeLines);
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			// Exit screen: the link button runs along the bottom left half and is as tall as the
			// cursor image. It exists only when the setup lists "exit" and a URL was found.
			case 7 :
				try
				{
					if(Resources.language == "pt")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-pt-PT");
					}
					else if(Resources.language == "es")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-es-ES");
					}
					else if(Resources.language == "fr")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-fr-FR");
					}
					else if(Resources.language == "de")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-de-DE");
					}
					else if(Resources.language == "tr")
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-tr-TR");
					}
					else
					{
						url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-en-GB");
					}
				}
				catch(Exception e)
				{
					url = null;
				}

				try
				{
					buySetup = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-BuySetup");
				}
				catch(Exception e)
				{
					buySetup = null;
				}

				exitButton = null;

				if(listContains(buySetup, "exit") && url != null)
				{
					exitButton = new Rect
					(
					0,
					GameCanvas.height - cursorImage.getHeight(),
					GameCanvas.width >> 1,
					cursorImage.getHeight()
					);
				}

				// The screen stays longer when it offers the link
				if(exitButton == null)
				{
					introTimer = 2000;
					break;
				}
				// Five seconds with the link and two without; update subtracts the elapsed time
				// from this value.
				introTimer = 5000;
			break;

			// Grid states rely on initGrid having run, from init or activateSelection, before this
			// layout. Otherwise levelCells and the header labels do not exist yet.
			case 8 :
				mode = 0;
				loadScores();
				updateHeaderText();
				updatePage();
				layoutCells();
			break;

			case 9 :
			case 12 :
			case 15 :
				labels = new String[2];
				labels[0] = Resources.texts[0].getText(21);
				labels[1] = Resources.texts[0].getText(22);

				menuButtons = new Rect[2];

				for(int i = 0; i < 2; i++)
				{
					if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
					{
						buyIDfits = false;
						break;
					}
				}

				for(int i = 0; i < 2; i++)
				{
					if(buyIDfits)
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), fullWidth, textPad);
					}
					else
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
					}
				}

				menuLabels = new TextBox[2];
			break;

			case 10 :
			case 13 :
			case 16 :
				labels = new String[3];
				labels[0] = Resources.texts[0].getText(9);
				labels[1] = Resources.texts[0].getText(10);
				labels[2] = Resources.texts[0].getText(20);

				menuButtons = new Rect[3];

				for(int i = 0; i < 3; i++)
				{
					if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
					{
						buyIDfits = false;
						break;
					}
				}

				for(int i = 0; i < 3; i++)
				{
					if(buyIDfits)
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), fullWidth, textPad);
					}
					else
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
					}
				}

				menuLabels = new TextBox[3];
			break;

			case 11 :
				mode = 1;
				loadScores();
				updateHeaderText();
				updatePage();
				layoutCells();
			break;

			// Scores are loaded before updateHeaderText reads them at selectedCell, which is 0 to
			// 2 in this state.
			case 14 :
				mode = 2;
				loadScores();
				updateHeaderText();

				labels = new String[3];
				labels[0] = Resources.texts[0].getText(23);
				labels[1] = Resources.texts[0].getText(24);
				labels[2] = Resources.texts[0].getText(25);

				menuButtons = new Rect[3];

				for(int i = 0; i < 3; i++)
				{
					if(smallFont.charsWidth(labels[i].toCharArray()) > GameCanvas.width >> 1)
					{
						buyIDfits = false;
						break;
					}
				}

				for(int i = 0; i < 3; i++)
				{
					if(buyIDfits)
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), fullWidth, textPad);
					}
					else
					{
						menuButtons[i] = new Rect(0, ctxBtnY + i * (textPad + spacing), narrowWidth, textPad);
					}
				}

				menuLabels = new TextBox[3];
			break;

			// The label is the option name plus the current on or off text. Below seven eighths of
			// the width it takes one line; otherwise it takes a two-line area that starts higher,
			// and labelAbove tells scrollRight which case applies.
			case 17 :
				labels = new String[1];
				labels[0] =
					Resources.texts[0].getText(16)
					+ " " +
					(GameSettings.soundEnabled ?
					Resources.texts[0].getText(27) :
					Resources.texts[0].getText(28));

				// One line if the text fits, two lines otherwise
				if(smallFont.charsWidth(labels[0].toCharArray()) < GameCanvas.width - (GameCanvas.width >> 3))
				{
					labelAbove = true;
					textArea = new Rect(labelX, buyTitleY, statusWidth, textPad);
				}
				else
				{
					labelAbove = false;
					textArea = new Rect(labelX, buyLabelY, statusWidth, twoLines);
				}
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			case 18 :
				labels = new String[1];
				labels[0] =
					Resources.texts[0].getText(17)
					+ " " +
					(GameSettings.vibrationEnabled ?
					Resources.texts[0].getText(27) :
					Resources.texts[0].getText(28));

				// One line if the text fits, two lines otherwise
				if(smallFont.charsWidth(labels[0].toCharArray()) < GameCanvas.width - (GameCanvas.width >> 3))
				{
					labelAbove = true;
					textArea = new Rect(labelX, buyTitleY, statusWidth, textPad);
				}
				else
				{
					labelAbove = false;
					textArea = new Rect(labelX, buyLabelY, statusWidth, twoLines);
				}
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			case 19 :
				labels = new String[1];
				labels[0] =
					Resources.texts[0].getText(18)
					+ " " +
					(GameSettings.hintsEnabled ?
					Resources.texts[0].getText(27) :
					Resources.texts[0].getText(28));

				// One line if the text fits, two lines otherwise
				if(smallFont.charsWidth(labels[0].toCharArray()) < GameCanvas.width - (GameCanvas.width >> 3))
				{
					labelAbove = true;
					textArea = new Rect(labelX, buyTitleY, statusWidth, textPad);
				}
				else
				{
					labelAbove = false;
					textArea = new Rect(labelX, buyLabelY, statusWidth, twoLines);
				}
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;

			case 20 :
				labels = new String[1];
				labels[0] = Resources.texts[0].getText(19);
				textArea = new Rect(labelX, buyTitleY, statusWidth, textPad);
				textLabel = new TextBox(font);
				textLabel.setText(labels[0], textArea.width);
			break;
		}

		// Every state ends here. States without menu rows are skipped by buildMenuLabels, and
		// layoutNavButtons resets the sprites for the slide-in.
		buildMenuLabels();
		layoutNavButtons();
	}

	private void loadScores()
	{
		// scores holds each level's time value from the level tables. bonuses holds the stored
		// best result, or 0 when none is stored or the record fails to load. Mode 2 fills only the
		// first three entries of its 50-entry arrays.
		switch(mode)
		{
			case 0 :
				scores = new int[50];
				bonuses = new int[50];

				for(int i = 0; i < 50; i++)
				{
					scores[i] = LevelTable.getTimeLimit(i);
					bonuses[i] = 0;
				}

				// A missing record is created before loading, and it is closed again whether or
				// not the load succeeds.
				Storage.open(1);

				if(!Storage.records[1].exists())
				{
					Storage.records[1].create();
				}

				if(Storage.records[1].load())
				{
					for(int i = 0; i < 50; i++)
					{
						bonuses[i] = Storage.levelData.getBestScore(i);
					}
				}

				Storage.close(1);
			break;
			case 1 :
				scores = new int[50];
				bonuses = new int[50];

				for(int i = 0; i < 50; i++)
				{
					scores[i] = Levels.timeLimits[i];
					bonuses[i] = 0;
				}

				Storage.open(2);

				if(!Storage.records[2].exists())
				{
					Storage.records[2].create();
				}

				if(Storage.records[2].load())
				{
					for(int i = 0; i < 50; i++)
					{
						bonuses[i] = Storage.timeData.getBestScore(i);
					}
				}

				Storage.close(2);
			break;
			case 2 :
				scores = new int[50];
				bonuses = new int[50];

				for(int i = 0; i < 3; i++)
				{
					scores[i] = TimeTable.getTime(i);
					bonuses[i] = 0;
				}

				Storage.open(3);

				if(!Storage.records[3].exists())
				{
					Storage.records[3].create();
				}

				if(Storage.records[3].load())
				{
					for(int i = 0; i < 3; i++)
					{
						bonuses[i] = Storage.challengeData.getBestScore(i);
					}
				}

				Storage.close(3);
			break;
		}
	}

	/**
	 * Returns whether a comma-separated setup string has an entry starting
	 * with the given token.
	 *
	 * @param buySetup the setup string, may be null
	 * @param key the token to search for
	 * @return true when the token is present
	 */
	private static boolean listContains(String buySetup, String key)
	{
		// Walks the entries from left to right. Each rest is trimmed and tested with startsWith,
		// so "menu" also matches "menus". For " exit, menu", the first test fails on "exit, menu"
		// and the second succeeds on "menu". The loop ends when no comma remains.
		if(buySetup == null) return false;

		do
		{
			String trimmed = buySetup.trim();
			if(trimmed.startsWith(key)) return true;
			int commaIdx = trimmed.indexOf(",");
			if(commaIdx < 0)
			{
				buySetup = "";
			}
			else buySetup = trimmed.substring(commaIdx + 1, trimmed.length());
		}
		while(buySetup != "");

		return false;
	}

	/**
	 * Places the two buttons at the bottom for the current state.
	 */
	private void layoutNavButtons()
	{
		// Besides the tap areas, this puts both sprites at their off-screen start for the coming
		// slide-in. Panel screens use the inner spots on bottomRowY and the others the screen
		// corners on rowY; each area is one sprite in size.
		int playerWidth = playerSprite.getWidth();
		int playerHeight = playerSprite.getHeight();

		switch(state)
		{
			case 5 :
			case 6 :
			case 17 :
			case 18 :
			case 19 :
			case 20 :
				leftX = leftLimit;
				rightX = rightLimit;
				spriteY = bottomRowY;

				navButtons = new Rect[2];
				navButtons[0] = new Rect(leftLimit2, bottomRowY, playerWidth, playerHeight);
				navButtons[1] = new Rect(rightLimit2, bottomRowY, playerWidth, playerHeight);
			break;
			default :
				leftX = minX;
				rightX = offRightX;
				spriteY = rowY;

				navButtons = new Rect[2];
				navButtons[0] = new Rect(0, spriteY, playerWidth, playerHeight);
				navButtons[1] = new Rect(maxX, spriteY, playerWidth, playerHeight);
			break;
		}
	}

	/**
	 * Goes back from the current state.
	 */
	private void beginTransition()
	{
		// Back navigation: each state names where it returns and which row to preselect there,
		// then starts the slide-out. In the mode menus 10, 13 and 16 this path opens that mode's
		// game screen instead.
		switch(state)
		{
			// Back from the main menu leads to screen 5, which moves on to the exit screen 7 or
			// returns here with the same row.
			case 0 :
				nextState = 5;
				nextSubIndex = selectedIndex;
				scrollingRight = true;
			break;
			case 1 :
				nextState = 0;
				nextSubIndex = 0;
				scrollingRight = true;
			break;
			case 2 :
				if(hasExtraItem)
				{
					nextState = 0;
					nextSubIndex = 1;
				}
				else
				{
					switch(mode)
					{
						case 0 : nextState = 10; break;
						case 1 : nextState = 13; break;
						case 2 : nextState = 16; break;
					}
					nextSubIndex = 0;
				}
				scrollingRight = true;
			break;
			case 3 :
				stopScrolling();
				if(hasExtraItem)
				{
					nextState = 0;
					nextSubIndex = 2;
				}
				else
				{
					switch(mode)
					{
						case 0 : nextState = 10; break;
						case 1 : nextState = 13; break;
						case 2 : nextState = 16; break;
					}
					nextSubIndex = 1;
				}
				scrollingRight = true;
			break;
			case 4 :
				stopScrolling();
				nextState = 0;
				nextSubIndex = 3;
				scrollingRight = true;
			break;
			case 5 :
			case 6 :
				stopScrolling();
				nextState = 0;
				nextSubIndex = selectedIndex;
				scrollingRight = true;
			break;
			case 8 :
				nextState = 1;
				nextSubIndex = 0;
				scrollingRight = true;
			break;
			// Back from a two-row choice screen sets the mode and returns to the mode list with
			// that mode's row selected.
			case 9 :
				mode = 0;
				nextState = 1;
				nextSubIndex = 0;
				scrollingRight = true;
			break;
			case 10 :
				openGameNext = true;
				scrollingRight = true;
			break;
			case 11 :
				nextState = 1;
				nextSubIndex = 1;
				scrollingRight = true;
			break;
			case 12 :
				mode = 1;
				nextState = 1;
				nextSubIndex = 1;
				scrollingRight = true;
			break;
			case 13 :
				openOtherNext = true;
				scrollingRight = true;
			break;
			case 14 :
				nextState = 1;
				nextSubIndex = 2;
				scrollingRight = true;
			break;
			case 15 :
				mode = 2;
				nextState = 1;
				nextSubIndex = 2;
				scrollingRight = true;
			break;
			case 16 :
				openThirdNext = true;
				scrollingRight = true;
			break;
			case 17 :
				stopScrolling();
				nextState = 2;
				nextSubIndex = 0;
				scrollingRight = true;
			break;
			case 18 :
				stopScrolling();
				nextState = 2;
				nextSubIndex = 1;
				scrollingRight = true;
			break;
			case 19 :
				stopScrolling();
				nextState = 2;
				nextSubIndex = 2;
				scrollingRight = true;
			break;
			case 20 :
				stopScrolling();
				nextState = 2;
				nextSubIndex = 3;
				scrollingRight = true;
			break;
		}
	}

	/**
	 * Rebuilds the menu labels, the selected one in the other font, and
	 * places the cursor next to the selected item.
	 */
	private void buildMenuLabels()
	{
		// Recreates every label so that only the selected one uses the larger font, then centres
		// the cursor on that row. selectedIndex must be below the state's row count, or
		// menuButtons is read out of range.
		switch(state)
		{
			case 0 :
				for(int i = 0; i < itemCount; i++)
				{
					if(i == selectedIndex)
					{
						menuLabels[i] = new TextBox(font);
					}
					else
					{
						menuLabels[i] = new TextBox(smallFont);
					}

					menuLabels[i].setText(labels[i], menuButtons[i].width);
				}

				cursorY = menuButtons[selectedIndex].getCenterY() - (cursorImage.getHeight() >> 1);
			break;

			case 1 :
				for(int i = 0; i < 3; i++)
				{
					if(i == selectedIndex)
					{
						menuLabels[i] = new TextBox(font);
					}
					else
					{
						menuLabels[i] = new TextBox(smallFont);
					}

					menuLabels[i].setText(labels[i], menuButtons[i].width);
				}

				cursorY = menuButtons[selectedIndex].getCenterY() - (cursorImage.getHeight() >> 1);
			break;

			case 2 :
				for(int i = 0; i < 4; i++)
				{
					if(i == selectedIndex)
					{
						menuLabels[i] = new TextBox(font);
					}
					else
					{
						menuLabels[i] = new TextBox(smallFont);
					}

					menuLabels[i].setText(labels[i], menuButtons[i].width);
				}

				cursorY = menuButtons[selectedIndex].getCenterY() - (cursorImage.getHeight() >> 1);
			break;

			case 9 :
			case 12 :
			case 15 :
				for(int i = 0; i < 2; i++)
				{
					if(i == selectedIndex)
					{
						menuLabels[i] = new TextBox(font);
					}
					else
					{
						menuLabels[i] = new TextBox(smallFont);
					}

					menuLabels[i].setText(labels[i], menuButtons[i].width);
				}

				cursorY = menuButtons[selectedIndex].getCenterY() - (cursorImage.getHeight() >> 1);
			break;

			case 10 :
			case 13 :
			case 16 :
				for(int i = 0; i < 3; i++)
				{
					if(i == selectedIndex)
					{
						menuLabels[i] = new TextBox(font);
					}
					else
					{
						menuLabels[i] = new TextBox(smallFont);
					}

					menuLabels[i].setText(labels[i], menuButtons[i].width);
				}

				cursorY = menuButtons[selectedIndex].getCenterY() - (cursorImage.getHeight() >> 1);
			break;

			case 14 :
				for(int i = 0; i < 3; i++)
				{
					if(i == selectedIndex)
					{
						menuLabels[i] = new TextBox(font);
					}
					else
					{
						menuLabels[i] = new TextBox(smallFont);
					}

					menuLabels[i].setText(labels[i], menuButtons[i].width);
				}

				cursorY = menuButtons[selectedIndex].getCenterY() - (cursorImage.getHeight() >> 1);
			break;
		}
	}

	/**
	 * Sets up the level grid: buffers, layout, page buttons and headers.
	 */
	private void initGrid()
	{
		// Both modes use 50 levels in two pages of 25, while cellNumberAreas covers only the
		// visible page.
		switch(mode)
		{
			case 0 :
				cellLocked = new boolean[50];
				levelCells = new Rect[50];
				cellNumberAreas = new Rect[25];
				cellLabels = new TextBox[50];
			break;

			case 1 :
				cellLocked = new boolean[50];
				levelCells = new Rect[50];
				cellNumberAreas = new Rect[25];
				cellLabels = new TextBox[50];
			break;
		}

		cellGapX = cellSprite.getWidth() / 4;
		cellGapY = cellSprite.getHeight() / 4;

		// gridMinX places the grid fully left of the screen with room to spare (5 cells plus 10
		// gaps). gridMaxX centres 5 cells and 4 gaps: for width 240, 32-pixel cells and 8-pixel
		// gaps, (240 - 192) / 2 = 24.
		gridMinX = -(5 * cellSprite.getWidth() + 10 * cellGapX);
		gridMaxX = GameCanvas.width - (5 * cellSprite.getWidth() + 4 * cellGapX) >> 1;
		gridX = gridMinX;
		gridY = GameCanvas.height - (5 * cellSprite.getHeight() + 4 * cellGapY) >> 1;

		// The labels must exist before updatePage and layoutCells set their texts.
		for(int i = 0; i < cellLabels.length; i++)
		{
			cellLabels[i] = new TextBox(font);
		}

		// updatePage reloads the lock flags only when the page changes. Every caller of initGrid
		// follows it with selectLastUnlocked, which loads them in any case.
		updatePage();

		layoutCells();
		layoutHeaders();

		arrowX = GameCanvas.width - arrowSprite.getWidth() >> 1;
		// Screens under 240 pixels high keep the arrows half a cell gap from the grid; taller
		// screens use two gaps.
		if(GameCanvas.height < 240)
		{
			arrowTopY = gridY - arrowSprite.getHeight() - (cellGapY >> 1);
			arrowBottomY = gridY + 5 * cellSprite.getWidth() + 4 * cellGapX + (cellGapY >> 1);
		}
		else
		{
			arrowTopY = gridY - arrowSprite.getHeight() - (cellGapY << 1);
			arrowBottomY = gridY + 5 * cellSprite.getWidth() + 4 * cellGapX + (cellGapY << 1);
		}

		// The tap areas cover exactly the two arrow positions drawn in paint2.
		pageButtons[0] = new Rect(arrowX, arrowBottomY, arrowSprite.getWidth(), arrowSprite.getHeight());
		pageButtons[1] = new Rect(arrowX, arrowTopY, arrowSprite.getWidth(), arrowSprite.getHeight());
	}

	/**
	 * Switches to the grid page that holds the selected level.
	 */
	private void updatePage()
	{
		// Levels 0 to 24 are on page 0 and 25 to 49 on page 1. Moving from 24 to 25 flips to page
		// 1 and sets pageOffset to 25.
		boolean didChangePage = false;

		if(selectedCell < 25)
		{
			if(page == 1)
			{
				page = 0;
				didChangePage = true;
			}
		}
		else if(page == 0)
		{
			page = 1;
			didChangePage = true;
		}

		if(didChangePage)
		{
			pageOffset = page * 25;
			loadLockFlags();
		}
	}

	/**
	 * Loads the lock flags of the levels; the first level is always open.
	 */
	private void loadLockFlags()
	{
		// A record that fails to load locks every level. Level 0 is unlocked afterwards in every
		// case, so selectLastUnlocked always finds one.
		switch(mode)
		{
			case 0 :
				Storage.open(1);

				if(!Storage.records[1].exists())
				{
					Storage.records[1].create();
				}

				if(Storage.records[1].load())
				{
					for(int i = 0; i < 50; i++)
					{
						cellLocked[i] = Storage.levelData.isLocked(i);
					}
				}
				else
				{
					for(int i = 0; i < 50; i++)
					{
						cellLocked[i] = true;
					}
				}

				Storage.close(1);

				cellLocked[0] = false;
			break;
			case 1 :
				Storage.open(2);

				if(!Storage.records[2].exists())
				{
					Storage.records[2].create();
				}

				if(Storage.records[2].load())
				{
					for(int i = 0; i < 50; i++)
					{
						cellLocked[i] = Storage.timeData.isLocked(i);
					}
				}
				else
				{
					for(int i = 0; i < 50; i++)
					{
						cellLocked[i] = true;
					}
				}

				Storage.close(2);

				cellLocked[0] = false;
			break;
		}
	}

	/**
	 * Positions the cells of the visible page and their numbers.
	 */
	private void layoutCells()
	{
		// Slot i sits at column i % 5 and row i / 5 from (gridX, gridY), so slot 7 is column 2,
		// row 1. Numbers are 1-based, so level index 30 shows 31. The number area is moved down so
		// that one font line is centred in the cell.
		int cellWidth = cellSprite.getWidth();
		int cellHeight = cellSprite.getHeight();
		for(int i = 0; i < 25; i++)
		{
			int cellIndex = i + pageOffset;

			int cellX = gridX + i % 5 * (cellSprite.getWidth() + cellGapX);
			int cellY = gridY + i / 5 * (cellSprite.getHeight() + cellGapY);

			levelCells[cellIndex] = new Rect(cellX, cellY, cellWidth, cellHeight);

			String cellText = "" + (cellIndex + 1);
			cellLabels[cellIndex].setText(cellText, levelCells[cellIndex].width);

			int cellNumY = gridY
				+ i / 5 * (cellSprite.getHeight() + cellGapY)
				+ (cellSprite.getHeight() >> 1) - (font.getHeight() >> 1);

			cellNumberAreas[i] = new Rect(cellX, cellNumY, cellWidth, cellHeight);
		}
	}

	/**
	 * Positions the header labels of level selection.
	 */
	private void layoutHeaders()
	{
		// The level label sits at width/30. The two value labels sit at 2/5 and 11/16 of the
		// width; for width 240 that is x 8, 96 and 165. The values are moved down to share a
		// centre line with the small label when the small font is taller.
		int headerX = GameCanvas.width / 30;
		int headerY = titleY;
		int headerWidth = GameCanvas.width >> 1;
		headerAreas[0] = new Rect(headerX, headerY, headerWidth, smallFont.getHeight());

		int valueX = GameCanvas.width / 5 << 1;
		int valueY =
			smallFont.getHeight() > largeFont.getHeight() ?
			titleY + (smallFont.getHeight() - largeFont.getHeight() >> 1) : titleY;

		headerAreas[1] = new Rect(valueX, valueY, headerWidth, largeFont.getHeight());

		int bonusX =
			(GameCanvas.width >> 1) +
			(GameCanvas.width >> 3) +
			(GameCanvas.width >> 4);

		headerAreas[2] = new Rect(bonusX, valueY, headerWidth, largeFont.getHeight());

		headerLabels[0] = new TextBox(smallFont);
		headerLabels[1] = new TextBox(largeFont);
		headerLabels[2] = new TextBox(largeFont);
	}

	/**
	 * Updates the header texts for the selected level.
	 */
	private void updateHeaderText()
	{
		// Text 26 plus the 1-based level number. The time value is split into minutes and
		// zero-padded seconds, so 125 gives 2:05. The best result is shown only when it is above
		// 0, and is blank otherwise.
		headerLabels[0].setText
		(
			Resources.texts[0].getText(26) + " " + (selectedCell + 1),
			headerAreas[0].width
		);

		String scoreMins = "" + scores[selectedCell] / 60;
		String scoreSecs;
		if(scores[selectedCell] % 60 >= 10)
		{
			scoreSecs = "" + scores[selectedCell] % 60;
		}
		else
		{
			scoreSecs = "0" + scores[selectedCell] % 60;
		}

		headerLabels[1].setText("$ " + scoreMins + ":" + scoreSecs, headerAreas[1].width);
		if(bonuses[selectedCell] > 0)
		{
			headerLabels[2].setText("\u00a4 " + bonuses[selectedCell], headerAreas[2].width);
			return;
		}

		headerLabels[2].setText("", headerAreas[2].width);
	}

	/**
	 * Applies the current selection.
	 */
	private void activateSelection()
	{
		switch(state)
		{
			// Main menu rows lead to states 1, 2, 3, 4 and 6. Options and help set hasExtraItem,
			// so their back path returns here.
			case 0 :
				switch(selectedIndex)
				{
					case 0 :
						nextState = 1;
						nextSubIndex = 0;
					break;
					case 1 :
						hasExtraItem = true;
						nextState = 2;
						nextSubIndex = 0;
					break;
					case 2 :
						hasExtraItem = true;
						nextState = 3;
						nextSubIndex = selectedIndex;
					break;
					case 3 :
						nextState = 4;
						nextSubIndex = selectedIndex;
					break;
					case 4 :
						nextState = 6;
						nextSubIndex = selectedIndex;
					break;
				}

				scrollingRight = true;
			break;

			case 1 :
				switch(selectedIndex)
				{
					// Entering a mode: when its save record has entries, the two-row choice (9, 12
					// or 15) comes first. Otherwise scores, grid and selection are prepared now,
					// so the grid is ready before it slides in.
					case 0 :
					{
						boolean savedInList = false;

						mode = 0;

						Storage.open(4);

						if(!Storage.records[4].exists())
						{
							Storage.records[4].create();
						}

						if(Storage.records[4].load())
						{
							savedInList = Storage.levelSave.entries.size() > 0;
						}

						Storage.close(4);

						if(savedInList)
						{
							nextState = 9;
							nextSubIndex = 0;
							// This break leaves only the inner switch; scrollingRight is still set
							// below.
							break;
						}

						loadScores();
						initGrid();
						selectLastUnlocked();

						nextState = 8;
						nextSubIndex = selectedIndex;
					}
					break;

					case 1 :
					{
						boolean savedInList = false;

						mode = 1;

						Storage.open(5);

						if(!Storage.records[5].exists())
						{
							Storage.records[5].create();
						}

						if(Storage.records[5].load())
						{
							savedInList = Storage.timeSave.entries.size() > 0;
						}

						Storage.close(5);

						if(savedInList)
						{
							nextState = 12;
							nextSubIndex = 0;
							break;
						}

						loadScores();
						initGrid();
						selectLastUnlocked();

						nextState = 11;
						nextSubIndex = selectedIndex;
					}
					break;

					case 2 :
					{
						boolean savedInList = false;

						mode = 2;

						Storage.open(6);

						if(!Storage.records[6].exists())
						{
							Storage.records[6].create();
						}

						if(Storage.records[6].load())
						{
							savedInList = Storage.challengeSave.entries.size() > 0;
						}

						Storage.close(6);

						if(savedInList)
						{
							nextState = 15;
							nextSubIndex = 0;
							break;
						}

						// Mode 2 picks among three levels from a menu instead of a grid, starting
						// at level 0.
						selectedCell = 0;
						loadScores();
						layoutHeaders();
						updateHeaderText();

						nextState = 14;
						nextSubIndex = 0;
					}
					break;
				}

				scrollingRight = true;
			break;

			// Option rows 0 to 3 lead to screens 17 to 20, and the row is kept so it is reselected
			// on return.
			case 2 :
				nextSubIndex = selectedIndex;
				switch(selectedIndex)
				{
					case 0 : nextState = 17; break;
					case 1 : nextState = 18; break;
					case 2 : nextState = 19; break;
					case 3 : nextState = 20; break;
				}

				scrollingRight = true;
			break;

			case 5 :
				openInfoScreen();
			break;

			case 6 :
				openUrl();
			break;

			// Activating a locked level does nothing.
			case 8 :
				if(!cellLocked[selectedCell])
				{
					openGameNext = true;
					scrollingRight = true;
				}
			break;

			// Row 0 opens the game directly. Row 1 resets the mode's save record and goes to the
			// level grid with the last unlocked level selected.
			case 9 :
				switch(selectedIndex)
				{
					case 0 :
						openGameNext = true;
					break;
					case 1 :
						clearStore4();

						loadScores();
						initGrid();
						selectLastUnlocked();

						nextState = 8;
						nextSubIndex = selectedIndex;
					break;
				}

				scrollingRight = true;
			break;

			// Mode menu rows: 0 leads to the options and 1 to help, both with hasExtraItem cleared
			// so back returns here. Row 2 returns to the mode list.
			case 10 :
				switch(selectedIndex)
				{
					case 0 :
						hasExtraItem = false;
						nextState = 2;
						nextSubIndex = 0;
					break;
					case 1 :
						hasExtraItem = false;
						nextState = 3;
						nextSubIndex = selectedIndex;
					break;
					case 2 :
						mode = 0;
						nextState = 1;
						nextSubIndex = 0;
					break;
				}

				scrollingRight = true;
			break;

			case 11 :
				if(!cellLocked[selectedCell])
				{
					openOtherNext = true;
					scrollingRight = true;
				}
			break;

			case 12 :
				switch(selectedIndex)
				{
					case 0 :
						openOtherNext = true;
					break;
					case 1 :
						clearStore5();

						loadScores();
						initGrid();
						selectLastUnlocked();

						nextState = 11;
						nextSubIndex = selectedIndex;
					break;
				}

				scrollingRight = true;
			break;

			case 13 :
				switch(selectedIndex)
				{
					case 0 :
						hasExtraItem = false;
						nextState = 2;
						nextSubIndex = 0;
					break;
					case 1 :
						hasExtraItem = false;
						nextState = 3;
						nextSubIndex = selectedIndex;
					break;
					case 2 :
						mode = 1;
						nextState = 1;
						nextSubIndex = 1;
					break;
				}

				scrollingRight = true;
			break;

			// Opens the third game screen with selectedCell, 0 to 2, as its level.
			case 14 :
				openThirdNext = true;
				scrollingRight = true;
			break;

			case 15 :
				switch(selectedIndex)
				{
					case 0 :
						openThirdNext = true;
					break;
					case 1 :
						clearStore6();

						selectedCell = 0;
						loadScores();
						layoutHeaders();
						updateHeaderText();

						nextState = 14;
						nextSubIndex = 0;
					break;
				}

				scrollingRight = true;
			break;

			case 16 :
				switch(selectedIndex)
				{
					case 0 :
						hasExtraItem = false;
						nextState = 2;
						nextSubIndex = 0;
					break;
					case 1 :
						hasExtraItem = false;
						nextState = 3;
						nextSubIndex = selectedIndex;
					break;
					case 2 :
						mode = 2;
						nextState = 1;
						nextSubIndex = 2;
					break;
				}

				scrollingRight = true;
			break;

			case 17 :
				enableSound();
			break;

			case 18 :
				enableVibration();
			break;

			case 19 :
				enableHints();
			break;

			// Resets the three score records and the three save records, then calls
			// resetAllStores, which recreates any score record that no longer exists, and returns
			// to options row 3.
			case 20 :
				Storage.open(1);
				Storage.records[1].reset();
				Storage.close(1);

				Storage.open(2);
				Storage.records[2].reset();
				Storage.close(2);

				Storage.open(3);
				Storage.records[3].reset();
				Storage.close(3);

				resetAllStores();

				clearStore4();
				clearStore5();
				clearStore6();

				System.out.println("ALL SCORES AND SAVES DELETED!!!");

				stopScrolling();
				nextState = 2;
				nextSubIndex = 3;
				scrollingRight = true;
			break;
		}
	}

	private void openUrl()
	{
		// Looks up the URL again for the current language and passes it to MidletHolder.openLink.
		if(Resources.language == "pt")
		{
			url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-pt-PT");
		}
		else if(Resources.language == "es")
		{
			url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-es-ES");
		}
		else if(Resources.language == "fr")
		{
			url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-fr-FR");
		}
		else if(Resources.language == "de")
		{
			url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-de-DE");
		}
		else if(Resources.language == "tr")
		{
			url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-tr-TR");
		}
		else
		{
			url = ((MIDlet)MidletHolder.midlet).getAppProperty("C2M-URL-en-GB");
		}

		MidletHolder.openLink(url);
	}

	public final void pause()
	{
		GameCanvas.sound.stopAll();
	}

	public final void resume()
	{
		// Same music start as in init: skipped while busy, with the retry armed on failure.
		if(!display.isBusy())
		{
			GameCanvas.sound.stopAll();
			if(!GameCanvas.sound.play(0, -1)) retryTimer = 20;
		}
	}

	/**
	 * Enables sound and goes back to the options.
	 */
	private void enableSound()
	{
		// Acts only when sound is off. It updates the shown label, both settings and the sound
		// system, and starts the music. In every case the panel then closes and the options return
		// with row 0 selected.
		if(!GameCanvas.sound.isEnabled())
		{
			textLabel.setText
			(
				Resources.texts[0].getText(16)
				+ " " +
				Resources.texts[0].getText(27),
				textArea.width
			);
			GameSettings.soundEnabled = true;
			GameSettings.musicEnabled = true;
			GameCanvas.sound.setEnabled(true);
			GameCanvas.sound.setEnabled(true);
			GameCanvas.sound.play(0, -1);
		}

		stopScrolling();

		nextState = 2;
		nextSubIndex = 0;
		scrollingRight = true;
	}

	/**
	 * Disables sound and goes back to the options.
	 */
	private void disableSound()
	{
		// Acts only when sound is on: it stops all sounds before disabling. The panel closes and
		// returns to row 0 either way.
		if(GameCanvas.sound.isEnabled())
		{
			textLabel.setText
			(
				Resources.texts[0].getText(16)
				+ " " +
				Resources.texts[0].getText(28),
				textArea.width
			);
			GameSettings.soundEnabled = false;
			GameSettings.musicEnabled = false;
			GameCanvas.sound.stopAll();
			GameCanvas.sound.setEnabled(false);
			GameCanvas.sound.setEnabled(false);
		}

		stopScrolling();

		nextState = 2;
		nextSubIndex = 0;
		scrollingRight = true;
	}

	/**
	 * Enables vibration and goes back to the options.
	 */
	private void enableVibration()
	{
		// The label and setting change only when vibration is off. The options return with row 1
		// selected either way.
		if(!GameSettings.vibrationEnabled)
		{
			textLabel.setText
			(
				Resources.texts[0].getText(17)
				+ " " +
				Resources.texts[0].getText(27),
				textArea.width
			);
			GameSettings.vibrationEnabled = true;
		}

		stopScrolling();

		nextState = 2;
		nextSubIndex = 1;
		scrollingRight = true;
	}

	/**
	 * Disables vibration and goes back to the options.
	 */
	private void disableVibration()
	{
		// The label and setting change only when vibration is on. The options return with row 1
		// selected either way.
		if(GameSettings.vibrationEnabled)
		{
			textLabel.setText
			(
				Resources.texts[0].getText(17)
				+ " " +
				Resources.texts[0].getText(28),
				textArea.width
			);
			GameSettings.vibrationEnabled = false;
		}

		stopScrolling();

		nextState = 2;
		nextSubIndex = 1;
		scrollingRight = true;
	}

	/**
	 * Enables hints and goes back to the options.
	 */
	private void enableHints()
	{
		// The label and setting change only when hints are off. The options return with row 2
		// selected either way.
		if(!GameSettings.hintsEnabled)
		{
			textLabel.setText
			(
				Resources.texts[0].getText(18)
				+ " " +
				Resources.texts[0].getText(27),
				textArea.width
			);
			GameSettings.hintsEnabled = true;
		}

		stopScrolling();

		nextState = 2;
		nextSubIndex = 2;
		scrollingRight = true;
	}

	/**
	 * Disables hints and goes back to the options.
	 */
	private void disableHints()
	{
		// The label and setting change only when hints are on. The options return with row 2
		// selected either way.
		if(GameSettings.hintsEnabled)
		{
			textLabel.setText
			(
				Resources.texts[0].getText(18)
				+ " " +
				Resources.texts[0].getText(28),
				textArea.width
			);
			GameSettings.hintsEnabled = false;
		}

		stopScrolling();

		nextState = 2;
		nextSubIndex = 2;
		scrollingRight = true;
	}

	/**
	 * Closes the panel and moves on to the exit screen.
	 */
	private void openInfoScreen()
	{
		// Used only from state 5: it closes the panel and slides on to the exit screen 7.
		stopScrolling();

		nextState = 7;
		nextSubIndex = selectedIndex;
		scrollingRight = true;
	}

	/**
	 * Selects the last unlocked level.
	 */
	private void selectLastUnlocked()
	{
		// Scans from level 49 down. Level 0 is always unlocked, so selectedCell ends in 0 to 49;
		// with levels 0 to 6 open it becomes 6.
		loadLockFlags();

		switch(mode)
		{
			case 0 :
				for(int i = 49; i >= 0; i--)
				{
					if(!cellLocked[i])
					{
						selectedCell = i;
						break;
					}
				}
			break;
			case 1 :
				for(int i = 49; i >= 0; i--)
				{
					if(!cellLocked[i])
					{
						selectedCell = i;
						break;
					}
				}
			break;
		}
	}

	private static void clearStore4()
	{
		// Resets the mode 0 save record; like every Storage access here, it is opened and closed
		// around the call.
		Storage.open(4);
		Storage.records[4].reset();
		Storage.close(4);
	}

	private static void clearStore5()
	{
		Storage.open(5);
		Storage.records[5].reset();
		Storage.close(5);
	}

	private static void clearStore6()
	{
		Storage.open(6);
		Storage.records[6].reset();
		Storage.close(6);
	}

	/**
	 * Creates the score stores with default data where they are missing.
	 */
	private static void resetAllStores()
	{
		// Each of the three score records is created, filled with default data and saved only when
		// it is missing. Existing data is left untouched.
		Storage.open(1);
		if(!Storage.records[1].exists())
		{
			Storage.records[1].create();
			Storage.levelData.reset();
			Storage.records[1].save();
		}
		Storage.close(1);

		Storage.open(2);
		if(!Storage.records[2].exists())
		{
			Storage.records[2].create();
			Storage.timeData.reset();
			Storage.records[2].save();
		}
		Storage.close(2);

		Storage.open(3);
		if(!Storage.records[3].exists())
		{
			Storage.records[3].create();
			Storage.challengeData.reset();
			Storage.records[3].save();
		}
		Storage.close(3);
	}

	/**
	 * Draws the scroll bar of the text area.
	 */
	private void drawProgressBar(Graphics g, int posX, int posY)
	{
		// Sizes scale from a 240-pixel width, so the border is 2 and the bar 10 pixels there. The
		// frame is drawn as border nested rectangles, and the thumb is half the track minus the
		// border.
		int border = (GameCanvas.width << 1) / 240;
		int barWidth = GameCanvas.width * 10 / 240;

		int newPosX = posX + border;
		int newPosY = posY + border;
		int indLength = textArea.height - (border << 1);
		g.setColor(0x6E35A0);

		int thumbLength = (indLength >> 1) - border;

		for(int b = 0; b < border; b++)
		{
			g.drawRect
			(
				newPosX + b,
				newPosY + b,
				barWidth - (b << 1) - 1,
				indLength - (b << 1) - 1
			);
		}

		int maxScrollableY = textLabel.getHeight() - textArea.height;

		// The thumb appears only when the text is taller than the area. Its offset is scroll ×
		// free track / maximum scroll: with a 200 track, border 2 and thumb 98, the free track is
		// 98, so at half scroll the thumb sits 49 pixels lower.
		if(maxScrollableY > 0)
		{
			int correctedDragPosY = textLabel.getScroll();

			if(correctedDragPosY < 0) correctedDragPosY = 0;
			g.fillRect
			(
				newPosX,
				newPosY + border + correctedDragPosY * (indLength - thumbLength - (border << 1)) / maxScrollableY,
				barWidth,
				thumbLength
			);
		}
	}
}
//=============================================================================
