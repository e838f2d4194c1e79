/*
 * Runs one level of play on Game.board, followed by its result. load starts the level chosen from
 * Game.progress and places the score, timer, level and quit-button positions around the board
 * area. It also slides in a panel stating the target score and time limit. update animates that
 * panel first. Once a tap sends the panel back out, update drives the board on each tick. When the
 * board reports finished, it shows a win or lose message and advances the level on a win. Pointer
 * input goes to the board, except that the quit button, and any release after the result
 * countdown, lead back to a MenuScreen.
 */
package sk.minotra.gems.menu;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.gems.Game;
import sk.minotra.gems.GameBoard;
import sk.minotra.gems.Layout;
import sk.minotra.gems.MainCanvas;
import sk.minotra.gems.Resources;
import sk.minotra.SoundIds;
import sk.minotra.ui.Rect;
import sk.minotra.util.KeyInput;
import sk.minotra.text.TextBox;
import sk.minotra.text.BitmapFont;
import sk.minotra.gems.util.TokenReader;

public final class GameOverScreen implements Screen {
    private MainCanvas canvas;
    /**
     * Set on the first update after the board finishes, so the result handling runs once.
     */
    private boolean started;
    /**
     * A single hit area, the quit button. A press inside it is held as key -7 until release.
     */
    private Rect[] buttons;
    private Rect panel;
    private Rect textArea;
    private TextBox message;
    /**
     * Milliseconds left before a tap may leave the result message. It starts at 1500 and keeps
     * counting below zero.
     */
    private int countdown;
    /**
     * Positions computed in load from the board area and screen width, then read by draw.
     */
    private static int iconGap;
    public static int timerY;
    private static int scoreY;
    private static int scoreX;
    public static int timerX;
    private static int buttonX;
    /**
     * True while the intro panel is on screen or moving. Pointer presses and board updates wait
     * until it clears.
     */
    private boolean sliding;
    /**
     * X of the panel image's left edge. It runs from minus the image width, fully off-screen, up
     * to 0, fully shown.
     */
    private int slideX;
    /**
     * Move per update: positive while sliding in, 0 while resting, negative after a tap sends the
     * panel out.
     */
    private int slideStep;

    public GameOverScreen(MainCanvas canvas) {
        this.buttons = new Rect[1];
        this.canvas = canvas;
        this.started = false;
    }

