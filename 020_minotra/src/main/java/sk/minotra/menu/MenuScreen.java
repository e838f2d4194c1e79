/*
 * Runs a menu screen as a two-level state machine keyed by screenId and stateId. Screen 0 loads
 * resources, lays out the screen, shows a timed logo, offers a six-tile picker and asks about
 * sound. Screen 1 holds the four-item main menu and its text pages. keyPressed and helpers only
 * request changes through changeState, which records nextScreenId/nextStateId and sets
 * transitioning. update commits the change once its delay has run out and both side panels have
 * slid off screen, then runs that state's one-time setup and the per-tick animations. paint reads
 * the same ids and the panel offsets to decide what to draw.
 */
package sk.minotra.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.GameScreen;
import sk.minotra.MenuLayout;
import sk.minotra.MidletApp;
import sk.minotra.Options;
import sk.minotra.ResourceLoader;
import sk.minotra.gfx.Font;
import sk.minotra.util.Input;
import sk.minotra.util.Rect;
import sk.minotra.util.TextBox;

/**
 * Keeps all menu state in instance fields; canvas is used for visibility checks, repaints and
 * switching to the next screen, and sizes come from GameScreen.screenWidth/screenHeight and the
 * loaded images.
 */
public final class MenuScreen implements Screen {
	
	private GameScreen canvas;
	
	private Font mainFont;
	private Font altFont;
	
	private Image logoImage;
	private Image headerImage;
	private Image leftPanelImage;
	private Image rightPanelImage;
	private Image altRightPanelImage;
	private Image backgroundImage;
	private Image itemImage;
	private Image selectedItemImage;
	
	private Sprite introSprite;
	private Sprite arrowSprite;
	
	private TextBox textBox;
	/**
	 * Index 0 is the up-arrow rectangle and index 1 the down-arrow rectangle; both are filled when
	 * the main menu is first set up.
	 */
	private Rect scrollRects[] = new Rect[2];
	/**
	 * Four main-menu item rectangles; index 0 is sized from selectedItemImage and the other three
	 * from itemImage, matching how paint draws them.
	 */
	private Rect itemRects[];
	/**
	 * Text area between the header and the bottom panels, built in the layout state; layoutText
	 * puts its geometry back to the saved menu values before wrapping the scrolling page.
	 */
	private Rect textRect;
	
	/**
	 * Guards the one-shot setup blocks so they do not start again while running, and makes paint
	 * skip the scrolling page while layoutText is rewrapping it.
	 */
	private boolean initializing = false;
	/**
	 * True from changeState until update commits the pending ids; while set, changeState,
	 * requestBack and moveSelection do nothing and the panels are not re-flagged as open.
	 */
	private boolean transitioning = false;
	private boolean backRequested = false;
	private boolean dirty = false;
	
	/**
	 * An open panel slides toward offset 0 (fully visible), and a closing panel slides toward
	 * panelTargetX (fully hidden); update holds a pending state change until no panel is open or
	 * closing.
	 */
	private boolean leftPanelOpen = false;
	private boolean leftPanelClosing = false;
	private boolean rightPanelOpen = false;
	private boolean rightPanelClosing = false;

	/**
	 * Current screen and state that paint and keyPressed switch on; the next pair holds the target
	 * set by changeState until update copies it over.
	 */
	private int screenId = 0;
	private int stateId = 0;
	private int nextScreenId = 0;
	private int nextStateId = 0;
	
	/**
	 * Index of the highlighted main-menu item, kept in 0..3 by moveSelection with wrap-around.
	 */
	private int selectedItem = 0;
	/**
	 * Vertical anchor taken from textRect's centre; the item block, paintText and the name/version
	 * page are all centred on it.
	 */
	private int centerY = 0;
	
	/**
	 * Size of each bottom panel slot: width is 1.5 times the left panel image width and height is
	 * twice its height.
	 */
	private int panelWidth = 0;
	private int panelHeight = 0;
	/**
	 * Pixels a panel moves per update tick; it is set only once, the first time the layout state
	 * runs.
	 */
	private int slideSpeed = 0;
	/**
	 * Pixel step of the bounce animation; stays 1 until resetAnimation derives it from the screen
	 * width.
	 */
	private int scrollStep = 1;
	/**
	 * Bounce direction (+1 or -1) and the current horizontal offset added to the highlighted tile
	 * or menu item.
	 */
	private int bounceDir = 1;
	private int bounceOffset = 0;
	
	/**
	 * How far each panel is pushed off screen: 0 means fully shown and panelTargetX means fully
	 * hidden.
	 */
	private int leftPanelX = 0;
	private int rightPanelX = 0;
	private int panelTargetX = 0;
	
	/**
	 * Top edge of the header image, chosen per screen size in the layout state.
	 */
	private int headerY = 0;
	/**
	 * Holds textRect's top edge as saved at menu setup, and layoutText reads it back as the y of
	 * textRect; textY is the top of the clipped scrolling area.
	 */
	private int textX;
	private int textY;
	private int textRectHeight;
	private int textAreaHeight;
	private int textAreaWidth;
	private int textWidth;
	/**
	 * Scroll position of the scrolling page in pixels, clamped by the update loop to the range
	 * 0..scrollMax.
	 */
	private int scrollOffset = 0;
	private int scrollMax = 0;
	private int visibleLineCount = 0;
	
	/**
	 * Milliseconds left on the logo state; update subtracts dt each tick.
	 */
	private int timer;
	
	private String titleText;
	private String optionText;
	private String helpText;
	private String soundOnText;
	private String soundOffText;
	private String menuItems[];
	private String messageText;
	private boolean helpShown = false;
	
	private boolean showIntro = false;
	/**
	 * Number of update ticks to wait before any transition is processed; set to 10 when the intro
	 * is skipped.
	 */
	private int introDelay = 0;
	/**
	 * Keeps changeState from running again while it is already inside its own body.
	 */
	private boolean stateChanging = false;
	/**
	 * Ticks to wait after a change is requested before update tries to commit it.
	 */
	private int transitionDelay = 0;
	
	//========================================
	// constructor
	//========================================
	
	public MenuScreen(sk.minotra.GameScreen canvas, boolean showIntro) {
		System.out.println("ScreenMenu()");
		this.canvas = canvas;
		this.showIntro = showIntro;
	}
	
