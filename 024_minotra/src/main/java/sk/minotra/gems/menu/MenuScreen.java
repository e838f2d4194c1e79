/*
 * Runs the game's front-end menus as a state machine keyed by an integer mode: a main list, a quit
 * prompt, a scrolling text page, a picture gallery, an about page and a sound-settings list. load
 * sizes the layout from the screen and sprite sizes, then setMode builds the rectangles and
 * strings for the current mode. update runs once per frame and grows buttons or panels from their
 * centre, slides them off by velocity, scrolls text and slides the two bottom corner buttons. A
 * mode change waits until the corner buttons have slid fully off, then setMode(nextMode) runs.
 * Touches become simulated key presses that handleKey consumes on release.
 */
package sk.minotra.gems.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.gems.Game;
import sk.minotra.gems.Layout;
import sk.minotra.gems.MainCanvas;
import sk.minotra.gems.Resources;
import sk.minotra.gems.X;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;
import sk.minotra.gems.util.TokenReader;

public final class MenuScreen implements Screen {
	/**
	 * Owning canvas; repaint requests go through it.
	 */
	private MainCanvas canvas;

	/**
	 * nextMode holds the mode chosen by beginTransition until update finishes sliding the corner
	 * buttons out.
	 */
	private int mode, nextMode;

	/**
	 * Rectangles by role: 0 and 1 are the bottom corner buttons, 2 to 5 the main-list items, 6 and
	 * 7 the settings items, 8 and 9 the gallery arrows. Entries stay null until load or setMode
	 * creates them.
	 */
	private Rect areas [] = new Rect[11];
	/**
	 * Area index hit by the last pointerPressed; pointerDragged and pointerReleased use it to pick
	 * which simulated key to release or fire.
	 */
	private int selected = 0;

	/**
	 * Area index holding keyboard focus in the list modes; starts on the first main-list item and
	 * cycles with wrap-around.
	 */
	private int focusIndex;
	/**
	 * 1-based gallery picture number, kept within 1..9.
	 */
	private int pictureIndex;

	private Rect panel;
	private Rect textArea;
	private TextBox textBox;

	/**
	 * Momentum scroll in pixels per frame: drags add to it, update applies and decays it, and a
	 * touch resets it; negative scrolls up.
	 */
	private int scrollSpeed;
	/**
	 * Gallery arrow bob: slideOffset bounces between 0 and slideLimit and is drawn shifted right
	 * by 8 bits. With a 16-pixel arrow, step is 128 and limit 2048, so the arrows move at most 8
	 * pixels.
	 */
	private int slideOffset, slideLimit,  slideStep;

	/**
	 * Layout metrics computed in load; shared statically across instances.
	 */
	private static int baseY, padding, borderWidth, spacing;

	private String line1, line2, line3, line4;

	/**
	 * Width that growing items or the panel expand to; set by setMode or layoutPanel.
	 */
	private static int maxWidth;

	/**
	 * Horizontal fly-off speed of items or panel; 0 means still, the sign gives direction, and the
	 * magnitude grows each frame.
	 */
	private int velocity;

	/**
	 * Per-frame step for the corner buttons: positive slides them in, negative slides them out and
	 * then switches mode, 0 is idle.
	 */
	private int pendingSlide;
	/**
	 * Frames left before retrying music start; values of 0 or below mean no retry pending.
	 */
	private int timer;

	/**
	 * Only records state; sprites, fonts and rectangles come from load, and draw reads rectangles
	 * that only load creates.
	 */
	public MenuScreen(MainCanvas canvas, int mode) {
		canvas.switching = true;
		timer = -1;

		this.canvas = canvas;
		this.mode = mode;

		scrollSpeed = 0;

		focusIndex = 2;
	}

	public void load() {
		// Music is restarted only when the canvas is not paused.
		if(!canvas.isPaused()) {
			MainCanvas.sounds.stop();
			MainCanvas.sounds.play(0, -1);
		} // if

		Resources.loadImages(new int []{8, 9, 10, 32});
		{
			Resources.loadSprites(new int []{2, 0, 1, 3});
			Resources.loadFont(0);
		}

		// Metrics scale linearly from a 240x320 reference: at 176 wide, spacing = 1760/240 = 7 and
		// borderWidth = 352/240 = 1. The clamp stops borderWidth from reaching 0 below 120 pixels.
		padding = 2 * MainCanvas.screenHeight / 320;
		borderWidth = 2 * MainCanvas.screenWidth / 240;
		spacing = 10 * MainCanvas.screenWidth / 240;
		if(borderWidth < 1) borderWidth = 1;

		int buttonW = Resources.sprites[1].getWidth() + padding;
		int buttonH = Resources.sprites[1].getHeight() + padding;

		int titleH = Resources.images[9].getHeight();
		// baseY centres the free band between the title image and the bottom buttons, plus
		// padding. Example: height 320, title 80, button 40, padding 2 gives 80 + 100 + 2 = 182.
		// Lists and panels are centred on it.
		baseY = titleH + (MainCanvas.screenHeight - buttonH - titleH)/2 + padding;

		// Both corner buttons start off screen, left one at -1.5 widths and right one half a width
		// past the edge; the positive pendingSlide from setMode brings them in.
		areas[0] = new Rect(-3*buttonW/2, MainCanvas.screenHeight - buttonH, buttonW, buttonH);
		areas[1] = new Rect(MainCanvas.screenWidth+buttonW/2, MainCanvas.screenHeight - buttonH, buttonW, buttonH);
		{Resources.loadFont(0); textBox = new TextBox(Resources.fonts[0]);}

		velocity = 0;

		// Must come last, since setMode reads baseY, areas[0].width and textBox.
		setMode(mode);
	} // load

