/*
 * Draws the card table and maps points back to it. computeLayout picks slot and column positions
 * for the current screen size. paint then draws the background, the slot-0 image, the waste fan,
 * the four foundations, seven tableau columns and any held cards. hitTestSlot and hitTestTableau
 * invert the same arithmetic to find which pile or card a point falls on. Images are static and
 * loaded by the first instance, so every renderer shares them. computeLayout must run before
 * painting or hit testing, since all positions and the stack step come from it.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.cards.Cards;
import sk.minotra.ui.Component;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.ScreenManager;
import sk.minotra.ui.res.Resources;

public final class BoardRenderer implements Renderer
{

	/**
	 * Board from the last paint; the held-card code reads source, heldIndex and tableau from it.
	 */
	private CardBoard state;
	/**
	 * Shared by all instances and loaded once, guarded by bgImage being null.
	 */
	private static Image bgImage;
	private static Sprite cardSprite;
	private static Image cardBackImage;
	private static Image modeXImage;
	private static Image modeOImage;
	/**
	 * Set by computeLayout; they stay zero until it runs, and keep their old values for a screen
	 * width it has no case for.
	 */
	private int slotX;
	private int slotY;
	private int gap;
	private int tableauX;
	private int tableauGap;
	private int tableauStartX;
	private int tableauY;
	private int tableauColGap;
	/**
	 * Vertical distance between stacked face-up cards; face-down cards step by a tenth of
	 * cardHeight instead.
	 */
	private int stackStep;
	private int cardWidth;
	private int cardHeight;
	/**
	 * Pointer position while held cards are dragged, or -1 when they are drawn at their source
	 * pile.
	 */
	private int dragX;
	private int dragY;

	BoardRenderer()
	{
		this.state = null;

		if (bgImage == null)
		{
			bgImage = Resources.loadImage(GameApp.smallSkinPath + "/bg.png");
			cardBackImage = Resources.loadImage(GameApp.skinPath + "/cardBg.png");
			cardSprite = Resources.createSprite(Resources.loadImage(GameApp.skinPath + "/cards.png"), 13, 4);
			modeXImage = Resources.loadImage(GameApp.skinPath + "/modeX.png");
			modeOImage = Resources.loadImage(GameApp.skinPath + "/modeO.png");
		}
		// Card size is the size of one sprite frame, so every slot and column offset is measured
		// in whole cards.
		this.cardWidth = cardSprite.getWidth();
		this.cardHeight = cardSprite.getHeight();

		this.dragX = -1;
		this.dragY = -1;
	}

	public Rect getContentArea(Component component)
	{
		return new Rect(component.getBounds());
	}

	public Rect getInsets(Component component)
	{
		return new Rect(0, 0, 0, 0);
	}

	/**
	 * Fixed positions are chosen by screen width, and for some widths by height as well.
	 */
	public void computeLayout(int barHeight)
	{
		if (ScreenManager.screenWidth <= 160)
		{
			this.slotX = 4;
			this.slotY = 2;
			this.gap = 3;
			this.tableauX = 52;
			this.tableauGap = 3;
			this.tableauStartX = 1;
			this.tableauY = 26;
			this.tableauColGap = 2;
		}
		else if (ScreenManager.screenWidth == 176)
		{
			this.slotX = 4;
			this.slotY = 6;
			this.gap = 4;
			this.tableauX = 71;
			this.tableauGap = 4;
			this.tableauStartX = 1;
			this.tableauY = 48;
			this.tableauColGap = 3;
		}
		else if (ScreenManager.screenWidth == 208)
		{
			this.slotX = 6;
			this.slotY = 6;
			this.gap = 3;
			this.tableauX = 90;
			this.tableauGap = 8;
			this.tableauStartX = 9;
			this.tableauY = 48;
			this.tableauColGap = 6;
		}
		else if (ScreenManager.screenWidth == 220)
		{
			this.slotX = 7;
			this.slotY = 8;
			this.gap = 5;
			this.tableauX = 106;
			this.tableauGap = 10;
			this.tableauStartX = 7;
			this.tableauY = 40;
			this.tableauColGap = 14;
		}
		else if (ScreenManager.screenWidth == 240)
		{
			if (ScreenManager.screenHeight == 260)
			{
				this.slotX = 15;
				this.slotY = 9;
				this.gap = 9;
				this.tableauX = 110;
				this.tableauGap = 10;
				this.tableauStartX = 15;
				this.tableauY = 60;
				this.tableauColGap = 10;
			}
			else if (ScreenManager.screenHeight == 287)
			{
				this.slotX = 16;
				this.slotY = 9;
				this.gap = 6;
				this.tableauX = 110;
				this.tableauGap = 11;
				this.tableauStartX = 15;
				this.tableauY = 60;
				this.tableauColGap = 10;
			}
			else
			{
				this.slotX = 5;
				this.slotY = 7;
				this.gap = 6;
				this.tableauX = 90;
				this.tableauGap = 9;
				this.tableauStartX = 3;
				this.tableauY = 70;
				this.tableauColGap = 4;
			}
		}
		else if (ScreenManager.screenWidth == 320)
		{
			if (ScreenManager.screenHeight < 480)
			{
				this.slotX = 21;
				this.slotY = 4;
				this.gap = 5;
				this.tableauX = 166;
				this.tableauGap = 16;
				this.tableauStartX = 35;
				this.tableauY = 53;
				this.tableauColGap = 18;
			}
			else
			{
				this.slotX = 4;
				this.slotY = 12;
				this.gap = 5;
				this.tableauX = 115;
				this.tableauGap = 8;
				this.tableauStartX = 1;
				this.tableauY = 94;
				this.tableauColGap = 1;
			}
		}
		else if (ScreenManager.screenWidth == 352)
		{
			this.slotX = 21;
			this.slotY = 6;
			this.gap = 6;
			this.tableauX = 174;
			this.tableauGap = 12;
			this.tableauStartX = 20;
			this.tableauY = 75;
			this.tableauColGap = 15;
		}
		else if (ScreenManager.screenWidth == 360)
		{
			this.slotX = 10;
			this.slotY = 10;
			this.gap = 7;
			this.tableauX = 138;
			this.tableauGap = 12;
			this.tableauStartX = 10;
			this.tableauY = 100;
			this.tableauColGap = 6;
		}
		else if (ScreenManager.screenWidth == 480)
		{
			if (ScreenManager.screenHeight <= 360)
			{
				this.slotX = 27;
				this.slotY = 7;
				this.gap = 16;
				this.tableauX = 245;
				this.tableauGap = 28;
				this.tableauStartX = 60;
				this.tableauY = 75;
				this.tableauColGap = 25;
			}
			else
			{
				this.slotX = 12;
				this.slotY = 15;
				this.gap = 10;
				this.tableauX = 194;
				this.tableauGap = 14;
				this.tableauStartX = 14;
				this.tableauY = 130;
				this.tableauColGap = 8;
			}
		}
		else if (ScreenManager.screenWidth == 540)
		{
			this.slotX = 14;
			this.slotY = 17;
			this.gap = 10;
			this.tableauX = 217;
			this.tableauGap = 13;
			this.tableauStartX = 14;
			this.tableauY = 155;
			this.tableauColGap = 7;
		}
		// Twelve steps plus one full card fill the space between tableauY and the bar. For
		// example, height 208, bar 20, tableauY 48 and a 30-pixel card give (208 - 20 - 48 - 30) /
		// 12 = 9, so thirteen face-up cards end at 48 + 108 + 30 = 186, just above the bar.
		this.stackStep = (ScreenManager.screenHeight - barHeight - this.tableauY - this.cardHeight) / 12;
	}

	/**
	 * Returns 0 or 1 for the two left slots, 2 to 5 for the foundations, 6 to 12 for tableau
	 * columns, or -1 on a miss. A point in the top band never reaches the tableau test. Below
	 * tableauY only x matters, so any height under a column counts as a hit on it.
	 */
	public int hitTestSlot(int x, int y)
	{
		if ((y >= this.slotY) && (y < this.slotY + this.cardHeight))
		{
			if ((x >= this.slotX) && (x < this.slotX + this.cardWidth))
				return 0;
			if ((x >= this.slotX + this.cardWidth + this.gap) && (x < this.slotX + this.cardWidth + this.gap + this.cardWidth))
				return 1;
			for (int i = 0; i < 4; ++i)
			{
				// Foundation i sits at tableauX + i * (cardWidth + tableauGap), the same spacing
				// drawFoundation uses.
				if ((x < this.tableauX + i * (this.cardWidth + this.tableauGap)) || (x >= this.tableauX + i * (this.cardWidth + this.tableauGap) + this.cardWidth))
					continue;
				return i + 2;
			}
		}
		else if (y >= this.tableauY)
		{
			for (int j = 0; j < 7; ++j)
			{
				// Column j starts at tableauStartX + j * (cardWidth + tableauColGap), as in paint.
				if ((x < this.tableauStartX + j * (this.cardWidth + this.tableauColGap)) || (x >= this.tableauStartX + j * (this.cardWidth + this.tableauColGap) + this.cardWidth))
					continue;
				return j + 6;
			}
		}
		return -1;
	}

	/**
	 * Records the first and last face-up entries (positive values) and the last face-down one. It
	 * returns the hit card's position counted from the first face-up card, or -1. Positions agree
	 * with paint when face-down cards come first with no empty entries among them.
	 */
	public int hitTestTableau(int[] column, int y)
	{
		int i = -1;
		int j = -1;
		int k = -1;
		int l = 0;
		for (int i1 = 0; i1 < 19; ++i1)
		{
			if (column[i1] == Cards.NONE)
				continue;
			if (column[i1] > 0)
			{
				if (i == -1)
					i = i1;
				if (j >= i1)
					continue;
				j = i1;
			}
			else
			{
				if (k >= i1)
					continue;
				k = i1;
			}
		}
		// With no face-up card, only the last face-down card is tested, over its full height, and
		// a hit returns 0.
		if (i == -1)
		{
			if (k != -1)
			{
				// k * (cardHeight / 10): each face-down card above takes a tenth of a card, as in
				// paint.
				int i2 = this.tableauY + k * (this.cardHeight / 10);
				if ((y >= i2) && (y < i2 + this.cardHeight))
					return 0;
			}
		}
		else
			for (int i1 = 0; i1 < 19; ++i1)
			{
				if ((column[i1] == Cards.NONE) || (column[i1] <= 0))
					continue;
				// Example: tableauY 48, first face-up at index 3, cardHeight 40 and stackStep 9
				// give index 5 a top of 48 + 3 * 4 + 2 * 9 = 78.
				int rowTop = (this.tableauY + i * (this.cardHeight / 10) + (i1 - i) * this.stackStep);
				int rowStart = rowTop;
				// Each face-up card but the last owns only the stackStep strip left visible above
				// the next one. The last owns its full height, so in the example index 5, if last,
				// returns 2 for y from 78 to 117.
				if ((y >= rowTop) && (y < rowStart + ((j == i1) ? this.cardHeight : this.stackStep)))
					return i1 - i;
			}
		return -1;
	}

	/**
	 * Passing -1, -1 draws the held cards back at their source pile instead of under the pointer.
	 */
	public void setDragPosition(int x, int y)
	{
		this.dragX = x;
		this.dragY = y;
	}

    /**
     * Card values are 1-based, so value v uses sprite frame v - 1; an empty foundation draws
     * nothing over the background.
     */
    private void drawFoundation(Graphics paramGraphics, CardBoard board)
    {
        for (int j = 0; j < 4; j++)
            if (board.foundations[j] != Cards.NONE)
            {
                cardSprite.setFrame(board.foundations[j] - 1);
                cardSprite.setPosition(tableauX + j * (cardWidth + tableauGap), slotY);
                cardSprite.paint(paramGraphics);
            }
    }

    public void paint(Graphics graphics, Rect clip, Component component)
    {
        // The board is fetched from the canvas on every paint, so the drawing always reflects the
        // current game.
        state = ((CardGameCanvas) component).getBoard();
        graphics.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		// A finished game shows only the foundations.
		if (this.state.isComplete())
		{
			this.drawFoundation(graphics, this.state);
			return;
		}

        int wasteIdx = 0;

        // Only game type 1 fans the waste; for other types wasteIdx stays 0 and all waste cards
        // share one x.
        if (state.getGameType() == 1)
            wasteIdx = state.getSpreadCount();
        int wasteX = slotX + cardWidth + gap;
        if (state.isStockEmpty()) //slot is empty
            graphics.drawImage(cardBackImage, slotX, slotY, Graphics.TOP | Graphics.LEFT);
        else
            graphics.drawImage((state.getGameType() == 2) ? modeXImage : modeOImage, slotX + cardWidth / 2, slotY + cardHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

        // Drawn from index 23 down to 0, so lower indices end on top, and only positive entries
        // are drawn. Before each card whose index is below wasteIdx, x moves right by a fifth of a
        // card. With wasteIdx 3 and cardWidth 30, cards 2, 1 and 0 sit 6, 12 and 18 pixels right.
        for (int i = 23; i >= 0; i--)
            if ((state.waste[i] != Cards.NONE) && (state.waste[i] > 0))
            {
                wasteX += (i < wasteIdx) ? cardWidth / 5 : 0;
                cardSprite.setFrame(state.waste[i] - 1);
                cardSprite.setPosition(wasteX, slotY);
                cardSprite.paint(graphics);
            }

        drawFoundation(graphics, state);

		CardBoard tableauBoard = this.state;
		Graphics tableauGraphics = graphics;
		BoardRenderer thisRenderer = this;

		// Each column is drawn top to bottom so later cards overlap earlier ones. Face-up cards
		// advance y by stackStep and face-down backs by a tenth of cardHeight, the spacing
		// hitTestTableau relies on.
		for (int i = 0; i < 7; ++i)
		{
			int j = thisRenderer.tableauY;

			for (int k = 0; k < 19; ++k)
			{
				if (tableauBoard.tableau[i][k] == Cards.NONE)
					continue;

				if (tableauBoard.tableau[i][k] > 0)
				{
					cardSprite.setFrame(tableauBoard.tableau[i][k] - 1);
					cardSprite.setPosition(thisRenderer.tableauStartX + i * (thisRenderer.cardWidth + thisRenderer.tableauColGap), j);
					cardSprite.paint(tableauGraphics);

					j += thisRenderer.stackStep;

					continue;
				}

				tableauGraphics.drawImage(cardBackImage, thisRenderer.tableauStartX + i * (thisRenderer.cardWidth + thisRenderer.tableauColGap), j, Graphics.TOP | Graphics.LEFT);

				j += thisRenderer.cardHeight / 10;
			}
		}

		CardBoard heldBoard = this.state;
		Graphics heldGraphics = graphics;
		BoardRenderer thisRenderer2 = this;

		// Held cards are drawn last so they cover the board, each one stackStep below the
		// previous.
		for (int m = 0; m < 19; ++m)
		{
			if (heldBoard.held[m] == Cards.NONE)
			{
				continue;
			}

			cardSprite.setFrame(heldBoard.held[m] - 1);

			Sprite sprite = cardSprite;
			BoardRenderer renderer = thisRenderer2;

			// Without a drag, x is the left edge of the source: 0 and 1 the left slots, 2 to 5 a
			// foundation, anything else tableau column source - 6. While dragging, the card is
			// centred on dragX.
			int x = (renderer.dragX == -1) ? ((renderer.state.source == 0) ? renderer.slotX : (renderer.state.source == 1) ? renderer.slotX + renderer.cardWidth + renderer.gap : ((renderer.state.source < 2) || (renderer.state.source > 5)) ? renderer.tableauStartX + (renderer.cardWidth + renderer.tableauColGap) * (renderer.state.source - 6) : renderer.tableauX + (renderer.cardWidth + renderer.tableauGap) * (renderer.state.source - 2)) : renderer.dragX - renderer.cardWidth / 2;

			// The whole run moves one stackStep further down whenever Cards.count(held) is
			// nonzero.
			int offset = (Cards.count(renderer.state.held) == 0) ? 0 : renderer.stackStep;

			int y = renderer.dragY;

			if (y == -1)
			{
				// Without a drag, a tableau source starts below that column's leading face-down
				// cards, counted until the first empty or face-up entry. It then moves heldIndex
				// stack steps further down.
				y = ((renderer.state.source >= 0) && (renderer.state.source <= 5)) ? renderer.slotY : renderer.tableauY;

				if ((renderer.state.source < 0) || (renderer.state.source > 5))
				{
					int n = 0;

					for (int i2 = 0; i2 < 19; ++i2)
					{
						if ((renderer.state.tableau[renderer.state.source - 6][i2] == Cards.NONE) || (renderer.state.tableau[renderer.state.source - 6][i2] > 0))
							break;
						n += 1;
					}

					y += n * (renderer.cardHeight / 10);

					y += renderer.state.heldIndex * renderer.stackStep;
				}

			}

			sprite.setPosition(x, y + offset + m * thisRenderer2.stackStep);

			cardSprite.paint(heldGraphics);
		}
	}

}