    public final void load() {
        canvas.sounds.play(SoundIds.backgroundMusic, -1);
        Resources.loadImages(new int[] {12, 13, 15, 16, 17, 18, 11, 14, 20});
        Resources.loadSprites(new int[] {2, 9, 8, 10});
        Resources.loadTexts(new int[] {1, 0});
        // Levels run 1 to 9 from the progress counter: a counter of 3 starts level 4, and a
        // counter of 9 wraps back to level 1.
        Game.board.startLevel(Game.progress.level % 9 + 1);
        GameOverScreen.iconGap = Resources.fonts[1].getHeight() >> 1;
        // The score row sits above the board and the timer row below it, each by 29/220 of the
        // board height and nudged by topOffset. A board 220 pixels high gives 29 pixels each way.
        GameOverScreen.scoreY = GameBoard.boardArea.y - 29 * GameBoard.boardArea.height / 220 - Layout.topOffset;
        GameOverScreen.timerY = GameBoard.boardArea.getBottom() + 29 * GameBoard.boardArea.height / 220 + Layout.topOffset;
        // Both rows start 105/240 of the screen width left of center, which is 15 pixels from the
        // left edge at 240 wide. The level and quit icons sit 75/240 right of center, at x 195 for
        // 240 wide, before the Layout offsets.
        GameOverScreen.scoreX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.offsetX;
        GameOverScreen.timerX = (MainCanvas.screenWidth >> 1) - 105 * MainCanvas.screenWidth / 240 + Layout.offsetX;
        GameOverScreen.buttonX = (MainCanvas.screenWidth >> 1) + 75 * MainCanvas.screenWidth / 240 + Layout.offsetY;
        // The quit hit area starts half the image size up and left of (buttonX, timerY) and runs
        // to the screen's bottom-right corner.
        final int offsetX = GameOverScreen.buttonX - (Resources.images[17].getWidth() >> 1);
        final int offsetY = GameOverScreen.timerY - (Resources.images[17].getHeight() >> 1);
        this.buttons[0] = new Rect(offsetX, offsetY, MainCanvas.screenWidth - offsetX, MainCanvas.screenHeight - offsetY);
        // The intro panel is six border-sprite widths wide. Its text wraps to that width less one
        // sprite width, leaving half a sprite of border on each side, the same inset textArea
        // uses.
        int panelWidth = 6 * Resources.sprites[2].getWidth();
        this.message = new TextBox(Resources.fonts[0]);

        // [0] is replaced by the target score and [1] by whole seconds, truncated from the time
        // limit in milliseconds.
        this.message.setText(GameOverScreen.replaceAll(GameOverScreen.replaceAll(Resources.texts[0].getString(45), "[0]", Integer.toString(Game.board.targetScore)), "[1]", Long.toString(Game.board.timeLeft / 1000L)), panelWidth - Resources.sprites[2].getWidth());
        final int panelHeight = this.message.getHeight() + Resources.sprites[2].getHeight();
        this.panel = new Rect(MainCanvas.screenWidth - panelWidth, (MainCanvas.screenHeight >> 1) - (panelHeight >> 1), panelWidth, panelHeight);
        this.textArea = new Rect(this.panel.x + (Resources.sprites[2].getWidth() >> 1), this.panel.y + (Resources.sprites[2].getHeight() >> 1), panelWidth - Resources.sprites[2].getWidth(), panelHeight - Resources.sprites[2].getHeight());
        // The panel starts one panel-image width right of its resting x, which is screenWidth
        // minus panelWidth. update moves it back by the same steps as slideX: at a width of 160
        // the step is 20, and both arrive after 8 updates.
        this.panel.x += Resources.images[20].getWidth();
        this.sliding = true;
        this.slideX = -Resources.images[20].getWidth();
        this.slideStep = Resources.images[20].getWidth() >> 3;
        
        // Enters state slot 1 for this screen. If that slot is loaded but not ready, it is started
        // and the level is begun again.
        Game.enter(1);
        if (Game.states[1].isLoaded() && !Game.states[1].isReady()) {
           Game.states[1].start();
           Game.board.startLevel(Game.progress.level % 9 + 1);
        }
    }

    public final void unload() {
        Resources.unloadImages(new int[] {12, 13, 15, 16, 17, 18, 19, 11, 14, 20});
        Resources.unloadSprites(new int[] {2, 9, 8, 10});
        Resources.unloadText(1);
        Resources.unloadText(0);
        Game.leave(1);
        canvas.sounds.stop();
    }

    /**
     * Leaving the app mid-level, or a frame gap over two seconds in MainCanvas.run, abandons the
     * level: state slot 1 is activated and the menu replaces this screen. A finished board stays
     * on its result.
     */
    public final void onHide() {
        if (!Game.board.isFinished()) {
            GameOverScreen.stopMusic();
            canvas.setScreen(new MenuScreen(this.canvas, 0));
        }
    }

    public final void onShow() {
    }

    // replaces every occurrence of target in s with replacement
    private static String replaceAll(final String s, final String target, final String replacement) {
        // Copies the text between matches and appends the replacement for each match. target must
        // not be empty, since an empty match never moves beginIndex forward. Example: replacing
        // "[0]" in "Get [0] pts" with "500" copies "Get ", adds "500", then adds the tail " pts".
        final StringBuffer sb = new StringBuffer();
        int beginIndex = 0;
        int targetLength = target.length();
        for (int index = s.indexOf(target); index != -1; index = s.indexOf(target, beginIndex)) {
            sb.append(s.substring(beginIndex, index)).append(replacement);
            beginIndex = index + targetLength;
        }
        sb.append(s.substring(beginIndex, s.length()));
        return sb.toString();
    }