	public void unload() {
		Resources.unloadAll();

		Game.save(0);

		MainCanvas.sounds.stop();
	} // unload

	/**
	 * When playback fails, timer = 20 makes update retry after 20 frames, then every 10 frames
	 * until a start succeeds.
	 */
	public void onShow() {
		if(MainCanvas.sounds.isSoundOn()) {
			MainCanvas.sounds.stop();
			if(!MainCanvas.sounds.play(0, -1))
				timer = 20;
		} // if
	} // onShow

	public void onHide() {
	} // onHide

	/**
	 * A negative quarter-button step makes update slide the corner buttons out and call
	 * setMode(nextMode) once they are hidden. Callers set velocity as well, so the current items
	 * or panel fly off during the same frames.
	 */
	private void beginTransition(int nextMode) {
		pendingSlide = -(areas[0].width>>2);
		this.nextMode = nextMode;
	} // beginTransition

	/**
	 * Rebuilds layout and text for the mode and starts the corner buttons sliding back in. Items
	 * start 1.5 sprite widths wide and the panel 2; update widens them to maxWidth. Resetting
	 * velocity stops any fly-off left from the previous mode.
	 */
	private void setMode(int mode) {
		this.mode = mode;

		pendingSlide = areas[0].width>>2;

		velocity = 0;

		switch(this.mode) {
		case 1:
			// Screens 176 pixels wide get a smaller quit panel.
			if(MainCanvas.screenWidth == 176)
				layoutPanel(5, 2);
			else
				layoutPanel(8, 3);

			line1 = Resources.texts[0].getText(4);
			line2 = "";

			break;

		case 0:
			maxWidth = 6*Resources.sprites[0].getWidth();

			{
				int w = 3*Resources.sprites[0].getWidth()/2,
					h = Resources.sprites[0].getHeight();
				// Four items of height h with gaps of padding are centred on baseY, because the
				// top sits 2h + 1.5 padding above it. With h = 30, padding 2 and baseY 182, the
				// items start at y 119, 151, 183 and 215.
				int x = (MainCanvas.screenWidth - w)>>1,
					y = baseY - 2*h - (3*padding)/2;

				areas[2] = new Rect(x, y, w, h);
				areas[3] = new Rect(x, (y+=(h+padding)), w, h);
				areas[4] = new Rect(x, (y+=(h+padding)), w, h);
				areas[5] = new Rect(x, (y+=(h+padding)), w, h);
			}

			line1 = Resources.texts[0].getText(26);
			line2 = Resources.texts[0].getText(20);
			line3 = Resources.texts[0].getText(19);
			line4 = Resources.texts[0].getText(10);

			break;

		case 5:
			maxWidth = 6*Resources.sprites[0].getWidth();

			{
				int w = 3*Resources.sprites[0].getWidth()/2,
					h = Resources.sprites[0].getHeight();
				int x = (MainCanvas.screenWidth - w)>>1,
					y = baseY - h - padding/2;

				areas[6] = new Rect(x, y, w, h);
				areas[7] = new Rect(x, (y+=(h+padding)), w, h);
			}

			line1 = Resources.texts[0].getText(36);
			// Each label gets the on or off word for the current state.
			if(MainCanvas.sounds.isMusicOn()) line1 += " " + Resources.texts[0].getText(38);
			else line1 += " " + Resources.texts[0].getText(39);

			line2 = Resources.texts[0].getText(37);
			if(MainCanvas.sounds.isSoundOn()) line2 += " " + Resources.texts[0].getText(38);
			else line2 += " " + Resources.texts[0].getText(39);

			break;

		case 2:
			layoutPanel(Layout.panelColumns, Layout.panelRows);

			{
				Layer closeIcon = Resources.sprites[3];
				// Positioned from the panel centre and final maxWidth, not the narrow starting
				// panel. The width leaves spacing on the left, spacing before the scrollbar, the
				// scrollbar sprite and spacing on the right.
				textArea = new Rect(panel.getCenterX()-(maxWidth>>1)+spacing, panel.y+spacing, maxWidth-3*spacing-closeIcon.getWidth(), panel.height-(spacing<<1));
			}

			String text = Resources.texts[0].getText(1);
			{
				text += "\n\n";
				text += Resources.texts[0].getText(31);
			}

			// Wraps the text to the area width and starts at the top.
			textBox.setText(text, textArea.width);
			textBox.setScroll(0);

			break;

		case 3:
			layoutPanel(Layout.panelColumns, Layout.panelRows);

			{
				Layer closeIcon = Resources.sprites[3];
				// Starts two text lines below the panel top and leaves room above the text.
				textArea = new Rect(panel.getCenterX()-(maxWidth>>1)+spacing, panel.y+spacing+textBox.getLineHeight()*2, maxWidth-(spacing<<1)-closeIcon.getWidth(), panel.height-(spacing<<1)-textBox.getLineHeight()*2);
			}

			// Name and version come from the application descriptor properties.
			line1 = ((MIDlet)X.instance).getAppProperty("MIDlet-Name") + ", " + ((MIDlet)X.instance).getAppProperty("MIDlet-Version");

			{
				Layer arrowIcon = Resources.sprites[3];
				// Arrow hit areas are three sprite sizes square, in the two top corners.
				areas[8] = new Rect(0, 0, arrowIcon.getWidth()*3, arrowIcon.getHeight()*3);
				areas[9] = new Rect(MainCanvas.screenWidth - arrowIcon.getWidth()*3, 0, arrowIcon.getWidth()*3, arrowIcon.getHeight()*3);
				slideOffset = 0;
				slideStep = arrowIcon.getWidth()<<3;
				slideLimit = slideStep<<4;
			}

			// Maps level 1..9 to 1..9 and wraps beyond, so level 12 gives 11%9+1 = 3. At level 0
			// Java's remainder gives -1%9 = -1, so the index is 0; no image is loaded and the
			// index becomes 1.
			pictureIndex = ((Game.progress.level-1)%9)+1;
			if(pictureIndex > 0)
				Resources.loadImage(23+pictureIndex-1);
			else
				pictureIndex = 1;

			break;

		case 4:
			layoutPanel(Layout.panelColumns, Layout.panelRows);

			{
				Layer closeIcon = Resources.sprites[3];
				textArea = new Rect(panel.getCenterX()-(maxWidth>>1)+spacing, panel.y+spacing+textBox.getLineHeight()*2, maxWidth-(spacing<<1)-closeIcon.getWidth(), panel.height-(spacing<<1)-textBox.getLineHeight()*2);
			}

			line1 = ((MIDlet)X.instance).getAppProperty("MIDlet-Name") + ", " + ((MIDlet)X.instance).getAppProperty("MIDlet-Version");

			{
				// About text joins the vendor property with fixed lines.
				String text1 = "Developed By:\n" + ((MIDlet)X.instance).getAppProperty("MIDlet-Vendor");
				String text2 = "\nVisit us at:\ngamestudio.example";
				String text3 = "\n\nSupport contact:\ninfo@gamestudio.example";
				text = text1 + text2 + text3;
			}

			textBox.setText(text, textArea.width);
			textBox.setScroll(0);

			break;
		} // switch

		// Requests a collection so objects dropped by the previous mode can be reclaimed.
		System.gc();
	} // setMode

