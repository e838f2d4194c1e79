/*
 * Lays out a grid of board buttons, moves a selected index across it with the keypad, and then
 * lists the piece types and counts for the selected board. layout() fills xs/ys with one button
 * position per board and picks the starting selection. handleKey() changes only selected. load()
 * reads the counts for selected, wraps that board's text into lines, and then replaces xs/ys with
 * one position per piece type. It must run after selected holds a valid board index.
 */
package sk.minotra.board;

import java.util.Vector;

import engine.input.KeyEvent;
import sk.minotra.font.Resources;
import sk.minotra.font.SoundManager;
import sk.minotra.font.TextRenderer;

public final class Board
{
    /** Number of boards. */
    public static int boardCount = 20;

    /** Number of piece types. */
    public static int skinCount = 13;

    /** Count of each piece type on the selected board. */
    public static int[] counts = new int[13];

    /**
     * Holds button x positions after layout(), but piece-entry x positions after load(), which
     * also shrinks the array to pieceCount entries; ys follows the same pattern.
     */
    public static int[] xs = new int[boardCount];

    public static int[] ys = new int[boardCount];
    
    /**
     * Stays -9999 until layout() finds a board whose levelStars entry is not -1; handleKey keeps
     * it within 0..boardCount-1 once it is in range.
     */
    public static int selected = -9999;
    
    /**
     * Number of piece types with a nonzero count; totalCount is the sum of those counts.
     */
    private static int pieceCount = 0;
    public static int totalCount = 0;
    
    private static int columns = 4;
    private static int rows = 5;
    
    private static String currentKey = "";
    
    public static Vector lines = new Vector();
    
    public static int topMargin;
    
    public static void layout()
    {
        SoundManager.load();        
        
        xs = new int[boardCount];
        ys = new int[boardCount];
        for (int i = 0; i < boardCount; i++)
        {
            xs[i] = -9999;
            ys[i] = -9999;
        }

        // Vertical space left after the board image, half of its height again, and rows+1 button
        // heights. With rows=5 and h=160, padding is 160/8 = 20.
        int h = Resources.screenHeight - Resources.boardImage.getHeight() -
                (Resources.boardImage.getHeight() >> 1) -
                Resources.buttonImage.getHeight() * (rows + 1);
        
        // gap between buttons, limited by the free horizontal space
        int padding = h / (rows + 3);
        
        // A zero or negative gap is forced to 1. Otherwise the gap is capped so that columns
        // buttons and columns+1 gaps still fit the screen width.
        if (padding <= 0)
        {
            padding = 1;
        }
        else
        {
            if (padding > (Resources.screenWidth -
                           Resources.buttonImage.getWidth() *
                           columns) / (columns + 1))
            {
                padding = (Resources.screenWidth -
                           Resources.buttonImage.getWidth() *
                           columns) / (columns + 1);
            }
        }
        
        // A further cap at half a button width applies in either case.
        int maxPadding = Resources.buttonImage.getWidth() >> 1;
         
        if (padding > maxPadding)
        {
            padding = maxPadding;
        }
        
        // Centres the grid horizontally, where the grid's width is columns*buttonWidth +
        // (columns-1)*padding.
        int left = (Resources.screenWidth - 
                    Resources.buttonImage.getWidth() * columns - 
                    padding * (columns - 1)) >> 1;
        
        // Starts below the board image plus a quarter of its height, then centres the grid in the
        // remaining height.
        int top = Resources.boardImage.getHeight() +
                     (Resources.boardImage.getHeight() >> 2) + 
                     ((Resources.screenHeight -
                      Resources.boardImage.getHeight() -
                      (Resources.boardImage.getHeight() >> 2) -
                      Resources.buttonImage.getHeight() * (rows + 1) -
                      padding * (rows - 1)) >> 1);

        int i = 0;
        int j = 0;
        int y = 0;
        int x = 0;
        for(i = 0; i < boardCount; i++)
        {
            // j is the row and y is the column. With columns=4, board 6 lands in row 1, column 2.
            j = i / columns;
            y = i % columns;
            xs[i] = left + y * (Resources.buttonImage.getWidth() + padding);
            ys[i] = top + j * (Resources.buttonImage.getHeight() + padding);
        }
        
        // select the last board that has a state
        for (i = boardCount - 1; i >= 0; i--)
        {
            // Scans from the last board down, so the highest index without -1 wins. If every entry
            // is -1, selected keeps its previous value.
            if (SoundManager.levelStars[i] != -1)
            {
                selected = i;
                break;
            }
        }        
    }