    /**
     * Advances the screen by one tick of deltaTime milliseconds. Every call ends with a repaint,
     * because MainCanvas.run does not repaint started screens itself.
     */
    public final void update(long deltaTime) {
        if (Game.board.isFinished()) {
            if (!this.started) {
                this.countdown = 1500;
                this.started = true;
                Game.states[1].start();

                // The win or lose sound replaces the current sound, but only if something is
                // playing at this moment.
                if (canvas.sounds.isPlaying()) {
                    canvas.sounds.stop();

                    if (Game.board.isTargetReached()) {
                        canvas.sounds.play(SoundIds.winSound, 1);
                    } else {
                        canvas.sounds.play(SoundIds.loseSound, 1);
                    }
                }

                // The result panel is eight sprite widths wide, wider than the six of the intro
                // panel.
                int panelWidth = 8 * Resources.sprites[2].getWidth();

                // A win advances the progress counter and activates state slot 0 inside an enter
                // and leave pair. The message then depends on whether the counter is still below
                // 9.
                if (Game.board.isTargetReached()) {
                    ++Game.progress.level;
                    Game.enter(0);
                    Game.states[0].activate();
                    Game.leave(0);
                    if (Game.progress.level < 9) {
                        this.message.setText(Resources.texts[0].getString(11), panelWidth - Resources.sprites[2].getWidth());
                    } else {
                        this.message.setText(Resources.texts[0].getString(12), panelWidth - Resources.sprites[2].getWidth());
                    }
                } else {
                    this.message.setText(Resources.texts[0].getString(13), panelWidth - Resources.sprites[2].getWidth());
                }
                final int panelHeight = this.message.getHeight() + Resources.sprites[2].getHeight();
                // Centered: the subtraction binds before the shift, so x is half of screenWidth
                // minus panelWidth.
                this.panel = new Rect(MainCanvas.screenWidth - panelWidth >> 1, (MainCanvas.screenHeight >> 1) - (panelHeight >> 1), panelWidth, panelHeight);
                this.textArea = new Rect(this.panel.x + (Resources.sprites[2].getWidth() >> 1), this.panel.y + (Resources.sprites[2].getHeight() >> 1), panelWidth - Resources.sprites[2].getWidth(), panelHeight - Resources.sprites[2].getHeight());
            } else {
                // Counts down in milliseconds. pointerReleased leaves only once this is below
                // zero, so taps in about the first 1.5 seconds are ignored.
                this.countdown -= deltaTime;
            }
        } else {
            if (this.sliding) {
                // slideX moves the panel image and panel.x moves the bordered text panel, by the
                // same amount in opposite directions.
                this.slideX += this.slideStep;
                this.panel.x -= this.slideStep;
                // Clamps at fully shown and rests until a tap sets a negative step.
                if (this.slideX >= 0) {
                    this.slideX = 0;
                    this.slideStep = 0;
                }
                // With a width of 160, the step is -20 on the way out. slideX must drop below
                // -160, which takes 9 updates from 0. Only after that does the board start updating.
                if (this.slideX < -Resources.images[20].getWidth()) {
                    this.sliding = false;
                }
            } else {
                Game.board.update(deltaTime);
            }
        }
        canvas.repaint();
    }