	/**
	 * maxWidth becomes w panel-sprite widths, while the panel starts 2 sprites wide and h sprites
	 * tall, centred on the screen and on baseY. With 16-pixel sprites and (8, 3), maxWidth is 128
	 * and the panel is 32x48 at x 104 on a 240 screen.
	 */
	private void layoutPanel(int w, int h) {
		maxWidth = w*Resources.sprites[2].getWidth();
		w = 2*Resources.sprites[2].getWidth();
		h *= Resources.sprites[2].getHeight();

		panel = new Rect((MainCanvas.screenWidth - w)>>1, baseY - (h>>1), w, h);
	} // layoutPanel

	public void update(long timeElapsed) {
		// Music retry countdown set by onShow.
		if(timer > 0) {
			--timer;
			if(timer == 0) {
				MainCanvas.sounds.stop();
				if(!MainCanvas.sounds.play(0, -1))
					timer = 10;
			} // if
		} // if

		boolean needUpdate = false;

		switch(mode) {
		case 0:
		case 5:
			needUpdate = animateItems();

			break;

		case 1:
			needUpdate = animatePanel();

			break;

		case 2:
		case 4:
			needUpdate = animatePanel();

			{
				boolean scrolled = false;
				// Upward momentum loses a quarter each frame, truncated toward zero, and stops
				// when it rises above -4: -20, -15, -12, -9, -7, -6, -5, -4, then 0.
				if(scrollSpeed < 0) {
					textBox.setScroll(textBox.getScroll()+scrollSpeed);

					scrollSpeed -= scrollSpeed/4;
					if(scrollSpeed > -4) scrollSpeed = 0;

					scrolled = true;
				} // if

				// Downward scroll is clamped to text height minus view height, never below 0, and
				// decays the same way: 20, 15, 12, 9, 7, 6, 5, 4, then 0.
				if(scrollSpeed > 0) {
					int amount = textBox.getScroll()+scrollSpeed;

					int maxAmount = textBox.getHeight() - textArea.height;
					if(maxAmount < 0) maxAmount = 0;

					if(amount > maxAmount) amount = maxAmount;

					textBox.setScroll(amount);

					scrollSpeed -= (scrollSpeed>>2);
					if(scrollSpeed < 4) scrollSpeed = 0;

					scrolled = true;
				} else if(KeyInput.isAction(1)) {
					textBox.setScroll(textBox.getScroll()-(textBox.getLineHeight()>>1));

					scrolled = true;
				} else if(KeyInput.isAction(2)) {
					int amount = textBox.getScroll()+(textBox.getLineHeight()>>1);

					int maxAmount = textBox.getHeight() - textArea.height;
					if(maxAmount < 0) maxAmount = 0;

					if(amount > maxAmount) amount = maxAmount;

					textBox.setScroll(amount);

					scrolled = true;
				} // if

				needUpdate |= scrolled;
			}

			break;

		case 3:
			// The step reverses on reaching 0 or slideLimit, exactly 16 steps apart, so one
			// back-and-forth takes 32 frames.
			slideOffset += slideStep;
			if(slideOffset <= 0 || slideOffset >= slideLimit)
				slideStep = -slideStep;

			needUpdate = true;

			break;
		} // switch

		boolean slide = false;
		// Slide in until the left button passes x 0, then snap both buttons flush to the screen
		// edges. With a 40-wide button the step is 10, and x goes -60, -50, … 0, 10 before
		// snapping, which takes 7 frames.
		if(pendingSlide > 0) {
			areas[0].x += pendingSlide;
			areas[1].x -= pendingSlide;

			if(areas[0].x > 0) {
				areas[0].x = 0;
				areas[1].x = MainCanvas.screenWidth - areas[1].width;

				pendingSlide = 0;
			} // if

			slide = true;

		} else if(pendingSlide < 0) {
			areas[0].x += pendingSlide;
			areas[1].x -= pendingSlide;

			if(areas[0].x < -(3*areas[0].width)/2) {
				areas[0].x = -(3*areas[0].width)/2;
				areas[1].x = MainCanvas.screenWidth + (areas[1].width>>1);

				pendingSlide = 0;

				setMode(nextMode);
			} // if

			slide = true;
		} // if

		needUpdate |= slide;

		// Repaints only when something moved.
		if(needUpdate)
			((Canvas)canvas).repaint();
	} // update

