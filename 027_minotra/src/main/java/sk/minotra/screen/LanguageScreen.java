/*
 * Shows a language picker: five flag frames of one sprite sheet, placed in a two-column, three-row
 * grid, with a cursor sprite in the top-right corner of the selected cell. Direction keys move the
 * selection within the five cells. Action 5 sets the chosen language code and opens the intro
 * screen. Cells 0 to 2 map directly to language indices 0 to 2, while cells 3 and 4 map to indices
 * 4 and 5.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.KeyUtil;
import sk.minotra.util.Rectangle;

public final class LanguageScreen implements Screen
{
    private GameCanvas game;
    private Sprite arrowSprite;
    private Sprite cursorSprite;
    private static String[] languages;
    private static final int[] languageIndices;
    private Rectangle[] cells;
    private int selected;
    private int scrollOffset;
    private int scrollLimit;
    private int scrollStep;
    private int cursorFrame;
    
    public LanguageScreen(final GameCanvas g) {
        this.cells = new Rectangle[5];
        this.game = g;
    }
    
    @Override
    public final void init() {
        Resources.loadImages(new int[] { 6, 8, 9 });
        Resources.loadSprites(new int[] { 2 });
        this.arrowSprite = Resources.sprites[2];
        Resources.loadSprites(new int[] { 1 });
        this.cursorSprite = Resources.sprites[1];
        final int cellWidth = this.arrowSprite.getWidth();
        final int cellHeight = this.arrowSprite.getHeight();
        // x splits the spare width into three equal gaps around two columns, and y splits the
        // spare height into four gaps around three rows. With a width of 240 and cells 60 wide, x
        // is 40 and the columns start at 40 and 140.
        final int x = (GameCanvas.width - (cellWidth << 1)) / 3;
        final int y = (GameCanvas.height - cellHeight * 3) / 4;
        // Two columns, three rows
        for (int i = 0; i < 5; ++i) {
            final Rectangle[] cells = this.cells;
            final int n = i;
            // i % 2 picks the column and i / 2 the row, so cells 0 and 1 form the first row, 2 and
            // 3 the second, and 4 sits alone in the left column of the third.
            final int x2 = x + i % 2 * (cellWidth + x);
            final int y2 = y + i / 2 * (cellHeight + y);
            final int w = cellWidth;
            final int h = cellHeight;
            cells[n] = new Rectangle(x2, y2, w, h);
        }
        this.scrollOffset = 0;
        // scrollStep is four sprite widths and scrollLimit is eight steps. update bounces
        // scrollOffset between 0 and that limit.
        this.scrollLimit = (this.scrollStep = this.arrowSprite.getWidth() << 2) << 3;
        this.selected = (this.cursorFrame = 0);
    }
    
    @Override
    public final void dispose() {
		Resources.releaseSprites( new int[]{2} );
		Resources.releaseSprites( new int[]{1} );
	}
    
    @Override
    public final void onShow() {
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final void update(final long delta) {
        this.scrollOffset += this.scrollStep;
        // The direction flips on reaching or passing either end.
        if (this.scrollOffset <= 0 || this.scrollOffset >= this.scrollLimit) {
            this.scrollStep = -this.scrollStep;
        }
        this.game.repaint();
    }
    
    @Override
    public final void paint(final Graphics g) {
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.drawImage(Resources.images[6], 0, GameCanvas.height - ((Resources.images[8].getHeight() >> 1) + Resources.images[6].getHeight()), 20);
        g.drawImage(Resources.images[8], 0, GameCanvas.height - Resources.images[8].getHeight(), 20);
        g.drawImage(Resources.images[9], GameCanvas.width - Resources.images[9].getWidth(), GameCanvas.height - Resources.images[9].getHeight(), 20);
        for (int i = 0; i < 3; ++i) {
            this.arrowSprite.setFrame(LanguageScreen.languageIndices[i]);
            this.arrowSprite.setPosition(this.cells[i].x, this.cells[i].y);
            this.arrowSprite.paint(g);
        }
        // Language 3 is not offered; the last two languages take cells 3 and 4
        for (int i = 4; i < 6; ++i) {
            this.arrowSprite.setFrame(LanguageScreen.languageIndices[i]);
            this.arrowSprite.setPosition(this.cells[i - 1].x, this.cells[i - 1].y);
            this.arrowSprite.paint(g);
        }
        this.cursorSprite.setFrame(this.cursorFrame);
        // The cursor's top-right corner sits on the selected cell's top-right corner.
        this.cursorSprite.setPosition(this.cells[this.selected].getRight() - this.cursorSprite.getWidth(), this.cells[this.selected].getTop());
        this.cursorSprite.paint(g);
    }
    
    @Override
    public final void onKeyReleased(final int action) {
        // Releasing action 5 switches the cursor to frame 1, and the next key press resets it to
        // frame 0.
        if (KeyUtil.isAction(5, action)) {
            this.cursorFrame = 1;
        }
    }
    
    @Override
    public final void onKeyPressed(final int action) {
        if (this.cursorFrame > 0) {
            this.cursorFrame = 0;
        }
        if (KeyUtil.isAction(3, action)) {
            // Moving left works only from the right column, which holds the odd cells.
            if (this.selected % 2 == 1) {
                --this.selected;
            }
        }
        else if (KeyUtil.isAction(4, action)) {
            // Moving right is blocked from cell 4, which has no right neighbour.
            if (this.selected % 2 == 0 && this.selected < 4) {
                ++this.selected;
            }
        }
        else if (KeyUtil.isAction(1, action)) {
            if (this.selected / 2 > 0) {
                this.selected -= 2;
            }
        }
        else if (KeyUtil.isAction(2, action)) {
            // Moving down is allowed only from cells 0 to 2. From cell 3, cell 5 would not exist.
            if (this.selected / 2 < 2 && this.selected < 3) {
                this.selected += 2;
            }
        }
        else if (KeyUtil.isAction(5, action)) {
            if (this.selected < 3) {
                Resources.setLanguage(LanguageScreen.languages[this.selected]);
            }
            else {
                // Cell 3 selects "es" and cell 4 selects "pt", skipping "tr".
                Resources.setLanguage(LanguageScreen.languages[this.selected + 1]);
            }
            this.game.setScreen(new IntroScreen(this.game));
        }
        this.game.repaint();
    }
    
    static {
        LanguageScreen.languages = new String[] { "en", "de", "fr", "tr", "es", "pt" };
        // languageIndices[i] is the flag frame for languages[i]. For example, "en" uses frame 5
        // and "de" uses frame 4.
        languageIndices = new int[] { 5, 4, 1, 0, 3, 2 };
    }
}
