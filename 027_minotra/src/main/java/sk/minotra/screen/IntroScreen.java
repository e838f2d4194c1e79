/*
 * Runs the intro as a two-state screen. In state 0, a message box prompts about sound while two
 * button sprites slide in from the left and right edges along the bottom. A confirm or cancel key
 * sets the sound and music settings and slides the buttons back out; once they are fully off
 * screen, advance moves to state 1. State 1 shows three logo images for 2000 ms, or until action 5
 * is pressed, then releases them and switches to the menu screen. update drives the sliding and
 * the timer, paint draws according to state, and advance performs both transitions.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.MessageBox;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.util.KeyUtil;
import sk.minotra.util.Rectangle;

public final class IntroScreen implements Screen
{
    private int state;
    private long timer;
    private GameCanvas game;
    private MessageBox messageBox;
    private Rectangle[] buttons;
    private int logoX;
    private int logoY;
    private int scrollLeftX;
    private int scrollRightX;
    private int scrollY;
    private int minX;
    private int maxRightX;
    private int maxX;
    private boolean scrollingLeft;
    private boolean scrollingRight;
    
    public IntroScreen(final GameCanvas g) {
        this.buttons = new Rectangle[2];
        this.game = g;
    }
    
    @Override
    public final void init() {
        Resources.loadImages(new int[] { 3, 4, 5, 6, 8, 9 });
        Resources.loadSprites(new int[] { 0 });
        Resources.loadFont(1);
        final int h = Resources.fonts[1].getHeight();
        // The message box size is based on the shorter screen side less an eighth. On a 240x320
        // screen that is 240 - 30 = 210. The box is set up with twice the font height, starting
        // one line above the vertical centre.
        final int s = (GameCanvas.width < GameCanvas.height) ? (GameCanvas.width - (GameCanvas.width >> 3)) : (GameCanvas.height - (GameCanvas.height >> 3));
        (this.messageBox = new MessageBox()).setup(s, h << 1, (GameCanvas.height >> 1) - h);
        this.messageBox.closing = false;
        this.messageBox.visible = true;
        this.messageBox.active = true;
        Resources.loadFont(0);
        this.state = 0;
        Resources.loadSprite(0);
        // minX and maxX hold each button fully off screen, to the left and to the right. maxRightX
        // puts the right button flush with the right edge. scrollY aligns both buttons with the
        // bottom.
        this.minX = -Resources.sprites[0].getWidth();
        this.maxX = GameCanvas.width;
        this.scrollY = GameCanvas.height - Resources.sprites[0].getHeight();
        this.maxRightX = GameCanvas.width - Resources.sprites[0].getWidth();
        this.scrollLeftX = this.minX;
        this.scrollRightX = this.maxX;
        this.buttons = new Rectangle[] { new Rectangle(0, this.scrollY, Resources.sprites[0].getWidth(), Resources.sprites[0].getHeight()), new Rectangle(this.maxRightX, this.scrollY, Resources.sprites[0].getWidth(), Resources.sprites[0].getHeight()) };
        // Starts the slide-in, in which the left button moves right toward x 0 and the right
        // button moves left toward maxRightX.
        this.scrollingLeft = true;
    }
    
    @Override
    public final void dispose() {
		Resources.releaseAll( );
	}
    
    @Override
    public final void onShow() {
    }
    
    @Override
    public final void onHide() {
    }
    
    @Override
    public final void update(final long delta) {
        switch (this.state) {
            case 0: {
                // Each tick moves both buttons 6 px and clamps them at their targets. i stays 1
                // only when both have arrived. With a sprite width of 50, the left button goes
                // -50, -44, ... -2 and is then clamped to 0 on the ninth tick.
                if (this.scrollingLeft) {
                    int i = 1;
                    if (this.scrollLeftX + 6 < 0) {
                        i = 0;
                        this.scrollLeftX += 6;
                    }
                    else {
                        this.scrollLeftX = 0;
                    }
                    if (this.scrollRightX - 6 > this.maxRightX) {
                        i = 0;
                        this.scrollRightX -= 6;
                    }
                    else {
                        this.scrollRightX = this.maxRightX;
                    }
                    if (i != 0) {
                        this.scrollingLeft = false;
                    }
                }
                // The slide-out mirrors the slide-in. Only when both buttons are fully off screen
                // does the screen advance to the logo state.
                if (this.scrollingRight) {
                    int i = 1;
                    if (this.scrollLeftX - 6 > this.minX) {
                        i = 0;
                        this.scrollLeftX -= 6;
                    }
                    else {
                        this.scrollLeftX = this.minX;
                    }
                    if (this.scrollRightX + 6 < this.maxX) {
                        i = 0;
                        this.scrollRightX += 6;
                    }
                    else {
                        this.scrollRightX = this.maxX;
                    }
                    if (i != 0) {
                        this.scrollingRight = false;
                        this.advance();
                    }
                }
                // The message box is updated only while it is active and either shown or closing.
                if(messageBox.active && (messageBox.visible || messageBox.closing))
                	messageBox.update( );
                break;
            }
            case 1: {
                // The timer counts down by the elapsed delta. The early return skips repaint, so
                // the logo frame drawn by advance stays until the timer expires.
                if (this.timer > 0L) {
                    this.timer -= delta;
                    return;
                }
                else {
                    this.advance();
                }
                break;
            }
        }
        this.game.repaint();
    }
    
    private void advance() {
        switch (this.state) {
            case 0: {
                // logoX centres image 4 and then shifts right by a sixteenth of its width. With a
                // screen width of 240 and an image width of 160, that is (80 >> 1) + 10 = 50.
                this.logoX = (GameCanvas.width - Resources.images[4].getWidth() >> 1) + (Resources.images[4].getWidth() >> 4);
                // Places image 3 so that it ends at the vertical centre, with the other two logo
                // images stacked below it.
                this.logoY = (GameCanvas.height >> 1) - Resources.images[3].getHeight();
                this.timer = 2000L;
                this.state = 1;
                this.game.repaint();
                // serviceRepaints forces the logo state to be painted at once, because update does
                // not repaint while the timer runs.
                this.game.serviceRepaints();
                break;
            }
            case 1: {
                // Only the logo images are released here; the background images 6, 8 and 9 stay
                // loaded.
                Resources.releaseImages(new int[] { 3, 4, 5 });
                this.game.setScreen(new MenuScreen(this.game, 0, 0));
                this.game.repaint();
                this.game.serviceRepaints();
                break;
            }
        }
    }
    
    @Override
    public final void paint(final Graphics g) {
        switch (this.state) {
            case 0: {
                drawBackground(g);
                if (this.messageBox.active) {
                    this.messageBox.paint(g);
                    // The prompt text is centred with anchor HCENTER|TOP (17), and only after the
                    // message box reports done.
                    if(messageBox.done)
                    Resources.fonts[1].drawString(g, Resources.texts[0].get(5).toCharArray(), GameCanvas.width >> 1, (GameCanvas.height >> 1) - (Resources.fonts[1].getHeight() >> 1), 17);
                }
                // Frame 0 is the left button and frame 1 the right one.
                Resources.sprites[0].setFrame(0);
                Resources.sprites[0].setPosition(this.scrollLeftX, this.scrollY);
                Resources.sprites[0].paint(g);
                Resources.sprites[0].setFrame(1);
                Resources.sprites[0].setPosition(this.scrollRightX, this.scrollY);
                Resources.sprites[0].paint(g);
                break;
            }
            case 1: {
                drawBackground(g);
                // The logos form a staircase. Image 3 is top-left anchored at logoX, image 4 is
                // centred below it, and image 5 is right-anchored at the mirrored x, width -
                // logoX.
                g.drawImage(Resources.images[3], this.logoX, this.logoY, 20);
                g.drawImage(Resources.images[4], GameCanvas.width >> 1, this.logoY + Resources.images[3].getHeight(), 17);
                g.drawImage(Resources.images[5], GameCanvas.width - this.logoX, this.logoY + Resources.images[3].getHeight() + Resources.images[4].getHeight(), 24);
                break;
            }
        }
    }
    
    /**
     * Fills the screen white, then draws image 8 at the bottom-left, image 6 resting on the upper
     * half of image 8, and image 9 at the bottom-right.
     */
    private static void drawBackground(final Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        g.drawImage(Resources.images[6], 0, GameCanvas.height - ((Resources.images[8].getHeight() >> 1) + Resources.images[6].getHeight()), 20);
        g.drawImage(Resources.images[8], 0, GameCanvas.height - Resources.images[8].getHeight(), 20);
        g.drawImage(Resources.images[9], GameCanvas.width - Resources.images[9].getWidth(), GameCanvas.height - Resources.images[9].getHeight(), 20);
    }
    
    @Override
    public final void onKeyReleased(final int action) {
    }
    
    @Override
    public final void onKeyPressed(final int action) {
        switch (this.state) {
            case 0: {
                // Answer to the sound prompt, accepted once the buttons have slid in
                if (!this.scrollingLeft && !this.scrollingRight) {
                    if (KeyUtil.isConfirm(action)) {
                        // Confirm turns sound and music on but vibration off. Cancel turns all
                        // three off.
                        Settings.vibration = false;
                        final boolean enabled = true;
                        Settings.sound = enabled;
                        Settings.music = enabled;
                        GameCanvas.options.setMusic(true);
                        GameCanvas.options.setSound(true);
                        this.finishScroll();
                        // The slide-out starts whether or not finishScroll closed the message box.
                        this.scrollingRight = true;
                    }
                    else if (KeyUtil.isCancel(action)) {
                        final boolean disabled = false;
                        Settings.vibration = disabled;
                        Settings.sound = disabled;
                        Settings.music = disabled;
                        GameCanvas.options.setMusic(false);
                        GameCanvas.options.setSound(false);
                        this.finishScroll();
                        this.scrollingRight = true;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Action 5 skips the rest of the logo delay.
                if (KeyUtil.isAction(5, action)) {
                    this.advance();
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * Starts closing the message box only once it is done; otherwise the box stays visible.
     */
    private void finishScroll() {
        if(messageBox.done){
        this.messageBox.visible = false;
        this.messageBox.closing = true;
        }
    }
}
