/*
 * Shows a scene of four animated parts, a strip at the top, a centre panel with a framed title and
 * two corner buttons, and switches to the main menu when the back key is pressed. show loads
 * resources by id, derives every rectangle from the screen and sprite sizes, and starts each
 * Animator sliding in; hide unloads the same ids. keyPressed only sets state and transitioning,
 * and update acts on them on the next tick while stepping each unfinished Animator. paint reads
 * the fields show fills, so show must run first.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.AppHolder;
import sk.minotra.Animator;
import sk.minotra.FrameIds;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.FontText;
import sk.minotra.util.KeyUtil;
import sk.minotra.util.Rect;

public final class GameScene implements Screen {

	/**
	 * 0 is idle; transitioning marks that the slide for the current state still has to be started.
	 */
	private int state = 0; // see constants from below
	private int STATE_OPENING = 1;
	private int STATE_CLOSING = 2;

	private int panelHeight;
	private boolean transitioning = false;
	private int margin = 5;
	/**
	 * Index 0 moves menuRect, 1 panelRect, 2 the right button rect and 3 the left one.
	 */
	private Animator[] buttons = new Animator[4];
	private int width = 0;
	private int height = 0;

	private Image background;

	private Sprite sprite;
	private Sprite symbolSprite;
	private Sprite tileLayer;

	private FontText titleBar;
	private FontText shadowBar;

	private GameCanvas canvas;
	private int[] buttonOrder = new int[4];

	public void onPause() {
	}

	public GameScene(GameCanvas canvas) {
		this.canvas = canvas;

		width = GameCanvas.screenWidth;
		height = GameCanvas.screenHeight;
	}

	public void show() {

		// hide unloads exactly these image and sprite ids, so the two lists must change together.
		Resources.loadImages(new int[] { 2 });
		Resources.loadSprites(new int[] { 1, 0, 10 });
		Resources.loadTexts(0);
		Resources.loadFont(0);

		// create the sprites
		sprite = Resources.sprites[1];
		symbolSprite = Resources.sprites[0];
		tileLayer = Resources.sprites[10];

		// create the background
		background = Resources.images[2];
		titleBar = new FontText(Resources.fonts[0]);
		shadowBar = new FontText(Resources.fonts[0]);

		// calculate the windows position and sizes
		menuRect = new Rect(margin, symbolSprite.getHeight()
				- symbolSprite.getHeight(), width - (margin << 1),
				symbolSprite.getHeight());

		// Horizontal inset is half the width modulo the tile width, or a whole tile when it
		// divides evenly, then halved: width 240 with 16-pixel tiles gives 120 % 16 = 8, so
		// offsetX is 4.
		int _blocksWidth = width >> 1;

		int offsetX;

		if ((_blocksWidth % tileLayer.getWidth()) > 0) {
			offsetX = ((_blocksWidth) % tileLayer.getWidth());
		} else {
			offsetX = tileLayer.getWidth();
		}

		offsetX >>= 1;

		// The bracketed difference is zero, so offsetY and heightOffset each equal the symbol
		// sprite's height.
		int offsetY = symbolSprite.getHeight()
				+ ((symbolSprite.getHeight() - symbolSprite.getHeight()) << 1);

		int heightOffset = symbolSprite.getHeight()
				+ ((symbolSprite.getHeight() - symbolSprite.getHeight()));

		// With height 320 and a 20-pixel symbol sprite this is 280, which the step below trims to
		// 272, seventeen 16-pixel tiles.
		int blockPanelHeight = height - offsetY - heightOffset;

		// round down to a multiple of the tile width
		if ((blockPanelHeight % tileLayer.getWidth()) != 0) {
			blockPanelHeight -= (blockPanelHeight % tileLayer.getWidth());
		}
		panelHeight = blockPanelHeight;

		panelRect = new Rect(offsetX, offsetY, width - (offsetX << 1),
				blockPanelHeight);

		// Both button rects are twice the button sprite's size, pinned to the bottom-left (index
		// 0) and bottom-right (index 1) corners.
		buttonRects[0] = new Rect(0, GameCanvas.screenHeight
				- (sprite.getHeight() << 1),
				sprite.getWidth() << 1, sprite
						.getHeight() << 1);
		buttonRects[1] = new Rect(GameCanvas.screenWidth
				- (sprite.getWidth() << 1), GameCanvas.screenHeight
				- (sprite.getHeight() << 1), sprite
				.getWidth() << 1, sprite
				.getHeight() << 1);

		int panelCellSizeX = tileLayer.getWidth();
		int panelCellSizeY = tileLayer.getWidth();
		
		buttonOrder[0] = 0;
		buttonOrder[1] = 1;
		buttonOrder[2] = 2;
		buttonOrder[3] = 3;

		buttons[0] = new Animator(canvas, menuRect);
		buttons[1] = new Animator(canvas, panelRect);
		buttons[2] = new Animator(canvas, buttonRects[1]);
		buttons[3] = new Animator(canvas, buttonRects[0]);

		buttons[0].slideIn(2);
		buttons[1].slideIn(3);
		buttons[2].slideIn(1);
		buttons[3].slideIn(0);

		// Both bars get text 2 of text set 0, wrapped to the panel width.
		titleBar.setText(Resources.texts[0].getText(2), panelRect.width);
		shadowBar.setText(Resources.texts[0].getText(2), panelRect.width);

	}

	public void hide() {
		Resources.unloadImages(new int[] { 2 });
		Resources.unloadSprites(new int[] { 1, 0, 10 });
		Resources.cleanup();

		background = null;
		sprite = null;
		symbolSprite = null;
		tileLayer = null;
	}

	private Rect[] buttonRects = new Rect[2];

	private Rect panelRect;

	private Rect menuRect;

	public void onSoftLeft() {

		canvas.getController().softLeft();
	}

	public void onSoftRight() {
		canvas.getController().softRight(0, -1);
	}

	public void update(long delta) {

		if (transitioning) {

			// Opening restarts the slide-ins with the arguments show uses, closing starts each
			// slide-out; clearing the flag makes this run once per request.
			if (state == STATE_OPENING) {
				buttons[0].slideIn(2);
				buttons[1].slideIn(3);
				buttons[2].slideIn(1);
				buttons[3].slideIn(0);

				transitioning = false;
			} else if (state == STATE_CLOSING) {
				buttons[0].slideOut();
				buttons[1].slideOut();
				buttons[2].slideOut();
				buttons[3].slideOut();

				transitioning = false;
			} else if (state == 0) {
				transitioning = false;
			}

		}

		// A closing scene switches to the main menu on this same tick, right after the slide-outs
		// start, and queues an opening pass.
		if (state == STATE_CLOSING) {
			state = STATE_OPENING;
			transitioning = true;
			goToLoading();
			canvas.repaint();
		} else if (state == STATE_OPENING) {
			state = 0;
			canvas.repaint();

		}

		boolean haveAnimations = false;

		// Each unfinished Animator advances one step per update and forces a repaint.
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null && !buttons[i].isFinished()) {
				buttons[i].step();
				canvas.repaint();

				haveAnimations = true;
			}
		}

		// Once no Animator is moving, a closing scene switches screens and an opening one goes
		// idle.
		if (!haveAnimations) {
			if (state == STATE_CLOSING) {
				goToLoading();
				transitioning = true;
			} else if (state == STATE_OPENING) {
				state = 0;
			}

		}

	}

	private void goToLoading() {
			canvas.setScreen(new MainMenuScreen(canvas, 0));
	}

	public void paint(Graphics g) {

		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);


		// paint the frame behind the title
		Graphics graphics = g;
		Rect tempRect;
		GameScene _tempCanvas = this;
		Graphics g2 = graphics;
		GameScene canvasRef2 = _tempCanvas;

		// The frame band is six font lines tall and centred on the panel: a 10-pixel font gives a
		// 60-pixel band starting 30 pixels above panelRect.centerY().
		int shadowMove = (Resources.fonts[0].getHeight() * 6);

		tempRect = new Rect(canvasRef2.panelRect.x, canvasRef2.panelRect
				.centerY()
				- (shadowMove >> 1), canvasRef2.panelRect.width, shadowMove);

		AboutScreen.paintFrame(g2, canvasRef2.tileLayer, tempRect);

		graphics = g;
		_tempCanvas = this;
		g2 = graphics;
		canvasRef2 = _tempCanvas;

		int halfTitle = Resources.fonts[0]
				.getHeight() >> 1;
		canvasRef2.titleBar.paint(g2, canvasRef2.panelRect,
				(canvasRef2.titleBar.getHeight() >> 1) - halfTitle,
				Graphics.VCENTER | Graphics.HCENTER);

		// paint the buttons
		graphics = g;
		_tempCanvas = this;
		g2 = graphics;
		canvasRef2 = _tempCanvas;

		// With a 16x16 sprite and the right rect at (x, y), the sprite lands at (x + 16, y + 16 -
		// 4) = (x + 16, y + 12).
		canvasRef2.sprite.setFrame(0);
		canvasRef2.sprite.setPosition(
				canvasRef2.buttonRects[1].x + canvasRef2.sprite.getWidth(),
				canvasRef2.buttonRects[1].y
						+ canvasRef2.sprite.getHeight()
						- (canvasRef2.sprite.getHeight() >> 2));

		canvasRef2.sprite.paint(g2);

		canvasRef2.symbolSprite.setFrame(FrameIds.RIGHT_BUTTON);
		// Centres the symbol on the button sprite by offsetting half the size difference on each
		// axis.
		canvasRef2.symbolSprite.setPosition(canvasRef2.sprite.getX()
				+ ((canvasRef2.sprite.getWidth() >> 1) - (canvasRef2.symbolSprite
						.getWidth() >> 1)), canvasRef2.sprite.getY()
				+ ((canvasRef2.sprite.getHeight() >> 1) - (canvasRef2.symbolSprite
						.getHeight() >> 1)));
		canvasRef2.symbolSprite.paint(g2);


		// left button
		graphics = g;
		_tempCanvas = this;
		g2 = graphics;
		canvasRef2 = _tempCanvas;

		canvasRef2.sprite.setFrame(0);
		// Uses the rect's x directly, with the same vertical placement as the right button.
		canvasRef2.sprite.setPosition(canvasRef2.buttonRects[0].x,
				canvasRef2.buttonRects[0].y
						+ canvasRef2.sprite.getHeight()
						- (canvasRef2.sprite.getHeight() >> 2));
		canvasRef2.sprite.paint(g2);

		canvasRef2.symbolSprite.setFrame(FrameIds.LEFT_BUTTON);
		canvasRef2.symbolSprite.setPosition(canvasRef2.sprite.getX()
				+ ((canvasRef2.sprite.getWidth() >> 1) - (canvasRef2.symbolSprite
						.getWidth() >> 1)), canvasRef2.sprite.getY()
				+ ((canvasRef2.sprite.getHeight() >> 1) - (canvasRef2.symbolSprite
						.getHeight() >> 1)));
		canvasRef2.symbolSprite.paint(g2);

	}

	/**
	 * Every key repaints; the back key only sets the closing state, which update carries out on
	 * the next tick.
	 */
	public void keyPressed(int keyCode) {

		if (KeyUtil.isExitKey(keyCode)) {
			AppHolder.exit();

		} else if (KeyUtil.isBackKey(keyCode)) {
			transitioning = true;
			state = STATE_CLOSING;
		} 

		canvas.repaint();
	}
}
