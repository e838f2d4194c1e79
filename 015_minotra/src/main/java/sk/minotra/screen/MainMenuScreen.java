/*
 * Runs the front end as a two-level state machine: screenState 0 is the splash sequence and 1 is
 * the main menu, with subState picking the page inside each. The splash runs in order: load
 * resources, lay out, show the title, pick a language, then answer a sound prompt. The menu then
 * shows a four-button list and several text pages. update() ticks once per frame: it counts down
 * any delay, waits until a pending transition's frames have run out and both side buttons have
 * slid off screen, then commits nextScreen/nextSubState and prepares that page's text. After that
 * it slides the side buttons and runs the logic for the current page. paint() draws from the same
 * state, and the pointer handlers call startTransition, so every page change goes through the same
 * deferred commit in update().
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.App;
import sk.minotra.GameCanvas;
import sk.minotra.ResourceManager;
import sk.minotra.ScreenData;
import sk.minotra.Settings;
import sk.minotra.gfx.Font;
import sk.minotra.ui.Rect;
import sk.minotra.ui.TextWrapper;

/**
 * Side buttons have a side effect in paint: drawLeftButton and drawRightButton raise the held
 * flags outside a transition, and those flags make update() slide the buttons in.
 */
public final class MainMenuScreen implements Screen {
	private GameCanvas display;
	private Image titleImage, bannerImage;
	private Image leftButtonImage, rightButtonImage, altButtonImage, loadingImage;
	private Image frameImage, highlightImage;
	private Sprite iconSprite;
	private Sprite scrollSprite;
	/**
	 * Built when the splash hands over to menu page 0. Index 0 is sized to highlightImage and
	 * indices 1 to 3 to frameImage.
	 */
	private Rect[] buttons;
	/**
	 * Index 0 is the arrow above the scrolling view and index 1 the arrow below it. Both are
	 * placed in the same layout step as buttons.
	 */
	private Rect[] scrollButtons = new Rect[2];
	/**
	 * Created lazily with the current font and reused by wrapText and the page 1 text.
	 */
	private TextWrapper wrappedText;
	private String titleText, backLabel, startLabel, soundOnLabel, soundOffLabel;
	/**
	 * The four menu captions. enableSound and disableSound overwrite index 2, so loadLabels must
	 * have run before either is called.
	 */
	private String[] labels;
	private Rect textArea;
	private Font font, smallFont;
	/**
	 * updating makes update() skip its whole body and makes page 1 painting skip the text while a
	 * load or layout is running. dragging is true only between a press inside the text area and
	 * its release or exit.
	 */
	private boolean updating = false, dragging = false;
	/**
	 * When firstRun is true, layoutMenu goes straight to the menu instead of the title.
	 * exitRequested makes the next commit replace this screen with a LoadingScreen instead of
	 * applying the pending state.
	 */
	private boolean firstRun = false, transitioning = false, exitRequested = false;
	/**
	 * The held flags slide a button in toward offset 0. The moving flags slide it out toward
	 * slideTarget. Both are cleared once the outward slide reaches the target.
	 */
	private boolean transitionStarted = false, leftHeld = false, leftMoving = false, rightHeld = false, rightMoving = false;
	/**
	 * scrollOffset is the pixel offset into the wrapped text, kept between 0 and scrollMax.
	 * scrollVelocity is pixels per frame, and a negative value scrolls toward the top.
	 */
	private int selectedIndex = 0, centerY = 0, scrollOffset = 0, scrollMax = 0, lineCount = 0, scrollVelocity = 0;
	/**
	 * viewTop and viewHeight bound the clipped scrolling window. textTop and textHeight keep
	 * textArea's bounds so the page 1 setup can restore them.
	 */
	private int viewTop, viewHeight, textTop, textHeight, menuWidth, messageWidth, bannerY;
	private int buttonWidth = 0, buttonHeight = 0, slideSpeed = 0;
	/**
	 * Pixels each side button is pushed off screen: 0 shows it fully and slideTarget (set to
	 * buttonWidth) hides it.
	 */
	private int leftOffset = 0, rightOffset = 0, slideTarget = 0;
	/**
	 * The pending pair nextScreen/nextSubState is copied into screenState/subState only when
	 * update() commits a transition.
	 */
	private int screenState = 0, subState = 0, nextScreen = 0, nextSubState = 0;
	/**
	 * introTimer is lowered by the delta passed to update(). introDelay and transitionFrames count
	 * whole update() calls.
	 */
	private int introTimer, introDelay = 0, transitionFrames = 0;
	private boolean transitionLock = false;

	/**
	 * Only stores the canvas and flag. Every resource is loaded later by the first update() in
	 * splash state 0.
	 */
	public MainMenuScreen(GameCanvas canvas, boolean firstTime) {
		display = canvas;
		firstRun = firstTime;
	}

