/*
 * A text screen: a background, a framed block of body text that can be scrolled, up and down arrow
 * touch regions, and a banner icon in the bottom-right corner. load() works out every rectangle
 * from the screen size and the sprite sizes, then creates six Buttons that slide in. update()
 * handles music restarts and a small state machine (0 idle, 1 opening, 2 closing); once a close
 * has been started, it switches the canvas to MenuScreen. Pointer events are turned into key codes
 * through Input, and pointerHeld acts on them. load() must run before update or paint2, because
 * those use the rectangles and sprites it sets.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Button;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.c.TextBlock;
import sk.minotra.d.Input;
import sk.minotra.d.Rect;

public final class GameScene implements Scene {

	private int screenWidth = 0;
	private int screenHeight = 0;

	private Image background;

	/**
	 * Index 0 is the corner banner region, 1 is the up-arrow region above the text, and 2 is the
	 * down-arrow region below it.
	 */
	private Rect touchAreas[] = new Rect[3];
	/**
	 * Index into touchAreas of the last region pressed; pointerReleased and pointerHeld use it to
	 * pick which key to release or handle.
	 */
	private int activeRegion;

	private Button buttons[];
	private GameCanvas canvas;

	private TextBlock bodyText;
	private TextBlock titleLabel;

	private Rect listArea;
	private Rect textArea;
	private Rect titleArea;

	private int bottomY;

	private int margin = 5;

	private Sprite arrowSprite;
	private Sprite bannerSprite;
	private Sprite iconSprite;
	private int scrollOffset;

	/**
	 * Number of update frames to wait before a pending music restart is honoured.
	 */
	private int cooldown = 10;

	/**
	 * Current phase: 0 idle, stateOpening or stateClosing.
	 */
	private int state = 0;
	private int stateOpening = 1;
	private int stateClosing = 2;

	private int itemOrder[] = new int[6];
	private boolean animating = false;
	/**
	 * Set by the scroll methods so that update repaints.
	 */
	private boolean needsRepaint;
	private boolean showUpArrow = false;
	/**
	 * The text starts at the top, so only the down arrow is shown at first.
	 */
	private boolean showDownArrow = true;
	private boolean dragging = false;

	public GameScene(GameCanvas canvas) {
		this.buttons = new Button[6];

		this.canvas = canvas;
		this.screenWidth = canvas.getWidth();
		this.screenHeight = canvas.getHeight();
	}

	public final void load() {
		Resources.loadImages(new int[] { 2 });
		Resources.loadSprites(new int[] { 0, 10, 1 });

		Resources.loadFont(0);
		Resources.loadTexts(0);

		background = Resources.images[2];

		this.bannerSprite = Resources.sprites[1];
		this.arrowSprite = Resources.sprites[0];
		this.iconSprite = Resources.sprites[10];

		this.titleLabel = new TextBlock(Resources.fonts[0]);
		this.bodyText = new TextBlock(Resources.fonts[0]);

		// Full-width strip with a margin on each side; its y works out to 0 and its height is one
		// arrow sprite.
		this.titleArea = new Rect(margin, arrowSprite.getHeight()
				- arrowSprite.getHeight(), screenWidth - (margin << 1), arrowSprite
				.getHeight());
		// Uses the remainder of half the screen width over the icon width, or the icon width when
		// there is no remainder; with width 240 and icon 16, 120 % 16 gives 8.
		int width = (screenWidth >> 1) % iconSprite.getWidth() > 0 ? (screenWidth >> 1)
				% iconSprite.getWidth() : iconSprite.getWidth();
		int top = bannerSprite.getHeight();
		int bodyHeight = (screenHeight - top - bannerSprite.getHeight());

		// Rounds the body height down to a multiple of the icon width; 280 with icon 16 becomes
		// 272.
		this.bottomY = bodyHeight % iconSprite.getWidth() == 0 ? bodyHeight : bodyHeight
				- (bodyHeight % iconSprite.getWidth());
		this.listArea = new Rect(width, top, screenWidth - (width << 1), bottomY);

		int itemYOffset = 0;

		// Text top offset grows with screen height: for a banner height of 20 it is 40, 35, 30 or
		// 25 across these tiers.
		if (GameCanvas.screenHeight >= 640) {
			itemYOffset = top << 1;
		}

		else if (GameCanvas.screenHeight >= 480) {
			itemYOffset = (top << 1) - (top >> 2);
		}

		else if (GameCanvas.screenHeight >= 320) {
			itemYOffset = top + (top >> 1);
		}

		else {
			itemYOffset = top + (top >> 2);
		}

		int x = arrowSprite.getWidth();

		// Works out as 0 for any height of 287 or more; on smaller screens, one banner height is
		// taken off the text area.
		int otherTop = ((GameCanvas.screenHeight >= 320) || (GameCanvas.screenHeight >= 287)) ? 0
				: bannerSprite.getHeight();

		this.textArea = new Rect(x, itemYOffset + arrowSprite.getHeight(), screenWidth
				- (x << 1), bottomY - (arrowSprite.getHeight() << 1) - otherTop);

		// Up-arrow region, centred over the text area and starting 1.75 arrow heights above its
		// top.
		this.touchAreas[1] = new Rect(
				textArea.centerX() - (arrowSprite.getWidth() >> 1), textArea.y
						- arrowSprite.getHeight() - (arrowSprite.getHeight() >> 1)
						- (arrowSprite.getHeight() >> 2),
				arrowSprite.getWidth(), arrowSprite.getHeight());

		// Down-arrow region, starting 0.75 arrow heights below the text area's bottom edge.
		this.touchAreas[2] = new Rect(
				textArea.centerX() - (arrowSprite.getWidth() >> 1), textArea.y
						+ textArea.height + (arrowSprite.getHeight() >> 1)
						+ (arrowSprite.getHeight() >> 2), arrowSprite.getWidth(),
				arrowSprite.getHeight());

		// Bottom-right corner region, twice the banner's size in each dimension.
		this.touchAreas[0] = new Rect(GameCanvas.screenWidth - (bannerSprite.getWidth() << 1),
				GameCanvas.screenHeight - (bannerSprite.getHeight() << 1),
				bannerSprite.getWidth() << 1, bannerSprite.getHeight() << 1);

		itemOrder[0] = 0;
		itemOrder[1] = 1;
		itemOrder[2] = 2;
		itemOrder[3] = 3;
		itemOrder[4] = 4;
		itemOrder[5] = 5;

		// Buttons 3 and 4 wrap the down and up regions, in that order, and button 5 wraps the
		// corner region.
		this.buttons[0] = new Button(canvas, titleArea);
		this.buttons[1] = new Button(canvas, listArea);
		this.buttons[2] = new Button(canvas, textArea);
		this.buttons[3] = new Button(canvas, touchAreas[2]);
		this.buttons[4] = new Button(canvas, touchAreas[1]);
		this.buttons[5] = new Button(canvas, touchAreas[0]);

		this.buttons[0].animateIn(2);
		this.buttons[1].animateIn(3);
		this.buttons[2].animateIn(3);
		this.buttons[3].animateIn(3);
		this.buttons[4].animateIn(3);
		this.buttons[5].animateIn(1);

		String scrollHint = Resources.texts[0].getText(17);

		// Font height used as padding: the text wraps this much narrower than its area, which
		// matches the extra width paint2 gives the frame.
		int maxWidth = Resources.fonts[0].getHeight();
		bodyText.setText(Resources.texts[0].getText(1) + "\n\n" + scrollHint, textArea.width
				- maxWidth);
		bodyText.layout();

		titleLabel.setText(Resources.texts[0].getText(22), titleArea.width);

		scrollOffset = 0;
	}

	/**
	 * Frees the same image and sprite ids that load() took; load() must run again before the scene
	 * is painted.
	 */
	public final void release() {
		Resources.freeImages(new int[] { 2 });
		Resources.freeSprites(new int[] { 0, 10, 1 });
		Resources.cleanUp();

		background = null;
		bannerSprite = null;
		arrowSprite = null;
		iconSprite = null;
		titleLabel = null;
		bodyText = null;
	}

	public final void onLeftSoftKey() {
		canvas.getSoundPlayer().stop();
	}

	public final void onRightSoftKey() {
		this.canvas.getSoundPlayer().play(0, -1);
	}

	public final void update(long time) {

		// Each frame, the cooldown counts down from 10; only at zero is a pending musicRestart
		// flag used up, and then track 0 starts if it is not already playing.
		if (GameCanvas.soundMode == 0) {

			if (this.cooldown > 0)
				this.cooldown--;
			else {

				if (GameCanvas.musicRestart == 1) {
					GameCanvas.musicRestart = 0;

					if (!this.canvas.getSoundPlayer().isPlaying(0))
						this.canvas.getSoundPlayer().play(0, -1);

					this.cooldown = 10;
				}
			}
		}

		// While key -7 is down, both scroll arrows are hidden.
		if (Input.isDown(-7)) {
			this.showDownArrow = false;
			this.showUpArrow = false;

			((Canvas) canvas).repaint();
		}

		if (needsRepaint)
			((Canvas) canvas).repaint();

		// One-shot: the in or out animation is started on all six buttons, then animating is
		// cleared so it is not restarted every frame.
		if (animating) {

			if (state == stateOpening) {
				this.buttons[0].animateIn(2);
				this.buttons[1].animateIn(3);
				this.buttons[2].animateIn(3);
				this.buttons[3].animateIn(3);
				this.buttons[4].animateIn(3);
				this.buttons[5].animateIn(1);

				animating = false;
			} else if (state == stateClosing) {
				this.buttons[0].animateOut();
				this.buttons[1].animateOut();
				this.buttons[2].animateOut();
				this.buttons[3].animateOut();
				this.buttons[4].animateOut();
				this.buttons[5].animateOut();

				animating = false;
			} else if (state == 0)
				animating = false;
		}

		// A key-triggered close switches to MenuScreen once the out animation has finished.
		if (state == stateClosing && allButtonsFinished()) {
			state = stateOpening;
			animating = true;

			openNextScreen();

			((Canvas) canvas).repaint();
		} else if (state == stateOpening) {
			state = 0;

			((Canvas) canvas).repaint();
		}

		boolean inAnim = false;

		// Each unfinished button is advanced one step and forces a repaint; null entries are
		// skipped.
		for (int i = 0; i < (this.buttons.length); i++) {

			if ((this.buttons[i]) == null) {
				continue;
			}

			if (!(this.buttons[i]).isFinished()) {
				(this.buttons[i]).update();

				((Canvas) canvas).repaint();

				inAnim = true;
			}
		}

		// With nothing left animating, a pending close also switches to the next screen here.
		if (!inAnim) {

			if (state == stateClosing) {
				openNextScreen();
				animating = true;
			}

			else if (state == stateOpening)
				state = 0;
		}
	}

	private void openNextScreen() {
		Scene sc = new MenuScreen(this.canvas);
		canvas.setScene(sc);
	}

	/**
	 * Null entries count as finished, so an array with no buttons gives true.
	 */
	private boolean allButtonsFinished() {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null && !buttons[i].isFinished())
				return false;
		}
		return true;
	}

	public final void paint2(Graphics g) {

		// Anchor 20 is Graphics.TOP | Graphics.LEFT.
		g.drawImage(this.background, 0, 0, 20);

		// frame around the text area, centred on it
		TextBlock.drawFrame(g, this.iconSprite, new Rect(
				textArea.centerX() - ((textArea.width + Resources.fonts[0].getHeight()) >> 1),
				textArea.centerY() - ((textArea.height + Resources.fonts[0].getHeight()
						+ (bannerSprite.getHeight() << 1)) >> 1),
				textArea.width + Resources.fonts[0].getHeight(),
				textArea.height + Resources.fonts[0].getHeight()
						+ (bannerSprite.getHeight() << 1)));
		bodyText.paint(g, this.textArea, this.scrollOffset, 20);

		// Arrows are drawn only when no animation is pending, the text button has settled at its
		// resting y, and the text is at least as tall as its area.
		if (!(this.animating) && (((this.buttons[2]).currentY - (this.buttons[2]).bounds.y) == 0)
				&& (bodyText.getHeight() >= textArea.height)) {
			// Frame 13 is the arrow; the up arrow is the same frame rotated 180 degrees.
			arrowSprite.setFrame(13);

			if (showUpArrow) {
				arrowSprite.setTransform(Sprite.TRANS_ROT180);
				arrowSprite.setPosition(touchAreas[1].x, touchAreas[1].y);
				arrowSprite.paint(g);
			}

			if (showDownArrow) {
				arrowSprite.setTransform(Sprite.TRANS_NONE);
				arrowSprite.setPosition(touchAreas[2].x, touchAreas[2].y);
				arrowSprite.paint(g);
			}
		}

		// Resets the shared sprite to frame 1 and no rotation before it is used as the corner
		// icon.
		arrowSprite.setFrame(1);
		arrowSprite.setTransform(Sprite.TRANS_NONE);

		// Puts the banner in the lower-right quarter of the doubled corner region, raised by a
		// quarter of its height; the icon is then centred on it.
		this.bannerSprite.setPosition(touchAreas[0].x
				+ (this.bannerSprite.getWidth()), touchAreas[0].y
				+ (this.bannerSprite.getHeight())
				- ((this.bannerSprite.getHeight() >> 2)));

		arrowSprite.setPosition(this.bannerSprite.getX()
				+ (this.bannerSprite.getWidth() >> 1) - (arrowSprite.getWidth() >> 1),
				this.bannerSprite.getY() + (this.bannerSprite.getHeight() >> 1)
						- ((arrowSprite.getHeight() >> 1)));

		bannerSprite.paint(g);
		arrowSprite.paint(g);
	}

	private void handleKey(int keyCode) {

		// keys 1, 3, 9 and 7 are ignored
		if ((keyCode != 49)
				&& (keyCode != 51)
				&& (keyCode != 57)
				&& (keyCode != 55)) {

			// Any action key starts the closing animation; '2' (50) and '8' (56) scroll by one
			// step.
			if (Input.isActionKey(keyCode)) {
				this.animating = true;
				state = stateClosing;
				((Canvas) canvas).repaint();
			}

			else if (keyCode == 50)
				scrollUp();

			else if (keyCode == 56)
				scrollDown();
		}
	}

	public final void pointerPressed(int x, int y) {

		// A press inside the text remembers its y so that the release can scroll.
		if (textArea.contains(x, y)) {
			GameCanvas.lastPointerY = y;
			dragging = true;
		}

		for (int i = 0; i < (touchAreas.length); i++) {

			// A matching region presses its mapped key: 0 maps to -7, 1 to '2' for up, 2 to '8'
			// for down.
			if (touchAreas[i].contains(x, y)) {
				activeRegion = i;

				switch (activeRegion) {
				case 0:
					Input.press(-7);
					break;
				case 1:
					Input.press(50);
					break;
				case 2:
					Input.press(56);
					break;
				default:
					canvas.keyPressed(53);
					break;
				}
			}
		}
	}

	public final void pointerReleased(int x, int y) {

		// Released outside the pressed region, the key is dropped without being acted on.
		if (!touchAreas[activeRegion].contains(x, y)) {

			switch (activeRegion) {

			case 0:
				Input.release(-7);
				break;
			case 1:
				Input.release(50);
				break;
			case 2:
				Input.release(56);
				break;
			default:
				Input.release(53);
				break;
			}
		}

		if (dragging) {

			if (!textArea.contains(x, y))
				dragging = false;

			// Moving the finger up gives a positive dy and scrolls down; pressed at y 200 and
			// released at 150 gives dy 50, which is one step whatever the distance.
			int dy = GameCanvas.lastPointerY - y;

			if (dy > 0)
				scrollDown();
			else if (dy < 0)
				scrollUp();

			GameCanvas.lastPointerY = y;
		}

		// Lifted on its area, a press that pointerHeld has not handled yet is handled and released now.
		pointerHeld(x, y);
	}

	private void scrollUp() {

		// Nothing scrolls when the text fits its area.
		if (bodyText.getHeight() < textArea.height)
			return;

		// Each step is half a line: half the system default font's height, or half the resource
		// font's; a height of 14 gives 7.
		if (Resources.useSystemFont) {
			scrollOffset -= (Font.getDefaultFont().getHeight() >> 1);
			showUpArrow = true;
			showDownArrow = true;
		} else {
			scrollOffset -= (Resources.fonts[0].getHeight() >> 1);
			showUpArrow = true;
			showDownArrow = true;
		}

		// From offset 5, one step reaches -2, which is clamped to 0 and hides the up arrow.
		if (scrollOffset < 0) {
			scrollOffset = 0;
			showUpArrow = false;
			showDownArrow = true;
		}

		needsRepaint = true;
	}

	private void scrollDown() {

		if (bodyText.getHeight() < textArea.height)
			return;

		// Largest offset allowed: text 300 high in an area 200 high gives 100.
		int diff = (bodyText.getHeight() - textArea.height);

		if (Resources.useSystemFont) {
			scrollOffset += (Font.getDefaultFont().getHeight() >> 1);
			showUpArrow = true;
			showDownArrow = true;
		} else {
			scrollOffset += (Resources.fonts[0].getHeight() >> 1);
			showUpArrow = true;
			showDownArrow = true;
		}

		// From 98, one step of 7 reaches 105, which is clamped to 100 and hides the down arrow.
		if (scrollOffset > diff) {
			scrollOffset = diff;
			showUpArrow = true;
			showDownArrow = false;
		}

		needsRepaint = true;
	}

	/**
	 * Any drag is cancelled; if the key mapped to the active region is still down, it is handled
	 * once and released, so each press acts only once.
	 */
	public final void pointerHeld(int x, int y) {

		if (dragging)
			dragging = false;

		switch (activeRegion) {

		case 0:

			if (Input.isDown(-7)) {
				handleKey(-7);
				Input.release(-7);
			}

			break;
		case 1:

			if (Input.isDown(50)) {
				handleKey(50);
				Input.release(50);
			}

			break;
		case 2:

			if (Input.isDown(56)) {
				handleKey(56);
				Input.release(56);
			}

			break;
		default:

			if (Input.isDown(50)) {
				handleKey(50);
				Input.release(50);
			}

			if (Input.isDown(56)) {
				handleKey(56);
				Input.release(56);
			}

			if (Input.isDown(53)) {
				handleKey(53);
				Input.release(53);
			}

			break;
		}
	}
}