	/**
	 * Covers active, non-null list items, skipping the corner buttons. Each item widens by one
	 * sprite width per frame around a fixed centre up to maxWidth, and moves by velocity. velocity
	 * is shared and grows by width/16 once per item per frame, so later items move further.
	 */
	private boolean animateItems() {
		boolean needUpdate = false;
		for(int i=areas.length-1;i>=0;--i) {
			if(i == 0 || i == 1) continue;
			if(!isAreaActive(i)) continue;
			if(areas[i] == null) continue;

			if(areas[i].width < maxWidth) {
				int oldCX = areas[i].getCenterX();

				areas[i].width += Resources.sprites[0].getWidth();
				if(areas[i].width > maxWidth) areas[i].width = maxWidth;

				areas[i].x = oldCX - (areas[i].width>>1);

				needUpdate = true;
			} // if

			if(velocity != 0) {
				areas[i].x += velocity;
				velocity += (velocity < 0) ? (-areas[i].width)>>4 : (areas[i].width>>4);

				if(areas[i].x < MainCanvas.screenWidth && areas[i].getRight() > 0)
					needUpdate = true;
			} // if
		} // for

		// Nothing changed, so all items are done or off screen; stop the fly-off.
		if(!needUpdate) velocity = 0;

		return needUpdate;
	} // animateItems