	/**
	 * Each tick runs in this order: introDelay countdown or transition commit, then side-button
	 * sliding, then page logic, then a repaint. Nothing runs while the canvas is paused or
	 * updating is set.
	 */
	public void update(long delta) {
		if (display.isPaused()) {
			return;
		}

		if (!updating) {
			// While introDelay is positive, pending transitions are not committed, but sliding and
			// page logic below still run.
			if (introDelay > 0) {
				introDelay--;
			} else if (transitioning) {
				// A commit happens only after transitionFrames reaches zero and neither side
				// button is held or still sliding out.
				if (transitionFrames > 0) {
					transitionFrames--;
				} else if (!(leftHeld || rightHeld || leftMoving || rightMoving)) {
					if (exitRequested) {
						// Control passes to a new LoadingScreen. The rest of the commit is
						// skipped, so the state fields are left as they are.
						display.setScreen(new LoadingScreen(display));
						display.repaint();
					} else {
						System.gc();
						// lay out the main menu buttons and the scrolling text area
						if (screenState == 0 && nextScreen == 1 && nextSubState == 0) {
							if (updating == false) {
								updating = true;
								System.gc();
								int w = frameImage.getWidth();
								int h = frameImage.getHeight();
								int bx = (GameCanvas.screenWidth >> 1) - (w >> 1);
								int w2 = highlightImage.getWidth();
								int h2 = highlightImage.getHeight();
								int bx2 = (GameCanvas.screenWidth >> 1) - (w2 >> 1);
								// The default gap between buttons is a third of the frame height,
								// and larger screens override it. Example with h = 48: default 16,
								// at least 480x800 gives 24 + 6 = 30, at least 360x640 gives 24 -
								// 6 = 18.
								int spacingY = ( ( h / 3) );
								if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800) {
									spacingY = ((h >> 1) + (h >> 3));
								} else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640) {
									spacingY = ((h >> 1) - (h >> 3));
								} else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480) {
									// A 640x480 screen keeps the default third.
									if (GameCanvas.screenWidth != 640 || GameCanvas.screenHeight != 480) { spacingY = ((h >> 1) - (h >> 3)); }
								} else if (font.getHeight() <= 10) {
									if (GameCanvas.screenHeight < 220) {
										spacingY = ((h >> 1) - (h >> 3));
									} else {
										spacingY = ( h >> 1 );
									}
								} else if (GameCanvas.screenHeight >= 400) {
									spacingY = ( h >> 1 );
								} else if (GameCanvas.screenHeight < 320) {
									spacingY = ( h >> 2 );
								} else { if (GameCanvas.screenHeight == 320) { spacingY = ( h >> 2 ); } }
								// Centres the stack of one highlight, three frames and three gaps
								// on centerY. Example: centerY 200, h2 60, h 48, gap 16 gives a
								// total of 252, so y = 200 - 126 = 74, before the per-screen
								// upward shift below.
								int y = centerY - ((h2 + h * 3 + spacingY * 3) >> 1);
								if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640) {
									y -= (h >> 2);
								} else if (font.getHeight() <= 10) {
									if (GameCanvas.screenHeight >= 224 && GameCanvas.screenHeight <= 240) {
										y -= (h >> 2);
									} else {
										y -= (h >> 3);
									}
								} else if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480) {
									y -= (h >> 2);
								} else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 360) {
									y -= (h >> 2);
								} else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 320) {
									y -= (h >> 3);
								}
								buttons = new Rect[4];
								// Each button advances y by its own height plus the gap.
								// Continuing the example, the buttons start at 74, 150, 214 and
								// 278.
								for (int i = 0; i < 4; i++) {
									if (i == 0) {
										buttons[i] = new Rect(bx2, y, w2, h2);
										y += h2;
										y += spacingY;
									} else {
										buttons[i] = new Rect(bx, y, w, h);
										y += h;
										y += spacingY;
									}
								}