    /**
     * Draws the background, the score, timer and level rows and the board, then either the result
     * panel or the sliding intro panel on top. Anchor 6 is vertical center plus left, so icons and
     * their text center on their rows.
     */
    public final void draw(Graphics g) {
        g.drawImage(Resources.images[12], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, 3);
        final BitmapFont bitmapFont = Resources.fonts[1];
        final Image image = Resources.images[15];
        g.drawImage(image, GameOverScreen.scoreX, GameOverScreen.scoreY, 6);
        bitmapFont.drawString(g, Integer.toString(Game.board.getScore()), GameOverScreen.scoreX + image.getWidth() + GameOverScreen.iconGap, GameOverScreen.scoreY, 6);
        final Image image2 = Resources.images[18];
        g.drawImage(image2, GameOverScreen.timerX, GameOverScreen.timerY, 6);
        final int timeSeconds = Game.board.getTimeSeconds();
        // Hours appear only when there are any, followed by two-digit minutes and seconds: 3725 s
        // gives "1:02:05", 65 s gives "01:05" and 0 gives "00:00".
        String string = "";
        int n;
        if ((n = timeSeconds / 3600) > 0) {
            string = Integer.toString(n) + ":";
        }
        if ((n = timeSeconds % 3600 / 60) > 9) {
            string = string + Integer.toString(n) + ":";
        } else if (n > 0) {
            string = string + "0" + Integer.toString(n) + ":";
        } else {
            string += "00:";
        }
        if ((n = timeSeconds % 60) > 9) {
            string += Integer.toString(n);
        } else if (n > 0) {
            string = string + "0" + Integer.toString(n);
        } else {
            string += "00";
        }
        bitmapFont.drawString(g, string, GameOverScreen.timerX + image2.getWidth() + GameOverScreen.iconGap, GameOverScreen.timerY, 6);
        g.drawImage(Resources.images[16], GameOverScreen.buttonX, GameOverScreen.scoreY, 6);
        // The level number is right-anchored (anchor 10), one gap to the left of the level icon at
        // buttonX.
        bitmapFont.drawString(g, Integer.toString(Game.board.getLevel()), GameOverScreen.buttonX - GameOverScreen.iconGap, GameOverScreen.scoreY, 10);
        g.drawImage(Resources.images[17], GameOverScreen.buttonX, GameOverScreen.timerY, 6);
        Game.board.paint(g);
        if (Game.board.isFinished()) {
            TokenReader.paintBorder(g, Resources.sprites[2], this.panel);
            // The result text is centered at the top of textArea (anchor 17).
            this.message.draw(g, this.textArea, 17);
        }
        if (this.sliding) {
            // textArea follows the moving panel. The panel image is anchored bottom-left (36) at
            // slideX on the board's bottom edge.
            this.textArea.x = this.panel.x + (Resources.sprites[2].getWidth() >> 1);
            g.drawImage(Resources.images[20], this.slideX, GameBoard.boardArea.getBottom(), 36);
            TokenReader.paintBorder(g, Resources.sprites[2], this.panel);
            this.message.draw(g, this.textArea, 20);
        }
    }

    /**
     * Loads state slot 1 if it is not loaded, then activates it. It runs before each abandonment
     * of the level for the menu.
     */
    private static void stopMusic() {

        if (!Game.states[1].isLoaded()) {
            Game.states[1].load();
        }

        Game.states[1].activate();
    }

    /**
     * Ignored while the intro panel shows or after the board finishes. A press inside the quit
     * area is held as key -7, and any other press goes to the board as a move.
     */
    public final void pointerPressed(int x, int y) {
        if (this.sliding) return;
        if (Game.board.isFinished()) return;
        if (this.buttons[0].contains(x, y)) KeyInput.press(-7); else Game.board.onPointerMoved(x, y);
    }

    /**
     * Dragging off the quit area cancels the held -7, so lifting the finger there does not quit,
     * and the move goes to the board. Drags inside the area are ignored.
     */
    public final void pointerDragged(int x, int y) {
        if (this.sliding) return;
        if (Game.board.isFinished()) return;
        
        if (!this.buttons[0].contains(x, y)) {
            KeyInput.release(-7);
            Game.board.onPointerMoved(x, y);
        }
    }

    /**
     * Checked in order: during the intro a release starts the slide-out, after the result
     * countdown it opens menu 3 on a win or menu 0 on a loss, with -7 still held it quits to menu
     * 0, and otherwise it goes to the board.
     */
    public final void pointerReleased(int x, int y) {
        if (this.sliding) {
            // The unary minus applies before the shift.
            this.slideStep = -Resources.images[20].getWidth() >> 3;
        } else if (Game.board.isFinished() && this.countdown < 0) {
            if (Game.board.isTargetReached()) {
                this.canvas.setScreen(new MenuScreen(this.canvas, 3));
            } else {
                this.canvas.setScreen(new MenuScreen(this.canvas, 0));
            }
        } else if (KeyInput.isKeyDown(-7)) {
            GameOverScreen.stopMusic();
            this.canvas.setScreen(new MenuScreen(this.canvas, 0));
            KeyInput.release(-7);
            this.canvas.repaint();
        } else {
            Game.board.onPointerReleased(x, y);
        }
    }
}
