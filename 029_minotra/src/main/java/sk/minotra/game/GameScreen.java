/*
 * Runs a screen state machine for a game: start-up (resource loading, language tiles, logo, sound
 * question), play and menus. The field `state` picks the group and `stage` picks the screen within
 * it. `update` advances timers, animations and help scrolling once per frame, then asks the view
 * to repaint. `paint` draws whichever screen `state` and `stage` name, and `onKeyPressed` moves
 * selections or calls `setScreen`, which loads the localized strings and wrapped text for the new
 * screen. The first `update` call must run before any screen that needs sprites, fonts or layout
 * is painted, because all of those are filled in during state 0, stage 0. Selection indices,
 * layout values and the `drawing` flag are fields shared by all these paths.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameSettings;
import sk.minotra.GameView;
import sk.minotra.Launcher;
import sk.minotra.ResourceLoader;
import sk.minotra.font.BitmapFont;
import sk.minotra.util.GameLogic;
import sk.minotra.util.Rect;
import sk.minotra.util.TextWrapper;

//////////////////////////////////////////////////
///////////////// GAME SCREEN ////////////////////
//////////////////////////////////////////////////
/**
 * Represents the current game screen.
 * Updates and draws the current game screen depending on application state.
 * Contains game variables (user selection, current menu stage etc.).
 * Handles all keyboard input.
 */
public final class GameScreen implements Screen {

	/**
	 * Parent view; `update` reads its pause flag and calls its `repaint`.
	 */
	private GameView game;

	/**
	 * Assigned from `ResourceLoader.fonts` during the first `update`, so they stay null until
	 * then.
	 */
	public BitmapFont menuFont,titleFont;
	private BitmapFont textFont,valueFont;

	private TextWrapper textWrapper;

	/** Image references. */
	private Image imgCenter,imgRight,imgLeft,imgUp,imgDown,imgUp1,imgIcon;

	/** Sprite references. */
	private Sprite btnIconSprite,btnSprite,frameSprite,itemSprite,tileHighlightedSprite,
			tileSprite,scrollSprite;

	/** Texts, etc. */
	private String title,title1;
	/**
	 * Four main-menu labels, filled when `setScreen(2, 1)` runs.
	 */
	private String[] titleMenu =new String[4];
	/**
	 * Two strings whose meaning depends on the screen: option labels, sound on/off values, the
	 * joined help text, or the about-box name and version lines.
	 */
	private String[] title2 =new String[2];

	/**
	 * Reset to 1 by every `setScreen` call, then set to wrapped height divided by font height
	 * where text is wrapped.
	 */
	private int linesNumber=1;
	/**
	 * 0 is start-up, 1 is play and 2 is menus; `update`, `paint` and `onKeyPressed` all branch on
	 * this and on `stage`.
	 */
	private int state;
	public int stage;
	/**
	 * While true, `update` does nothing (not even repaint) and `paint` in state 2, stage 2 skips
	 * the scroll panel; it is set around loading and text wrapping.
	 */
	private boolean drawing;
	private int itemOffset;
	public int centerX, centerY;
	/**
	 * Layout values computed once in state 0, stage 0 from image and sprite sizes and then only
	 * read, except `itemOffset`, which is reused as a running offset.
	 */
	private int topHeight, menuY, offsetX, offsetCY, panelW, panelH, panelCenterY, logoCount;
	private int textPosX, textScalePos, offsetY, offsetSteps;
	/**
	 * Step limits of the level-change animation: the top image moves for 9 updates and the level
	 * text slides for 24, and the screen changes only when both have finished.
	 */
	private int maxStepsAnimation = 9, maxStepsText = 24;
	/**
	 * `scrollPos` is the pixel offset into the help text, kept between 0 and `scrollMax` by the
	 * help-scrolling code in `update`.
	 */
	private int numStepsAnimation = 0, numStepsText = 0, scrollPos = 0, scrollMax = 0;
	private int numMenuItems, numMenuItems1, numMenuItems2, numMenuItems3;
	/**
	 * Selected indices: `refs` for the main menu, `AWashItem` for the start-up sound question,
	 * `AWashOpt` for the two-option confirmation screens.
	 */
	private int refs, AWashItem, AWashOpt;
	/**
	 * 1 to 4, picked from screen width in the constructor; added to a few layout sizes.
	 */
	private int scale;
	private boolean animation,animationText ;
	/**
	 * `r` holds the main-menu item boxes, `r1` the confirmation options and `r3` the
	 * sound-question options; each box is one item sprite in size.
	 */
	private Rect r[], r3[], r1[], r2[], rectTitle, rectLeft, rectRight, rectCent;

	/**
	 * Indexed by `AWashTile`, so its six codes line up with the six language tiles.
	 */
	private static String[] languages={"en","de","pt","fr","es","it"};
	
	/**
	 * Maps tile position to sprite frame; the values equal their indices, so tile i shows frame i.
	 */
	private static final int[] imgIndex = {0,1,2,3,4,5};
	/**
	 * Positions of the six language tiles, built in state 0, stage 1.
	 */
	private Rect washR[] = new Rect[6];
	/**
	 * Selected language tile, 0 to 5: 0 to 2 are the left column top to bottom and 3 to 5 the
	 * right column.
	 */
	private int AWashTile;

	/**
	 * Created and initialised in state 0, stage 0; every `update` in state 1 calls its `update`
	 * before the stage logic.
	 */
	private sk.minotra.aim.Launcher Button;


	/**
	 * General constructor for game screen. Sets correct screen scale.
	 * @param g - reference to parent game view
	 */
	public GameScreen(GameView g){
		/* Reference to GameView. */
		game = g;
		// Width bands of 240 pixels: for example, width 320 gives scale 2, and a width of exactly
		// 240 also gives 2.
		if (GameView.screenWidth < 240) {
			scale = 1;
		} else if (GameView.screenWidth < 480) {
			scale = 2;
		} else if (GameView.screenWidth < 720) {
			scale = 3;
		} else {
			scale = 4;
		}
	}

