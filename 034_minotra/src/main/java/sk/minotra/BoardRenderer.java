/*
 * Draws the solitaire board from a SolitaireGame model and maps screen coordinates back to board
 * zones, using one shared set of layout offsets. applyLayout picks pixel offsets from the display
 * size and derives verticalStep from them. paint, findTapZone and findDropColumn all read those
 * same fields, so applyLayout must run before drawn positions and hit tests line up. Card images
 * are static and are loaded by the first constructor only. setDragPosition moves the held cards
 * during paint until it is reset to -1.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.util.CardUtils;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.Widget;
import sk.minotra.ui.gfx.ImageUtil;

public final class BoardRenderer implements Renderer {

    /**
     * Refreshed from the widget at the start of every paint; no other method reads it.
     */
    private SolitaireGame model = null;

    /**
     * Shared by every instance; a null backgroundImage is the sign that none of these images has
     * been loaded yet.
     */
    private static Image backgroundImage = null;
    private static Sprite cardSprite = null;
    private static Image cardBackImage = null;
    private static Image modeXImage = null;
    private static Image modeOImage = null;

    /**
     * Pixel offsets set by applyLayout. foundationX, foundationY and foundationGap place the two
     * top-left piles. tableauX and tableauGap place the four top-right piles on the same row.
     * stockX, stockGap and tableauY place the seven columns. A width not matched in applyLayout
     * leaves the previous values in place.
     */
    private int foundationX;
    private int foundationY;
    private int foundationGap;
    private int tableauX;
    private int tableauGap;
    private int stockX;
    private int tableauY;
    private int stockGap;
    /**
     * Vertical distance between face-up cards in a column and between stacked held cards; derived
     * in applyLayout.
     */
    private int verticalStep;
    private int cardWidth;
    private int cardHeight;

    /**
     * Last pointer position during a drag, or -1 when there is no drag; paint chooses where held
     * cards go by this.
     */
    private int dragX;
    private int dragY;

    /**
     * Loads the shared images only when backgroundImage is still null, so later instances reuse
     * the first set.
     */
    BoardRenderer() {
        if( backgroundImage == null ) {
            backgroundImage = ImageUtil.loadImage( GameController.skinPath + "/bg.png" );
            cardBackImage = ImageUtil.loadImage( GameController.resourcePath + "/cardBg.png" );
            cardSprite = ImageUtil.createSprite( ImageUtil.loadImage( GameController.resourcePath + "/cards.png" ), 13, 4 );
            modeXImage = ImageUtil.loadImage( GameController.resourcePath + "/modeX.png" );
            modeOImage = ImageUtil.loadImage( GameController.resourcePath + "/modeO.png" );
        }

        // Card size comes from the sprite frame, and every layout offset and hit test is measured
        // against it.
        this.cardWidth = cardSprite.getWidth();
        this.cardHeight = cardSprite.getHeight();

        dragX = -1;
        dragY = -1;
    }

    /**
     * The inner area is a copy of the widget bounds; outer bounds and insets are empty further
     * down.
     */
    public final Rect getInnerBounds(Widget widget) {
        return new Rect(widget.getBounds());
    }

    /**
     * Chooses offsets by exact display width, with height deciding within widths 240, 320 and 480;
     * any width of 160 or less shares the first set. The heights 260 and 287 at width 240 give
     * identical values. bar is taken off the usable height when verticalStep is computed.
     */
    public final void applyLayout( int bar ) {
        if ( Display2.width <= 160 ) {
            foundationX = 3;
            foundationY = 2;
            foundationGap = 3;
            tableauX = 51;
            tableauGap = 3;
            stockX = 1;
            tableauY = 26;
            stockGap = 2;
        }
        else if ( Display2.width == 176 ) {
            foundationX = 4;
            foundationY = 6;
            foundationGap = 3;
            tableauX = 70;
            tableauGap = 5;
            stockX = 1;
            tableauY = 48;
            stockGap = 3;
        }
        else if ( Display2.width == 208 ) {
            foundationX = 6;
            foundationY = 6;
            foundationGap = 3;
            tableauX = 90;
            tableauGap = 8;
            stockX = 9;
            tableauY = 48;
            stockGap = 6;
        }
        else if ( Display2.width == 220 ) {
            foundationX = 7;
            foundationY = 8;
            foundationGap = 5;
            tableauX = 106;
            tableauGap = 10;
            stockX = 7;
            tableauY = 40;
            stockGap = 14;
        }
        else if ( Display2.width == 240 ) {
            if( Display2.height == 260 ) {
                foundationX = 16;
                foundationY = 9;
                foundationGap = 6;
                tableauX = 110;
                tableauGap = 11;
                stockX = 15;
                tableauY = 60;
                stockGap = 10;
            }
            else if( Display2.height == 287 ) 
            {
                foundationX = 16;
                foundationY = 9;
                foundationGap = 6;
                tableauX = 110;
                tableauGap = 11;
                stockX = 15;
                tableauY = 60;
                stockGap = 10;
            }
            else {
                foundationX = 6;
                foundationY = 8;
                foundationGap = 3;
                tableauX = 96;
                tableauGap = 5;
                stockX = 3;
                tableauY = 70;
                stockGap = 3;
            }
        }
        else if ( Display2.width == 320 ) {
            if( Display2.height < 480 )
            {
                foundationX = 21;
                foundationY = 4;
                foundationGap = 5;
                tableauX = 166;
                tableauGap = 16;
                stockX = 35;
                tableauY = 53;
                stockGap = 18;
            }
            else {
                foundationX = 4;
                foundationY = 12;
                foundationGap = 5;
                tableauX = 115;
                tableauGap = 8;
                stockX = 1;
                tableauY = 94;
                stockGap = 1;
            }
        }
        else if ( Display2.width == 352 ) {
            foundationX = 20;
            foundationY = 8;
            foundationGap = 6;
            tableauX = 179;
            tableauGap = 9;
            stockX = 20;
            tableauY = 75;
            stockGap = 15;
        }
        else if ( Display2.width == 360 ) {
            foundationX = 10;
            foundationY = 12;
            foundationGap = 6;
            tableauX = 145;
            tableauGap = 10;
            stockX = 10;
            tableauY = 100;
            stockGap = 6;
        }
        else if ( Display2.width == 480 ) {
            if( Display2.height <= 360 ) {
                foundationX = 27;
                foundationY = 8;
                foundationGap = 7;
                tableauX = 245;
                tableauGap = 27;
                stockX = 60;
                tableauY = 75;
                stockGap = 15;
            }
            else {
                foundationX = 13;
                foundationY = 17;
                foundationGap = 7;
                tableauX = 194;
                tableauGap = 14;
                stockX = 14;
                tableauY = 130;
                stockGap = 8;
            }
        }
        else if ( Display2.width == 540 ) {
            foundationX = 14;
            foundationY = 17;
            foundationGap = 10;
            tableauX = 217;
            tableauGap = 13;
            stockX = 14;
            tableauY = 155;
            stockGap = 7;
        }

        // Splits the room below the column origin, less one full card, into 12 steps. Example:
        // height 220, bar 20, tableauY 48, cardHeight 40 gives (220 - 20 - 48 - 40) / 12 = 112 /
        // 12 = 9 after integer division.
        verticalStep = ( Display2.height - bar - tableauY - cardHeight ) / 12;
    }

    // ==========================================================
    // Hit-testing
    // ==========================================================

    // Returns the zone code for an on-screen coordinate (x, y):
    //   0 and 1 = the two piles at the top left,  2–5 = the four piles at the top right,
    //   6–12 = tableau columns,  -1 = outside any zone
    public final int findTapZone( int x, int y ) {
        // Check top row
        if( y >= foundationY && y < ( foundationY + cardHeight ) ) {
            // First pile
            if( ( x >= foundationX ) && ( x < ( foundationX + cardWidth ) ) )
                return 0;

            // Second pile
            if( ( x >= ( foundationX + cardWidth + foundationGap ) ) && ( x < ( foundationX + cardWidth + foundationGap + cardWidth ) ) )
                return 1;

            // Four piles on the right
            for( int i = 0; i < 4; i++ ) {
                // Pile i spans tableauX + i * (cardWidth + tableauGap) for one card width.
                // Example: tableauX 70, cardWidth 20, tableauGap 5 puts i = 2 at x 120 to 139,
                // which returns zone 4.
                if( ( x >= ( tableauX + i * ( cardWidth + tableauGap ) ) ) && ( x < ( tableauX + i * ( cardWidth + tableauGap ) + cardWidth ) ) )
                    return 2 + i;
            }
        }
        // Check bottom row (tableau columns)
        else if( y >= tableauY ) {
            // Column hits need only y at or below tableauY, with no lower limit. A y between the
            // top row and tableauY matches nothing.
            for( int i = 0; i < 7; i++ ) {
                // Example: stockX 1, cardWidth 20, stockGap 3 puts column i = 3 at x 70 to 89,
                // which returns zone 9.
                if( ( x >= ( stockX + i * ( cardWidth + stockGap) ) ) && ( x < ( stockX + i * ( cardWidth + stockGap ) + cardWidth ) ) )
                    return 6 + i;
            }
        }

        // Gaps between piles, rows above foundationY and the band between the rows all end here.
        return -1;
    }

    // Returns the index of the face-up card (0-based from the first face-up card)
    // at position y in the given column, or -1.
    public final int findDropColumn( int col[], int y ) {
        // Find the top and bottom face-up cards
        int topFaceUp = -1;
        int bottomFaceUp = -1;
        int bottomFaceDown = -1;
        int nCols = 0;

        // col must hold at least 19 entries. EMPTY slots are skipped, values above 0 count as
        // face-up, and any other value counts as face-down.
        for( int i = 0; i < 19; i++ ) {
            if( col[i] != CardUtils.EMPTY ) {
                if( col[i] > 0 ) {
                    if( topFaceUp == -1 )
                        topFaceUp = i;

                    if( bottomFaceUp < i )
                        bottomFaceUp = i;
                }
                else {
                    if( bottomFaceDown < i )
                        bottomFaceDown = i;
                }
            }
        }

        // Check if all cards are face-down
        if( topFaceUp == -1 ) {
            // Hit test on the last face-down card
            if( bottomFaceDown != -1 ) {
                // Face-down cards sit cardHeight / 10 apart, as paint draws them. Example:
                // tableauY 48, cardHeight 30, bottomFaceDown 2 gives a hit band from y 54 to 83,
                // returning 0.
                if( ( y >= ( tableauY + bottomFaceDown * ( cardHeight / 10 ) ) ) && ( y < ( tableauY + bottomFaceDown * ( cardHeight / 10 ) ) + cardHeight ) )
                    return 0;
            }
            return -1;
        }

        // Check face-up card zones
        for( int i = 0; i < 19; i++ ) {
            if( col[i] != CardUtils.EMPTY && col[i] > 0 ) {
                // Face-down cards before the first face-up card take cardHeight / 10 each, then
                // each face-up card takes verticalStep. Only the last face-up card gets a full
                // card height; the others get a verticalStep strip, so overlapping cards never
                // share a band. Example: tableauY 48, cardHeight 30, topFaceUp 2, verticalStep 9,
                // i = 4 gives top 72, bottom 81, and returns 2.
                int cardTop = tableauY + topFaceUp * ( cardHeight / 10 ) + ( i - topFaceUp ) * verticalStep;
                int cardBottom = cardTop + ( bottomFaceUp == i ? cardHeight : verticalStep );

                if( ( y >= cardTop ) && ( y < cardBottom ) )
                    return i - topFaceUp;
            }
        }

        // A y above the first face-up card or below the last one's bottom edge misses.
        return -1;
    }

    /**
     * Passing (-1, -1) clears the drag, and held cards go back to being drawn at the cursor's
     * pile.
     */
    public final void setDragPosition( int x, int y ) {
        dragX = x;
        dragY = y;
    }

    /**
     * Empty top-right piles draw nothing, so the background shows through; each card value v uses
     * sprite frame v - 1.
     */
    private void drawFoundations( Graphics g, SolitaireGame gs ) {
        for( int i = 0; i < 4; i++ ) {
            if( gs.foundations[i] != CardUtils.EMPTY ) {
                cardSprite.setFrame( gs.foundations[i] - 1 );
                cardSprite.setPosition( tableauX + i * ( cardWidth + tableauGap ), foundationY );
                cardSprite.paint( g );
            }
        }
    }

    // Draws the full board: background, the top-left piles, the four
    // top-right piles, the tableau columns, then the held cards on top.
    public final void paint( Graphics g, Rect clip, Widget widget ) {
        // The widget must be a SolitaireCanvas, or this cast throws.
        model = ( ( SolitaireCanvas )widget ).getModel();

        // The background is drawn first at the origin over the whole frame; the clip argument is
        // not applied.
        g.drawImage( backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT );

        // A won game shows only the background and the four top-right piles.
        if( model.isGameWon() ) {
            drawFoundations( g, model );

            return;
        }

        // Draw the top-left piles with fan overlap
        int skip = 0;

        // In mode 1 the waste cards below index skip (the first card of the last draw) fan out by
        // cardWidth / 5 each.
        if( model.getDrawCount() == 1 )
            skip = model.getStockIndex();

        // First pile: card back or mode image
        if( model.hasHiddenStock() ) {
            // While the model reports hidden stock a card back fills the first pile; otherwise a
            // mode image is centred in that slot, modeX for draw count 2 and modeO for any other
            // count.
            g.drawImage( cardBackImage, foundationX, foundationY, Graphics.TOP | Graphics.LEFT );
        }
        else {
            g.drawImage( model.getDrawCount() == 2 ? modeXImage : modeOImage, foundationX + cardWidth / 2, foundationY + cardHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
        }

        // Waste cards start at the second top-left pile.
        int xPos = foundationX + cardWidth + foundationGap;

        // Scans index 23 down to 0, so lower indices paint over higher ones, and only face-up
        // values are drawn. Example: skip 3, cardWidth 20: every card at index 3 or above stacks
        // at the base x, then indices 2, 1 and 0 land 4, 8 and 12 pixels to the right. With skip 0
        // every card stacks.
        for( int i = 23; i >= 0; i-- ) {
            if( model.stock[i] != CardUtils.EMPTY && model.stock[i] > 0 ) {
                xPos += i < skip ? ( cardWidth / 5 ) : 0;

                cardSprite.setFrame( model.stock[i] - 1 );
                cardSprite.setPosition( xPos, foundationY );
                cardSprite.paint( g );
            }
        }

        // Draw foundations
        drawFoundations( g, model );

        // Draw tableau
        for( int i = 0; i < 7; i++ ) {
            // Each column restarts at tableauY.
            int yPos = tableauY;

            // EMPTY slots do not advance yPos, so a gap in the array leaves no gap on screen.
            for( int y = 0; y < 19; y++ ) {
                if( model.tableau[i][y] != CardUtils.EMPTY ) {
                    if( model.tableau[i][y] > 0 ) {  // face-up card
                        cardSprite.setFrame( model.tableau[i][y] - 1 );
                        cardSprite.setPosition( stockX + i * ( cardWidth + stockGap ), yPos );
                        cardSprite.paint( g );

                        // The same steps as findDropColumn, verticalStep for face-up and
                        // cardHeight / 10 for face-down, keep touch bands aligned with the
                        // drawing.
                        yPos += verticalStep;
                    }
                    else {  // face-down card — draw card back image
                        g.drawImage( cardBackImage, stockX + i * ( cardWidth + stockGap ), yPos, Graphics.TOP | Graphics.LEFT );

                        yPos += cardHeight / 10;
                    }
                }
            }
        }

        // Draw held cards
        // Held cards are drawn last so they cover the board.
        for( int i = 0; i < 19; i++ ) {
            // Held cards are drawn in index order, each one verticalStep below the one before it.
            if( model.hand[i] != CardUtils.EMPTY ) {
                cardSprite.setFrame( model.hand[i] - 1 );

                // Without a drag, x is the left edge of the cursor's pile: 0 and 1 top-left, 2 to
                // 5 top-right, 6 and up the columns. While dragging, the cards centre on dragX.
                // Without a drag position the cards stay at their source pile
                int x = dragX == -1 ?
                            ( model.cursor == 0 ? 
                                    foundationX 
                                : 
                                    ( 
                                     model.cursor == 1 ?
                                        foundationX + cardWidth + foundationGap
                                     :
                                        ( 
                                          ( model.cursor >= 2 && model.cursor <= 5 ) ? tableauX + ( cardWidth + tableauGap ) * ( model.cursor - 2 ) : stockX + ( cardWidth + stockGap ) * ( model.cursor - 6 ) 
                                        )
                                    )
                            )
                        : 
                            dragX - cardWidth / 2;

                // When CardUtils.countCards reports 0 for the held cards, they start at the anchor;
                // otherwise one verticalStep lower.
                int step = CardUtils.countCards( model.hand ) == 0 ? 0 : verticalStep;

                int y;

                if( dragY == -1 ) {
                    // Cursor zones 0 to 5 are the top-row piles, so held cards hang from
                    // foundationY.
                    if( model.cursor >= 0 && model.cursor <= 5 ) {
                        y = foundationY + step;
                    }
                    else {
                        // Skip the face-down cards at the top of the source column
                        int faceDown = 0;

                        // Counts only the leading face-down cards, stopping at the first EMPTY or
                        // face-up slot.
                        for( int j = 0; j < 19 && model.tableau[model.cursor - 6][j] != CardUtils.EMPTY
                                && model.tableau[model.cursor - 6][j] <= 0; j++ ) {
                            faceDown++;
                        }

                        // Example: tableauY 48, cardHeight 30, two face-down cards, cursorRow 1,
                        // verticalStep 9 and step 0 give y = 48 + 6 + 9 = 63.
                        y = tableauY + faceDown * ( cardHeight / 10 ) + model.cursorRow * verticalStep + step;
                    }
                }
                else {
                    // While dragging, the top held card starts at the pointer's y.
                    y = dragY + step;
                }

                // Example: y 63 and verticalStep 9 put hand[0] at 63 and hand[1] at 72.
                cardSprite.setPosition( x, y + i * verticalStep );

                cardSprite.paint( g );
            }
        }
    }

    /**
     * The board reports no outer margin or insets.
     */
    public final Rect getOuterBounds(Widget widget) {
        return new Rect(0, 0, 0, 0);
    }

    public final Rect getInsets(Widget widget) {
        return new Rect(0, 0, 0, 0);
    }
}