    public static void handleKey(KeyEvent evt)
    {
        // key 2 or up
        if ((evt.keyCode == 50) ||
            (evt.gameAction == 1))
        {
            // Moving up a row subtracts columns and clamps at 0. From 2, it goes 2-4 = -2, which
            // becomes 0.
            if (selected > 0)
            {
                selected -= columns;
                
                if (selected < 0)
                {
                    selected = 0;
                }                
            }
            
            return;
        }
        
        // key 8 or down
        if ((evt.keyCode == 56) ||
            (evt.gameAction == 6))
        {
            // Moving down adds columns and clamps at the last board. From 17 with 20 boards, it
            // goes 21, which becomes 19.
            if (selected < boardCount - 1)
            {
                selected += columns;
                
                if (selected > boardCount - 1)
                {

                    selected = boardCount - 1;
                }
            }
            
            return;
        }
        
        // key 4 or left
        if ((evt.keyCode == 52) ||
            (evt.gameAction == 2))
        {
            // Left and right step one index at a time and wrap across rows, so index 4 moves left
            // to 3.
            if (selected > 0)
            {
                selected--;
            }            
            
            return;
        }                
    
        // key 6 or right
        if ((evt.keyCode == 54) ||
            (evt.gameAction == 5))
        {
            if (selected < boardCount - 1)
            {
                selected++;
            }            
            
            return;
        }        
    }
    
    
    public static void load()
    {
        int i = 0;
        int n = 0;
        
        for (i = 0; i < skinCount; i++)
        {
            counts[i] = 0;
        }
        
        // A flat table holding skinCount entries per board, read as stats[selected*skinCount + i].
        // For example, board 2, type 5 is at index 31.
        byte[] stats = new byte[]
        {
            3,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,0,0,0,0,0,0,0,3,
            0,5,0,0,0,0,0,0,0,0,0,0,2,0,0,0,0,1,0,0,0,0,3,0,0,
            0,4,1,0,0,0,0,5,0,0,0,0,0,3,0,1,0,0,0,0,0,1,0,6,0,
            0,0,0,0,2,0,2,5,0,0,0,3,0,0,0,0,0,0,0,3,0,1,0,5,5,
            0,0,0,0,0,0,0,2,9,0,0,0,0,0,5,0,0,0,3,0,1,2,0,0,0,
            0,0,2,2,0,0,0,2,4,0,0,0,0,0,0,2,0,3,0,0,0,0,0,0,
            1,3,0,3,2,0,0,0,0,0,1,3,0,0,0,0,0,2,4,0,0,1,0,4,3,
            0,0,0,4,0,0,3,0,0,0,0,0,0,0,3,0,4,1,3,3,0,0,2,0,1,
            4,0,0,0,4,0,0,4,0,0,0,0,0,0,4,3,1,3,0,0,0,0,0,2,0,
            1,0,0,0,0,3,0,3,0,2,0,2,0,4,0,0,0,2,2,4,0,0,0,4,0,
            0,1,0,0,3,0,0,0,4,2,0
        };

        currentKey = TextRenderer.getBoardText(selected);
        
        lines.setSize(0);
        lines =
            TextRenderer
                .wrap(
                    currentKey,
                    (Resources.visibleRowCount - 1) *
                            Resources.skinStepX);
                
        int vs = Resources.listHeight;
        // fs is the top of the list area, which is centred on listY. lowestY is the first y below
        // the wrapped text lines plus one lineHeight.
        int fs = Resources.listY - (vs >> 1);
        int lowestY = fs + (lines.size() * TextRenderer.textHeight()) + Resources.lineHeight;        
        
        int ts = Resources.lineHeight;
        topMargin = ts;
        
        pieceCount = 0;
        totalCount = 0;
        
        for (i = 0; i < skinCount; i++)
        {
            counts[i] = stats[selected * skinCount + i];
            
            if (counts[i] > 0)
            {
                pieceCount++;
                totalCount += counts[i];
            }
        }
        
        xs = new int[pieceCount];
        ys = new int[pieceCount];
        
        n = 0;
        int pieceWidth = 0;
        // Row height is the sprite frame height plus lineHeight.
        int h = Resources.fruitSprites[0].getFrameHeight();
        h += ts;
        
        // With fewer than four types, the entries form one column centred vertically in the list
        // area, but never above lowestY. Hitting that limit also sets topMargin to 0.
        if (pieceCount < 4)
        {   
            int y = (vs - pieceCount * h) >> 1;
            y += fs;
            
            if (y < lowestY)
            {
                y = lowestY;
                topMargin = 0;
            }
            
            // i skips zero counts, so slot n maps to the n-th type with a nonzero count. With
            // counts {3,0,1}, n=1 uses i=2.
            for (n = 0, i = 0; n < pieceCount; n++, i++)
            {
                while (counts[i] == 0) i++;
                pieceWidth =
                    Resources.fruitSprites[0]
                        .getFrameWidth()
                            +
                        TextRenderer
                            .textWidth(
                                counts[i] +
                                        "X");
                
                // Each entry is centred using its sprite width plus the width of its count
                // followed by "X".
                xs[n] = (Resources.screenWidth - pieceWidth) >> 1;
                ys[n] = y;
                
                y += h;
            }
            
            return;
        }
        else
        {
            // Rows needed for two columns, rounded up. Five types give 2+1 = 3 rows.
            int rows = (pieceCount / 2) + (pieceCount % 2);
            // A single width, measured from the first type's label, is used for both columns.
            pieceWidth =
                Resources.fruitSprites[0]
                    .getFrameWidth()
                        +
                    TextRenderer
                        .textWidth(counts[0] +
                                "X");

            // two columns separated by a 20 px gap
            int g = (pieceWidth << 1) + 20;
            int pos = (Resources.screenWidth - g) >> 1;
            int ps = (vs - rows * h) >> 1;
            
            int y = fs + ps;
            int dy = y;
            
            // If centring would start above the text, topMargin drops to 0 and the height is
            // recomputed from the sprite alone. The start is still clamped to lowestY.
            if (dy < lowestY)
            {
                topMargin = 0;
                h = Resources.fruitSprites[0].getFrameHeight() + topMargin;
                
                ps = (vs - rows * h) >> 1;
                y = fs + ps;
                
                if (y < lowestY)
                {
                    y = lowestY;
                }
            }
            
            for (n = 0; n < pieceCount; n++)
            {
                // Even n goes in the left column and odd n in the right column, 20 px further on.
                // y advances by h before each even entry except the first, so entries 0 and 1
                // share a row.
                if (n % 2 == 0)
                {
                    if (n != 0)
                    {
                        y += h;
                    }
                }
                
                xs[n] = (n % 2 == 0) ? pos : (pos + pieceWidth + 20);
                ys[n] = y;
            }
        }
    }
}