	/**
	 * Updates screen logic depending on game state.
	 * Does nothing while resources are being loaded.
	 * @param deltaTime - time elapsed since last frame
	 */
	public final void update(long deltaTime) {
		// A paused game skips both the logic and the repaint.
		if (game.isPaused()) {
			return;
		}
		if (!drawing) {
			switch (state) {
			/* Application start-up. */
			case 0:
				switch (stage) {
				// Loads all fonts, images and sprites, then computes the layout. Each field below
				// reads the loader array at an index that was just requested, so the index lists
				// and the assignments must change together.
				case 0: {
					drawing = true;

					int[] fontArray = { 1, 2, 0, 3 };
					ResourceLoader.loadFonts(fontArray);

					menuFont = ResourceLoader.fonts[1];
					titleFont = ResourceLoader.fonts[2];
					textFont = ResourceLoader.fonts[0];
					valueFont = ResourceLoader.fonts[3];

					int[] imgArray = { 3, 7, 5, 1, 4, 6, 0 };
					ResourceLoader.loadImages(imgArray);

					imgCenter = ResourceLoader.images[3];
					imgRight = ResourceLoader.images[7];
					imgLeft = ResourceLoader.images[5];
					imgUp = ResourceLoader.images[1];
					imgDown = ResourceLoader.images[4];
					imgUp1 = ResourceLoader.images[6];
					imgIcon = ResourceLoader.images[0];

					int[] sprIndex = { 3, 4, 1, 2,0,5,6 };
					ResourceLoader.loadSprites(sprIndex);

					btnIconSprite = ResourceLoader.sprites[3];
					btnSprite=ResourceLoader.sprites[4];
					frameSprite = ResourceLoader.sprites[1];
					itemSprite = ResourceLoader.sprites[2];
					tileHighlightedSprite = ResourceLoader.sprites[0];
					tileSprite = ResourceLoader.sprites[5];
					scrollSprite = ResourceLoader.sprites[6];

					// Moves to stage 1 so the next `update` builds the language tiles; the rest of
					// this block still runs in this call.
					setScreen(0, 1);

					drawing = false;
			
					drawing = true;
					// Requests a garbage collection once the bulk resource loading has finished.
					System.gc();
					/* Initialize screen layout. */

					refs = 0;
					AWashOpt = 0;
					/* Number of per stage items. */
					numMenuItems = 4;
					numMenuItems2 = 2;
					numMenuItems3 = 2;
					imgCenter.getHeight();
					imgCenter.getWidth();
					// `centerY` sits a quarter of the icon-button height below the screen middle.
					centerX = GameView.screenWidth >> 1;
					imgLeft.getWidth();
					topHeight = imgLeft.getHeight();
					centerY = (GameView.screenHeight >> 1) + (btnIconSprite.getHeight() >> 2);
					textPosX = itemSprite.getWidth();
					offsetY = topHeight;
					imgRight.getHeight();
					imgRight.getWidth();
					// Three quarters of the top image height: for example, a height of 64 gives 64
					// - 16 = 48.
					menuY = imgUp.getHeight() - (imgUp.getHeight() >> 2);
					offsetX = itemSprite.getWidth();
					offsetCY = itemSprite.getHeight();
					/* Step sizes of the level change animation. */
					offsetSteps = topHeight >> 3;
					// A quarter item width per step, so after 24 steps the level text has moved
					// six item widths to the right.
					textScalePos = itemSprite.getWidth() >> 2;
					/* Size of the framed text panel. */
					panelW = GameView.screenWidth - btnSprite.getWidth() + scale;
					panelH = GameView.screenHeight - (btnIconSprite.getHeight()<<1) + (btnSprite.getHeight()>>1);
					panelCenterY = GameView.screenHeight >> 1;

					/* Screen references. */
					r = new Rect[numMenuItems];
					r1 = new Rect[numMenuItems2];
					r2 = new Rect[numMenuItems3];
	
					/* Basic controls references. */
					rectCent = new Rect(centerX - (btnIconSprite.getWidth() >> 1), GameView.screenHeight - btnIconSprite.getHeight(), btnIconSprite.getWidth(), btnIconSprite.getHeight());
					rectRight = new Rect(GameView.screenWidth -btnSprite.getWidth(), GameView.screenHeight -btnSprite.getHeight(), btnSprite.getWidth(), btnSprite.getHeight());
					rectLeft = new Rect(0,GameView.screenHeight - btnSprite.getHeight(), btnSprite.getWidth(), btnSprite.getHeight());
			
					/* Menu options references. */
					rectTitle = new Rect(centerX - offsetX + (itemSprite.getWidth() >> 1), -(offsetCY >> 1) + (offsetCY >> 3) + (itemSprite.getHeight() >> 1), offsetX, offsetCY);
			
					itemOffset = 0;
					// Boxes are spaced by item height plus a sixteenth; for example, height 40
					// gives a 42-pixel pitch, with the first box starting 1.25 × `menuY` above the
					// screen middle plus `scale`.
					for (int i = 0; i < numMenuItems; i++) {
						r[i] = new Rect(centerX - offsetX + (itemSprite.getWidth() >> 1), (GameView.screenHeight >> 1) - menuY - (menuY >> 2) + scale + itemOffset, offsetX, offsetCY);
						itemOffset = itemOffset + offsetCY + (offsetCY >> 4);
					}
					itemOffset = 0;

					// The first box starts one item height above the middle, so two boxes sit
					// around the screen centre.
					for (int i = 0; i < numMenuItems2; i++) {
						r1[i] = new Rect(centerX - offsetX + (itemSprite.getWidth() >> 1), (GameView.screenHeight >> 1) - offsetCY + itemOffset, offsetX, offsetCY);
						itemOffset = itemOffset + offsetCY + (offsetCY >> 4);
					}
					itemOffset = 0;
			
					for (int i = 0; i < numMenuItems3 ; i++) {
						r2[i] = new Rect(centerX - offsetX + (itemSprite.getWidth() >> 1), (GameView.screenHeight >> 1) - offsetCY + itemOffset, offsetX, offsetCY);
						itemOffset = itemOffset + offsetCY + (offsetCY >> 4);
					}
			
					// Fully qualified because the imported sk.minotra.Launcher has the same simple
					// name.
					Button = new sk.minotra.aim.Launcher(this);
					// Must run after the sprites are loaded, since this screen object is passed in
					// and is already usable.
					Button.init();

					// Clearing the flag lets the next `update` run stage 1.
					drawing = false;
					break;
				}
				case 1: {
					// Resets every selection index so each start-up begins on the first tile and
					// the first option.
					drawing = true;
					AWashTile = 0;
					AWashItem = 0;
					refs = 0;
					AWashOpt = 0;
					numMenuItems1 = 2;
					numMenuItems = 4;
					numMenuItems2 = 2;
					numMenuItems3 = 2;

					/* Language tiles are laid out in two columns of three. */
					int h = (tileHighlightedSprite.getHeight() + (tileHighlightedSprite.getHeight() >> 1));
					int startY = (GameView.screenHeight - ( h* 3 - (tileHighlightedSprite.getHeight() >> 1) )) >> 1;
					int startLeft = 0;
					int idx = 0;

					r3 = new Rect[numMenuItems1];
					itemOffset = 0;
					for (int i = 0; i < numMenuItems1; i++) {
						r3[i] = new Rect(centerX - offsetX + (itemSprite.getWidth() >> 1), (GameView.screenHeight >> 1) - offsetCY + itemOffset, offsetX, offsetCY);
						itemOffset = itemOffset + offsetCY + (offsetCY >> 4);
					}
			
					// Tiles 0 to 2 fill the left column; at tile 3 the x shift of 1.5 tile widths
					// is applied and the row index restarts.
					for (int i = 0; i < 6; i++) {
						if (i == 3) {
							startLeft = (tileHighlightedSprite.getWidth() + (tileHighlightedSprite.getWidth() >> 1));
							idx = 0;
						}

						// The left column starts 1.25 tile widths left of centre: with width 40 on
						// a 240 screen, the left column spans 70 to 110 and the right 130 to 170,
						// leaving a 20-pixel gap centred at 120.
						washR[i] = new Rect((GameView.screenWidth >> 1) - (tileHighlightedSprite.getWidth() >> 2) - tileHighlightedSprite.getWidth() + startLeft, startY + idx * h, tileHighlightedSprite.getWidth(), tileHighlightedSprite.getHeight());
						idx++;

					}

					// Entering stage 2 starts the logo timer at 3000.
					setScreen(0, 2);
					drawing = false;
					break;
				}
				case 2: {
					/* If Logo has not yet reached final state wait. */
					if (logoCount > 0) {
						// Counts down by the frame time; a key press in this stage can shorten the
						// remainder to 100.
						logoCount = (int) (logoCount - deltaTime);
					} else {
						/* Else go to language selection. */
						setScreen(0, 3);
					}
					break;
				}
				default:
					break;
				}
				break;
			/* Game play. */
			case 1:
				Button.update();
				switch (stage) {
				case 4: {
					/* Level change animation. */
					if (numStepsAnimation < maxStepsAnimation) {

						offsetY += ( offsetSteps >> 2 ); 
						numStepsAnimation++;
						animation = true;
					} else {
						animation = false;
					}

					if (numStepsText < maxStepsText ) {

						textPosX += textScalePos;
						numStepsText++;
						animationText = true ;
					} else {
						animationText = false;
					}

					// When both animations are done, play returns to stage 2 and every animation
					// value is restored, so the next level change starts from the same point.
					if ( !animation && !animationText ) {

						setScreen(1, 2);
						Button.reset();
						offsetY = topHeight;
						offsetSteps = topHeight >> 3;
						numStepsAnimation = 0;
						textPosX = itemSprite.getWidth();
						textScalePos = itemSprite.getWidth() >> 2;
						numStepsText = 0;

					}

					break;
				}
				default:
					break;	
				}
				break;
			/* Menus. */
			case 2:
				switch (stage) {
				case 2: {
					/* Scroll help text by one line. */
					if ((GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) && scrollPos > 0) {
						scrollPos -= valueFont.getHeight();
						if (scrollPos < 0) {
							scrollPos = 0;
						}
					}
					if ((GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) && scrollPos < scrollMax) {
						scrollPos += valueFont.getHeight();
						if (scrollPos > scrollMax) {
							scrollPos = scrollMax;
						}
					}
					break;
				}
				default:
					break;
				}
				break;
			default:
				break;
			}
			// Repaints only after a non-paused update that found `drawing` clear.
			game.repaint();
		}
	}

