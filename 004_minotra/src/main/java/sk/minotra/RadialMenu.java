/*
 * Lays out and paints a menu of seven framed buttons in two groups, buttons 0–1 and buttons 2–6,
 * centred on the screen with horizontal offsets that depend on orientation. The constructor
 * allocates the button array. layout fills it from the canvas height, the backdrop's width and the
 * font height, and paint then draws the group that mode selects. Each drawn button gets a
 * nine-part frame cut from a sprite's frames, a label from string table 0, and a white line
 * joining it to a point the caller supplies. layout must run before paint, since paint reads the
 * rectangles that layout creates.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.roulette.GameCanvas;
import sk.minotra.roulette.ResourceManager;
import sk.minotra.text.BitmapFont;
import sk.minotra.ui.Rect;

public final class RadialMenu {

	public int m_Alpha;

	private int menuX;
	private int menuY;
	private int menuWidth;
	private int menuHeight;
	
	/**
	 * 0 hides the menu, 1 paints buttons 0–1 and 2 paints buttons 2–6.
	 */
	public int mode;
	public boolean active;

	/**
	 * Seven slots, null until layout fills them; indices 0–1 form the first group and 2–6 the
	 * second.
	 */
	private Rect[] buttons;

	public final void layout(int canvasHeight, Image backdrop, BitmapFont font) {
		mode = 0;
		m_Alpha = 250;

		// Button width is the backdrop width minus a quarter and a sixteenth, with the sixteenth
		// added back on screens of at least 320x480: a 160-pixel backdrop gives 160-40-10 = 110,
		// or 120.
		int buttonWidth = backdrop.getWidth() - (backdrop.getWidth() >> 2)
				- (backdrop.getWidth() >> 4);
		if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480)
			buttonWidth += backdrop.getWidth() >> 4;
		int buttonHeight = font.getHeight() * 3;

		int availableHeight = canvasHeight;
		int verticalMargin = 0;
		// The margin is a tenth of the height left after two buttons, capped at a quarter button
		// height; height 320 and font height 10 give buttonHeight 30 and (320-60)/10 = 26, capped
		// to 7.
		if ((verticalMargin = (availableHeight - (buttonHeight << 1)) / 10) > buttonHeight >> 2)
			verticalMargin = buttonHeight >> 2;

		// Centres two buttons plus one margin vertically: (320-67)/2 = 126, so the buttons sit at
		// y 126 and 163.
		int groupTopY = availableHeight - ((buttonHeight << 1) + verticalMargin);
		groupTopY >>= 1;
		for (int i = 0; i < 2; i++) {
			buttons[i] = new Rect((GameCanvas.screenWidth >> 1) - (buttonWidth >> 1),
					groupTopY + i * (buttonHeight + verticalMargin),
					buttonWidth, buttonHeight);
		}

		int secondMargin = 0;
		// Same rule for five buttons with four gaps: (320-150)/10 = 17, capped to 7, group height
		// 150+28 = 178, top (320-178)/2 = 71.
		if ((secondMargin = (availableHeight - (buttonHeight * 5)) / 10) > buttonHeight >> 2)
			secondMargin = buttonHeight >> 2;
		int secondGroupHeight = (buttonHeight * 5) + (secondMargin << 2);
		int secondGroupTopY = availableHeight - secondGroupHeight;
		secondGroupTopY >>= 1;
		for (int i = 2; i < buttons.length; i++) {
			buttons[i] = new Rect((GameCanvas.screenWidth >> 1) - (buttonWidth >> 1),
					secondGroupTopY + (i - 2) * (buttonHeight + secondMargin),
					buttonWidth, buttonHeight);
		}

		// Both groups start on the same x; the shifts below move them by multiples of the second
		// margin according to orientation.
		if (GameCanvas.screenWidth < GameCanvas.screenHeight) {
			boolean adjustLayout = false;

			// Only three portrait cases adjust: at least 480x800, width exactly 360 with height
			// 640 or more, or width exactly 320 with height 480 or more. A 400x700 screen stays
			// unshifted.
			if (GameCanvas.screenWidth >= 480 && GameCanvas.screenHeight >= 800)
				adjustLayout = true;
			else if (GameCanvas.screenWidth >= 360 && GameCanvas.screenHeight >= 640) {
				if (GameCanvas.screenWidth <= 360)
					adjustLayout = true;
			} else if (GameCanvas.screenWidth >= 320 && GameCanvas.screenHeight >= 480) {
				if (GameCanvas.screenWidth <= 320)
					adjustLayout = true;
			}

			if (adjustLayout) {
				// Moves the first group right and the second group left by twice the margin.
				for (int i = 0; i < 2; i++)
					buttons[i].x += (secondMargin << 1);

				for (int i = 2; i < buttons.length; i++)
					buttons[i].x -= (secondMargin << 1);
			}
		} else if (GameCanvas.screenWidth > GameCanvas.screenHeight) {
			for (int i = 0; i < 2; i++)
				buttons[i].x -= (secondMargin << 3);

			for (int i = 2; i < buttons.length; i++)
				buttons[i].x += (secondMargin << 3);
		} else {
			for (int i = 0; i < 2; i++)
				buttons[i].x -= (secondMargin << 1);

			for (int i = 2; i < buttons.length; i++)
				buttons[i].x += (secondMargin << 1);
		}

		// The stored box wraps the unshifted second group with one margin above and one below.
		menuX = (GameCanvas.screenWidth >> 1) - (buttonWidth >> 1);
		menuY = secondGroupTopY - secondMargin;
		menuWidth = buttonWidth;
		menuHeight = secondGroupHeight + (secondMargin << 1);
	}

	public RadialMenu() {
		m_Alpha = 0;

		menuX = 0;
		menuY = 0;
		menuWidth = 0;
		menuHeight = 0;

		mode = 0;
		active = false;

		buttons = new Rect[7];
	}

	public final void paint(Graphics g, BitmapFont font, Sprite decor, int hintLineEndX, int hintLineEndY, Image backdrop, Rect[] accents) {
		// bounds is reused for each button, and the loop overwrites its menu-box values before
		// they are read.
		Rect bounds = new Rect(menuX, menuY, menuWidth, menuHeight);
		String label = "";

		// 0xFFFFFF, white, the colour set for the labels and the connector lines.
		g.setColor(16777215);

		int firstButton = 0;
		int lastButton = 0;

		if (mode == 1) {
			firstButton = 0;
			lastButton = 2;
		} else if (mode == 2) {
			firstButton = 2;
			lastButton = buttons.length;
		} else {
			firstButton = 0;
			lastButton = 0;
		}

		for (int i = firstButton; i < lastButton; i++) {
			bounds.x = buttons[i].x;
			bounds.y = buttons[i].y;
			bounds.width = buttons[i].width;
			bounds.height = buttons[i].height;

			// nine-part frame: edges, corners, then tiled centre
			Rect borderBox = bounds;
			Sprite frame = decor;
			Graphics canvasGraphics = g;
			// The sprite's frames form a 3x3 grid of border cells: 0, 2, 6 and 8 are corners, 1
			// and 7 the top and bottom edges, 3 and 5 the left and right edges, and 4 the centre.
			int borderW = frame.getWidth();
			int borderH = frame.getHeight();
			int innerLeft = borderBox.x + borderW;
			int innerTop = borderBox.y + borderH;
			int innerRight = borderBox.getRight() - borderW;
			int innerBottom = borderBox.getBottom() - borderH;
			// The caller's clip is saved so that each tiled pass can clip to its own region, which
			// cuts the last tile at the inner edge, and is restored after each pass.
			Rect savedClip = new Rect(canvasGraphics.getClipX(),
					canvasGraphics.getClipY(), canvasGraphics.getClipWidth(),
					canvasGraphics.getClipHeight());

			Rect sideRegion = new Rect(innerLeft, borderBox.y, borderBox.width
					- (borderW << 1), borderBox.height);
			Rect tileClip = savedClip.intersect(sideRegion);
			// intersect yields null for a region outside the clip. Because the calls nest, the
			// side edges, corners and centre are drawn only when both the top/bottom strip and the
			// left/right strip intersect the clip.
			if (tileClip != null) {
				canvasGraphics.setClip(tileClip.x, tileClip.y, tileClip.width,
						tileClip.height);
				int tileX = innerLeft;
				int tileY = borderBox.y;
				while (tileX < innerRight) {
					frame.setFrame(1);
					frame.setPosition(tileX, tileY);
					frame.paint(canvasGraphics);
					frame.setFrame(7);
					frame.setPosition(tileX, innerBottom);
					frame.paint(canvasGraphics);
					tileX += borderW;
				}

				canvasGraphics.setClip(savedClip.x, savedClip.y,
						savedClip.width, savedClip.height);
				Rect heightRegion = new Rect(borderBox.x, innerTop,
						borderBox.width,
						borderBox.height - (borderH << 1));
				Rect tileClipH = savedClip.intersect(heightRegion);
				if (tileClipH != null) {
					canvasGraphics.setClip(tileClipH.x, tileClipH.y,
							tileClipH.width, tileClipH.height);
					int tileX2 = borderBox.x;
					int tileY2 = innerTop;
					while (tileY2 < innerBottom) {
						frame.setFrame(3);
						frame.setPosition(tileX2, tileY2);
						frame.paint(canvasGraphics);
						frame.setFrame(5);
						frame.setPosition(innerRight, tileY2);
						frame.paint(canvasGraphics);
						tileY2 += borderH;
					}

					canvasGraphics.setClip(savedClip.x, savedClip.y,
							savedClip.width, savedClip.height);
					frame.setFrame(0);
					frame.setPosition(borderBox.x, borderBox.y);
					frame.paint(canvasGraphics);
					frame.setFrame(2);
					frame.setPosition(
							borderBox.getRight() - borderW, borderBox.y);
					frame.paint(canvasGraphics);
					frame.setFrame(6);
					frame.setPosition(
							borderBox.x, borderBox.getBottom()
									- borderH);
					frame.paint(canvasGraphics);
					frame.setFrame(8);
					frame.setPosition(
							borderBox.getRight() - borderW, borderBox.getBottom()
									- borderH);
					frame.paint(canvasGraphics);

					Rect fillRegion = new Rect(borderBox.x + borderW,
							borderBox.y + borderH, borderBox.width
									- (borderW << 1), borderBox.height
									- (borderH << 1));
					Rect fillClip = savedClip.intersect(fillRegion);
					if (fillClip != null) {
						canvasGraphics.setClip(fillClip.x, fillClip.y,
								fillClip.width, fillClip.height);
						int fillY;
						int fillX = borderBox.x + borderW;
						// The centre is filled column by column, with fillY restarting at the
						// inner top for each new column.
						for (fillY = borderBox.y + borderH; fillX < innerRight; fillX += borderW, fillY = borderBox.y
								+ borderH) {
							while (fillY < innerBottom) {
								frame.setFrame(4);
								frame.setPosition(fillX, fillY);
								frame.paint(canvasGraphics);
								fillY += borderH;
							}
						}

						canvasGraphics.setClip(savedClip.x, savedClip.y,
								savedClip.width, savedClip.height);
					}
				}
			}

			switch (i) {
			case 0:
				label = ResourceManager.tables[0].get(54);
				break;

			case 1:
				label = ResourceManager.tables[0].get(49);
				break;

			case 2:
				label = ResourceManager.tables[0].get(50);
				break;

			case 3:
				label = ResourceManager.tables[0].get(51);
				break;

			case 4:
				label = ResourceManager.tables[0].get(52);
				break;

			case 5:
				label = ResourceManager.tables[0].get(48);
				break;

			case 6:
				label = ResourceManager.tables[0].get(53);
				break;

			default:
				break;
			}

			// a '+' inside the label splits it into two lines
			int multiSection = label.lastIndexOf('+');
			// Only an interior '+' splits, at its last occurrence: "Ab+Cd" draws "Ab" one font
			// height above centre and "Cd" from centre down; a leading or trailing '+' is drawn as
			// part of the text.
			if (multiSection > 0 && multiSection < label.length() - 1) {
				String firstSection = label.substring(0, multiSection);
				String secondSection = label.substring(multiSection + 1);
				// Anchor 17 is HCENTER | TOP, so x is the button's centre and y is the top of the
				// text.
				font.drawText(g, firstSection.toCharArray(), buttons[i]
						.getCenterX(), buttons[i].getCenterY() - font.getHeight(),
						17);
				font.drawText(g, secondSection.toCharArray(), buttons[i]
						.getCenterX(), buttons[i].getCenterY(), 17);
			} else {
				// Starting half a font height above centre centres a single line vertically.
				font.drawText(g, label.toCharArray(), buttons[i].getCenterX(),
						buttons[i].getCenterY() - (font.getHeight() >> 1), 17);
			}
		}

		for (int i = firstButton; i < lastButton; i++) {
			int endPointX = 0;

			// First-group lines leave from the button's left edge and second-group lines from its
			// right edge.
			if (i >= 0 && i <= 1) {
				endPointX = buttons[i].x;
			} else {
				endPointX = buttons[i].getRight();
			}

			// Button 0 connects to a point one backdrop width right of the hint end and half a
			// backdrop height down. Button 1 connects to accents[4]'s right-middle, and the others
			// to the left-middle of accents 3, 2, 1, 5 and 0.
			switch (i) {
			case 0:
				g.drawLine(hintLineEndX + backdrop.getWidth(),
						hintLineEndY + (backdrop.getHeight() >> 1), endPointX,
						buttons[i].getCenterY());
				break;

			case 1:
				g.drawLine(accents[4].getRight(), accents[4].getCenterY(), endPointX,
						buttons[i].getCenterY());
				break;

			case 2:
				g.drawLine(endPointX, buttons[i].getCenterY(), accents[3].x,
						accents[3].getCenterY());
				break;

			case 3:
				g.drawLine(endPointX, buttons[i].getCenterY(), accents[2].x,
						accents[2].getCenterY());
				break;

			case 4:
				g.drawLine(endPointX, buttons[i].getCenterY(), accents[1].x,
						accents[1].getCenterY());
				break;

			case 5:
				g.drawLine(endPointX, buttons[i].getCenterY(), accents[5].x,
						accents[5].getCenterY());
				break;

			case 6:
				g.drawLine(endPointX, buttons[i].getCenterY(), accents[0].x,
						accents[0].getCenterY());
				break;

			default:
				break;
			}

		}
	}
}