	/**
	 * Widens the panel like animateItems and moves it by velocity. Velocity returns to 0 once the
	 * panel is entirely off screen.
	 */
	private boolean animatePanel() {
		boolean needUpdate = false;

		if(panel.width < maxWidth) {
			int oldCX = panel.getCenterX();

			panel.width += Resources.sprites[2].getWidth();
			if(panel.width > maxWidth) panel.width = maxWidth;

			panel.x = oldCX - (panel.width>>1);

			needUpdate = true;
		} // if

		if(velocity != 0) {
			panel.x += velocity;
			velocity += (velocity < 0) ? (-panel.width)>>4 : (panel.width>>4);

			if(panel.x < MainCanvas.screenWidth && panel.getRight() > 0)
				needUpdate = true;
			else
				velocity = 0;

			if(textArea != null) {
				Layer closeIcon = Resources.sprites[3];
				// Recentres text plus scrollbar on the moving panel so they travel with it.
				textArea.x = panel.getCenterX()-((textArea.width+closeIcon.getWidth())>>1);
			} // if
		} // if

		return needUpdate;
	} // animatePanel

	public void draw(Graphics gr) {
		gr.drawImage(Resources.images[8], 0, 0, Graphics.TOP|Graphics.LEFT);
		gr.drawImage(Resources.images[9], MainCanvas.screenWidth>>1, 0, Graphics.TOP|Graphics.HCENTER);

		switch(mode) {
		case 0:
			{
				{
					Sprite sprite = Resources.sprites[1];

					// Frame 1 when sound is on, 2 when off, aligned to the right edge of the area,
					// which is padding wider than the sprite.
					sprite.setFrame(MainCanvas.sounds.isSoundOn() ? 1 : 2);

					sprite.setPosition(areas[0].getRight() - sprite.getWidth(), areas[0].y); sprite.paint(gr);

					sprite.setFrame(0);

					sprite.setPosition(areas[1].x, areas[1].y); sprite.paint(gr);
				}

				{
					Sprite buttonBg = Resources.sprites[0];

					TokenReader.paintHorizontal(gr, buttonBg, areas[2]);
					TokenReader.paintHorizontal(gr, buttonBg, areas[3]);
					TokenReader.paintHorizontal(gr, buttonBg, areas[4]);
					TokenReader.paintHorizontal(gr, buttonBg, areas[5]);

					// The column of areas[2] clips all four labels so text does not spill past the
					// growing buttons.
					gr.setClip(areas[2].x, 0, areas[2].width, MainCanvas.screenHeight);

					BitmapFont menuFont = Resources.fonts[0];
					menuFont.drawString(gr, line1, areas[2].getCenterX(), areas[2].getCenterY()+Layout.textShift, Graphics.VCENTER|Graphics.HCENTER);
					menuFont.drawString(gr, line2, areas[3].getCenterX(), areas[3].getCenterY()+Layout.textShift, Graphics.VCENTER|Graphics.HCENTER);
					menuFont.drawString(gr, line3, areas[4].getCenterX(), areas[4].getCenterY()+Layout.textShift, Graphics.VCENTER|Graphics.HCENTER);
					menuFont.drawString(gr, line4, areas[5].getCenterX(), areas[5].getCenterY()+Layout.textShift, Graphics.VCENTER|Graphics.HCENTER);

					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}
			}

			break;

		case 1:
			{
				{
					TokenReader.paintBorder(gr, Resources.sprites[2], panel);
					gr.setClip(panel.x, panel.y, panel.width, panel.height);

					BitmapFont dialogFont = Resources.fonts[0];

					// setMode stores "" in line2 for this mode, which selects a single centred
					// line; otherwise three lines are spaced one font height apart.
					if(line2 == "")
						dialogFont.drawString(gr, line1, panel.getCenterX(), panel.getCenterY(), Graphics.VCENTER|Graphics.HCENTER);
					else {
						dialogFont.drawString(gr, line1, panel.getCenterX(), panel.getCenterY() - dialogFont.getHeight(), Graphics.VCENTER|Graphics.HCENTER);
						dialogFont.drawString(gr, line2, panel.getCenterX(), panel.getCenterY(), Graphics.VCENTER|Graphics.HCENTER);
						dialogFont.drawString(gr, line3, panel.getCenterX(), panel.getCenterY() + dialogFont.getHeight(), Graphics.VCENTER|Graphics.HCENTER);
					} // if

					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}

				{
					Sprite sprite = Resources.sprites[1];

					sprite.setFrame(4); sprite.setPosition(areas[0].getRight() - sprite.getWidth(), areas[0].y); sprite.paint(gr);

					sprite.setFrame(5); sprite.setPosition(areas[1].x, areas[1].y); sprite.paint(gr);
				}
			}

			break;

		case 2:
			{
				{
					TokenReader.paintBorder(gr, Resources.sprites[2], panel);

					// Text and scrollbar are skipped when the intersection gives null.
					Rect clip = textArea.intersect(panel);
					if(clip != null) {
						gr.setClip(clip.x, clip.y, clip.width, clip.height);

						textBox.draw(gr, textArea, Graphics.TOP|Graphics.LEFT);

						gr.setClip(panel.x, panel.y, panel.width, panel.height);

						drawScrollbar(gr, textArea.getRight()+spacing, textArea.y);

						gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
					} // if
				}

				{
					drawCloseIcon(gr);
				}
			}

			break;

		case 3:
			{
				{
					// locked pictures show a placeholder on white background
					if(pictureIndex > Game.progress.level) {
						gr.setColor(0xffffff);
						gr.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

						// Placeholder image centred on the white fill.
						gr.drawImage(Resources.images[32], MainCanvas.screenWidth>>1, MainCanvas.screenHeight>>1, Graphics.VCENTER|Graphics.HCENTER);
					} else {
						gr.drawImage(Resources.images[23+pictureIndex-1], 0, 0, Graphics.TOP|Graphics.LEFT);
					} // if

					gr.setColor(0xc31247);

					Font font = Font.getDefaultFont();
					gr.setFont(font);
					// Caption vertically centred on the arrow row.
					gr.drawString("Picture " + pictureIndex + "/9", MainCanvas.screenWidth>>1, areas[8].getCenterY()-(font.getHeight()>>1), Graphics.TOP|Graphics.HCENTER);
				}

				{
					Sprite sprite = Resources.sprites[3];

					// The shared sprite is rotated for the arrows; slideOffset>>8 nudges the left
					// arrow right and the right arrow left.
					sprite.setTransform(Sprite.TRANS_ROT90);
					sprite.setFrame(0);
					sprite.setPosition(areas[8].getCenterX() - (sprite.getWidth()>>1) + (slideOffset>>8), areas[8].getCenterY() - (sprite.getHeight()>>1));
					sprite.paint(gr);

					sprite.setFrame(1);
					sprite.setPosition(areas[9].getCenterX() - (sprite.getWidth()>>1) - (slideOffset>>8), areas[9].getCenterY() - (sprite.getHeight()>>1));
					sprite.paint(gr);
				}

				{
					drawCloseIcon(gr);
				}
			}

			break;

		case 4:
			{
				{
					TokenReader.paintBorder(gr, Resources.sprites[2], panel);
					gr.setClip(panel.x, panel.y, panel.width, panel.height);

					BitmapFont dialogFont = Resources.fonts[0];
					dialogFont.drawString(gr, line1, textArea.x, panel.y+spacing, Graphics.TOP|Graphics.LEFT);

					textBox.draw(gr, textArea, Graphics.TOP|Graphics.LEFT);

					gr.setClip(panel.x, panel.y, panel.width, panel.height);
					drawScrollbar(gr, textArea.getRight(), textArea.y);
					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}

				{
					drawCloseIcon(gr);
				}
			}

			break;

		case 5:
			{
				{
					Sprite buttonBg = Resources.sprites[0];

					TokenReader.paintHorizontal(gr, buttonBg, areas[6]);
					TokenReader.paintHorizontal(gr, buttonBg, areas[7]);

					gr.setClip(areas[6].x, 0, areas[6].width, MainCanvas.screenHeight);

					BitmapFont menuFont = Resources.fonts[0];
					menuFont.drawString(gr, line1, areas[6].getCenterX(), areas[6].getCenterY()+Layout.textShift, Graphics.VCENTER|Graphics.HCENTER);
					menuFont.drawString(gr, line2, areas[7].getCenterX(), areas[7].getCenterY()+Layout.textShift, Graphics.VCENTER|Graphics.HCENTER);

					gr.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
				}

				{
					drawCloseIcon(gr);
				}
			}

			break;
		} // switch
	} // draw

