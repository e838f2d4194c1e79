/*
 * Runs a main menu screen. load fetches shared images, sprites and a font by id, lays out a play
 * button, three option buttons, a title logo and a corner sound icon, and wraps their rectangles
 * in Mover objects. update steps those movers each frame and, once every one is idle after a
 * hiding transition, hands the host the screen chosen by pendingAction. Key and pointer input move
 * a focus index (mode, copied into selectedIndex for painting) and either start a transition or
 * toggle sound, which also sets GameOptions.soundOn. load must run before paint2, update or
 * unload, since they use the sprites, rectangles and id arrays it fills.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameOptions;
import sk.minotra.GameView;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.text.TextBox;
import sk.minotra.util.ExitScreen;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;

public final class MenuScreen2
		implements Screen {
	private GameView host;

	/**
	 * Id arrays are kept so unload releases exactly what load requested; unload therefore needs a
	 * prior load.
	 */
	private int[] imageIds;

	private int[] spriteIds;

	private int[] fontIds;

	private int screenWidth;

	private int screenHeight;

	/**
	 * Focused item: 0 play, 1 and 2 the side option buttons, 3 the sound toggle below them; it
	 * also picks what the left soft key and mapped action 5 do.
	 */
	private int mode;

	private int selectedIndex;

	/**
	 * 1 while paused; checkMusic starts no music until resume clears it.
	 */
	private int paused;

	private int delayCounter;

	/**
	 * 0 is idle, and stateShowing and stateHiding hold the other two values, so comparisons
	 * against those fields are comparisons against 1 and 2.
	 */
	private int state;

	private int stateShowing;

	private int stateHiding;

	/**
	 * -1 while showing; 0 to 3 select the next screen once hiding finishes, and a later
	 * startTransition overwrites it.
	 */
	private int pendingAction;

	/**
	 * Set when update still has to issue the move commands for the current state; update clears it
	 * after one pass.
	 */
	private boolean animating;

	private boolean inputEnabled;

	/**
	 * Slots 0 to 3 match the mode values and 5 holds the corner sound icon; GameView.hit returns
	 * an index into this array, so these slot numbers are what pointer input sees.
	 */
	private Rect[] buttonRects;

	private Rect titleRect;

	/**
	 * Slot 0 moves the title, slots 1 to 4 wrap buttonRects 0 to 3 (shifted by one), slot 5 the
	 * corner rect; slot 6 stays null and update's null check skips it.
	 */
	private Mover[] buttons;

	private Image background;

	private Image logo;

	private Sprite playFrame;

	private Sprite playIcon;

	private Sprite optionFrame;

	private Sprite optionIcon;

	private Sprite soundIcon;

	private Sprite soundIconOverlay;

	private Sprite selectionMarkLeft;

	private Sprite selectionMarkRight;

	private TextBox font;

	public MenuScreen2(GameView host, int mode) {
		this.screenWidth = 0;
		this.screenHeight = 0;
		this.paused = 0;
		this.delayCounter = 10;
		this.state = 0;
		this.stateShowing = 1;
		this.stateHiding = 2;
		this.pendingAction = -1;
		this.animating = false;
		this.inputEnabled = true;
		this.buttonRects = new Rect[7];
		this.buttons = new Mover[7];
		// Level position shared through GameView statics is reset whenever this menu is built.
		GameView.levelColumn = 0;
		GameView.levelRow = 0;
		GameView.levelPack = 0;
		this.host = host;
		this.mode = mode;
		// The initial focus equals the caller's mode, so the passed value should be 0 to 3 for a
		// button to be highlighted.
		this.selectedIndex = mode;
		this.screenWidth = host.getWidth();
		this.screenHeight = host.getHeight();
	}

	public final void load() {
		this.imageIds = new int[] {
				2, 4
		};
		this.spriteIds = new int[] {
				1, 0, 3, 2, 5, 4, 26, 27
		};
		this.fontIds = new int[] {
				0
		};
		ResourceManager.loadImages(this.imageIds);
		ResourceManager.loadSprites(this.spriteIds);
		ResourceManager.loadFonts(this.fontIds);
		this.background = ResourceManager.images[2];
		this.logo = ResourceManager.images[4];
		this.soundIcon = ResourceManager.sprites[1];
		this.optionFrame = ResourceManager.sprites[3];
		this.playFrame = ResourceManager.sprites[5];
		this.soundIconOverlay = ResourceManager.sprites[0];
		this.optionIcon = ResourceManager.sprites[2];
		this.playIcon = ResourceManager.sprites[4];
		this.selectionMarkLeft = ResourceManager.sprites[26];
		this.selectionMarkRight = ResourceManager.sprites[27];
		this.font = new TextBox(ResourceManager.fonts[0]);
		// The corner hit area is twice the sound icon size and sits flush with the bottom-right
		// edge; with a 16x16 icon on 240x320 it is (208, 288, 32, 32).
		this.buttonRects[5] = new Rect(this.host.getWidth() - (this.soundIcon.getWidth() << 1),
				this.screenHeight - (this.soundIcon.getHeight() << 1), this.soundIcon.getWidth() << 1, this.soundIcon
						.getHeight() << 1);
		// Centred horizontally and lifted above mid-screen by half, a quarter and a sixteenth of
		// the option frame height plus one; e.g. 240x320 screen, 60x60 play frame, 40x40 option
		// frame: x = 120-30 = 90, y = 160-20-10-2-1 = 127.
		this.buttonRects[0] = new Rect((this.screenWidth >> 1) - (this.playFrame.getWidth() >> 1),
				(this.screenHeight >> 1) - (this.optionFrame.getHeight() >> 1) - (this.optionFrame.getHeight() >> 2)
						- (this.optionFrame.getHeight() >> 4) - 1, this.playFrame.getWidth(), this.playFrame.getHeight());
		// Continuing the example: yBase = 127+60+5 = 192, centerX = 100, offsetX = 40+10 = 50, so
		// the side buttons land at x 50 and 150 with y 172, and the lower button at (100, 202).
		int yBase = this.buttonRects[0].top + this.buttonRects[0].height + (this.optionFrame.getHeight() >> 3);
		int centerX = (this.screenWidth >> 1) - (this.optionFrame.getWidth() >> 1);
		int offsetX = this.optionFrame.getWidth() + (this.optionFrame.getWidth() >> 2);
		this.buttonRects[3] = new Rect((this.screenWidth >> 1) - (this.optionFrame.getWidth() >> 1),
				yBase + (this.optionFrame.getHeight() >> 2), this.optionFrame.getWidth(), this.optionFrame.getHeight());
		this.buttonRects[1] = new Rect(centerX - offsetX, yBase - (this.optionFrame.getHeight() >> 1),
				this.optionFrame.getWidth(), this.optionFrame.getHeight());
		this.buttonRects[2] = new Rect(centerX + offsetX, yBase - (this.optionFrame.getHeight() >> 1),
				this.optionFrame.getWidth(), this.optionFrame.getHeight());
		// Title sits midway between the screen top and the play button; its left is the screen
		// centre because paint2 draws the logo with a horizontal-centre anchor.
		int titleY = (this.buttonRects[0].top >> 1) - (this.logo.getHeight() >> 1);
		this.titleRect = new Rect(this.screenWidth >> 1, titleY, this.logo.getWidth(), this.logo.getHeight());
		this.font.setText("PLAY", this.buttonRects[0].width);
		this.buttons[0] = new Mover(this.host, this.titleRect, this.screenWidth, this.screenHeight);
		this.buttons[1] = new Mover(this.host, this.buttonRects[0], this.screenWidth, this.screenHeight);
		this.buttons[2] = new Mover(this.host, this.buttonRects[1], this.screenWidth, this.screenHeight);
		this.buttons[3] = new Mover(this.host, this.buttonRects[2], this.screenWidth, this.screenHeight);
		this.buttons[4] = new Mover(this.host, this.buttonRects[3], this.screenWidth, this.screenHeight);
		this.buttons[5] = new Mover(this.host, this.buttonRects[5], this.screenWidth, this.screenHeight);
		// These directions must match the lists in update, which replays them on showing and
		// mirrors them with stopMove on hiding.
		this.buttons[0].startMove(2);
		this.buttons[1].startMove(2);
		this.buttons[2].startMove(0);
		this.buttons[3].startMove(1);
		this.buttons[4].startMove(3);
		this.buttons[5].startMove(1);
		// Puts the screen in the showing state so the first update replays the start moves and
		// state returns to 0 once all movers are idle.
		this.startTransition(-1);
	}

	public final void unload() {
		ResourceManager.releaseImages(this.imageIds);
		ResourceManager.releaseSprites(this.spriteIds);
		ResourceManager.releaseFonts(this.fontIds);
		this.background = null;
		this.logo = null;
		this.soundIcon = null;
		this.soundIconOverlay = null;
		this.optionFrame = null;
		this.optionIcon = null;
		this.playFrame = null;
		this.playIcon = null;
		this.font = null;
	}

	public final void pause() {
		this.host.getManager().stopAll();
		this.paused = 1;
	}

	public final void checkMusic() {
		// All three checks are needed: a paused screen, disabled sound or an already playing track
		// 0 must not restart track 0.
		if (this.paused == 0 && this.host.getManager().isEnabled() && !this.host.getManager().isPlaying(0)) {
			this.host.getManager().play(0, -1);
		}
	}

	public final void update(long l) {
		// While menuState is 0 the counter runs down ten frames before a pending resumed flag is
		// consumed and the countdown restarts.
		if (GameView.menuState == 0) {
			if (this.delayCounter > 0) {
				this.delayCounter--;
			} else if (GameView.resumed == 1) {
				GameView.resumed = 0;
				this.delayCounter = 10;
			}
		}
		if (this.animating) {
			if (this.state == this.stateShowing) {
				this.buttons[0].startMove(2);
				this.buttons[1].startMove(2);
				this.buttons[2].startMove(0);
				this.buttons[3].startMove(1);
				this.buttons[4].startMove(3);
				this.buttons[5].startMove(1);
				this.animating = false;
			} else if (this.state == this.stateHiding) {
				this.buttons[0].stopMove(2);
				this.buttons[1].stopMove(2);
				this.buttons[2].stopMove(0);
				this.buttons[3].stopMove(1);
				this.buttons[4].stopMove(3);
				this.buttons[5].stopMove(1);
				this.animating = false;
			} else if (this.state == 0) {
				this.animating = false;
			}
		}
		// Any non-idle mover steps once and forces a repaint; a transition counts as finished only
		// on a frame where none moved.
		boolean moving = false;
		for (int i = 0; i < this.buttons.length; i++) {
			if (this.buttons[i] != null && !this.buttons[i].isIdle()) {
				this.buttons[i].step();
				this.host.repaint();
				moving = true;
			}
		}
		if (!moving) {
			Screen newScreen;
			if (this.state == this.stateHiding) {
				// Actions map to screens 0 MenuScreen3, 1 MenuScreen, 2 IntroScreen, 3 ExitScreen;
				// any other value keeps this screen.
				switch (this.pendingAction) {
					case 0:
						newScreen = new MenuScreen3(this.host);
						break;
					case 1:
						newScreen = new MenuScreen(this.host);
						break;
					case 2:
						newScreen = new IntroScreen(this.host);
						break;
					case 3:
						newScreen = new ExitScreen(this.host);
						break;
					default:
						newScreen = null;
						break;
				}
				if (newScreen != null) {
					this.host.setScreen(newScreen);
				}
				this.host.repaint();
				// Re-arms animating with state still hiding, so the next update issues the
				// stopMove list again.
				this.animating = true;
				return;
			}
			// Showing ends in idle state 0 only after every mover has stopped.
			if (this.state == this.stateShowing) {
				this.state = 0;
			}
		}
	}

	/**
	 * -1 means show; any other action starts hiding and is remembered until the movers go idle.
	 */
	private void startTransition(int action) {
		this.animating = true;
		this.pendingAction = action;
		if (action == -1) {
			this.state = this.stateShowing;
		} else {
			this.state = this.stateHiding;
		}
	}

	public final void paint2(Graphics g) {
		// Background first with a top-left anchor so buttons, logo and icon paint over it.
		g.drawImage(this.background, 0, 0, 20);
		if (this.selectedIndex == 0) {
			this.paintButton(g, 0, true);
		} else {
			this.paintButton(g, 0, false);
		}
		if (this.selectedIndex == 1) {
			this.paintButton(g, 1, true);
		} else {
			this.paintButton(g, 1, false);
		}
		if (this.selectedIndex == 2) {
			this.paintButton(g, 2, true);
		} else {
			this.paintButton(g, 2, false);
		}
		if (this.selectedIndex == 3) {
			this.paintButton(g, 3, true);
		} else {
			this.paintButton(g, 3, false);
		}
		g.drawImage(this.logo, this.titleRect.left, this.titleRect.top, 17);
		// Sprites are shared, so frame and position are reset before every paint.
		this.soundIconOverlay.setFrame(0);
		this.soundIcon.setFrame(0);
		this.soundIcon.setPosition(this.buttonRects[5].left + this.soundIcon.getWidth(), this.buttonRects[5].top
				+ this.soundIcon.getHeight() - (this.soundIcon.getHeight() >> 2));
		this.soundIconOverlay.setPosition(this.soundIcon.getX() + ((this.soundIcon.getWidth() >> 1)
				- (this.soundIconOverlay.getWidth() >> 1)),
				this.soundIcon.getY() + ((this.soundIcon.getHeight() >> 1) - (this.soundIconOverlay.getHeight() >> 1)));
		this.soundIcon.paint(g);
		this.soundIconOverlay.paint(g);
	}

	/**
	 * optionFrame and optionIcon are one pair of sprites reused for items 1 to 3; each case
	 * repositions them just before painting, so this order must be kept.
	 */
	private void paintButton(Graphics g, int index, boolean selected) {
		switch (index) {
			case 0:
				this.playFrame.setFrame(0);
				this.playIcon.setFrame(0);
				this.playFrame.setPosition(this.buttonRects[index].left, this.buttonRects[index].top);
				// Java shifts after subtracting, so the icon is centred as (frame - icon) / 2 plus
				// a nudge of icon width / 16; a 60-wide frame and 20-wide icon give left + 20 + 1.
				this.playIcon.setPosition(this.buttonRects[index].left + ((this.playFrame.getWidth()
						- this.playIcon.getWidth() >> 1)) + (this.playIcon.getWidth() >> 4),
						this.buttonRects[index].top
								+ ((this.playFrame.getHeight() - this.playIcon.getHeight() >> 1)));
				this.playFrame.paint(g);
				this.playIcon.paint(g);
				break;
			case 1:
				this.optionFrame.setFrame(0);
				this.optionIcon.setFrame(0);
				this.optionFrame.setPosition(this.buttonRects[index].left, this.buttonRects[index].top);
				this.optionIcon.setPosition(this.buttonRects[index].left + ((this.optionFrame.getWidth() >> 1) - (this.optionIcon
						.getWidth() >> 1)), this.buttonRects[index].top
						+ ((this.optionFrame.getHeight() >> 1) - (this.optionIcon.getHeight() >> 1)));
				this.optionFrame.paint(g);
				this.optionIcon.paint(g);
				break;
			case 2:
				this.optionFrame.setFrame(0);
				this.optionIcon.setFrame(1);
				this.optionFrame.setPosition(this.buttonRects[index].left, this.buttonRects[index].top);
				this.optionIcon.setPosition(this.buttonRects[index].left + ((this.optionFrame.getWidth() >> 1) - (this.optionIcon
						.getWidth() >> 1)), this.buttonRects[index].top
						+ ((this.optionFrame.getHeight() >> 1) - (this.optionIcon.getHeight() >> 1)));
				this.optionFrame.paint(g);
				this.optionIcon.paint(g);
				break;
			case 3:
				this.optionFrame.setFrame(0);
				// Icon frame 2 shows while sound is enabled and frame 3 while it is off, so the
				// picture follows the sound manager on every repaint.
				this.optionIcon.setFrame(this.host.getManager().isEnabled() ? 2 : 3);
				this.optionFrame.setPosition(this.buttonRects[index].left, this.buttonRects[index].top);
				this.optionIcon.setPosition(this.buttonRects[index].left + ((this.optionFrame.getWidth() >> 1) - (this.optionIcon
						.getWidth() >> 1)), this.buttonRects[index].top
						+ ((this.optionFrame.getHeight() >> 1) - (this.optionIcon.getHeight() >> 1)));
				this.optionFrame.paint(g);
				this.optionIcon.paint(g);
				break;
		}
		if (selected) {
			if (index == 0) {
				// Centres the larger mark on the play frame using the frame's sprite position just
				// set above.
				this.selectionMarkLeft.setPosition(this.playFrame.getX() - ((this.selectionMarkLeft.getWidth() - this.playFrame
						.getWidth()) >> 1), this.playFrame.getY()
						- ((this.selectionMarkLeft.getHeight() - this.playFrame.getHeight()) >> 1));
				this.selectionMarkLeft.paint(g);
			} else {
				// Other items centre the mark on their rectangle, one pixel lower.
				this.selectionMarkRight.setPosition(
						this.buttonRects[index].getCenterX() - (this.selectionMarkRight.getWidth() >> 1),
						this.buttonRects[index].getCenterY() - (this.selectionMarkRight.getHeight() >> 1) + 1);
				this.selectionMarkRight.paint(g);
			}
		}
	}

	public final void resume() {
		if (this.paused == 1) {
			this.paused = 0;
			this.checkMusic();
		}
	}

	public final void keyPressed(int key) {
		if (this.inputEnabled) {
			// Soft keys act on the focused item without changing focus; mode 3 toggles sound in
			// place instead of leaving the screen.
			if (KeyInput.isLeftSoftKey(key)) {
				switch (this.mode) {
					case 0:
						this.startTransition(0);
						break;
					case 1:
						this.startTransition(1);
						break;
					case 2:
						this.startTransition(2);
						break;
					case 3:
						if (this.host.getManager().isEnabled()) {
							this.host.getManager().setEnabled(false);
							GameOptions.soundOn = false;
							this.host.getManager().stopAll();
						} else {
							this.host.getManager().setEnabled(true);
							GameOptions.soundOn = true;
							this.host.getManager().play(0, -1);
						}
						break;
				}
			} else if (KeyInput.isRightSoftKey(key)) {
				// The right soft key always starts hiding toward the exit screen, whatever is
				// focused.
				this.startTransition(3);
			} else {
				// the diagonal number keys 1, 3, 7 and 9 do not move the focus
				if (key != 49 && key != 51 && key != 57 && key != 55) {
					// Mapped actions 1 to 4 move focus by a fixed table per item, e.g. from play
					// actions 1 and 2 go to item 3, 3 to item 1 and 4 to item 2; action 5
					// activates the item.
					switch (this.mode) {
						case 0:
							if (KeyInput.isMappedTo(1, key)) {
								this.mode = 3;
							} else if (KeyInput.isMappedTo(2, key)) {
								this.mode = 3;
							} else if (KeyInput.isMappedTo(3, key)) {
								this.mode = 1;
							} else if (KeyInput.isMappedTo(4, key)) {
								this.mode = 2;
							} else if (KeyInput.isMappedTo(5, key)) {
								this.startTransition(0);
							}
							break;
						case 1:
							if (KeyInput.isMappedTo(1, key)) {
								this.mode = 0;
							} else if (KeyInput.isMappedTo(2, key)) {
								this.mode = 3;
							} else if (KeyInput.isMappedTo(3, key)) {
								this.mode = 2;
							} else if (KeyInput.isMappedTo(4, key)) {
								this.mode = 2;
							} else if (KeyInput.isMappedTo(5, key)) {
								this.startTransition(1);
							}
							break;
						case 2:
							if (KeyInput.isMappedTo(1, key)) {
								this.mode = 0;
							} else if (KeyInput.isMappedTo(2, key)) {
								this.mode = 3;
							} else if (KeyInput.isMappedTo(3, key)) {
								this.mode = 1;
							} else if (KeyInput.isMappedTo(4, key)) {
								this.mode = 1;
							} else if (KeyInput.isMappedTo(5, key)) {
								this.startTransition(2);
							}
							break;
						case 3:
							if (KeyInput.isMappedTo(1, key)) {
								this.mode = 0;
							} else if (KeyInput.isMappedTo(2, key)) {
								this.mode = 0;
							} else if (KeyInput.isMappedTo(3, key)) {
								this.mode = 1;
							} else if (KeyInput.isMappedTo(4, key)) {
								this.mode = 2;
							} else if (KeyInput.isMappedTo(5, key)) {
								// Like the soft-key toggle, this path also updates GameOptions.soundOn.
								if (this.host.getManager().isEnabled()) {
									this.host.getManager().setEnabled(false);
									GameOptions.soundOn = false;
									this.host.getManager().stopAll();
								} else {
									this.host.getManager().setEnabled(true);
									GameOptions.soundOn = true;
									this.host.getManager().play(0, -1);
								}
							}
							break;
					}
				}
				// Focus is copied for painting after any other key, including the skipped
				// diagonals, where it is unchanged.
				this.selectedIndex = this.mode;
			}
			this.host.repaint();
		}
	}

	/**
	 * Index of the rectangle under the last press, or -1; a release only acts when it matches.
	 */
	private int pointerIndex = -1;

	public final void pointerPressed(int x, int y) {
		if (this.inputEnabled) {
			this.pointerIndex = GameView.hit(this.buttonRects, x, y);
			// Only the four menu buttons take focus; a press on the corner icon is recorded but
			// leaves focus unchanged.
			if (this.pointerIndex >= 0 && this.pointerIndex < 4) {
				this.mode = this.pointerIndex;
				this.selectedIndex = this.mode;
				this.host.repaint();
			}
		}
	}

	public final void pointerReleased(int x, int y) {
		// The focused item acts as on the left soft key; the corner button opens the exit prompt.
		if (this.pointerIndex >= 0 && GameView.hit(this.buttonRects, x, y) == this.pointerIndex) {
			this.keyPressed(this.pointerIndex == 5 ? -7 : -6);
		}
		// Cleared on every release, so a release without a fresh press, or one that drifts off the
		// pressed rectangle, does nothing.
		this.pointerIndex = -1;
	}
}
