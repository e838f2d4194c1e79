/*
 * Lays out and draws seven menu buttons split over two pages, each button linked by a line to the
 * table image or to a caller-supplied rectangle. layout fills the buttons array and the menu
 * bounds, so it must run before drawBoard. The page field chooses what drawBoard paints: 1 paints
 * buttons 0 to 2, 2 paints buttons 3 to 6, and any other value paints nothing. Each painted button
 * is a nine-tile sprite frame with a centered label, and its connecting line is drawn after it.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.font.Font;
import sk.minotra.util.Rect;

public final class RouletteBoard {
	// Animation delay
	public int delay = 0;

	private int menuX = 0;
	private int menuY = 0;
	private int menuWidth = 0;
	private int menuHeight = 0;

	// Currently active menu
	public int page = 0;

	// Visibility flag
	public boolean visible = false;

	/**
	 * Indices 0 to 2 are the first page and 3 to 6 the second; each entry stays null until layout
	 * runs.
	 */
	private Rect[] buttons = new Rect[7];

	/**
	 * This metod constructs the Buttons array and stores information
	 * about the bounding rectangle specifying the menu size
	 * @param screenHeight - needed for correct positioning the menus on the screen
	 * @param table - used to read the menu width
	 * @param font - used to read the button height
	 */
	public final void layout(int screenHeight, Image table, Font font) {
		// Reset the page anim
		page = 0;

		// Reset the delay
		delay = 250;

		// Calculate the board pages accordingly
		int buttonWidth = table.getWidth() - (table.getWidth() >> 2) - (table.getWidth() >> 4);

		// add some width for larger screens
		if ((GameScreen.screenWidth >= 320) && (GameScreen.screenHeight >= 480))
			buttonWidth += (table.getWidth() >> 4);

		int buttonHeight = font.getHeight() * 3;

		int betweenPadding;
		// Padding is a tenth of the height left over after three buttons, capped at a quarter of a
		// button. Example: screenHeight 320 and font height 12 give buttonHeight 36; (320-108)/10
		// = 21 exceeds 9, so the padding is 9.
		if ((betweenPadding = (screenHeight - 3 * buttonHeight) / 10) > buttonHeight >> 2)
			betweenPadding = buttonHeight >> 2;


		// Three buttons have two gaps, so the block height is 3*36+2*9 = 126 and startY =
		// (320-126)>>1 = 97.
		int startY = (screenHeight - (3 * buttonHeight + betweenPadding + betweenPadding)) >> 1;
		// First page: three buttons
		for (int i=0; i<3; i++)
			buttons[i] = new Rect((GameScreen.screenWidth >> 1) - (buttonWidth >> 1),startY + (i * (buttonHeight + betweenPadding)), buttonWidth, buttonHeight);

		// Second page: four buttons
		if ((betweenPadding = (screenHeight - (buttonHeight << 2)) / 10) > (buttonHeight >> 2)) {
			betweenPadding = (buttonHeight >> 2);
		}
		// The same cap is applied with four buttons. Continuing the example, (320-144)/10 = 17
		// caps to 9, so alternateHeight = 144+27 = 171 and startY = (320-171)>>1 = 74.
		int alternateHeight = (buttonHeight << 2) + (3 * betweenPadding);
		startY =  ((screenHeight - alternateHeight)) >> 1;
		for (int i=3; i<buttons.length; i++)
			buttons[i] = new Rect((GameScreen.screenWidth >> 1) - (buttonWidth >> 1),startY + ((i - 3) * (buttonHeight + betweenPadding)), buttonWidth, buttonHeight);

		// If in portrait mode, move things properly apart
		if (GameScreen.screenWidth < GameScreen.screenHeight) {
			// The 360x640 and 320x480 branches move the pages only when the width is exactly 360
			// or 320. Any portrait screen of at least 480x800 always moves them.
			boolean moveAround = false;
			if ((GameScreen.screenWidth >= 480) && (GameScreen.screenHeight >= 800))
				moveAround = true;
			else if ((GameScreen.screenWidth >= 360) && (GameScreen.screenHeight >= 640)) {
				if (GameScreen.screenWidth <= 360)
					moveAround = true;
			} else if ((GameScreen.screenWidth >= 320) && (GameScreen.screenHeight >= 480)) {
				if (GameScreen.screenWidth <= 320)
					moveAround = true;
			}

			// In portrait, the first page moves right and the second moves left, each by twice the
			// padding.
			if (moveAround) {
				for (int i=0; i<3; i++)
					buttons[i].x += (betweenPadding << 1);

				for (int i=3; i<buttons.length; i++)
					buttons[i].x -= (betweenPadding << 1);
			}
		} else if (GameScreen.screenWidth > GameScreen.screenHeight) {
			// In landscape, the pages move eight paddings apart: the first page to the left and
			// the second to the right.
			for (int i=0; i<3; i++)
				buttons[i].x -= (betweenPadding << 3);

			for (int i=3; i<buttons.length; i++)
				buttons[i].x += (betweenPadding << 3);
		} else {
			for (int i=0; i<3; i++)
				buttons[i].x -= (betweenPadding << 1);

			for (int i=3; i<buttons.length; i++)
				buttons[i].x += (betweenPadding << 1);
		}

		// The menu bounds come from the second page's startY, height and padding, with one padding
		// of margin above and below.
		menuX = (GameScreen.screenWidth >> 1) - (buttonWidth >> 1);
		menuY = startY - betweenPadding;
		menuWidth = buttonWidth;
		menuHeight = alternateHeight + (betweenPadding << 1);
	}

	/**
	 * On page 1, btns needs entries 4 and 5; on page 2, it needs entries 0 to 3.
	 */
	public final void drawBoard(Graphics g, Font sysfont, Sprite buttonSprite, int boardX, int boardY, Image tableImage, Rect[] btns) {
		Rect menuRect = new Rect(menuX, menuY, menuWidth, menuHeight);
		String btnString = "";

		g.setColor(0xFFFFFF);

		// Any page value other than 1 or 2 leaves from equal to to, so neither loop draws
		// anything.
		int from = 0;
		int to = 0;

		if (page == 1)
			to = 3;
		else if (page == 2) {
			from = 3;
			to = buttons.length;
		}

		for (int i=from; i<to; i++) {
			// Setting rect with box data
			menuRect.x = buttons[i].x;
			menuRect.y = buttons[i].y;
			menuRect.width = buttons[i].width;
			menuRect.height = buttons[i].height;

			// Draw the button frame from 3x3 sprite tiles (edges, corners, then center)
			int tileWidth = buttonSprite.getWidth();
			int tileHeight = buttonSprite.getHeight();
			// tileX and tileY start just past the corner tiles. right and bottom are the positions
			// of the far edge tiles.
			int tileX = menuRect.x + tileWidth;
			int tileY = menuRect.y + tileHeight;
			int right = menuRect.getRight() - tileWidth;
			int bottom = menuRect.getBottom() - tileHeight;
			// The caller's clip is saved so each clipped pass can restore it. A null intersection
			// means the strip is not visible, and its tiles are skipped.
			Rect clip = new Rect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
			// Clipping to the strip between the corners keeps the edge tiles from painting over
			// the corners when the width is not a multiple of the tile width.
			Rect area = new Rect(tileX, menuRect.y, menuRect.width - (tileWidth << 1), menuRect.height);
			Rect part;
			if ((part = clip.intersection(area)) != null) {
				// Top and bottom edges
				g.setClip(part.x, part.y, part.width, part.height);
				for (; tileX < right; tileX += tileWidth) {
					// The sprite frames form a 3x3 grid in row order: 0 to 2 are the top row, 3 to
					// 5 the middle row and 6 to 8 the bottom row.
					buttonSprite.setFrame(1);
					buttonSprite.setPosition(tileX, menuRect.y);
					buttonSprite.paint(g);
					buttonSprite.setFrame(7);
					buttonSprite.setPosition(tileX, bottom);
					buttonSprite.paint(g);
				}
				g.setClip(clip.x, clip.y, clip.width, clip.height);
			}
				area.x = menuRect.x;
				area.y = tileY;
				area.width = menuRect.width;
				area.height = menuRect.height - (tileHeight << 1);
				if ((part = clip.intersection(area)) != null) {
					// Left and right edges
					g.setClip(part.x, part.y, part.width, part.height);
					for (; tileY < bottom; tileY += tileHeight) {
						buttonSprite.setFrame(3);
						buttonSprite.setPosition(menuRect.x, tileY);
						buttonSprite.paint(g);
						buttonSprite.setFrame(5);
						buttonSprite.setPosition(right, tileY);
						buttonSprite.paint(g);
					}
					g.setClip(clip.x, clip.y, clip.width, clip.height);
				}

					// Corners
					buttonSprite.setFrame(0);
					// The corners are painted without an extra clip and cover the ends of the
					// edges.
					buttonSprite.setPosition(menuRect.x, menuRect.y);
					buttonSprite.paint(g);
					buttonSprite.setFrame(2);
					buttonSprite.setPosition(menuRect.getRight() - tileWidth, menuRect.y);
					buttonSprite.paint(g);
					buttonSprite.setFrame(6);
					buttonSprite.setPosition(menuRect.x, menuRect.getBottom() - tileHeight);
					buttonSprite.paint(g);
					buttonSprite.setFrame(8);
					buttonSprite.setPosition(menuRect.getRight() - tileWidth, menuRect.getBottom() - tileHeight);
					buttonSprite.paint(g);

					area.x = menuRect.x + tileWidth;
					area.y = menuRect.y + tileHeight;
					area.width = menuRect.width - (tileWidth << 1);
					area.height = menuRect.height - (tileHeight << 1);
					if ((part = clip.intersection(area)) != null) {
						// Center fill
						g.setClip(part.x, part.y, part.width, part.height);
						int fillX = menuRect.x + tileWidth;
						int fillY = menuRect.y + tileHeight;
						// The center is filled one column at a time, and fillY is reset to the top
						// of the center for every column.
						while (fillX < right) {
							for (; fillY < bottom; fillY += tileHeight) {
								buttonSprite.setFrame(4);
								buttonSprite.setPosition(fillX, fillY);
								buttonSprite.paint(g);
							}
							fillX += tileWidth;
							fillY = menuRect.y + tileHeight;
						}
						g.setClip(clip.x, clip.y, clip.width, clip.height);
					}

			switch (i) {
				case 0 :
					btnString = ResourceLoader.texts[0].getText(54);
					break;
				case 1 :
					btnString = ResourceLoader.texts[0].getText(48);
					break;
				case 2 :
					btnString = ResourceLoader.texts[0].getText(49);
					break;
				case 3 :
					btnString = ResourceLoader.texts[0].getText(50);
					break;
				case 4 :
					btnString = ResourceLoader.texts[0].getText(51);
					break;
				case 5 :
					btnString = ResourceLoader.texts[0].getText(52);
					break;
				case 6 :
					btnString = ResourceLoader.texts[0].getText(53);
					break;
				default :
					break;
			}

			// Handling of splits
			int split = btnString.lastIndexOf('+');
			if (split > 0 && split < (btnString.length() - 1)) {
				String left = btnString.substring(0, split);
				String right2 = btnString.substring(split + 1);

				sysfont.drawChars(g, left.toCharArray(), buttons[i].getCenterX(), buttons[i].getCenterY() - sysfont.getHeight(), Graphics.TOP | Graphics.HCENTER);
				sysfont.drawChars(g, right2.toCharArray(), buttons[i].getCenterX(), buttons[i].getCenterY(), Graphics.TOP | Graphics.HCENTER);
			} else
				sysfont.drawChars(g, btnString.toCharArray(), buttons[i].getCenterX(), buttons[i].getCenterY() - (sysfont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
		}

		int num = 0;
		// Drawing the lines that point to buttons we know
		for (int i=from; i<to; i++) {
			// First-page lines attach to a button's left edge and second-page lines to its right
			// edge.
			if (i >= 0 && i <= 2)
				num = buttons[i].x;
			else
				num = buttons[i].getRight();

			switch (i) {
				case 0 :
					// Button 0 links to the middle of the table image's right side. Buttons 1 and
					// 2 link to the right edges of btns[5] and btns[4], and buttons 3 to 6 link to
					// the left edges of btns[3] down to btns[0].
					g.drawLine(boardX + tableImage.getWidth(), boardY + (tableImage.getHeight() >> 1), num, buttons[i].getCenterY());
					break;
				case 1 :
					g.drawLine(btns[5].getRight(), btns[5].getCenterY(), num, buttons[i].getCenterY());
					break;
				case 2 :
					g.drawLine(btns[4].getRight(), btns[4].getCenterY(), num, buttons[i].getCenterY());
					break;
				case 3 :
					g.drawLine(num, buttons[i].getCenterY(), btns[3].x, btns[3].getCenterY());
					break;
				case 4 :
					g.drawLine(num, buttons[i].getCenterY(), btns[2].x, btns[2].getCenterY());
					break;
				case 5 :
					g.drawLine(num, buttons[i].getCenterY(), btns[1].x, btns[1].getCenterY());
					break;
				case 6 :
					g.drawLine(num, buttons[i].getCenterY(), btns[0].x, btns[0].getCenterY());
					break;
				default:
					break;
			}
		}
	}
}