								// These bounds are kept because the page 1 setup later rewrites
								// textArea's fields and restores them from these values.
								textTop = textArea.y;
								textHeight = textArea.height;
								// The border equals the arrow sprite height, with a minimum of 1.
								int border = ((Layer) scrollSprite).getHeight();
								if (border < 1) { border = 1; }
								// Removes two arrow heights and four borders from the text height.
								// Example: text height 300 and sprite height 20 give 300 - 40 - 80
								// = 180, and viewTop then becomes textTop + 150 - 90 = textTop +
								// 60.
								viewHeight = ( textHeight - (((Layer) scrollSprite).getHeight() << 1) ) - (border << 2);
								viewTop = textTop + (textHeight >> 1) - (viewHeight >> 1);
								messageWidth = menuWidth;
								// Per-screen trimming by fractions of a font height. A screen at
								// least 480x640 inside the 360x640 band is left unchanged, as is
								// 352x416, and heights under 320 with a large font gain half a
								// line.
								if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800) {
									viewHeight -= (font.getHeight() >> 1) + (font.getHeight() >> 2);
								} else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640) {
									if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 640) {
									} else {
										viewHeight -= font.getHeight();
									}
								} else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480) {
									viewHeight -= (font.getHeight() >> 2);
								} else if (font.getHeight() <= 10) {
									if (GameCanvas.screenWidth >= 320) {
										viewHeight -= (font.getHeight() >> 1) + (font.getHeight() >> 2);

									} else { if (GameCanvas.screenHeight >= 287) {
										viewHeight -= (font.getHeight());
									} else if (GameCanvas.screenHeight >= 220) {
										viewHeight -= (font.getHeight() >> 1);
									} }
								} else {
									if (GameCanvas.screenWidth == 352 && GameCanvas.screenHeight == 416) {
									} else { if (GameCanvas.screenHeight >= 432) {
										viewHeight -= (font.getHeight() >> 1); 
									} else { if (GameCanvas.screenHeight < 320) {
										viewHeight += (font.getHeight() >> 1);
									} } }
								}
								// Both arrows are centred horizontally, one border away from the
								// view. In the example the up arrow sits at textTop + 20 and the
								// down arrow at viewTop + 200.
								int x = (GameCanvas.screenWidth >> 1) - (((Layer) scrollSprite).getWidth() >> 1);
								y = viewTop - ((Layer) scrollSprite).getHeight() - border;
								scrollButtons[0] = new Rect(x, y, ((Layer) scrollSprite).getWidth(), ((Layer) scrollSprite).getHeight());
								y = viewTop + viewHeight + border;
								scrollButtons[1] = new Rect(x, y, ((Layer) scrollSprite).getWidth(), ((Layer) scrollSprite).getHeight());

								// sound
								if (Settings.soundEnabled) {
									enableSound();
									GameCanvas.sound.stop();
									GameCanvas.sound.play(0, -1);
								} else {
									disableSound();
								}
								updating = false;
							}
						}

						// Commits the pending state. Everything below prepares the page that was
						// just entered.
						screenState = nextScreen;
						subState = nextSubState;

						// Entering the title arms its timer at 1500 delta units. Entering the
						// sound prompt loads the labels, which also loads string table 0 for the
						// chosen language before the prompt text is wrapped just below.
						switch (screenState) {
						case 0:
							switch (subState) {
							case 2:
								introTimer = 1500;
								break;
							case 4:
								loadLabels();
								break;
							}
							break;
						}

						boolean loadCredits = false;
						// Reset on each commit. Pages that wrap text overwrite it, and the others
						// keep 1.
						lineCount = 1;
						switch (screenState) {
						case 0:
							switch (subState) {
							case 4:
								wrapText(ResourceManager.tables[0].get(2));
								break;
							}
							break;
						case 1:
							switch (subState) {
							case 0:
								break;
							case 1:
								loadCredits = true;
								break;
							case 3:
								wrapText(ResourceManager.tables[0].get(12));
								break;
							case 4:
								wrapText(ResourceManager.tables[0].get(45));
								break;
							case 5:
								wrapText(ResourceManager.tables[0].get(46));
								break;
							}
							break;
						}
						// Page 1 joins two table entries with blank lines and restores textArea to
						// the menu width and the saved top and height. It wraps to the width less
						// an eighth, then resets scrolling. scrollMax goes negative when the text
						// fits, which hides both arrows and blocks scrolling.
						if (loadCredits) {
							updating = true;
							String info = ResourceManager.tables[0].get(35) + "\n\n\n";
							info += ResourceManager.tables[0].get(36);
							textArea.width = messageWidth;
							textArea.x = (GameCanvas.screenWidth >> 1) - (textArea.width >> 1);
							textArea.height = textHeight;
							textArea.y = textTop;

							int border = (textArea.width >> 3);
							int wrapWidth = textArea.width - border;
							if (wrappedText == null) { wrappedText = new TextWrapper(font); }
							wrappedText.wrap(info, wrapWidth);
							// Integer division: for example, 150 pixels of wrapped text with a
							// 12-pixel font gives 12 lines.
							lineCount = wrappedText.getHeight() / font.getHeight();
							scrollVelocity = 0;
							scrollOffset = 0;
							scrollMax = wrappedText.getHeight() - viewHeight;
							dragging = false;
							updating = false;
						}

						// Clearing this lets the next paint raise the held flags again, so the new
						// page's side buttons slide in.
						transitioning = false;
					}
					selectedIndex = -1;
				}
			}

			// slide side-buttons
			if (leftHeld || rightHeld || leftMoving || rightMoving) {
					// Sliding out adds slideSpeed each frame up to slideTarget. Example: speed 12
					// and target 60 take a button from 0 through 12, 24, 36, 48 to 60, and the
					// flags clear on the following frame.
					if (leftMoving || rightMoving) {
						if (!(leftOffset == slideTarget)) {
							leftOffset += slideSpeed;
							if (leftOffset >= slideTarget) {
								leftOffset = slideTarget;
							}
						} else {
							leftMoving = false;
							leftHeld = false;
						}
						if (!(rightOffset == slideTarget)) {
							rightOffset += slideSpeed;
							if (rightOffset >= slideTarget) {
								rightOffset = slideTarget;
							}
						} else {
							rightMoving = false;
							rightHeld = false;
						}
					} else if (leftHeld || rightHeld) {
						if (leftHeld) {
							if (leftOffset != 0) {
								leftOffset -= slideSpeed;
								if (leftOffset <= 0) { 
									leftOffset = 0; // end of movement
								}
							}
						}
						if (rightHeld) {
							if (rightOffset != 0) {
								rightOffset -= slideSpeed;
								if (rightOffset <= 0) { rightOffset = 0; // end of movement
								}
							}
						}
					}
			} else {
				if (rightMoving) { rightMoving = false; }
				if (rightHeld) { rightHeld = false; }
			}

			switch (screenState) {
			case 0: // SplashScreen
				switch (subState) {
				case 0:
					// Runs once: updating blocks re-entry, and the pending transition blocks it on
					// later ticks.
					if (!transitioning && updating != true) {
						updating = true;

						// load resources here
						int fonts[] = {0, 2, 3, 4}; ResourceManager.loadFonts(fonts);
						font = ResourceManager.fonts[0];
						if (font.getHeight() > 10) {
							ResourceManager.loadFont(1);
							smallFont = ResourceManager.fonts[1];
						}
						int images[] = {
							1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 104, 105, 106, 107, 30, 32, 34, 36, 38, 40, 42, 44, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103
						};
						// Fields are taken from fixed slots of the loaded image and sprite arrays,
						// so the index lists and these assignments must stay in step.
						ResourceManager.loadImages(images);
						titleImage = ResourceManager.images[1];
						bannerImage = ResourceManager.images[2];
						leftButtonImage = ResourceManager.images[4];
						rightButtonImage = ResourceManager.images[5];
						altButtonImage = ResourceManager.images[6];
						loadingImage = ResourceManager.images[9];
						frameImage = ResourceManager.images[14];
						highlightImage = ResourceManager.images[15];
						int sprites[] = {0, 1, 2, 3};
						ResourceManager.loadSprites(sprites);
						iconSprite = ResourceManager.sprites[0];
						scrollSprite = ResourceManager.sprites[1];

						// Moves on to layoutMenu. Unless this is the first run, introDelay adds 10
						// extra ticks before the one-frame transition wait starts counting.
						startTransition(0, 1);
						if (firstRun != true) {
							introDelay = 10;
						}
						updating = false;
					}
					break;
				case 1:
					layoutMenu();
					break;
				case 2:
					// Once the timer runs out, startTransition is called every tick, but it
					// returns at once while the transition to language selection is pending.
					if (introTimer > 0) {
						introTimer -= delta;
					} else {
						startTransition(0, 3);
					}
					break;
				default:
					break;
				}
				break;
			case 1: // MainMenu
				switch (subState) {
				case 0:
					break;
				case 1:
					// Applies the velocity, stops at 0 or scrollMax, and decays by screenHeight /
					// 64 per frame toward zero. Example at height 320: -23 becomes -18, -13, -8,
					// -3, 0. While dragging, the velocity is zeroed after each step, so the text
					// follows the finger exactly.
					if (scrollVelocity < 0) {
						if ( scrollOffset > 0) {
							scrollOffset += scrollVelocity; // move up
							if (scrollOffset <= 0) {
								scrollOffset = 0;
								scrollVelocity = 0;
							} else if (dragging == false) {
								scrollVelocity += GameCanvas.screenHeight >> 6; // slowdown
								if (scrollVelocity > 0) { scrollVelocity = 0; }
							} else { scrollVelocity = 0; }
						} else { scrollVelocity = 0; }
					}
					if (scrollVelocity > 0) {
						if (scrollOffset < scrollMax) {
							scrollOffset += scrollVelocity; // move down
							if (scrollOffset >= scrollMax) {
								scrollOffset = scrollMax;
								scrollVelocity = 0;
							} else if (dragging == false) {
								scrollVelocity -= GameCanvas.screenHeight >> 6; // slowdown
								if (scrollVelocity < 0) { scrollVelocity = 0; }
							} else { scrollVelocity = 0; }
						} else { scrollVelocity = 0; }
					}
					break;
				case 2:
					break;
				}
				break;
			}

			display.repaint();
		}
	}

	/**
	 * Draws the backdrop, then the page content, then the side buttons for the current state.
	 */
	public void paint(Graphics g) {
		if (screenState == 0) {
			if (subState == 4) {
				if (loadingImage != null) {
					g.drawImage(loadingImage, (GameCanvas.screenWidth >> 1) - (loadingImage.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - (loadingImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
				}
			} else {
				// All splash pages except the sound prompt get a black background.
				g.setColor(0);
				g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			}
		} else { if (loadingImage != null) { g.drawImage(loadingImage, (GameCanvas.screenWidth >> 1) - (loadingImage.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - (loadingImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT); } }

		switch (screenState) {
		case 0: // SplashScreen
			switch (subState) {
			case 2:
				g.drawImage(titleImage, (GameCanvas.screenWidth >> 1) - (titleImage.getWidth() >> 1), (GameCanvas.screenHeight >> 1) - (titleImage.getHeight() >> 1), Graphics.TOP|Graphics.LEFT);
				break;
			case 3:
				// Frame i of the icon sprite is drawn at language button i, using positions set by
				// layoutMenu.
				for (int i = 0; i < 6; i++) {
					iconSprite.setFrame(i);
					((Layer) iconSprite).setPosition(ScreenData.languageButtons[i].x, ScreenData.languageButtons[i].y);
					iconSprite.paint(g);
				}
				break;
			case 4:
				drawBanner(g);
				drawTextLines(g);
				break;
			}
			break;
		case 1: // MainMenu
			drawBanner(g);
			switch (subState) {
			case 0:
				for (int i = 0; i < 4; i++) {
					if (i == 0) {
						g.drawImage(highlightImage, buttons[i].x, buttons[i].y, Graphics.TOP|Graphics.LEFT);
					} else {
						g.drawImage(frameImage, buttons[i].x, buttons[i].y, Graphics.TOP|Graphics.LEFT);
					}
					// The small font is used when it was loaded. Captions are centred on each
					// button rectangle.
					if (smallFont != null) {
						smallFont.drawChars(g, labels[i].toCharArray(), buttons[i].centerX(), buttons[i].centerY() - (smallFont.getHeight() >> 1), Graphics.TOP|Graphics.HCENTER);
					} else { font.drawChars(g, labels[i].toCharArray(), buttons[i].centerX(), buttons[i].centerY() - (font.getHeight() >> 1), Graphics.TOP|Graphics.HCENTER); }
				}
				break;
			case 1:
				if (!updating) {
					// An arrow is drawn only when there is more text in its direction.
					if (scrollOffset > 0) {
						scrollSprite.setFrame(0);
						((Layer) scrollSprite).setPosition(scrollButtons[0].centerX() - (((Layer) scrollSprite).getWidth() >> 1), scrollButtons[0].centerY() - (((Layer) scrollSprite).getHeight() >> 1));
						scrollSprite.paint(g);
					}
					if (scrollOffset < scrollMax) {
						scrollSprite.setFrame(1);
						((Layer) scrollSprite).setPosition(scrollButtons[1].centerX() - (((Layer) scrollSprite).getWidth() >> 1), scrollButtons[1].centerY() - (((Layer) scrollSprite).getHeight() >> 1));
						scrollSprite.paint(g);
					}
					g.setClip(0, viewTop, GameCanvas.screenWidth, viewHeight);
					for (int i = 0; i < lineCount; i++) {
						if (font != null) {
							int y = viewTop + (i * font.getHeight()) - scrollOffset;
							if (y > textArea.y && y + font.getHeight() < textArea.bottom()) {
								font.drawChars(g, wrappedText.getLine(i).toCharArray(), GameCanvas.screenWidth >> 1, y, Graphics.TOP|Graphics.HCENTER);
							}
						}
					}
					g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
				}
				break;
			case 2:
				{
					// Centres the title image plus three font heights on centerY. The name and
					// version follow one line below the image, or half a line less with fonts of
					// 10 pixels or smaller.
					int totalHeight = titleImage.getHeight() + (font.getHeight() * 3);
					int startY = centerY - (totalHeight >> 1);
					int x = (GameCanvas.screenWidth >> 1) - (titleImage.getWidth() >> 1);
					int y = startY;
					g.drawImage(titleImage, x, y, Graphics.TOP|Graphics.LEFT);
					y += titleImage.getHeight() + font.getHeight();
					if (font.getHeight() <= 10) { y -= (font.getHeight() >> 1); }
					// Name and version are read from the MIDlet's application properties and
					// upper-cased.
					String appName = ((MIDlet) App.instance).getAppProperty("MIDlet-Name").toUpperCase();
					font.drawChars(g, appName.toCharArray(), GameCanvas.screenWidth >> 1, y, Graphics.TOP|Graphics.HCENTER);
					// version
					y += font.getHeight();
					String version = ResourceManager.tables[0].get(17) + " " + ((MIDlet) App.instance).getAppProperty("MIDlet-Version").toUpperCase();
					font.drawChars(g, version.toCharArray(), GameCanvas.screenWidth >> 1, y, Graphics.TOP|Graphics.HCENTER);
				}
				break;
			case 3:
				drawBanner(g);
				drawTextLines(g);
				break;
			case 4:
				drawBanner(g);
				drawTextLines(g);
				break;
			case 5:
				drawBanner(g);
				drawTextLines(g);
				break;
			}
			break;
		}

		// draw buttons
		switch (screenState) {
		case 0: // SplashScreen
			switch (subState) {
			case 3: // language selection
				break;
			case 4: // sound prompt
				 drawLeftButton(g);
				 drawRightButton(g);
				 break;
			case 1:
			case 2:
			default: break;
			}
			break;
		case 1: // MainMenu
			switch (subState) {
			case 0:
				drawRightButton(g);
				break;
			case 1:
			case 2:
				drawRightButton(g);
				break;
			case 3:
			case 4:
			case 5:
				drawLeftButton(g);
				drawRightButton(g);
				break;
			}
			break;
		}
	}

	/**
	 * Raises leftHeld outside a transition so update() slides the button in. The image is centred
	 * in a buttonWidth by buttonHeight cell at the bottom left, moved left by leftOffset.
	 */
	private void drawLeftButton(Graphics g) {
		// left button
		if (!leftHeld) {
			if (!transitioning) {
				leftHeld = true;
			}
		}
		int x = -leftOffset;
		int y = GameCanvas.screenHeight - buttonHeight;
		g.drawImage(leftButtonImage, x + (buttonWidth >> 1) - (leftButtonImage.getWidth() >> 1), y + (buttonHeight >> 1) - (leftButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Like drawLeftButton but mirrored: the cell is pushed right by rightOffset. It draws the
	 * alternate image on menu pages 0 to 2.
	 */
	private void drawRightButton(Graphics g) {
		// right button
		if (!rightHeld) {
			if (!transitioning) {
				rightHeld = true;
			}
		}
		int x = GameCanvas.screenWidth - buttonWidth + rightOffset;
		int y = GameCanvas.screenHeight - buttonHeight;
		if (screenState == 0) {
			if (subState == 4) {
				g.drawImage(rightButtonImage, x + (buttonWidth >> 1) - (rightButtonImage.getWidth() >> 1), y + (buttonHeight >> 1) - (rightButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
			}
		} else if (screenState == 1) {
			if (subState == 3 || subState == 4 || subState == 5) {
				g.drawImage(rightButtonImage, x + (buttonWidth >> 1) - (rightButtonImage.getWidth() >> 1), y + (buttonHeight >> 1) - (rightButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawImage(altButtonImage, x + (buttonWidth >> 1) - (altButtonImage.getWidth() >> 1), y + (buttonHeight >> 1) - (altButtonImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	private void drawBanner(Graphics g) {
		int x = (GameCanvas.screenWidth >> 1) - (bannerImage.getWidth() >> 1);
		g.drawImage(bannerImage, x, bannerY, Graphics.TOP|Graphics.LEFT);
	}

	/**
	 * Unlike the page 1 view, this draws every wrapped line with no clipping or scrolling, as a
	 * block centred on centerY. Example: 5 lines of 12 pixels start at centerY - 30.
	 */
	private void drawTextLines(Graphics g) {
		if (wrappedText != null) {
			int ox = GameCanvas.screenWidth >> 1;
			int lineHeight = font.getHeight();
			int totalHeight = lineHeight * lineCount;
			int y = centerY - (totalHeight >> 1);
			for (int i = 0; i < lineCount; i++) {
				font.drawChars(g, wrappedText.getLine(i).toCharArray(), ox, y, Graphics.TOP|Graphics.HCENTER);
				y += lineHeight;
			}
		}
	}

	public void pointerPressed(int x, int y) {
		switch (screenState) {
		case 0: // SplashScreen
			switch (subState) {
			case 2:
				// skip the intro
				if (introTimer > 100) {
					introTimer = 100;
					return;
				}
				break;
			case 3:
				for (int i = 0; i < 6; i++) {
					if (ScreenData.languageButtons[i].contains(x, y)) {
						ScreenData.languageIndex = i;
						// The chosen index is stored before the transition; the commit into the
						// sound prompt reads it through loadLabels.
						startTransition(0, 4);
						return;
					}
				}
				return;
			case 4:
				// Both answers store the sound setting and then go to menu page 0.
				if (isInLeftButton(x, y)) {
					enableSound();
					startTransition(1, 0);
					return;
				}
				if (isInRightButton(x, y)) {
					disableSound();
					startTransition(1, 0);
					return;
				}
				break;
			case 1:
			default: break;
			}
			break;
		case 1: // MainMenu
			switch (subState) {
			case 0:
				// right button
				if (isInRightButton(x, y)) {
					startTransition(1, 3);
					return;
				}
				// selection
				for (int i = 0; i < 4; i++) {
					if (buttons[i].contains(x, y)) {
						selectedIndex = i;
						switch (selectedIndex) {
						case 0:
							if (Settings.showHowToPlay) {
								startTransition(1, 4);
							} else {
								requestBack();
							}
							break;
						case 1:
							startTransition(1, 1);
							break;
						case 2: // sound
							if (Settings.soundEnabled == false) {
								enableSound();
								GameCanvas.sound.stop();
								GameCanvas.sound.play(0, -1);
							} else {
								disableSound();
							}
							break;
						case 3: // about
							startTransition(1, 2);
							break;
						}
						break;
					}
				}
				break;
			case 1:
				// right button
				if (isInRightButton(x, y)) {
					startTransition(1, 0);
					return;
				}

				// scroll
				if (scrollButtons[0].contains(x, y)) {
					if (scrollOffset > 0) {
						scrollOffset -= font.getHeight();
						if (scrollOffset < 0) { scrollOffset = 0; }
					}
					return;
				}
				if (scrollButtons[1].contains(x, y)) {
					if (scrollOffset < scrollMax) {
						scrollOffset += font.getHeight();
						if (scrollOffset > scrollMax) { scrollOffset = scrollMax; }
					}
					return;
				}
				// drag text area
				if (isInTextArea(x, y)) {
					// Records the press position so pointerDragged can turn later moves into
					// velocity.
					GameCanvas.lastPointerY = y;
					dragging = true;
				}
				break;
			case 2:
				// right button
				if (isInRightButton(x, y)) {
					startTransition(1, 0);
					return;
				}
				break;
			case 3:
				// right button
				if (isInRightButton(x, y)) {
					startTransition(1, 0);
					return;
				}

				// left button
				if (isInLeftButton(x, y)) {
					App.exit();
					return;
				}
				break;
			case 4:
				// right button
				if (isInRightButton(x, y)) {
					startTransition(1, 5);
					return;
				}

				// left button
				if (isInLeftButton(x, y)) {
					requestBack();
					return;
				}
				break;
			case 5:
				// right button
				if (isInRightButton(x, y)) {
					startTransition(1, 0);
					return;
				}

				// left button
				if (isInLeftButton(x, y)) {
					// Clears showHowToPlay and saves it before leaving, so the next run skips this
					// page from menu button 0.
					Settings.showHowToPlay = false;
					Settings.save();
					requestBack();
					return;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Persists the setting, switches music and effects together and updates caption 2. It does not
	 * start playback itself.
	 */
	private void enableSound() {
		Settings.soundEnabled = true;
		Settings.save();
		GameCanvas.sound.setMusicEnabled(true);
		GameCanvas.sound.setEffectsEnabled(true);
		labels[2] = soundOnLabel;
	}

	private void disableSound() {
		Settings.soundEnabled = false;
		Settings.save();
		GameCanvas.sound.setMusicEnabled(false);
		GameCanvas.sound.setEffectsEnabled(false);
		labels[2] = soundOffLabel;
	}

	/**
	 * The hit strip is the bottom buttonHeight rows, from the left edge to the button's visible
	 * right side. It narrows as leftOffset grows, to x <= 0 when the button is fully hidden.
	 */
	private boolean isInLeftButton(int x, int y) {
		if (x <= buttonWidth - leftOffset && y >= GameCanvas.screenHeight - buttonHeight) { return true; }
		return false;
	}

	/**
	 * Mirror of isInLeftButton: the strip starts rightOffset pixels further right as the button
	 * slides out.
	 */
	private boolean isInRightButton(int x, int y) {
		if (x >= GameCanvas.screenWidth - buttonWidth + rightOffset && y >= GameCanvas.screenHeight - buttonHeight) { return true; }
		return false;
	}

	/**
	 * Strict comparisons, so points on textArea's edges are outside.
	 */
	private boolean isInTextArea(int x, int y) {
		if (x > textArea.x && x < textArea.right() &&
			y > textArea.y && y < textArea.bottom()) {
			return true;
		}
		return false;
	}

	public void pointerDragged(int x, int y) {
		switch (screenState) {
		case 1: // MainMenu
			switch (subState) {
			case 0:
				break;
			case 1:
				if (dragging) {
					if (isInTextArea(x, y) != true) { dragging = false; }
					// Upward finger movement adds positive velocity and scrolls toward the end.
					// Example: last y 200 and new y 185 add 15. Leaving the text area ends the
					// drag, but this last delta is still applied.
					scrollVelocity += GameCanvas.lastPointerY - y;
					GameCanvas.lastPointerY = y;
				}
				break;
			case 2:
				break;
			}
			break;
		}
	}

	public void pointerReleased(int x, int y) {
		switch (screenState) {
		case 1: // MainMenu
			switch (subState) {
			case 0:
				break;
			case 1:
				// Ending the drag lets update() decay the remaining velocity instead of zeroing
				// it, which gives the scroll its momentum.
				if (dragging) {
					dragging = false;
				}
				break;
			case 2:
				break;
			}
			break;
		}
	}

	/**
	 * Returns to the splash loading state after reloading settings. The transition and slide
	 * fields are left untouched.
	 */
	public void reset() {
		Settings.load();
		screenState = 0;
		subState = 0;
	}

	public void pause() {
		// Music is only stopped or restarted outside the splash, since the splash never starts it.
		if (screenState != 0) { GameCanvas.sound.stop(); }
	}

	public void resume() {
		if (screenState != 0) {
			if (Settings.soundEnabled) {
				GameCanvas.sound.stop();
				GameCanvas.sound.play(0, -1);
			}
		}
	}

	/**
	 * Runs once in splash state 1, guarded like the loading step.
	 */
	private void layoutMenu() {
		if (!transitioning && !updating) {
			updating = true;
			int i = 0;
			int y;
			// Lays out six language icons as three rows of two with equal gaps. Example: screen
			// 240x320 and icon 60x40 give bx = 40 with columns at 40 and 140, and gap 50 with rows
			// at 50, 140 and 230.
			int w = iconSprite.getWidth() << 1;
			int bx = (GameCanvas.screenWidth - w) / 3;
			int spacingY = ( GameCanvas.screenHeight - (iconSprite.getHeight() * 3) ) / 4;
			int index = 0;
			for (y = 0; i < 3; i++) {
				y = spacingY + (i * (iconSprite.getHeight() + spacingY));
				ScreenData.languageButtons[index] = new Rect(bx, y, iconSprite.getWidth(), iconSprite.getHeight());
				ScreenData.languageButtons[index + 1] = new Rect((bx << 1) + iconSprite.getWidth(), y, iconSprite.getWidth(), iconSprite.getHeight());
				index += 2;
			}

			// The side-button cell is 1.5 times the image width and twice its height. For example,
			// a 40x20 image gives a 60x40 cell.
			buttonWidth = leftButtonImage.getWidth() + (leftButtonImage.getWidth() >> 1);
			buttonHeight = leftButtonImage.getHeight() << 1;

			// side buttons slide variables
			if (slideSpeed == 0) {
				if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800) {
					slideSpeed = 15;
				} else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640) {
					slideSpeed = 14;
				} else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480) {
					slideSpeed = 13;
				} else if (GameCanvas.screenWidth >= 240 && GameCanvas.screenHeight >= 260) {
					slideSpeed = 12;
				} else if (GameCanvas.screenWidth >= 176 && GameCanvas.screenHeight >= 220) {
					slideSpeed = 11;
				} else {
					slideSpeed = 10;
				}
			}
			slideTarget = buttonWidth;
			// Both buttons start fully hidden and not sliding, so the first page that paints them
			// slides them in.
			leftOffset = slideTarget;
			rightOffset = slideTarget;
			leftHeld = false;
			leftMoving = false;
			rightHeld = false;
			rightMoving = false;

			// banner
			if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800) {
				bannerY = (bannerImage.getHeight() >> 1) - (bannerImage.getHeight() >> 4);
			} else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640) {
				if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 696) {
					bannerY = (bannerImage.getHeight() >> 1) + (bannerImage.getHeight() >> 4);
				} else {
				if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 640) {
					bannerY = (bannerImage.getHeight() >> 1) - (bannerImage.getHeight() >> 3) - (bannerImage.getHeight() >> 5);
				} else {
					bannerY = (bannerImage.getHeight() >> 1) + (bannerImage.getHeight() >> 5);
				} }
			} else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480) {
				if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480) {
					bannerY = (bannerImage.getHeight() >> 2);
				} else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 480) {
					bannerY = (bannerImage.getHeight() >> 2) - (bannerImage.getHeight() >> 5);
				} else {
					bannerY = (bannerImage.getHeight() >> 1) - (bannerImage.getHeight() >> 4) - (bannerImage.getHeight() >> 5);
				}
			} else if (font.getHeight() <= 10) {
				if (GameCanvas.screenHeight < 220) {
					if (GameCanvas.screenWidth < 208) {
						bannerY = (bannerImage.getHeight() >> 3) - (bannerImage.getHeight() >> 4);
					} else {
						bannerY = (bannerImage.getHeight() >> 3);
					}
				} else if (GameCanvas.screenHeight < 240) {
					bannerY = (bannerImage.getHeight() >> 3);
				} else if (GameCanvas.screenHeight < 260) {
					bannerY = (bannerImage.getHeight() >> 3) + (bannerImage.getHeight() >> 4);
				} else if (GameCanvas.screenHeight < 287) {
					bannerY = (bannerImage.getHeight() >> 3);
				} else {
					bannerY = (bannerImage.getHeight() >> 2);
				}
			} else {
				if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 360) {
					bannerY = (bannerImage.getHeight() >> 4);
				} else if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 320) {
					bannerY = (bannerImage.getHeight() >> 5);
				// small fonts
				} else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 400) {
					bannerY = (bannerImage.getHeight() >> 2) - (bannerImage.getHeight() >> 4);
				} else if (GameCanvas.screenWidth == 352 && GameCanvas.screenHeight == 416) {
					bannerY = (bannerImage.getHeight() >> 2);
				} else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 432) {
					bannerY = (bannerImage.getHeight() >> 2) - (bannerImage.getHeight() >> 4);
				} else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 400) {
					bannerY = (bannerImage.getHeight() >> 4);
				} else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 348) {
					bannerY = (bannerImage.getHeight() >> 4);
				} else if (GameCanvas.screenWidth == 240 && GameCanvas.screenHeight == 320) {
					bannerY = (bannerImage.getHeight() >> 2) - (bannerImage.getHeight() >> 4);
				} else { // 240*320 or less
					bannerY = (bannerImage.getHeight() >> 3) - (bannerImage.getHeight() >> 5);
				}
			}

			// text area
			y = bannerY + bannerImage.getHeight();
			int h = buttonHeight;
			int a = buttonWidth + (buttonWidth >> 1);
			menuWidth = GameCanvas.screenWidth - a;
			if (font.getHeight() <= 10) {
				if (GameCanvas.screenWidth >= 320) {
					menuWidth -= (buttonWidth >> 1);
				}
			} else if (GameCanvas.screenWidth == 480 && (GameCanvas.screenHeight == 640 || GameCanvas.screenHeight == 696)) {
				menuWidth -= (buttonWidth >> 1);
			} else if (GameCanvas.screenWidth == 480 && (GameCanvas.screenHeight == 320 || GameCanvas.screenHeight == 360)) {
				menuWidth -= (buttonWidth);
			}
			int height = GameCanvas.screenHeight - y - h;
			textArea = new Rect((GameCanvas.screenWidth >> 1) - (menuWidth >> 1), y, menuWidth, height);
			if (GameCanvas.screenWidth == 480 && GameCanvas.screenHeight == 696) {
				textArea.height -= (buttonHeight) - (buttonHeight >> 2);
			} else if (GameCanvas.screenWidth == 640 && GameCanvas.screenHeight == 480) {
				textArea.height -= (buttonHeight >> 1);
			} else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 480) {
				textArea.height -= (buttonHeight >> 1);
			} else if (GameCanvas.screenWidth == 360 && GameCanvas.screenHeight == 400) {
				textArea.height -= (buttonHeight >> 1);
			} else if (GameCanvas.screenWidth == 352 && GameCanvas.screenHeight == 416) {
				textArea.height -= (buttonHeight);
			}
			// This centre line is shared by the menu buttons, drawTextLines and the about block.
			centerY = textArea.centerY();

			// On a first run, labels are loaded from the language index already in ScreenData and
			// the menu opens directly. Otherwise the title, language select and sound prompt come
			// first.
			if (firstRun) {
				firstRun = false;

				loadLabels();

				startTransition(1, 0);
			} else {
				startTransition(0, 2);
			}

			updating = false;
		}
	}

	/**
	 * Loads string table 0 for the selected language, which every later table lookup depends on.
	 * Caption 2 matches the current sound setting, and each sound caption joins two entries with a
	 * space.
	 */
	private void loadLabels() {
		// strings
		ResourceManager.setLanguage(ScreenData.languages[ScreenData.languageIndex]);
		ResourceManager.loadTable(0);
		selectedIndex = 0;
		titleText = ResourceManager.tables[0].get(7);
		backLabel = ResourceManager.tables[0].get(10);
		startLabel = ResourceManager.tables[0].get(8);
		soundOnLabel = ResourceManager.tables[0].get(9) + " " + ResourceManager.tables[0].get(15);
		soundOffLabel = ResourceManager.tables[0].get(9) + " " + ResourceManager.tables[0].get(16);

		if (Settings.soundEnabled) {
			labels = new String[] { titleText, startLabel, soundOnLabel, backLabel };
		} else {
			labels = new String[] { titleText, startLabel, soundOffLabel, backLabel };
		}
	}

	/**
	 * The -1 targets are never committed: exitRequested makes update() swap in a LoadingScreen
	 * once the wait is over. Calls made during a transition are ignored.
	 */
	private void requestBack() {
		if (!transitioning) {
			exitRequested = true;
			startTransition(-1, -1);
		}
	}

	/**
	 * Ignored while a transition is pending, so only the first request counts. It waits 1 frame
	 * from the splash and 5 from the menu. Held flags are cleared and any button not fully hidden
	 * is set to slide out, and update() waits for that before committing.
	 */
	private void startTransition(int newScreen, int newSubScreen) {
		if (!transitioning && transitionLock != true) {
			transitionLock = true;
			if (screenState == 0) {
				transitionFrames = 1;
			} else {
				transitionFrames = 5;
			}
			transitionStarted = false;
			nextScreen = newScreen;
			nextSubState = newSubScreen;
			leftHeld = false;
			rightHeld = false;
			if (!(leftOffset == slideTarget)) {
				leftMoving = true;
			} else {
				leftMoving = false;
			}
			if (!(rightOffset == slideTarget)) {
				rightMoving = true;
			} else {
				rightMoving = false;
			}
			transitioning = true;
			transitionLock = false;
		}
	}

	/**
	 * Wraps to menuWidth less an eighth, for example 160 - 20 = 140. It does not touch the scroll
	 * fields, which only the page 1 setup resets.
	 */
	private void wrapText(String info) {
		int border = (menuWidth >> 3);
		int wrapWidth = menuWidth - border;
		if (wrappedText == null) { wrappedText = new TextWrapper(font); }
		wrappedText.wrap(info, wrapWidth);
		lineCount = wrappedText.getHeight() / font.getHeight();
	}
}
