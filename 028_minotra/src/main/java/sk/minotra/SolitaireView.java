/*
 * Draws a Klondike-style solitaire table and maps screen points back to piles and tableau rows,
 * both from one set of per-screen layout constants. updateLayout picks offsets for the current
 * screen size and derives the vertical card step; hitTestCard, hitTestTableau, paint and the drag
 * helpers all read those same fields, so they must run after it. paint takes the game state from
 * the table widget on every frame and keeps it in a field that computeDragX and computeDragY read.
 * Card values map to sprite frames as value minus one, and non-positive values mark face-down
 * cards.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.ui.GameScreen;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Widget;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.gfx.ImageUtil;
import sk.minotra.util.CardUtils;

public final class SolitaireView implements Renderer {
    /**
     * Set at the start of each paint; the drag helpers read it and are only called after that
     * assignment.
     */
    private SolitaireGame state = null;

    /**
     * The table is drawn over its whole widget bounds, and the outer bounds add no margin.
     */
    public Rect getInnerBounds(final Widget table) {
        return new Rect(table.getBounds());
    }

    public Rect getOuterBounds(final Widget table) {
        return new Rect(0, 0, 0, 0);
    }

    // resources
    private static Image bgImage;
    /**
     * A 13 by 4 frame grid, so card values 1 to 52 select frames 0 to 51.
     */
    private static Sprite cardsSprite;
    private static Image cardBgImage;
    /**
     * Two frames: 0 for an empty hand and 1 while cards are carried.
     */
    private static Sprite handSprite;
    private static Image modeXImage;
    private static Image modeOImage;

    // scale dependent
    private int stockX, topY, wasteGap;
    private int foundationX, foundationGap;
    /**
     * cardStepY is the vertical distance between stacked face-up cards, derived in updateLayout
     * rather than chosen per screen.
     */
    private int tableauX, tableauY, tableauGap, cardStepY;
    private int cardWidth, cardHeight;

    SolitaireView() {
        // The images are static, so only the first instance loads them; every instance reads the
        // card size from the sprite.
        if (bgImage == null) {
            bgImage = ImageUtil.loadImage(GameController.skinPath
                    + "/bg.png");
            cardBgImage = ImageUtil.loadImage(GameController.resourcePath
                    + "/cardBg.png");

            Image cardsImage = ImageUtil.loadImage(GameController.resourcePath
                    + "/cards.png");
            cardsSprite = ImageUtil.createSprite(cardsImage, 13, 4);

            Image handImage = ImageUtil
                    .loadImage(GameController.resourcePath
                            + "/hand.png");
            handSprite = ImageUtil.createSprite(handImage, 2, 1);

            modeXImage = ImageUtil.loadImage(GameController.resourcePath
                    + "/modeX.png");
            modeOImage = ImageUtil.loadImage(GameController.resourcePath
                    + "/modeO.png");
        }
        cardWidth = cardsSprite.getWidth();
        cardHeight = cardsSprite.getHeight();
        // -1 on both axes means no pointer drag, so the carried cards follow the keyboard cursor
        // instead.
        dragX = dragY = -1;
    }

    /**
     * Screen widths with no branch here leave these fields as they were before, which is zero on a
     * fresh instance.
     */
    public void updateLayout(final int statusLineHeight) {
        if (GameScreen.screenWidth <= 160) {
            stockX = 4;
            topY = 2;
            wasteGap = 3;
            foundationX = 52;
            foundationGap = 3;
            tableauX = 1;
            tableauY = 26;
            tableauGap = 2;
        } else if (GameScreen.screenWidth == 176) {
            stockX = 4;
            topY = 6;
            wasteGap = 4;
            foundationX = 71;
            foundationGap = 4;
            tableauX = 1;
            tableauY = 48;
            tableauGap = 3;
        } else if (GameScreen.screenWidth == 208) {
            stockX = 6;
            topY = 6;
            wasteGap = 3;
            foundationX = 90;
            foundationGap = 8;
            tableauX = 9;
            tableauY = 48;
            tableauGap = 6;
        } else if (GameScreen.screenWidth == 220) {
            stockX = 7;
            topY = 8;
            wasteGap = 5;
            foundationX = 106;
            foundationGap = 10;
            tableauX = 7;
            tableauY = 40;
            tableauGap = 14;
        } else if (GameScreen.screenWidth == 240) {
            if (GameScreen.screenHeight == 260) {
                stockX = 15;
                topY = 9;
                wasteGap = 9;
                foundationX = 110;
                foundationGap = 10;
                tableauX = 15;
                tableauY = 60;
                tableauGap = 10;
            } else if (GameScreen.screenHeight == 287) {
                stockX = 16;
                topY = 9;
                wasteGap = 6;
                foundationX = 110;
                foundationGap = 11;
                tableauX = 15;
                tableauY = 60;
                tableauGap = 10;
            } else {
                stockX = 5;
                topY = 7;
                wasteGap = 6;
                foundationX = 90;
                foundationGap = 9;
                tableauX = 3;
                tableauY = 70;
                tableauGap = 4;
            }
        } else if (GameScreen.screenWidth == 320) {
            if (GameScreen.screenHeight < 480) {
                stockX = 21;
                topY = 4;
                wasteGap = 5;
                foundationX = 166;
                foundationGap = 16;
                tableauX = 35;
                tableauY = 53;
                tableauGap = 18;
            } else {
                stockX = 4;
                topY = 12;
                wasteGap = 5;
                foundationX = 115;
                foundationGap = 8;
                tableauX = 1;
                tableauY = 94;
                tableauGap = 1;
            }
        } else if (GameScreen.screenWidth == 352) {
            stockX = 21;
            topY = 6;
            wasteGap = 6;
            foundationX = 174;
            foundationGap = 12;
            tableauX = 20;
            tableauY = 75;
            tableauGap = 15;
        } else if (GameScreen.screenWidth == 360) {
            stockX = 10;
            topY = 10;
            wasteGap = 7;
            foundationX = 138;
            foundationGap = 12;
            tableauX = 10;
            tableauY = 100;
            tableauGap = 6;
        } else if (GameScreen.screenWidth == 480) {
            if (GameScreen.screenHeight <= 360) {
                stockX = 27;
                topY = 7;
                wasteGap = 16;
                foundationX = 245;
                foundationGap = 28;
                tableauX = 60;
                tableauY = 75;
                tableauGap = 25;
            } else {
                stockX = 12;
                topY = 15;
                wasteGap = 10;
                foundationX = 194;
                foundationGap = 14;
                tableauX = 14;
                tableauY = 130;
                tableauGap = 8;
            }
        } else if (GameScreen.screenWidth == 540) {
            stockX = 14;
            topY = 17;
            wasteGap = 10;
            foundationX = 217;
            foundationGap = 13;
            tableauX = 14;
            tableauY = 155;
            tableauGap = 7;
        }

        // Leaves room for the first face-up card plus twelve steps below it. For example, on a
        // 240x320 screen (tableauY 70) with a 20-pixel status line and a card 40 high, this gives
        // (320 - 20 - 70 - 40) / 12 = 190 / 12 = 15 after integer division.
        cardStepY = 
            (GameScreen.screenHeight - statusLineHeight - tableauY - cardHeight) / 12;
    }

    /**
     * Returns a pile index: 0 is the stock, 1 the waste, 2 to 5 the foundations, 6 to 12 the
     * tableau columns, and -1 for a miss. The top-row band is tested first. A tableau column
     * accepts any y at or below tableauY, with no bottom limit.
     */
    public int hitTestCard(final int posX, final int posY) {
        if (posY >= topY && posY < topY + cardHeight) {
            if (posX >= stockX && posX < stockX + cardWidth) {
                return 0;
            }
            if (posX >= stockX + cardWidth + wasteGap && posX < stockX + cardWidth + wasteGap + cardWidth) {
                return 1;
            }
            for (int f = 0; f < 4; f++) {
                if (posX >= foundationX + f * (cardWidth + foundationGap) && posX < foundationX + f * (cardWidth + foundationGap) + cardWidth) {
                    // Written as 6 - 4 + f, so foundation f becomes index 2 + f, the four indices
                    // just before the first tableau column.
                    return 6 - 4 + f;
                }
            }
        } else if (posY >= tableauY) {
            for (int f = 0; f < 7; f++) {
                if (posX >= tableauX + f * (cardWidth + tableauGap) && posX < tableauX + f * (cardWidth + tableauGap) + cardWidth) {
                    return 6 + f;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the face-up row under y, counted from the first face-up card, or 0 for a column
     * showing only backs, or -1 for a miss. Slot values: EMPTY is an unused slot, positive is
     * face-up, and anything else is face-down.
     */
    public int hitTestTableau(final int[] tableau, final int y) {
        int firstCard = -1;
        int lastCard = -1;
        int firstEmpty = -1;
        int pos = 0;

        for (int i = 0; i < 19; i++) {
            if (tableau[i] != CardUtils.EMPTY) {
                if (tableau[i] > 0) {
                    if (firstCard == -1) {
                        firstCard = i;
                    }
                    if (lastCard < i) {
                        lastCard = i;
                    }
                } else if (firstEmpty < i) {
                    // Despite its name, this keeps the highest face-down index, which is the top
                    // back in the pile.
                    firstEmpty = i;
                }
            }
        }
        if (firstCard == -1) {
            if (firstEmpty != -1) {
                // Face-down cards overlap by a tenth of a card height, so with a card 40 high a
                // top back at index 3 starts 12 pixels below tableauY.
                final int cardTopY = tableauY + firstEmpty * (cardHeight / 10);    // card spread
                if (y >= cardTopY && y < cardTopY + cardHeight) {
                    return 0;
                }
            }
        } else {
            for (int i = 0; i < 19; i++) {
                if (tableau[i] != CardUtils.EMPTY && tableau[i] > 0) {
                    final int cardTopY = tableauY + firstCard * (cardHeight / 10) + (i - firstCard) * cardStepY;
                    // Every face-up card except the last exposes only a cardStepY strip. The last
                    // one takes its full height. With firstCard 3, a card 40 high and a step of
                    // 15, row i=5 starts at tableauY + 12 + 30.
                    if (y >= cardTopY && y < cardTopY + (lastCard == i ? cardHeight : cardStepY)) {
                        return i - firstCard;
                    }
                }
            }
        }
        return -1;
    }

    private int dragX, dragY;

    public void setDragPosition(final int x, final int y) {
        dragX = x;
        dragY = y;
    }

    private void drawFoundations(final Graphics g, final SolitaireGame tableState) {
        for (int b = 0; b < 4; b++) {
            if (tableState.foundations[b] != CardUtils.EMPTY) {
                cardsSprite.setFrame(tableState.foundations[b] - 1);
                cardsSprite.setPosition(
                        foundationX + b * (cardWidth + foundationGap),
                        topY);
                cardsSprite.paint(g);
            }
        }
    }

    /**
     * Without a drag, this returns the left edge of the pile under the cursor, using the same pile
     * numbering as hitTestCard. During a drag it centres the card horizontally on the pointer.
     */
    private int computeDragX() {
        if (dragX == -1) {
            if (state.cursor == 0) {
                return stockX;
            } else if (state.cursor == 1) {
                return stockX + cardWidth + wasteGap;
            } else if (state.cursor >= 2 && state.cursor <= 5) {
                return foundationX + (cardWidth + foundationGap)
                        * (state.cursor - 2);
            } else {
                return tableauX + (cardWidth + tableauGap)
                        * (state.cursor - 6);
            }
        } else {
            return dragX - cardWidth / 2;
        }
    }

    private int computeDragY() {
        // While cards are held they are drawn one step lower than their pile, so the pile stays
        // visible under them.
        final int offset = CardUtils.countCards(state.hand) == 0 ? 0 : cardStepY;
        if (dragY == -1) {
            if (state.cursor >= 0 && state.cursor <= 5) {
                return topY + offset;
            } else {
                int column = state.cursor - 6;
                int skipped = 0;
                // Counts only the leading face-down cards and stops at the first face-up card or
                // EMPTY slot. This places the cursor under the backs before adding cursorRow
                // face-up steps.
                for (int i = 0; i < 19; i++) {
                    if (state.tableau[column][i] != CardUtils.EMPTY && state.tableau[column][i] <= 0) {
                        skipped++;
                    } else {
                        break;
                    }
                }
                return tableauY + skipped * (cardHeight / 10)
                        + offset + (state.cursorRow * cardStepY);
            }
        } else {
            return dragY + offset;
        }
    }

    public void paint(final Graphics g, final Rect viewport, final Widget table) {
        state = ((TableScene) table).getTableState();

        g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // A won game shows only the background and the four foundations.
        if (state.isGameWon()) {
            drawFoundations(g, state);
            return;
        }
        
        int peekCount; // numbers of cards to peek
        {
            int mode = state.getDrawCount();
            // Only in draw-one mode does the stock index set how many waste cards are fanned. In
            // other modes the waste cards stack on one spot.
            peekCount = mode == 1 ? state.getStockIndex() : 0;
        }

        { // stock & waste
            // With hidden stock cards a card back is shown. Otherwise the stock slot shows the
            // draw-mode icon, modeX for a draw count of 2 and modeO for anything else.
            if (state.hasHiddenStock() == true) {
                g.drawImage(cardBgImage, stockX, topY, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                int mode = state.getDrawCount();
                // modeO,X
                g.drawImage(mode == 2 ? modeXImage
                        : modeOImage, stockX + cardWidth
                        / 2, topY + (cardHeight / 2), Graphics.HCENTER
                        | Graphics.VCENTER);
            }
            int offsetX = stockX + cardWidth
                    + wasteGap;
            // Walks the stock from the highest slot down, so lower slots are painted later and
            // land on top. The x offset grows by a fifth of a card before each face-up card below
            // peekCount.
            for (int i = 23; i >= 0; i--) {
                if (state.stock[i] != CardUtils.EMPTY
                        && state.stock[i] > 0) {
                    offsetX += i < peekCount ? cardWidth / 5 : 0;
                    cardsSprite.setFrame(state.stock[i] - 1);
                    cardsSprite.setPosition(offsetX, topY);
                    cardsSprite.paint(g);
                }
            }
        }
        drawFoundations(g, state);
        { // tableau
            for (int col = 0; col < 7; col++) {
                // y advances per drawn card, not per slot index: cardStepY after a face-up card
                // and a tenth of a card height after a back.
                int y = tableauY;
                for (int i = 0; i < 19; i++) {
                    if (state.tableau[col][i] != CardUtils.EMPTY) {
                        if (state.tableau[col][i] > 0) { // card
                            cardsSprite
                                    .setFrame(state.tableau[col][i] - 1);
                            cardsSprite.setPosition(tableauX + col
                                    * (cardWidth + tableauGap), y);
                            cardsSprite.paint(g);
                            y += cardStepY;
                        } else { // back of card
                            g.drawImage(cardBgImage, tableauX + col
                                    * (cardWidth + tableauGap), y, Graphics.TOP
                                    | Graphics.LEFT);
                            y += cardHeight / 10;
                        }
                    }
                }
            }
        }

        { // card(s) at hand
            // Held cards are painted after the table so they cover it, each one a step below the
            // previous.
            for (int i = 0; i < 19; i++) {
                if (state.hand[i] != CardUtils.EMPTY) {
                    cardsSprite.setFrame(state.hand[i] - 1);
                    cardsSprite.setPosition(computeDragX(),
                            computeDragY() + i * cardStepY);
                    cardsSprite.paint(g);
                }
            }
        }

        {
            // The hand pointer is painted last, at the same anchor as the first held card, and
            // switches frame when cards are held.
            final int hand = CardUtils.countCards(state.hand) == 0 ? 0 : 1;
            handSprite.setFrame(hand);
            handSprite.setPosition(computeDragX(), computeDragY());
            handSprite.paint(g);
        }
    }
}