	//========================================
	// methods
	//========================================
	public final void update(long dt) {
		// Nothing advances while the canvas is hidden, so timers, delays and animations freeze.
		if (canvas.isHidden()) {
			return;
		} else if (helpShown) {
			// While the help message is up, only the panels keep moving; delays, transitions and
			// state logic wait until a fire key dismisses it.
			animatePanels();
			canvas.repaint();
		} else if (!initializing) {
			// The intro delay is consumed before any transition handling, one tick per update.
			if (introDelay > 0) {
				introDelay--;
			} else if (transitioning) {
				// The delay counts update calls: 1 when leaving screen 0 and 5 otherwise, as set
				// in changeState.
				if (transitionDelay > 0) {
					transitionDelay--;
				} else if (leftPanelOpen || rightPanelOpen ||
						leftPanelClosing || rightPanelClosing) {
				} else if (backRequested) {
					// Reached only when the delay is over and neither panel is open or closing; a
					// pending back request replaces this screen with a new RouletteGame instead of
					// committing the -1/-1 ids.
					canvas.setScreen(new RouletteGame(canvas));
					canvas.repaint();
				} else {
					// Garbage collection is requested before committing, since the next state may
					// load or build large objects.
					System.gc();
					
					// Builds the main-menu geometry once, on the first move from screen 0 into
					// screen 1 state 0; it needs the images, arrowSprite and textRect from states
					// 0 and 1, and menuItems from loadMenuTexts because enableSound/disableSound
					// write its slot 2.
					if ((screenId == 0) && (nextScreenId == 1) && (nextStateId == 0) && (!initializing)) {
						initializing = true;
						
						System.out.println("initMenu()");
						
						System.gc();
						
						int imageWidth = itemImage.getWidth();
						int imageHeight = itemImage.getHeight();
						// Items are centred horizontally: half the screen width minus half the
						// image width.
						int imageX = (GameScreen.screenWidth >> 1) - (imageWidth >> 1);
						
						int selectedImageWidth = selectedItemImage.getWidth();
						int selectedImageHeight = selectedItemImage.getHeight();
						int selectedImageX = (GameScreen.screenWidth >> 1) - (selectedImageWidth >> 1);
						
						// vytvor medzery
						int spacing = imageHeight / 3;
					
						// The gap defaults to a third of the item height and is overridden per
						// screen size; a 40-pixel item gives 13 by default, 20 on 480x800 and
						// 20-5=15 on 360x640, while 640x480 keeps 13. Only the first matching tier
						// applies.
						if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 800) {
							spacing = (imageHeight / 2);
						} else if (GameScreen.screenWidth >= 360 && GameScreen.screenHeight >= 640) {
							spacing = (imageHeight/2) - (imageHeight/8);
						} else if (GameScreen.screenWidth >= 320 && GameScreen.screenHeight >= 480) {
							if (GameScreen.screenWidth != 640 || GameScreen.screenHeight != 480) {
								spacing = (imageHeight/2) - (imageHeight/8);
							}
						} else if (mainFont.getHeight() <= 10) {
							spacing = (imageHeight/2);
						} else if (GameScreen.screenHeight >= 400) {
							spacing = (imageHeight/2);
						} else if (GameScreen.screenHeight < 320) { 
							spacing = (imageHeight/4);
						}
						
						// Centres the block of one selected item, three normal items and three
						// gaps on centerY; with centerY 200, heights 50 and 40 and spacing 13 the
						// block is 50+120+39=209, so imageY=200-104=96.
						int imageY = centerY - (((selectedImageHeight+(3*imageHeight))+(3*spacing)) >> 1);

						// The largest tier keeps that top edge, and the 360x640 tier lifts it by
						// an eighth of an item height.
						if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 800) {
						} else if (GameScreen.screenWidth >= 360 && GameScreen.screenHeight >= 640) {
							imageY -= imageHeight/8;
						}
						
						// rekty pre polozky menu
						itemRects = new Rect[4];
						
						// Each rectangle advances imageY by its own height plus one gap, so the
						// first item's taller image does not overlap the next.
						for (int i=0; i<4; i++) {
							if (i == 0) {
								itemRects[i] = new Rect(selectedImageX, imageY, selectedImageWidth, selectedImageHeight);
								imageY += selectedImageHeight + spacing;
							} else {
								itemRects[i] = new Rect(imageX, imageY, imageWidth, imageHeight);
								imageY += imageHeight + spacing;
							}
						}
						
						// ramiky s textami
						int textRectHeightPadding;
						// Saves textRect's top and height as laid out, so layoutText can put
						// textRect back to exactly this geometry later.
						textX = textRect.y;
						textRectHeight = textRect.height;
						textRectHeightPadding = textRectHeight;
						// t is the arrow height, clamped to at least 1, and serves as the gap
						// around each arrow.
						int t = arrowSprite.getHeight();
						
						if (t < 1) {
							t = 1;
						}
						
						// The scrolling area is the rect height minus two arrow heights and four
						// gaps; a 200-pixel rect with 10-pixel arrows gives 200-20-40=140.
						textAreaHeight = textRectHeightPadding -
								(arrowSprite.getHeight() << 1) - (t << 2);
						// Centres the scrolling area inside the rect: with those numbers textY is
						// the rect top plus 100-70=30.
						textY = textX + (textRectHeight >> 1)	- (textAreaHeight >> 1);
						// textWidth comes from the layout state and must already be set, because
						// the scrolling page wraps to this width.
						textAreaWidth = textWidth;
						
						// Per-resolution trimming by fractions of the font height; a 16-pixel font
						// on 480x800 loses 8+4=12 pixels, and on screens under 320 tall with a
						// font over 10 pixels the area grows by half a font height.
						if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 800) {
							textAreaHeight -= (mainFont.getHeight() >> 1) + (mainFont.getHeight() >> 2);
						} else if (GameScreen.screenWidth >= 360 && GameScreen.screenHeight >= 640) {
							if (!(GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 640)) {
								textAreaHeight -= mainFont.getHeight();
							}
						} else if (GameScreen.screenWidth >= 320 && GameScreen.screenHeight >= 480) {
							textAreaHeight -= (mainFont.getHeight() >> 2);
						} else if (mainFont.getHeight() <= 10) {
							if (GameScreen.screenWidth >= 320) {
								textAreaHeight -= (mainFont.getHeight() >> 1) + (mainFont.getHeight() >> 2);
							} else {
								if (GameScreen.screenHeight >= 287) {
									textAreaHeight -= mainFont.getHeight();
								} else if (GameScreen.screenHeight >= 220) {
									textAreaHeight -= (mainFont.getHeight() >> 1);
								}
							}
						} else {
							if (GameScreen.screenWidth == 352 && GameScreen.screenHeight == 416) {
							} else if (GameScreen.screenHeight >= 432) {
								textAreaHeight -= (mainFont.getHeight() >> 1);
							} else if (GameScreen.screenHeight < 320) {
								textAreaHeight += (mainFont.getHeight() >> 1);
							}
						}
						
						// Both arrows are centred horizontally; the up arrow sits one gap above
						// the scrolling area and the down arrow one gap below its bottom edge.
						int scrollRectX = (GameScreen.screenWidth >> 1) - (arrowSprite.getWidth() >> 1);
						int scrollRectY = textY - arrowSprite.getHeight() - t;
						scrollRects[0] = new Rect(scrollRectX, scrollRectY, arrowSprite.getWidth(), arrowSprite.getHeight());
						scrollRectY = textY + textAreaHeight + t;
						scrollRects[1] = new Rect(scrollRectX, scrollRectY, arrowSprite.getWidth(), arrowSprite.getHeight());
						
						// Applies the stored sound option on entering the menu; both branches save
						// the option and set the label of item 2, and the enabled branch also
						// restarts the music with play(0, -1).
						if (Options.soundEnabled) {
							enableSound();
							
							GameScreen.soundPlayer.stop();
							GameScreen.soundPlayer.play(0, -1);
						} else {
							disableSound();
						}
						
						initializing = false;
					}
					
					// Commits the pending change; from here on paint and keyPressed use the new
					// ids.
					screenId = nextScreenId;
					stateId = nextStateId;
					
					// Entry actions for the new state: the logo state arms a 3000 ms timer, and
					// the sound prompt loads the menu texts and the images listed for the chosen
					// tile.
					switch(screenId) {
						case 0:
							switch(stateId) {
								default:
								case 0:
									break;
								case 1:
									break;
								case 2:
									timer = 3000;
									break;
								case 3:
									break;
								case 4:
									loadMenuTexts();
									break;
							}
							break;
						case 1:
							break;
					}
					
					// Text is laid out after the ids are committed, so it matches the new state.
					layoutText();
					
					// Clearing this lets input request changes again, and lets paint flag the
					// panels open so they slide back in.
					transitioning = false;
				}
			}
			
			// Panels animate on every tick, including while a transition is waiting for them to
			// close.
			animatePanels();
			
			switch(screenId) {
				case 0:
					switch(stateId) {
						case 0:
							// Loads fonts, images and sprites once; transitioning blocks a rerun
							// after changeState(0,1) until the state actually changes.
							if (!transitioning && !initializing) {
								initializing = true;
								
								System.out.println("initGraphics()");
								
								// Four font ids are loaded; the first becomes mainFont.
								int[] fontIds = {0,2,3,4};
								ResourceLoader.loadFonts(fontIds);
								mainFont = ResourceLoader.fonts[0];
								
								// altFont is only loaded when mainFont is taller than 10 pixels;
								// otherwise it stays null and paint uses mainFont for the item
								// labels.
								if (mainFont.getHeight() > 10) {
									ResourceLoader.selectFontSet(1);
									altFont = ResourceLoader.fonts[1];
								}
								
								int[] imageIds = {
										1,2,4,5,6,7,9,10,11,12,13,14,15,16,17,18,19,20,
										21,22,23,24,25,26,27,104,105,106,107,30,32,34,36,38,40,42,
										44,50,51,52,53,54,55,56,57,58,59,60,61,62,63,64,65,66,67,
										68,69,70,71,72,73,74,80,81,82,83,84,85,86,87,88,89,90,91,
										92,93,94,95,96,97,98,99,100,101,102,103
								};
								
								ResourceLoader.loadImages(imageIds);
								
								// Fields are read by index from ResourceLoader.images, so every
								// index used here has to appear in imageIds above.
								logoImage = ResourceLoader.images[1];
								headerImage = ResourceLoader.images[2];
								leftPanelImage = ResourceLoader.images[4];
								rightPanelImage = ResourceLoader.images[5];
								altRightPanelImage = ResourceLoader.images[6];
								backgroundImage = ResourceLoader.images[9];
								itemImage = ResourceLoader.images[14];
								selectedItemImage = ResourceLoader.images[15];
								
								int imageSetIds[] = {0,1,2,3};
								// The image set is selected before loadSprites, and sprites 0 and
								// 1 become the tile sprite and the arrow sprite.
								ResourceLoader.selectImageSet(3);
								ResourceLoader.loadSprites(imageSetIds);
								introSprite = ResourceLoader.sprites[0];
								arrowSprite = ResourceLoader.sprites[1];
								
								changeState(0,1);
								
								// When the intro is skipped, ten extra update ticks pass before
								// the move to state 1 is committed.
								if (!showIntro) {
									introDelay = 10;
								}
								
								initializing = false;
							}
							break;
							
						case 1:
							if (!transitioning && !initializing) {
								initializing = true;
								
								System.out.println("initIntro()");
								
								// Six tile rectangles in two columns and three rows: the
								// horizontal gap is a third of the width left after two tiles, and
								// the vertical gap a quarter of the height left after two panel
								// heights and three tiles. With width 240 and tiles 80 wide,
								// spacingX=(240-160)/3=26 and the columns start at 26 and
								// 52+80=132.
								int spacingX = (GameScreen.screenWidth - (introSprite.getWidth() << 1)) / 3;
								int spacingY = (GameScreen.screenHeight - (leftPanelImage.getHeight() << 1) - (3 * introSprite.getHeight())) / 4;
								int xSpacingX = 0;
								int ySpacingY = 0;
								
								// j advances by two per row, so indices 0/1, 2/3 and 4/5 are
								// left/right pairs; adjustSelection depends on even indices being
								// the left column.
								for (int i=0,j=0; i<3; i++) {
									ySpacingY = spacingY + (i * (spacingY + introSprite.getHeight()));
									
									MenuLayout.rects[j] = new Rect(spacingX, ySpacingY, introSprite.getWidth(), introSprite.getHeight());
									xSpacingX = (spacingX << 1) + (introSprite.getWidth());
									
									MenuLayout.rects[j+1] = new Rect(xSpacingX, ySpacingY, introSprite.getWidth(), introSprite.getHeight());
									j += 2;
								}
								
								// A slot is wider than the panel image, so the image is centred in
								// it with a margin on each side.
								panelWidth = leftPanelImage.getWidth() + (leftPanelImage.getWidth() >> 1);
								panelHeight = leftPanelImage.getHeight() << 1;
								
								// rozmer kroku pre posuny panelov
								if (slideSpeed == 0) {
									// slideSpeed is chosen only while it is still 0, from 15
									// pixels per tick on the largest tier down to 10 on the
									// smallest.
									if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 800) {
										slideSpeed = 15;
									} else if (GameScreen.screenWidth >= 360 && GameScreen.screenHeight >= 640) {
										slideSpeed = 14;
									} else if (GameScreen.screenWidth >= 320 && GameScreen.screenHeight >= 480) {
										slideSpeed = 13;
									} else if (GameScreen.screenWidth >= 240 && GameScreen.screenHeight >= 260) {
										slideSpeed = 12;
									} else if (GameScreen.screenWidth >= 176 && GameScreen.screenHeight >= 220) {
										slideSpeed = 11;
									} else {
										slideSpeed = 10;
									}
								}				
								
								// nastavenie startovacich pozicii pre postranne panely
								panelTargetX = panelWidth;
								
								// Both panels start fully hidden; paint then flags them open and
								// animatePanels slides them toward 0.
								leftPanelX = panelTargetX;
								rightPanelX = panelTargetX;
								
								leftPanelOpen = false;
								leftPanelClosing = false;
								rightPanelOpen = false;
								rightPanelClosing = false;
								
								// The header top defaults to half the header height and is
								// adjusted per screen size; a 64-pixel header gives 32, 40 on
								// 480x800 and 48 in most of the 360x640 tier.
								headerY = headerImage.getHeight() >> 1;
								
								if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 800) {
									headerY = (headerImage.getHeight() >> 1) + (headerImage.getHeight() >> 3);
								} else if (GameScreen.screenWidth >= 360 && GameScreen.screenHeight >= 640) {
									if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 696){
										headerY = (headerImage.getHeight() >> 1) + (headerImage.getHeight() >> 2);
									} else if (GameScreen.screenWidth >= 480 && GameScreen.screenHeight >= 640) {
										headerY = (headerImage.getHeight() >> 1) + (headerImage.getHeight() >> 3);
									} else {
										headerY = (headerImage.getHeight() >> 1) + (headerImage.getHeight() >> 2);
									}
								} else if (GameScreen.screenWidth >= 320 && GameScreen.screenHeight >= 480) {
									if (GameScreen.screenWidth == 640 && GameScreen.screenHeight == 480) {
										headerY = (headerImage.getHeight()/3);
									} else if (GameScreen.screenWidth == 360 && GameScreen.screenHeight == 480) {
										headerY = (headerImage.getHeight()/3);
									}
								} else if (mainFont.getHeight() > 10) {
									if (GameScreen.screenWidth == 360 && GameScreen.screenHeight == 400) {
										headerY = (headerImage.getHeight()/3);
									} else if (GameScreen.screenWidth == 352 && GameScreen.screenHeight == 416) {
									} else {
										headerY = (headerImage.getHeight() >> 2);
									}
								} else {
									headerY = (headerImage.getHeight() >> 2);
								}
							
								// oblast textu
								int textRectY = headerY + headerImage.getHeight();
								// The text rect starts just below the header and leaves
								// panelHeight free at the bottom for the panels; its width is the
								// screen minus 1.5 slot widths, for example 240-90=150 with
								// 60-pixel slots, narrowed further on some sizes.
								int textRectHeightPadding = panelHeight;
								textWidth = GameScreen.screenWidth - (panelWidth + (panelWidth >> 1));
								
								if (mainFont.getHeight() <= 10) {
									if (GameScreen.screenWidth >= 320) {
										textWidth -= (panelWidth >> 1);
									}
								} else {
									if (GameScreen.screenWidth == 480 && GameScreen.screenHeight == 640) {
										textWidth -= (panelWidth >> 1);
									} else if (GameScreen.screenWidth == 480 && GameScreen.screenHeight == 696) {
										textWidth -= (panelWidth >> 1);
									} else if (GameScreen.screenWidth == 480 && GameScreen.screenHeight == 320) {
										textWidth -= panelWidth;
									} else if (GameScreen.screenWidth == 480 && GameScreen.screenHeight == 360) {
										textWidth -= panelWidth;
									}
								}
								
								// The height is whatever remains, for example 320-100-80=140, and
								// the rect is centred horizontally; some exact resolutions shave
								// off more below.
								int textRectHeight = GameScreen.screenHeight - textRectY - textRectHeightPadding;
								textRect = new Rect((GameScreen.screenWidth >> 1) - (textWidth >> 1), textRectY, textWidth, textRectHeight);
								
								if (GameScreen.screenWidth == 480 && GameScreen.screenHeight == 696) {
									textRect.height -= textRectHeightPadding -
											(textRectHeightPadding >> 2);
								} else if (GameScreen.screenWidth == 640 && GameScreen.screenHeight == 480) {
									textRect.height -= (textRectHeightPadding >> 1);
								} else if (GameScreen.screenWidth == 360 && GameScreen.screenHeight == 480) {
									textRect.height -= (textRectHeightPadding >> 1);
								} else if (GameScreen.screenWidth == 360 && GameScreen.screenHeight == 400) {
									textRect.height -= (textRectHeightPadding >> 1);
								} else if (GameScreen.screenWidth == 352 && GameScreen.screenHeight == 416) {
									textRect.height -= textRectHeightPadding;
								}
								
								// centerY is derived only after all the height adjustments, so it
								// matches the final rect.
								centerY = textRect.centerY();
								
								// With the intro enabled the tile picker is skipped: texts are
								// loaded now and the main menu comes next. Otherwise the logo
								// state follows.
								if (showIntro) {
									showIntro = false;
									
									loadMenuTexts();
									
									changeState(1,0);
								} else {
									changeState(0,2);
								}
								
								initializing = false;
							}
							break;
							
						case 2:
							// dt is subtracted until the timer reaches zero or below, then the
							// picker state is requested; a key press during the logo cuts the
							// timer to 100 ms.
							if (timer > 0) {
								timer -= dt;
							} else {
								changeState(0,3);
							}
							break;
						
						case 3:
							// The picker only animates the bounce of the highlighted tile;
							// movement comes from keyPressed.
							animateBounce();
							break;
							
						case 4:
							break;
					}
					break;
					
				case 1:
					switch(stateId) {
						case 0:
							animateBounce();
							break;
							
						case 1:
							// On Key hold up
							if ((Input.isHeld(1) || (Input.isKeyHeld(Canvas.KEY_NUM2)))) {
								// Each tick with up held moves one font height toward the top and
								// clamps at 0, so holding the key scrolls continuously.
								if (scrollOffset > 0) {
									scrollOffset -= mainFont.getHeight();
									if (scrollOffset < 0) {
										scrollOffset = 0;
									}
								}
							}
							
							// On Key hold down
							if ((Input.isHeld(2) || (Input.isKeyHeld(Canvas.KEY_NUM8)))) {
								// Down scrolling mirrors this and clamps at scrollMax.
								if (scrollOffset < scrollMax) {
									scrollOffset += mainFont.getHeight();
									if (scrollOffset > scrollMax) {
										scrollOffset = scrollMax;
									}
								}
							}
							break;
						
						case 2:
							break;
							
						case 3:
							break;
							
						case 4:
							break;
							
						case 5:
							break;
					}
					break;
			}
			
			canvas.repaint();
		}
	}

	/**
	 * Draws in three passes: background, then state content, then panels so the panels overlap the
	 * content; paintLeftPanel and paintRightPanel also flag the panels open when no transition is
	 * running, which starts their slide-in.
	 */
	public final void paint(Graphics g) {
		// vymaz plochu
		if (screenId == 0) {
			// The sound prompt and all screen-1 states draw the centred background image; the
			// other screen-0 states clear to black.
			if (stateId == 4) {
				if (backgroundImage != null) {
					g.drawImage(backgroundImage, (GameScreen.screenWidth >> 1) - (backgroundImage.getWidth() >> 1), (GameScreen.screenHeight >> 1) - (backgroundImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
				}
			} else {
				g.setColor(0);
				g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
			}
		} else {
			if (backgroundImage != null) {
				g.drawImage(backgroundImage, (GameScreen.screenWidth >> 1) - (backgroundImage.getWidth() >> 1), (GameScreen.screenHeight >> 1) - (backgroundImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
			}
		}
		
		// The help overlay draws the header, the wrapped message and the left panel only.
		if (helpShown) {
			paintHeader(g);
			paintHeader(g);
			
			paintText(g);
			paintLeftPanel(g);
		} else {
			switch(screenId) {
				case 0:
					switch(stateId) {
						default:
						case 0:
							break;
							
						case 1:
							break;
							
						case 2:
							g.drawImage(logoImage, (GameScreen.screenWidth >> 1) - (logoImage.getWidth() >> 1), (GameScreen.screenHeight >> 1) - (logoImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
							break;
							
						case 3:
							// Tile i uses sprite frame i at MenuLayout.rects[i]; only the tile at
							// MenuLayout.selectedIndex is shifted by bounceOffset.
							for (int i=0, k=0; i < 6; i++) {
								k = 0;
								if (i == MenuLayout.selectedIndex) {
									k = bounceOffset;
								}
								
								introSprite.setFrame(i);
								introSprite.setPosition(MenuLayout.rects[i].x + k, MenuLayout.rects[i].y);
								introSprite.paint(g);
							}
							break;
							
							
						case 4:
							paintHeader(g);
							paintText(g);
							break;
					}
					break;
					
				case 1:
					paintHeader(g);
					switch(stateId) {
						case 0:
							int ix = 0;
							
							// The highlighted item and its label move sideways together by
							// bounceOffset; item 0 is always drawn with selectedItemImage whatever
							// the selection.
							for (int i=0; i<4; i++) {
								ix = 0;
								if (i == selectedItem) {
									ix = bounceOffset;
								}
								
								if (i==0) {
									g.drawImage(selectedItemImage, itemRects[i].x + ix, itemRects[i].y, Graphics.TOP|Graphics.LEFT);
								} else {
									g.drawImage(itemImage, itemRects[i].x + ix, itemRects[i].y, Graphics.TOP|Graphics.LEFT);
								}
								
								// Labels are centred on their rectangle, shifted up by half the
								// font height so the glyphs sit in the vertical middle.
								if (altFont != null) {
									altFont.drawText(g, menuItems[i].toCharArray(), itemRects[i].centerX() + ix, itemRects[i].centerY() - (altFont.getHeight() >> 1), Graphics.TOP|Graphics.HCENTER);
								} else {
									mainFont.drawText(g, menuItems[i].toCharArray(), itemRects[i].centerX() + ix, itemRects[i].centerY() - (mainFont.getHeight() >> 1), Graphics.TOP|Graphics.HCENTER);
								}
							}
							break;
							
						case 1:
							// Skipped while layoutText is rewrapping; each arrow shows only when
							// there is content to scroll to in that direction.
							if (!initializing) {
								if (scrollOffset > 0) {
									arrowSprite.setFrame(0);
									arrowSprite.setPosition(scrollRects[0].centerX() - (arrowSprite.getWidth() >> 1), scrollRects[0].centerY() - (arrowSprite.getHeight() >> 1));
									arrowSprite.paint(g);
								}
								
								if (scrollOffset < scrollMax) {
									arrowSprite.setFrame(1);
									arrowSprite.setPosition(scrollRects[1].centerX() - (arrowSprite.getWidth() >> 1), scrollRects[1].centerY() - (arrowSprite.getHeight() >> 1));
									arrowSprite.paint(g);
								}
								
								// clip for text only
								g.setClip(0, textY, GameScreen.screenWidth, textAreaHeight);
								
								int y = 0;
								
								// Line j is placed at textY + j*fontHeight - scrollOffset and
								// drawn only when it lies fully inside textRect, so lines that are
								// cut off are not drawn.
								for (int j=0; j<visibleLineCount; j++) {
									if (mainFont != null) {
										y = textY + (j * mainFont.getHeight()) - scrollOffset;
										
										if (y > textRect.y && y + mainFont.getHeight() < textRect.bottom()) {
											mainFont.drawText(g, textBox.getLine(j).toCharArray(), (GameScreen.screenWidth >> 1), y, Graphics.TOP|Graphics.HCENTER);
										}
									}
								}
								
								// Restores the full clip so the panels drawn afterwards are not
								// cut to the text area.
								g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
							}
							break;
							
						case 2:
							// Logo, name and version are centred as a block on centerY, whose
							// height is taken as the logo plus three font heights.
							int itemY = logoImage.getHeight() + (mainFont.getHeight() * 3);
							int titleY = centerY - (itemY >> 1);
							
							g.drawImage(logoImage, (GameScreen.screenWidth >> 1) - (logoImage.getWidth() >> 1), titleY, Graphics.TOP|Graphics.LEFT);
							itemY = titleY + (logoImage.getHeight() + mainFont.getHeight());
							
							if (mainFont.getHeight() <= 10) {
								itemY -= (mainFont.getHeight() >> 1);
							}
							
							// The name and version come from the MIDlet-Name and MIDlet-Version
							// application properties, upper-cased, and the version is prefixed
							// with text entry 17.
							String title = ((MIDlet) MidletApp.midlet).getAppProperty("MIDlet-Name").toUpperCase();
							mainFont.drawText(g, title.toCharArray(), (GameScreen.screenWidth >> 1), itemY, Graphics.TOP|Graphics.HCENTER);
							itemY += mainFont.getHeight();
							
							String version = ResourceLoader.texts[0].get(17) + " " +
							((MIDlet) MidletApp.midlet).getAppProperty("MIDlet-Version").toUpperCase();
							mainFont.drawText(g, version.toCharArray(), (GameScreen.screenWidth >> 1), itemY, Graphics.TOP|Graphics.HCENTER);
							break;
							
						case 3:
							paintHeader(g);
							paintText(g);
							break;
							
						case 4:
							paintHeader(g);
							paintText(g);
							break;
							
						case 5:
							paintHeader(g);
							paintText(g);
							break;
					}
					break;
			}
			
			// Second pass: panels for the current state, drawn over the content.
			switch(screenId) {
				case 0:
					switch(stateId) {
						default:
						case 0:
							break;
							
						case 1:
							break;
							
						case 2:
							break;
							
						case 3:
							paintLeftPanel(g);
							break;
							
						case 4:
							paintLeftPanel(g);
							paintRightPanel(g);
							break;
					}
					break;
					
				case 1:
					switch(stateId) {
						case 0:
							paintLeftPanel(g);
							paintRightPanel(g);
							break;
							
						case 1:
							paintRightPanel(g);
							break;
							
						case 2:
							paintRightPanel(g);
							break;
							
						case 3:
							paintLeftPanel(g);
							paintRightPanel(g);
							break;
							
						case 4:
							paintLeftPanel(g);
							paintRightPanel(g);
							break;
							
						case 5:
							paintLeftPanel(g);
							paintRightPanel(g);
							break;
					}
					break;
			}
		}
	}
	
	/**
	 * Draws the left panel centred in its bottom-left slot, pushed left by leftPanelX; drawing it
	 * also flags it open when no transition is running, which makes animatePanels slide it in.
	 */
	private void paintLeftPanel(Graphics g) {
		// vykresli lavy panel
		if (!leftPanelOpen && !transitioning) {
			leftPanelOpen = true;
		}
		
		// The local named panelY is the slot's left x: -leftPanelX, so an offset of 0 shows the
		// panel and an offset of panelWidth hides it.
		int panelY = (-leftPanelX);
		int paddingY = GameScreen.screenHeight - panelHeight;
		
		g.drawImage(leftPanelImage, panelY + (panelWidth >> 1) - (leftPanelImage.getWidth() >> 1), paddingY + (panelHeight >> 1) - (leftPanelImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Draws the right panel in the bottom-right slot unless help is shown; like the left panel,
	 * drawing it flags it open outside transitions.
	 */
	private void paintRightPanel(Graphics g) {
		if (helpShown) {
			return;
		}
		
		// vykresli pravy panel
		if (!rightPanelOpen && !transitioning) {
			rightPanelOpen = true;
		}
		
		// The slot's left x is screenWidth - panelWidth + rightPanelX, so as rightPanelX grows
		// toward panelTargetX the panel moves off the right edge.
		int panelY = GameScreen.screenWidth - panelWidth + rightPanelX;
		int paddingY = GameScreen.screenHeight - panelHeight;
		
		// rightPanelImage is used on the sound prompt and on screen-1 states 3 to 5,
		// altRightPanelImage on the other screen-1 states, and on other screen-0 states nothing is
		// drawn.
		if (screenId == 0) {
			if (stateId == 4) {
				g.drawImage(rightPanelImage, panelY + (panelWidth >> 1) - (rightPanelImage.getWidth() >> 1), paddingY + (panelHeight >> 1) - (rightPanelImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
			}
		} else if (screenId == 1) {
			if ((stateId == 3) || (stateId == 4) || (stateId == 5)) {
				g.drawImage(rightPanelImage, panelY + (panelWidth >> 1) - (rightPanelImage.getWidth() >> 1), paddingY + (panelHeight >> 1) - (rightPanelImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
			} else {
				g.drawImage(altRightPanelImage, panelY + (panelWidth >> 1) - (altRightPanelImage.getWidth() >> 1), paddingY + (panelHeight >> 1) - (altRightPanelImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	
	/**
	 * Draws the header horizontally centred at headerY.
	 */
	private void paintHeader(Graphics g) {
		int headerX = (GameScreen.screenWidth >> 1) - (headerImage.getWidth() >> 1);
		g.drawImage(headerImage, headerX, headerY, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Centres visibleLineCount wrapped lines vertically on centerY in the middle of the screen;
	 * nothing is drawn until a TextBox exists.
	 */
	private void paintText(Graphics g) {
		if (textBox != null) {
			int textX2 = GameScreen.screenWidth >> 1;
			int textY2 = centerY - ((mainFont.getHeight() * visibleLineCount) >> 1);
		
			for (int k=0; k<visibleLineCount; k++) {
				mainFont.drawText(g, textBox.getLine(k).toCharArray(), textX2, textY2, Graphics.TOP|Graphics.HCENTER);
				textY2 += mainFont.getHeight();
			}
		}
	}
	
	/**
	 * Maps key presses to actions for the current state; while help is shown only fire works,
	 * hiding help, flagging the panels to close, laying out text again and restarting the music.
	 */
	public final void keyPressed(int k) {
		if (helpShown) {
			if (Input.isFire(k)) {
				helpShown = false;
				updateFlags();
				layoutText();
				GameScreen.soundPlayer.stop();
				GameScreen.soundPlayer.start();
				GameScreen.soundPlayer.play(0, -1);
				helpShown = false;
			}
		} else {
			switch(screenId) {
				case 0:
					switch(stateId) {
						default:
						case 0:
							break;
							
						case 1:
							break;
							
						case 2:
							// Any key during the logo cuts the remaining time to 100 ms, so the
							// picker follows almost at once.
							if (timer > 100) {
								timer = 100;
							}
							break;
							
						case 3:
							// Fire, code 5 or keypad 5 confirms the tile and goes to the sound
							// prompt; held codes 1 to 4, or keypad 2, 8, 4 and 6, move in the
							// grid.
							if (Input.isFire(k) || Input.isHeld(5) || Input.isKeyHeld(Canvas.KEY_NUM5)) {
								changeState(0,4);
							} else if (Input.isHeld(1) || (Input.isKeyHeld(Canvas.KEY_NUM2))) {
								adjustSelection(0);
							} else if (Input.isHeld(2) || (Input.isKeyHeld(Canvas.KEY_NUM8))) {
								adjustSelection(1);
							} else if (Input.isHeld(3) || (Input.isKeyHeld(Canvas.KEY_NUM4))) {
								adjustSelection(2);
							} else if (Input.isHeld(4) || (Input.isKeyHeld(Canvas.KEY_NUM6))) {
								adjustSelection(3);
							}
							break;
							
						case 4:
							// Both answers save the option, set the item 2 label and go to the
							// main menu; other keys are ignored.
							if (Input.isFire(k)) {
								enableSound();
								
								changeState(1,0);
							} else if (Input.isBack(k)) {
								disableSound();
								
								changeState(1,0);
							}
							break;
					}
					break;
					
				case 1:
					switch(stateId) {
						case 0:
							// Back from the main menu opens the page in state 3, where fire exits
							// the application and back returns.
							if (Input.isBack(k)) {
								changeState(1,3);
							} else if (Input.isFire(k) || Input.isHeld(5) || Input.isKeyHeld(Canvas.KEY_NUM5)) {
								switch(selectedItem) {
									case 0: // start game
										// Starting the game shows the page in state 4 first while
										// the help option is on; otherwise it leaves right away
										// through requestBack.
										if (Options.helpEnabled) {
											changeState(1,4);
										} else {
											requestBack();
										}
										break;
									case 1: // scrolling text
										changeState(1,1);
										break;
									case 2: // sound
										// Toggling sound changes no state; the new label in
										// menuItems[2] shows on the next paint.
										if (!Options.soundEnabled) {
											enableSound();
											
											GameScreen.soundPlayer.stop();
											GameScreen.soundPlayer.play(0, -1);
										} else {
											disableSound();
										}
										break;
									case 3: // name and version
										changeState(1,2);
										break;
								}
							} else if (Input.isHeld(1) || (Input.isKeyHeld(Canvas.KEY_NUM2))) {
								moveSelection(0);
							} else if (Input.isHeld(2) || (Input.isKeyHeld(Canvas.KEY_NUM8))) {
								moveSelection(1);
							}
							break;
							
						case 1:
							if (Input.isBack(k)) {
								changeState(1,0);
							}
							break;
							
						case 2:
							if (Input.isBack(k)) {
								changeState(1,0);
							}
							break;
							
						case 3:
							if (Input.isBack(k)) {
								changeState(1,0);
							} else if (Input.isFire(k)) {
								MidletApp.exitApp();
							}
							break;
							
						// In state 4 fire starts the game and back goes to state 5; there fire
						// turns the help option off, saves it and starts the game, and back
						// returns to the menu.
						case 4:
							if (Input.isBack(k)) {
								changeState(1,5);
							} else if (Input.isFire(k)) {
								requestBack();
							}
							break;
							
						case 5:
							if (Input.isBack(k)) {
								changeState(1,0);
							} else if (Input.isFire(k)) {
								Options.helpEnabled = false;
								Options.saveOptions();
								
								requestBack();
							}
							break;
							
					}
					break;
			}
		}
	}

	public final void keyReleased(int k) {
		
	}
	
	/**
	 * Moves the main-menu highlight with wrap-around (up from 0 gives 3, down from 3 gives 0);
	 * ignored during a transition or outside screen 1 state 0, and a real move restarts the
	 * bounce.
	 */
	private void moveSelection(int dir) {
		if (!transitioning) {
			switch(screenId) {
				default:
				case 0:
					break;

				case 1:
					if (stateId == 0) {
						int currentSelection = selectedItem;
						
						if (dir == 0) { // dir -1
							if (selectedItem > 0) {
								selectedItem--;
							} else {
								selectedItem = 3;
							}
						} else if (dir == 1) { // dir +1
							if (selectedItem < 3) {
								selectedItem++;
							} else {
								selectedItem = 0;
							}
						}
						
						if (selectedItem != currentSelection) {
							resetAnimation();
						}
					}
					break;
			}
		}
	}
	
	/**
	 * Moves the picker index on the 2x3 grid without wrap-around: up and down step by 2 within
	 * 0..5, and left and right switch between the even and odd columns. For example 3 down gives
	 * 5, 5 down stays 5, and 4 right gives 5.
	 */
	private void adjustSelection(int dir) {
		int currentSelection = MenuLayout.selectedIndex;
		
		switch(dir) {
			case 0: // dir up
				if (MenuLayout.selectedIndex >= 2) {
					MenuLayout.selectedIndex -= 2;
				}
				break;
				
			case 1: // dir down
				if (MenuLayout.selectedIndex <= 3) {
					MenuLayout.selectedIndex += 2;
				}
				break;
				
			case 2: // dir left
				if ((MenuLayout.selectedIndex % 2) == 1) {
					MenuLayout.selectedIndex -= 1;
				}
				break;
				
			case 3: // dir right
				if ((MenuLayout.selectedIndex % 2) == 0) {
					MenuLayout.selectedIndex += 1;
				}
				break;
		}
		
		// vybrana nova pozicia
		if (MenuLayout.selectedIndex != currentSelection) {
			// The bounce restarts from zero only when the index actually changed.
			if (dir >= 0 && dir <= 3) {
				resetAnimation();
			}
		}
	}
	
	/**
	 * Saves sound on, turns on music and effects, and sets the item 2 label; menuItems must
	 * already be built by loadMenuTexts.
	 */
	private void enableSound() {
		Options.soundEnabled = true;
		Options.saveOptions();
		
		GameScreen.soundPlayer.setMusicOn(true);
		GameScreen.soundPlayer.setSoundOn(true);
		
		menuItems[2] = soundOnText;
	}
	
	/**
	 * Mirror of enableSound: saves sound off, mutes music and effects, and sets the off label.
	 */
	private void disableSound() {
		Options.soundEnabled = false;
		Options.saveOptions();
		
		GameScreen.soundPlayer.setMusicOn(false);
		GameScreen.soundPlayer.setSoundOn(false);
		
		menuItems[2] = soundOffText;
	}
	
	/**
	 * Reloads the saved options and sends the machine back to state 0 of screen 0; the transition
	 * and panel fields keep their values.
	 */
	public final void onShow() {
		System.out.println("beforeShow()");
		
		Options.loadOptions();
		
		screenId = 0;
		stateId = 0;
	}
	
	/**
	 * Only outside screen 0: stops the sound and sets helpShown, which switches update, paint and
	 * keyPressed into help mode, and wraps messageText as set by loadMenuTexts.
	 */
	public final void showMessage() {
		if (screenId != 0) {
			GameScreen.soundPlayer.stop();
			helpShown = true;
			setText(messageText);
		}
	}
	
	/**
	 * Outside screen 0, calls stop then start on the player when sound is enabled, and clears
	 * transitioning.
	 */
	public final void onHide() {
		if (screenId != 0) {
			if (Options.soundEnabled) {
				GameScreen.soundPlayer.stop();
				GameScreen.soundPlayer.start();
			}
			
			// With transitioning cleared, update no longer commits a change that was still
			// pending.
			transitioning = false;
		}
	}
	
	/**
	 * Loads the images listed for the chosen tile, selects text set 0, resets the highlight to
	 * item 0 and builds the four labels.
	 */
	private void loadMenuTexts() {
		ResourceLoader.loadImages(MenuLayout.selections[MenuLayout.selectedIndex]);
		
		ResourceLoader.selectTextSet(0);
		
		selectedItem = 0;
		
		// Labels come from fixed entries of text set 0; the sound labels join entry 9 with entry
		// 15 or 16.
		titleText = ResourceLoader.texts[0].get(7);
		optionText = ResourceLoader.texts[0].get(10);
		helpText = ResourceLoader.texts[0].get(8);
		soundOnText = ResourceLoader.texts[0].get(9) + " " + ResourceLoader.texts[0].get(15);
		soundOffText = ResourceLoader.texts[0].get(9) + " " + ResourceLoader.texts[0].get(16);
		messageText = ResourceLoader.texts[0].get(19);
		
		// The order is title, help, sound, option, and this order is what the selectedItem cases
		// in keyPressed act on.
		if (Options.soundEnabled) {
			menuItems = new String[] {titleText, helpText, soundOnText, optionText};
		} else {
			menuItems = new String[] {titleText, helpText, soundOffText, optionText};
		}
	}
	
	/**
	 * Prepares the text for the committed state: fixed pages go through setText, and screen 1
	 * state 1 builds the scrolling page below; visibleLineCount is reset to 1 first.
	 */
	private void layoutText() {
		visibleLineCount = 1;
		
		boolean hasText = false;
		
		switch(screenId) {
			case 0:
				switch(stateId) {
					default:
					case 0:
						break;
						
					case 1:
						break;
						
					case 2:
						break;
					
					case 3:
						break;
						
					case 4:
						setText(ResourceLoader.texts[0].get(2));
						break;
				}
				
				break;
				
			case 1:
				switch(stateId) {
					default:
					case 0:
						break;
						
					case 1:
						hasText = true;
						break;

					case 2:
						break;
						
					case 3:
						setText(ResourceLoader.texts[0].get(12));
						break;
						
					case 4:
						setText(ResourceLoader.texts[0].get(45));
						break;
						
					case 5:
						setText(ResourceLoader.texts[0].get(46));
						break;
				}
				
				break;
		}
		
		// initializing is held true during the rewrap so paint skips the scrolling page, and
		// textRect is restored to the geometry saved at menu setup.
		if (hasText) {
			initializing = true;
			
			String temp = ResourceLoader.texts[0].get(35) + "\n" + "\n" + "\n" + ResourceLoader.texts[0].get(37);
			
			textRect.width = textAreaWidth;
			textRect.x = (GameScreen.screenWidth >> 1) - (textRect.width >> 1);
			textRect.height = textRectHeight;
			textRect.y = textX;
			
			// Text wraps to seven eighths of the rect width, for example 160-20=140.
			int width = textRect.width - (textRect.width >> 3);
			
			if (textBox == null) {
				textBox = new TextBox(mainFont);
			}
			textBox.wrap(temp, width);
			
			visibleLineCount = textBox.getLineCount() / mainFont.getHeight();
			
			// The scrolling page always opens at the top.
			scrollOffset = 0;
			scrollMax = textBox.getLineCount() - textAreaHeight;
			
			initializing = false;
		}
	}
	
	/**
	 * Sets backRequested and starts a transition to -1/-1; those ids are never committed, because
	 * update builds the RouletteGame once the panels have closed.
	 */
	private void requestBack() {
		if (!transitioning) {
			backRequested = true;
			
			changeState(-1,-1);
		}
	}
	
	/**
	 * Ignored while a transition is pending. It records the target ids, sets a delay of 1 tick
	 * when leaving screen 0 and 5 otherwise, and flags the panels to close.
	 */
	private void changeState(int screenId, int stateId) {
		if (!transitioning && !stateChanging) {
			stateChanging = true;

			if (this.screenId == 0) {
				transitionDelay = 1;
			} else {
				transitionDelay = 5;
			}
			
			// Entering screen 1 from screen 0 derives the bounce step and zeroes the bounce.
			if (this.screenId == 0 && screenId == 1) {
				resetAnimation();
			}

			dirty = false;
			
			nextScreenId = screenId;
			nextStateId = stateId;

			// The panel flags are set before transitioning so paint cannot mark the panels open
			// again in between.
			updateFlags();
			transitioning = true;
			
			stateChanging = false;
		}
	}
	
	/**
	 * Stops the slide-in and marks each panel closing unless it is already fully hidden; update
	 * waits for both closing flags to clear before committing.
	 */
	private void updateFlags() {
		leftPanelOpen = false;
		rightPanelOpen = false;
		
		// state changed
		if (leftPanelX != panelTargetX) {
			leftPanelClosing = true;
		} else {
			leftPanelClosing = false;
		}

		if (rightPanelX != panelTargetX) {
			rightPanelClosing = true;
		} else {
			rightPanelClosing = false;
		}
	}
	
	/**
	 * Closing wins over opening: each panel moves by slideSpeed toward panelTargetX and is clamped
	 * there, and a panel that has arrived has both flags cleared. With target 90 and speed 12, a
	 * panel at 0 passes 12, 24 ... 84, is clamped to 90, and is cleared on the next tick.
	 */
	private void animatePanels() {
		if (leftPanelOpen || rightPanelOpen || leftPanelClosing || rightPanelClosing) {
			if (leftPanelClosing || rightPanelClosing) {
				if (leftPanelX != panelTargetX) {
					leftPanelX += slideSpeed;
					if (leftPanelX >= panelTargetX) {
						leftPanelX = panelTargetX;
					}
				} else {
					leftPanelClosing = false;
					leftPanelOpen = false;
				}
				
				if (rightPanelX != panelTargetX) {
					rightPanelX += slideSpeed;
					if (rightPanelX >= panelTargetX) {
						rightPanelX = panelTargetX;
					}
				} else {
					rightPanelClosing = false;
					rightPanelOpen = false;
				}
			} else if (leftPanelOpen || rightPanelOpen) {
				// Opening moves each flagged panel toward 0 and clamps there; the flags stay set
				// once it arrives.
				if (leftPanelOpen && leftPanelX != 0) {
					leftPanelX -= slideSpeed;
					if (leftPanelX <= 0) {
						leftPanelX = 0;
					}
				}
			
				if (rightPanelOpen && rightPanelX != 0) {
					rightPanelX -= slideSpeed;
					if (rightPanelX <= 0) {
						rightPanelX = 0;
					}
				}
			}
		} else {
			if (rightPanelClosing) {
				rightPanelClosing = false;
			}
			
			if (rightPanelOpen) {
				rightPanelOpen = false;
			}
		}
	}
	
	/**
	 * Derives the bounce step once from the screen width (240 gives 2, 480 gives 4, 176 gives 1)
	 * and restarts the bounce at offset 0 moving right.
	 */
	private void resetAnimation() {
		if (scrollStep <= 1) {
			scrollStep = GameScreen.screenWidth / 120;
			if (scrollStep < 1) {
				scrollStep = 1;
			}
		}
		
		bounceDir = 1;
		bounceOffset = 0;
	}
	
	/**
	 * Moves the offset one step per tick and turns around at plus or minus twice the step; with
	 * step 2 the sequence is 0, 2, 4, then a pause tick, 2, 0, -2, -4, then another pause tick.
	 */
	private void animateBounce() {
		if (bounceDir > 0) {
			if (bounceOffset < scrollStep << 1) {
				bounceOffset += scrollStep;
			} else {
				bounceDir = -1;
			}
		} else {
			if (bounceOffset > -(scrollStep << 1)) {
				bounceOffset -= scrollStep;
			} else {
				bounceDir = 1;
			}
		}
	}
	
	/**
	 * Wraps a message for the fixed pages and creates the TextBox with mainFont on first use, so
	 * mainFont must already be loaded.
	 */
	private void setText(String message) {
		// The wrap width is seven eighths of textWidth, for example 160-20=140.
		int width = textWidth - (textWidth >> 3);
		if (textBox == null) {
			textBox = new TextBox(mainFont);
		}
		textBox.wrap(message, width);
		
		visibleLineCount = textBox.getLineCount() / mainFont.getHeight();
	}
}