	/**
	 * Draws arrow frames at the top and bottom of the text area, an outline between them, and a
	 * thumb about half the track tall, offset by scroll/maxScroll. With height 200, sprite 16 and
	 * border 1: track 166, thumb 82, travel 82, and half scroll gives offset 41. No thumb when the
	 * text fits.
	 */
	private void drawScrollbar(Graphics gr, int x, int y) {
		Sprite vsb = Resources.sprites[3];

		// The gallery rotates this same sprite, so the transform is cleared first.
		vsb.setTransform(Sprite.TRANS_NONE);

		vsb.setFrame(1);
		vsb.setPosition(x, y);
		vsb.paint(gr);

		vsb.setFrame(0);
		vsb.setPosition(x, textArea.getBottom()-vsb.getHeight());
		vsb.paint(gr);

		y += vsb.getHeight() + borderWidth;
		int width = vsb.getWidth(), height = textArea.height - 2*vsb.getHeight() - 2*borderWidth;

		gr.setColor(0xc31247);

		int thumbHeight = (height>>1) - borderWidth;

		// Nested one-pixel rectangles make an outline borderWidth thick.
		for(int i=0;i<borderWidth;++i)
			gr.drawRect(x+i, y+i, width-(i<<1)-1, height-(i<<1)-1);

		int maxScroll = textBox.getHeight()-textArea.height;
		if(maxScroll > 0) {
			int shiftY = textBox.getScroll() * (height - thumbHeight - 2*borderWidth) / maxScroll;
			gr.fillRect(x, y+borderWidth+shiftY, width, thumbHeight);
		} // if
	} // drawScrollbar