	/**
	 * Draws current screen depending on application state.
	 * @param g - draw graphics
	 */
	public final void paint(Graphics g) {
		switch (state) {
		case 0:
			switch (stage) {
			// Logo splash: a framed panel with the icon at the screen centre.
			case 2: {
				/* Logo. */
				fillBackground(g, true);
				drawTiledBox(g, frameSprite, (GameView.screenWidth >> 1), (GameView.screenHeight >> 1), panelW, panelH);
				g.drawImage(imgIcon, centerX, GameView.screenHeight >> 1, ANCHOR_CENTER);
				break;
			}
			case 3: {
				fillBackground(g, true);
				drawTiles(g);
				break;
			}
			// Start-up sound question; the highlighted box follows `AWashItem`, and the heading
			// sits one item height above the first option.
			case 4: {
				fillBackground(g, true);
				for( int i = 0 ; i < numMenuItems1 ; i++ ){
					if( i == AWashItem )
						drawFrame(g, r3[i], true);
					else
						drawFrame(g, r3[i], false);
					
					textFont.drawChars(g, title2[i].toCharArray(), r3[i].centerX(), r3[i].centerY(), ANCHOR_CENTER);
				}
				textFont.drawChars(g, title.toCharArray(), r3[0].centerX(), r3[0].centerY() - offsetCY, ANCHOR_CENTER);
				break;
			}
			default:
				break;
			}
			break;
		case 1:
			switch (stage) {
			// Play screen before a round starts: board, launcher and all three bottom buttons.
			case 0: {
				fillBackground(g, true);

				g.drawImage(imgLeft, GameView.screenWidth >> 1, centerY - topHeight + (topHeight >> 3), ANCHOR_CENTER);
				g.drawImage(imgCenter, centerX, centerY, ANCHOR_CENTER);
				g.drawImage(imgUp, centerX, centerY, ANCHOR_CENTER);

				Button.paintBoard(g);
				Button.paintLauncher(g,270);

				drawPointer(g, rectCent);
				drawButtonIdle(g, rectLeft);
				drawButtonPressed(g, rectRight);
				break;
			}
			case 1: {
				// Label is the level text followed by `GameSettings.level`, drawn at the title
				// row.
				String s = new StringBuffer().append(title1).append(" ").append(GameSettings.level).toString();
				fillBackground(g, true);
				g.drawImage(imgLeft, GameView.screenWidth >> 1, centerY - topHeight + (topHeight >> 3), ANCHOR_CENTER);
				g.drawImage(imgCenter, centerX, centerY, ANCHOR_CENTER);
				drawButtonPressed(g, rectRight);
				textFont.drawChars(g, s.toCharArray(), GameView.screenWidth >> 1, rectTitle.y + (textFont.getHeight() >> 1), ANCHOR_CENTER);
				Button.paint(g);
				break;
			}
			case 2: {
				String s = new StringBuffer().append(title1).append(" ").append(GameSettings.level).toString();
				fillBackground(g, true);
				drawPointer(g, rectCent);
				drawButtonPressed(g, rectRight);
				drawButtonIdle(g, rectLeft);
				g.drawImage(imgLeft, GameView.screenWidth >> 1, centerY - topHeight + (topHeight >> 3), ANCHOR_CENTER);
				g.drawImage(imgCenter, centerX, centerY, ANCHOR_CENTER);
				Button.paintBoard(g);
				textFont.drawChars(g, s.toCharArray(), GameView.screenWidth >> 1, rectTitle.y + (textFont.getHeight() >> 1), ANCHOR_CENTER);
				Button.paint(g);
				break;
			}
			// Uses the inactive background and alternate top images, with frame 2 of the icon
			// button.
			case 3: {
				fillBackground(g, false);
				g.drawImage(imgUp1, GameView.screenWidth >> 1, centerY - topHeight + (topHeight >> 3), ANCHOR_CENTER);
				g.drawImage(imgDown, centerX, centerY, ANCHOR_CENTER);
				btnIconSprite.setFrame(2);
				btnIconSprite.setPosition(rectCent.x, rectCent.y);
				btnIconSprite.paint(g);
				drawButton(g, rectRight, false);
				Button.paint(g);
				break;
			}
			case 4: {
				/* Level text slides out while the top image moves. */
				int level = GameSettings.level - 1;
				String s = new StringBuffer().append(title1).append(" ").append(level).toString();
				fillBackground(g, true);
				g.drawImage(imgLeft, GameView.screenWidth >> 1, centerY - offsetY + (topHeight >> 3), ANCHOR_CENTER);
				g.drawImage(imgCenter, centerX, centerY, ANCHOR_CENTER);
				textFont.drawChars(g, s.toCharArray(), (GameView.screenWidth >> 1) + textPosX, rectTitle.y + (textFont.getHeight() >> 1), ANCHOR_CENTER);
				Button.paint(g);
				break;
			}
			case 5: {
				drawItems(g);
				break;
			}
			default:
				break;

			}
			break;
		case 2:
			switch (stage) {
			case 0: {
				fillBackground(g, true);
				drawTiles(g);
				break;
			}
			case 1: {
				drawPanel(g);
				break;
			}
			case 2: {
				fillBackground(g, true);
				drawButton(g, rectRight, true);
				drawFrame(g, rectTitle, true);
				drawTiledBox(g, frameSprite, (GameView.screenWidth >> 1), (GameView.screenHeight >> 1), panelW, panelH);
				textFont.drawChars(g, title.toCharArray(), rectTitle.centerX(), rectTitle.centerY(), ANCHOR_CENTER);

				// The scroll panel reads `textWrapper`, which `setScreen` replaces while `drawing`
				// is set.
				if (!drawing) {
					drawScrollPanel(g);
				}
				break;
			}
			case 3: {
				fillBackground(g, true);
				drawButton(g, rectRight, true);
				drawFrame(g, rectTitle, true);
				drawTiledBox(g, frameSprite, (GameView.screenWidth >> 1), (GameView.screenHeight >> 1), panelW, panelH);
				// The icon sits a quarter of its height above the middle; the two text lines start
				// four `valueFont` heights below that point, one line apart.
				int y = (GameView.screenHeight >> 1) - (imgIcon.getHeight() >> 2);
				g.drawImage(imgIcon, centerX, y, ANCHOR_CENTER);
				valueFont.drawChars(g, title2[0].toCharArray(), centerX, y + (valueFont.getHeight() << 2), ANCHOR_CENTER);	
				valueFont.drawChars(g, title2[1].toCharArray(), centerX, y + (valueFont.getHeight() << 2) +  valueFont.getHeight(), ANCHOR_CENTER);					
				textFont.drawChars(g, title.toCharArray(), rectTitle.centerX(), rectTitle.centerY(), ANCHOR_CENTER);
				break;
			}
			case 5: {
				drawItems(g);
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Draws background color depending if active or inactive.
	 * @param g - draw graphics
	 * @param active - state if screen is active or inactive
	 */
	private static void fillBackground (Graphics g, boolean active) {
		// The two fill colours tell the active and inactive backgrounds apart.
		if (active) {
			g.setColor(47245);
		} else {
			g.setColor(16205919);
		}
		g.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
	}

	/**
	 * Draws two-option dialog with wrapped message above it.
	 * @param g - draw graphics
	 */
	private void drawItems(Graphics g) {
		// Shared by the two exit-confirmation screens (1,5) and (2,5): options are drawn in `r1`
		// with `AWashOpt` highlighted, and the wrapped message lines start two item heights above
		// the first option's centre, one font height apart.
		int tr;
		fillBackground(g, true);
		for( int i = 0 ; i < numMenuItems2 ; i++ ){
			if( i == AWashOpt )
				drawFrame(g, r1[i], true);
			else
				drawFrame(g, r1[i], false);
			
			textFont.drawChars(g, title2[i].toCharArray(), r1[i].centerX(), r1[i].centerY(), ANCHOR_CENTER);
		}
		
		for (int i = 0; i < linesNumber; i++) {
			tr = i * textFont.getHeight();

			textFont.drawChars(g, textWrapper.getLine(i).toCharArray(),  r1[0].centerX(), r1[0].centerY() - (offsetCY << 1) + tr , ANCHOR_CENTER);
		}
		
	}		

	/**
	 * Draws button in corresponding state.
	 * @param g - draw graphics
	 */
	private void drawButtonIdle(Graphics g, Rect r) {
		// Frame 0 of the button sprite is the idle look and frame 1 the pressed look; `drawButton`
		// uses frames 2 and 3.
		btnSprite.setFrame(0);
		btnSprite.setPosition(r.x, r.y);
		btnSprite.paint(g);
	}

	/**
	 * Draws pointer in corresponding state.
	 * @param g- draw graphics
	 */
	private void drawPointer(Graphics g, Rect r) {
		// Frame 0 of the icon-button sprite at the box's top-left corner.
		btnIconSprite.setFrame(0);
		btnIconSprite.setPosition(r.x, r.y);
		btnIconSprite.paint(g);
	}

	private void drawButtonPressed(Graphics g, Rect r) {
		btnSprite.setFrame(1);
		btnSprite.setPosition(r.x, r.y);
		btnSprite.paint(g);
	}

	private void drawButton(Graphics g, Rect r, boolean ts) {
		if (ts) {
			btnSprite.setFrame(2);
			btnSprite.setPosition(r.x, r.y);
			btnSprite.paint(g);
		} else {
			btnSprite.setFrame(3);
			btnSprite.setPosition(r.x, r.y);
			btnSprite.paint(g);
		}
	}

	/**
	 * Only the tile at `AWashTile` uses the highlighted sprite; both sprites show the same frame
	 * for a given tile.
	 */
	private void drawTiles(Graphics g) {
		for (int i = 0; i < 6; i++) {
			if (i == AWashTile) {
				tileHighlightedSprite.setFrame(imgIndex[i]);
				tileHighlightedSprite.setPosition(washR[i].x, washR[i].y);
				tileHighlightedSprite.paint(g);
			} else {
				tileSprite.setFrame(imgIndex[i]);
				tileSprite.setPosition(washR[i].x, washR[i].y);
				tileSprite.paint(g);
			}
		}
	}

	/**
	 * Draws panel containing main menu options.
	 * @param g - draw graphics
	 */
	private void drawPanel(Graphics g) {
		fillBackground(g, true);
		drawButton(g, rectRight, true);
		drawButtonIdle(g, rectLeft);
		// Menu heading image, centred at `menuY`.
		g.drawImage(imgUp, centerX, menuY, ANCHOR_CENTER);

		itemOffset = 0;
		for (int i = 0; i < numMenuItems; i++) {
			String title = titleMenu[i];
			/* Sound option shows its current value. */
			if (state == 2 && stage == 1 && i == 2) {
				title = title + " " + (GameSettings.soundOn ? title2[0] : title2[1]);
			}
			if (i == refs) {
				drawFrame(g, r[i], true);
				
			} else {
				drawFrame(g, r[i], false);
			}
			textFont.drawChars(g, title.toCharArray(), r[i].centerX(), r[i].centerY(),ANCHOR_CENTER);
		}
	}

	/**
	 * Draws button frame in corresponding state.
	 * @param g - draw graphics
	 * @param t - state if selected or unselected
	 */
	private void drawFrame(Graphics g, Rect r, boolean t) {
		// Frame 1 marks the selected box and frame 0 an unselected one.
		if (t) {
			itemSprite.setFrame(1);
			itemSprite.setPosition(r.x, r.y);
			itemSprite.paint(g);
		} else {
			itemSprite.setFrame(0);
			itemSprite.setPosition(r.x, r.y);
			itemSprite.paint(g);
		}
	}

	/**
	 * Draws scrollable text inside the panel with scroll arrows.
	 * @param g - draw graphics
	 */
	private void drawScrollPanel(Graphics g) {
		// The text window is inset three scroll-sprite heights from the panel's top and bottom;
		// `setScreen(2, 2)` uses the same window to compute `scrollMax`.
		int y1=panelCenterY - (panelH >> 1) + scrollSprite.getHeight()*3;
		int y2=panelCenterY + (panelH >> 1) - scrollSprite.getHeight()*3;
		// The upper arrow shows only when the text is scrolled down and the lower arrow only
		// before the end; both set the same transform but use different frames.
		if (scrollPos > 0) {
			scrollSprite.setFrame(1);
			scrollSprite.setPosition((GameView.screenWidth >> 1) - (scrollSprite.getWidth() >> 1), y1 - scrollSprite.getHeight() - (scrollSprite.getHeight() >> 1));
			scrollSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
			scrollSprite.paint(g);
		}
		if (scrollPos < scrollMax) {
			scrollSprite.setFrame(0);
			scrollSprite.setPosition((GameView.screenWidth >> 1) - (scrollSprite.getWidth() >> 1), y2 + (scrollSprite.getHeight() >> 1));
			scrollSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
			scrollSprite.paint(g);
		}

		// Clips drawing to the window so partly scrolled lines are cut off.
		g.setClip(0, y1, GameView.screenWidth,y2 -y1);
		
		for (int i = 0; i < linesNumber; i++) {
			int cy=y1 + (i* valueFont.getHeight()) - scrollPos;
			if(cy > panelCenterY - (panelH >> 1) && cy + valueFont.getHeight() < panelCenterY + (panelH >> 1)){
				valueFont.drawChars(g, textWrapper.getLine(i).toCharArray(), (GameView.screenWidth  >> 1), cy , ANCHOR_HCENTER | ANCHOR_TOP);
			}
		}
		
		// Restores a full-screen clip so later drawing is not cut to the window.
		g.setClip(0,0, GameView.screenWidth,GameView.screenHeight);
	}

	private static void drawTiledBox(Graphics g, Sprite image, int centerX, int centerY, int width, int height) {
		/* Draws box with tile background depending on specified width and height. */

		/* Check if minimal height value. */
		if (height < (image.getHeight() << 1)) {
			// At least two tiles high, so the top and bottom edge rows always fit.
			height = image.getHeight() << 1;
		}

		final int frameX = centerX - (width >> 1);
		final int frameY = centerY - (height >> 1);
		// Counts middle rows and columns with one extra, so the last middle tile overlaps the
		// bottom or right edge instead of leaving a gap. For example, height 100 with 16-pixel
		// tiles gives (100 - 32) / 16 + 1 = 5 rows, at offsets 16 to 80, and the bottom edge sits
		// at 84.
		int h = (height - ((image.getHeight() << 1))) / image.getHeight() + 1;
		int w = (width - (image.getWidth() << 1)) / image.getWidth() + 1;

		/* Draw left column parts. */
		int pX = frameX, pY = frameY;

		// Nine frames form the box: 0, 2, 6 and 8 are corners, 1 and 7 the top and bottom edges, 3
		// and 5 the left and right edges, and 4 the fill.
		image.setFrame(0);
		image.setPosition(frameX, pY);
		image.paint(g);

		for (int i = 0; i < h; i++) {
			pY += image.getHeight();
			image.setFrame(3);
			image.setPosition(frameX, pY);
			image.paint(g);
		}
		image.setFrame(6);
		pY = frameY + height - image.getHeight();
		image.setPosition(frameX, pY);
		image.paint(g);

		for (int i= 0; i < w; i++) {
			pX += image.getWidth();
			pY = frameY;
			image.setFrame(1);
			image.setPosition(pX, frameY);
			image.paint(g);
			for (int j = 0; j < h; j++) {
				pY += image.getHeight();
				image.setFrame(4);
				image.setPosition(pX, pY);
				image.paint(g);
			}
			pY = frameY + height - image.getHeight();
			image.setFrame(7);
			image.setPosition(pX, pY);
			image.paint(g);
		}

		// The right column is drawn last at `width` minus one tile, covering any overhang of the
		// middle columns.
		pX = frameX + width - image.getWidth();
		pY = frameY;
		image.setFrame(2);
		image.setPosition(pX, pY);
		image.paint(g);

		for (int i = 0; i < h; i++) {
			pY += image.getHeight();
			image.setFrame(5);
			image.setPosition(pX, pY);
			image.paint(g);
		}
		pY = frameY + height - image.getHeight();
		image.setFrame(8);
		image.setPosition(pX, pY);
		image.paint(g);

	}

	/**
	 * Selects new row in corresponding state depending on input.
	 * @param dir - scroll direction, can be DOWN or UP row
	 */
	private void scrollRow(int dir) {
		int total = 0;

		// Only state 2 sets the item count, and `scrollRow` is only called from the main menu in
		// state 2.
		switch (state) {
		case 2:
			total = numMenuItems;
			break;
		default:
			break;
		}
		/* Wrap around ends of items. */
		if (dir > 0) {
			// Wraps at both ends: moving down from 3 gives 0, and moving up from 0 gives 3.
			refs = (refs + 1) % total;
		} else if (refs > 0) {
			refs--;
		}
		else {
			refs = total - 1;
		}
	}

	/**
	 * Selects new menu option in menu state, depending on input.
	 * @param dir - scroll direction, can be NEXT or PREVIOUS option
	 */
	private void moveMainSelection(int dir) {
		// The count comes from state 0, matching its only caller, the start-up sound question,
		// where it is 2.
		int total = 0;
		switch (state) {
		case 0:
			total = numMenuItems1;
			break;
		default:
			break;
		}
		/* Wrap around ends of items. */
		if (dir > 0) {
			AWashItem = (AWashItem + 1) % total;
		} else if (AWashItem > 0) {
			AWashItem--;
		} else {
			AWashItem = total - 1;
		}
	}

	private void moveSubSelection(int dir) {
		int total = 0;
		// Both play and menus use the two-option confirmation count.
		switch (state) {
		case 1:
			total = numMenuItems2;
			break;
		case 2:
			total = numMenuItems2;
			break;
		default:
			break;
		}
		/* Wrap around ends of items. */
		if (dir > 0) {
			AWashOpt = (AWashOpt + 1) % total;
		} else if (AWashOpt > 0) {
			AWashOpt--;
		} else {
			AWashOpt = total - 1;
		}
	}

	private void moveTile(int dir) {
		/* Move tile selected by the user. */
		switch (dir) {
		// Up stops at the top of the column, while down runs through all six tiles and wraps from
		// 5 to 0; for example, down from 2 goes to 3, the top of the right column.
		case DIR_UP:
			if(AWashTile > 0)
				AWashTile--;
			break;
		case DIR_DOWN:
			if(AWashTile < 5)
				AWashTile++;
			else
				AWashTile = 0;
			break;
		case DIR_RIGHT:
			// Right and left jump between columns by adding or subtracting 3, and do nothing when
			// already in the target column.
			if(AWashTile < 3)
				AWashTile += 3;
			break;
		case DIR_LEFT:
			if(AWashTile > 2)
				AWashTile -= 3;
			break;
		default:
			break;

		}
	}

	/**
	 * Disables sound on currently playing track.
	 */
	private static void disableSound() {
		// Changes the flag and both audio switches without saving the setting.
		GameSettings.soundOn = false;
		GameView.resources.setMusicEnabled(false);
		GameView.resources.setSoundEnabled(false);
	}

	/**
	 * Toggles sound on currently playing track.
	 */
	private static void toggleSound() {
		// The flipped value is saved before the audio changes are applied.
		GameSettings.soundOn = !GameSettings.soundOn;
		/* Save new sound settings. */
		GameSettings.save();
		/* Re-enable sound on new track. */
		if (GameSettings.soundOn) {
			GameSettings.soundOn = true;
			GameView.resources.setMusicEnabled(true);
			GameView.resources.setSoundEnabled(true);

			// Stops everything, then starts track 0 with a loop count of `MAX_LOOP`.
			GameView.resources.stopAll();

			GameView.resources.play(0, MAX_LOOP);

		} else {
			disableSound();
		}
	}

	/**
	 * Loads settings and restarts from the first loading stage.
	 */
	public final void reset() {
		// The next `update` runs state 0, stage 0 again, reloading every resource and the whole
		// layout.
		GameSettings.load();
		state = 0;
		stage = 0;
	}


	/**
	 * Pauses game screen.
	 * Stops sound and, while playing, returns to the idle game stage.
	 */
	public final void pause() {
		// Start-up is left alone; in every other state all audio stops.
		if (state != 0) {
			GameView.resources.stopAll();
			// A paused round that `Button` reports as not finished returns to the idle play stage
			// with the sound item preselected in the main menu.
			if (state == 1 && (stage == 2 || stage == 1)) {
				if (!Button.isFinished()) {
					refs = 2;
					setScreen(1, 2);
				}
			} 
			GameView.resources.stopAll();
		}
	}

	/**
	 * Restarts the music track.
	 */
	public final void onSelect() {
		// Every state except start-up ends by restarting track 0 in a loop.
		if (state != 0) {
			GameView.resources.stopAll();

			GameView.resources.stopAll();
			if (state == 1 && (stage == 2 || stage == 0 || stage == 1 || stage == 3)) {
				GameView.resources.play(0, MAX_LOOP);
				return;
			}
			GameView.resources.play(0, MAX_LOOP);
		}
	}

	/**
	 * Handles user input.
	 * Changes screen states and moves tiles depending on input.
	 */
	public final void onKeyPressed(int key) {
		/* Button pressing for every screen state differ. */
		switch (state) {
		case 0:
			switch (stage) {
			case 2: {
				/* Shorten logo splash screen on any key. */
				if (logoCount > 100) {
					logoCount = 100;
				}

				break;
			}
			case 3: {
				if (GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) {
					moveTile(DIR_UP);
				} else if (GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) {
					moveTile(DIR_DOWN);
				} else if (GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					moveTile(DIR_RIGHT);
				} else if (GameLogic.isAction(LEFT) || GameLogic.isKey(LEFT_NUM)) {
					moveTile(DIR_LEFT);
				} else if (GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					// Going to stage 4 makes `setScreen` apply the chosen language before it reads
					// the question texts.
					setScreen(0, 4);					
				}
				break;
			}
			case 4: {
				/* Select corresponding menu options with suitable keys. */
				if (GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) {
					moveMainSelection(1);
				} else if (GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) {
					moveMainSelection(-1);
				} else if (GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					switch (AWashItem) {
					case 0:
						// Switching off and then toggling always leaves sound on and saves that;
						// option 1 turns sound off without saving.
						disableSound();
						toggleSound();
						setScreen(1, 0);
						break;
					case 1:
						disableSound();
						setScreen(1, 0);
						break;
					default:
						break;
					}
				}
				break;
			}
			default:
				break;
			}
			break;
		case 1: 
			switch (stage) {
			case 0: {
				// The three tests are separate `if` statements rather than `else if`, so each is
				// checked on the same key.
				if (GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					setScreen(1, 1);
					// Here `setScreen` runs before `Button.start`, while stage 2 calls them in the
					// opposite order.
					Button.start();
				}

				if ( GameLogic.isRightSoftKey(key) || GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					setScreen(2, 1);
				}
				if ( GameLogic.isLeftSoftKey(key) || GameLogic.isAction(LEFT) || GameLogic.isKey(LEFT_NUM) ) {
					setScreen(1, 5);
				}
				break;
			}
			case 1: {
				if (  GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					// Fire in an active round goes to `Button`; right resets it and opens the
					// menu.
					Button.shoot();
				}

				if (GameLogic.isRightSoftKey(key) || GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					Button.reset();
					setScreen(2, 1);
				}

				break;
			}
			case 2: {
				if (GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					Button.start();
					setScreen(1, 1);
				}

				if ( GameLogic.isRightSoftKey(key) || GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					setScreen(2, 1);
				}
				if ( GameLogic.isLeftSoftKey(key) || GameLogic.isAction(LEFT) || GameLogic.isKey(LEFT_NUM) ) {
					setScreen(1, 5);
				}
				break;
			}
			case 3: {
				if (GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					// Both keys reset `Button` and return to the idle play stage.
					Button.reset();
					setScreen(1, 2);
				}

				if (GameLogic.isRightSoftKey(key) || GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					Button.reset();
					setScreen(1, 2);
				}
				break;
			}
			case 5: {
				/* Exit confirmation. */
				if (GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) {
					moveSubSelection(1);
				} else if (GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) {
					moveSubSelection(-1) ;
				} else if (GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					switch (AWashOpt) {
					case 0:
						// Option 0 leaves the application and option 1 returns to play.
						Launcher.exitApp();
						break;
					case 1:
						setScreen(1, 2);
						break;
					default:
						break;
					}
				}
				break;
			}
			default :
				break;							
			}
			break;
			
		case 2:
			switch (stage) {
			case 0: {
				if (GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) {
					moveTile(DIR_UP);
				} else if (GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) {
					moveTile(DIR_DOWN);
				} else if (GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					moveTile(DIR_RIGHT);
				} else if (GameLogic.isAction(LEFT) || GameLogic.isKey(LEFT_NUM)) {
					moveTile(DIR_LEFT);
				} else if (GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					// Loads texts for the chosen tile's language, then reopens the menu so
					// `setScreen` reloads its labels in that language.
					ResourceLoader.setLanguage(languages[AWashTile]);
					ResourceLoader.loadTexts(0);	
					setScreen(2, 1);
				}
				break;
			}
			case 1 : {
				if (GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) {
					scrollRow(1);
				} else if (GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) {
					scrollRow(-1);
				} else {
					if (GameLogic.isRightSoftKey(key) || GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
						setScreen(1, 2);
					}
					if (  GameLogic.isLeftSoftKey(key) || GameLogic.isAction(LEFT) || GameLogic.isKey(LEFT_NUM)) {
						setScreen(2, 5);
					}
					if(GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)){
						// Items 0, 1 and 3 open language, help and about; item 2 toggles sound,
						// and `drawPanel` shows the new value on the next paint.
						switch (refs) {
						case 0:
							setScreen(2, 0);
							break;
						case 1:
							setScreen(2, 2);
							break;
						case 2:
							toggleSound();
							break;
						case 3:
							setScreen(2, 3);
							break;
						default:
							break;
						}
					}
				}
				break;
			}
			case 2:
			case 3: {
				// Help and about both return to the main menu on right.
				if (GameLogic.isRightSoftKey(key) || GameLogic.isAction(RIGHT) || GameLogic.isKey(RIGHT_NUM)) {
					setScreen(2, 1);
				}
				break;
			}
			case 5: {
				/* Exit confirmation. */
				if (GameLogic.isAction(DOWN) || GameLogic.isKey(DOWN_NUM)) {
					moveSubSelection(1);
				} else if (GameLogic.isAction(UP) || GameLogic.isKey(UP_NUM)) {
					moveSubSelection(-1);
				} else if (GameLogic.isLeftSoftKey(key) || GameLogic.isAction(FIRE) || GameLogic.isKey(FIRE_NUM)) {
					switch (AWashOpt) {
					case 0:
						// Option 0 leaves the application and option 1 returns to the menu.
						Launcher.exitApp();
						break;
					case 1:
						setScreen(2, 1);
						break;
					default:
						break;
					}
				}
				break;
			}
			default: {
				break;
			}
			}	
			break;
		default:
			break;
		}
	}

	/**
	 * Sets game screen state & stage.
	 * Initializes screen menu items (if any are necessary on current stage).
	 * @param newState
	 * @param newStage
	 */
	public final void setScreen(int newState, int newStage) {
		// The first switch does the per-screen setup that must come before text lookup: in stage 4
		// the language has to be loaded before the second switch reads `texts[0]`.
		state = newState;
		stage = newStage;
		switch (state) {
		case 0:
			switch (stage) {
			case 2: {
				/* Logo is shown for three seconds. */
				logoCount = 3000;
				break;
			}
			case 4: {
				ResourceLoader.setLanguage(languages[AWashTile]);
				ResourceLoader.loadTexts(0);
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}

		// Screens that do not wrap text fall back to one line.
		linesNumber = 1;

		switch (state) {
		case 0:
			switch (stage) {
			case 4: {
				title = ResourceLoader.texts[0].getText(2);
				title2[0] = ResourceLoader.texts[0].getText(3);
				title2[1] = ResourceLoader.texts[0].getText(4);
				break;
			}
			default:
				break;
			}
			break;
		case 1:
			switch (stage) {
			case 0: {
				title = ResourceLoader.texts[0].getText(22);
				break;
			}
			case 1: {
				title1 = ResourceLoader.texts[0].getText(23);
				break;
			}
			case 2: {
				title = ResourceLoader.texts[0].getText(22);
				title1 = ResourceLoader.texts[0].getText(23);
				break;
			}
			case 4: {
				title1 = ResourceLoader.texts[0].getText(23);
				break;
			}
			case 5: {
				title = ResourceLoader.texts[0].getText(18);
				title2[0] = ResourceLoader.texts[0].getText(3);
				title2[1] = ResourceLoader.texts[0].getText(4);
				// Wraps to seven eighths of the screen width: width 240 gives 210.
				int textWidth = GameView.screenWidth - (GameView.screenWidth >> 3);
				textWrapper = new TextWrapper(textFont);
				textWrapper.wrap(title, textWidth);
				linesNumber = (textWrapper.getHeight() / textFont.getHeight());
				break;
			}
			default:
				break;
		}
			break;
		case 2:
			switch (stage) {
			case 1: {
				/* Main menu with four items. */
				titleMenu[0] = ResourceLoader.texts[0].getText(11);
				titleMenu[1] = ResourceLoader.texts[0].getText(8);
				titleMenu[2] = ResourceLoader.texts[0].getText(9);
				titleMenu[3] = ResourceLoader.texts[0].getText(10);
				title2[0] = ResourceLoader.texts[0].getText(15);
				title2[1] = ResourceLoader.texts[0].getText(16);

				break;
			}
			case 2: {
				title = ResourceLoader.texts[0].getText(8);
				// Blocks `update` and the scroll panel while `textWrapper` is rebuilt.
				drawing = true;
				int panelW1 = panelW - (panelW >> 3);
				// Help text is two strings joined by a blank line.
				title2[0] = new StringBuffer().append(ResourceLoader.texts[0].getText(28)).append("\n\n").append(ResourceLoader.texts[0].getText(27)).toString();
				
				textWrapper = new TextWrapper(valueFont);
				textWrapper.wrap(title2[0], panelW1);
				linesNumber = (textWrapper.getHeight() / valueFont.getHeight());
				int y1=(GameView.screenHeight >> 1) - (panelH >> 1) + scrollSprite.getHeight()*3;
				int visibleHeight=(GameView.screenHeight >> 1) + (panelH >> 1) - scrollSprite.getHeight()*3 - y1;
				scrollPos=0;
				// The scroll range is the wrapped height minus the visible window height: for
				// example, 400 - 250 = 150. Text shorter than the window gives a negative range,
				// and then neither arrow shows.
				scrollMax=textWrapper.getHeight()-visibleHeight;
				drawing = false;
				break;
			}
			case 3: {
				title = ResourceLoader.texts[0].getText(10);
				// Name and version come from the standard MIDlet attributes and are shown in upper
				// case.
				title2[0] = Launcher.instance.getAppProperty("MIDlet-Name").toUpperCase();
				title2[1] = new StringBuffer().append(ResourceLoader.texts[0].getText(17)).append(" ").append(Launcher.instance.getAppProperty("MIDlet-Version").toUpperCase()).toString();
				break;
			}
			case 5: {
				title = ResourceLoader.texts[0].getText(18);
				title2[0] = ResourceLoader.texts[0].getText(3);
				title2[1] = ResourceLoader.texts[0].getText(4);
				int textWidth = GameView.screenWidth - (GameView.screenWidth >> 3);
				textWrapper = new TextWrapper(textFont);
				textWrapper.wrap(title, textWidth);
				linesNumber = (textWrapper.getHeight() / textFont.getHeight());
				break;
			}
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passed as the loop count to `play` in `toggleSound` and `onSelect`.
	 */
	private static final int MAX_LOOP = -1;

	/**
	 * Directions understood by `moveTile`.
	 */
	private static final int DIR_UP = 0, DIR_DOWN = 1;
	private static final int DIR_RIGHT = 2, DIR_LEFT = 3;

	/**
	 * Key codes checked with `GameLogic.isKey`, alongside the action IDs in the next line, which
	 * are checked with `GameLogic.isAction`.
	 */
	private static final int UP_NUM = 50, DOWN_NUM = 56, RIGHT_NUM = 54;
	private static final int LEFT_NUM = 52, FIRE_NUM = 53;
	private static final int UP = 1, DOWN = 2, LEFT = 3, RIGHT = 4, FIRE = 5;

	/**
	 * Same values as the HCENTER, VCENTER and TOP anchors of `Graphics`; `ANCHOR_CENTER` combines
	 * the first two and equals 3.
	 */
	private static final int ANCHOR_HCENTER = 1;
	private static final int ANCHOR_VCENTER = 2;
	private static final int ANCHOR_TOP = 16;
	private static final int ANCHOR_CENTER = ANCHOR_HCENTER | ANCHOR_VCENTER;
}