	/**
	 * Frame 3 drawn in the right corner button's area.
	 */
	private void drawCloseIcon(Graphics gr) {
		Sprite sprite = Resources.sprites[1];

		sprite.setFrame(3);
		sprite.setPosition(areas[1].x, areas[1].y); sprite.paint(gr);
	} // drawCloseIcon

	/**
	 * Applies one key code to the current mode. Confirm or soft keys start transitions through
	 * beginTransition and set velocity, whose sign picks the fly-off direction. Focus moves with
	 * wrap-around.
	 */
	private void handleKey(int keyCode) {
		switch(mode) {
		case 0:
			// Toggles the sound flag, stopping playback or restarting music.
			if(KeyInput.isLeftSoftKey(keyCode)) {
				if(MainCanvas.sounds.isSoundOn()) {
					MainCanvas.sounds.setSoundOn(false);
					MainCanvas.sounds.stop();
				} else {
					MainCanvas.sounds.setSoundOn(true);
					MainCanvas.sounds.play(0, -1);
				} // if
			} else if(KeyInput.isRightSoftKey(keyCode)) {
				velocity = 1;
				beginTransition(1);
			} else {
				// Focus cycles through items 2..5. Confirm on the first item replaces this screen
				// with GameOverScreen; the others move to modes 2, 3 and 4.
				switch(focusIndex) {
				case 2:
					if(KeyInput.isAction(1, keyCode))
						focusIndex = 5;

					else if(KeyInput.isAction(2, keyCode))
						focusIndex = 3;

					else if(KeyInput.isAction(5, keyCode))
						canvas.setScreen(new GameOverScreen(canvas));

					break;

				case 3:
					if(KeyInput.isAction(1, keyCode))
						focusIndex = 2;

					else if(KeyInput.isAction(2, keyCode))
						focusIndex = 4;

					else if(KeyInput.isAction(5, keyCode)) {
						beginTransition(2);
						velocity = -1;
					} // if

					break;

				case 4:
					if(KeyInput.isAction(1, keyCode))
						focusIndex = 3;

					else if(KeyInput.isAction(2, keyCode))
						focusIndex = 5;

					else if(KeyInput.isAction(5, keyCode)) {
						beginTransition(3);
						velocity = -1;
					} // if

					break;

				case 5:
					if(KeyInput.isAction(1, keyCode))
						focusIndex = 4;

					else if(KeyInput.isAction(2, keyCode))
						focusIndex = 2;

					else if(KeyInput.isAction(5, keyCode)) {
						beginTransition(4);
						velocity = -1;
					} // if

					break;
				} // switch
			} // if

			break;

		case 1:
			if(KeyInput.isLeftSoftKey(keyCode))
				X.quit();

			else if(KeyInput.isRightSoftKey(keyCode)) {
				velocity = -1;
				beginTransition(0);
			} // if

			break;

		case 2:
		case 4:
			if(KeyInput.isRightSoftKey(keyCode)) {
				beginTransition(0);
				velocity = 1;
				((Canvas)canvas).repaint();
			} // if

			break;

		case 3:
			if(KeyInput.isRightSoftKey(keyCode)) {
				beginTransition(0);
				velocity = 1;
			} else if(KeyInput.isAction(4, keyCode)) {
				// Frees the current picture, wraps the index within 1..9, then loads the
				// placeholder if the picture is beyond the player's level. At level 4, moving from
				// 4 to 5 loads the placeholder.
				Resources.unloadImage(23+pictureIndex-1);
				pictureIndex++;
				if(pictureIndex > 9) pictureIndex = 1;

				if(pictureIndex > Game.progress.level)
					Resources.loadImage(32);
				else
					Resources.loadImage(23+pictureIndex-1);
			} else if(KeyInput.isAction(3, keyCode)) {
				Resources.unloadImage(23+pictureIndex-1);
				pictureIndex--;
				if(pictureIndex < 1) pictureIndex = 9;

				if(pictureIndex > Game.progress.level)
					Resources.loadImage(32);
				else
					Resources.loadImage(23+pictureIndex-1);
			} else
				break;

			((Canvas)canvas).repaint();

			break;

		case 5:
			if(KeyInput.isRightSoftKey(keyCode)) {
				beginTransition(0);
				velocity = -1;
			} else {
				switch(focusIndex) {
				// With two items, both directions move focus to the other one. Confirm toggles
				// music and rebuilds the label; the sound toggle only flips the flag.
				case 6:
					if(KeyInput.isAction(1, keyCode))
						focusIndex = 7;

					else if(KeyInput.isAction(2, keyCode))
						focusIndex = 7;

					else if(KeyInput.isAction(5, keyCode)) {
						line1 = Resources.texts[0].getText(36);
						if(MainCanvas.sounds.isMusicOn()) {
							MainCanvas.sounds.setMusicOn(false);
							MainCanvas.sounds.stop();
							line1 += " " + Resources.texts[0].getText(39);
						} else {
							MainCanvas.sounds.setMusicOn(true);
							MainCanvas.sounds.play(0, -1);
							line1 += " " + Resources.texts[0].getText(38);
						} // if
					} // if

					break;

				case 7:
					if(KeyInput.isAction(1, keyCode))
						focusIndex = 6;

					else if(KeyInput.isAction(2, keyCode))
						focusIndex = 6;

					else if(KeyInput.isAction(5, keyCode)) {
						line2 = Resources.texts[0].getText(37);
						if(MainCanvas.sounds.isSoundOn()) {
							MainCanvas.sounds.setSoundOn(false);
							line2 += " " + Resources.texts[0].getText(39);
						} else {
							MainCanvas.sounds.setSoundOn(true);
							line2 += " " + Resources.texts[0].getText(38);
						} // if
					} // if

					break;
				} // switch
			} // if

			((Canvas)canvas).repaint();

			break;
		} // switch

		((Canvas)canvas).repaint();
	} // handleKey

	/**
	 * Uses only the first active area under the touch. Corner buttons and arrows press fixed
	 * codes; other areas take focus and press the confirm code. Resetting scrollSpeed stops
	 * momentum on touch.
	 */
	public void pointerPressed(int x, int y) {
		for(int i=0;i<areas.length;++i) {
			if(!isAreaActive(i) || areas[i] == null || !areas[i].contains(x, y)) continue;

			selected = i;

			// touching an area simulates the matching key press
			switch(selected) {
			case 0:
				KeyInput.press(-6);
				break;

			case 1:
				KeyInput.press(-7);
				break;

			case 8:
				KeyInput.press(52);
				break;

			case 9:
				KeyInput.press(54);
				break;

			default:
				focusIndex = selected;
				KeyInput.press(53);
				break;
			} // switch

			break;
		} // for

		((Canvas)canvas).repaint();
		scrollSpeed = 0;
	} // pointerPressed

	/**
	 * In mode 3 the arrows are active, and the fall-through also accepts the close button.
	 */
	private boolean isAreaActive(int index) {
		switch(mode) {
		case 0:
			return (index>=0 && index<=5) ? true : false;

		case 1:
			return (index==0 || index==1) ? true : false;

		case 3:
			if(index==8 || index==9) return true;
			// falls through

		case 2: case 4:
			return (index==1) ? true : false;

		case 5:
			return (index==6 || index==7 || index==1) ? true : false;
		} // switch

		return false;
	} // isAreaActive

	public void pointerDragged(int x, int y) {
		// Leaving the touched area releases its simulated key, so pointerReleased finds it up and
		// the tap is cancelled.
		if(!areas[selected].contains(x, y)) {
			switch(selected) {
			case 0:
				KeyInput.release(-6);
				break;

			case 1:
				KeyInput.release(-7);
				break;

			case 8:
				KeyInput.release(52);
				break;

			case 9:
				KeyInput.release(54);
				break;

			default:
				KeyInput.release(53);
				break;
			} // switch
		} // if

		// In text modes, dragging up (y decreasing) adds positive speed and scrolls down;
		// lastTouchY tracks the previous point.
		if(mode == 4 || mode == 2) {
			scrollSpeed += MainCanvas.lastTouchY - y;
			MainCanvas.lastTouchY = y;
		} // if
	} // pointerDragged

	/**
	 * Fires handleKey only if the simulated key is still down, meaning the touch was not dragged
	 * off, then releases it.
	 */
	public void pointerReleased(int x, int y) {
		switch(selected) {
		case 0:
			if(KeyInput.isKeyDown(-6)) {
				handleKey(-6);
				KeyInput.release(-6);
			} // if
			break;

		case 1:
			if(KeyInput.isKeyDown(-7)) {
				handleKey(-7);
				KeyInput.release(-7);
			} // if
			break;

		case 8:
			if(KeyInput.isKeyDown(52)) {
				handleKey(52);
				KeyInput.release(52);
			} // if
			break;

		case 9:
			if(KeyInput.isKeyDown(54)) {
				handleKey(54);
				KeyInput.release(54);
			} // if
			break;

		default:
			if(KeyInput.isKeyDown(53)) {
				handleKey(53);
				KeyInput.release(53);
			} // if
			break;
		} // switch
	} // pointerReleased
}
