package sk.minotra.tennis;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The state the scenes share: the match settings, the championship (cup, round, season, draw and
 * ranking), the camera offset of the court, and the values RecordStorage keeps in the record
 * store "B" (level, lives, best scores, stars, keys, medals, difficulty, ranking, bracket).
 * Also the shared drawing of panels and soft-key buttons.
 */
public final class GameState {

    /** Cup 0-3 of the season, round 0-3 of the cup (quarterfinal to final), season from 0. */
    public static int cup, round, season;
    /** The local player's current opponent (a row of ArenaScene.DIFFICULTY_B). */
    public static int champion;
    /** Sets of a match (1, 3 or 5); -9999 until chosen. */
    public static int numSets = -9999;
    /** Court surface: 0 clay, 1 grass, 2 indoor, 3 hard. */
    public static int surface;
    public static int difficulty;
    public static boolean exhibition;
    /** Set while the local player is still in the cup's draw. */
    public static boolean playerControlled;
    /** -9999 until a championship match has been set up (and saved). */
    public static int savedState = -9999;
    /** Row 0: player ids by rank; row 1: their strengths. */
    public static int[][] ranking = new int[2][16];
    /** The draw's winners, slots 0-7 quarterfinals, 8-11, 12-13, 14 the final; -9999 = not played. */
    public static int[][] bracket = new int[2][15];
    public static int rowHeight;
    /** Scroll of the court on the screen. */
    public static int cameraX, cameraY;

    public static int level, lives, savedLevel, savedLives;
    public static int[] bestScores;
    public static int bestScore0, bestScore1, bestScore2, bestScore3;
    public static int stars, savedStars, keys, savedKeys, medals, savedMedals;

    static {
        for (int i = 0; i < bracket[0].length; i++) {
            bracket[0][i] = -9999;
            bracket[1][i] = -9999;
        }
    }

    /** Before each match: the camera starts centred; a championship match marks the saved championship. */
    public static void reset() {
        cameraX = 0;
        cameraY = 0;
        if (!exhibition) {
            savedState = 0;
        }
    }

    public static void toggleSound() {
        GameView.soundPlayer.setEnabled(!GameView.soundPlayer.isEnabled());
    }

    /** d * cos(angle), angle in degrees. */
    public static int cosOffset(int angle, int d) {
        return (int) (d * Math.cos(Math.toRadians(angle)));
    }

    /** d * sin(angle), angle in degrees (y grows downwards on the screen). */
    public static int sinOffset(int angle, int d) {
        return (int) (d * Math.sin(Math.toRadians(angle)));
    }

    /** A framed panel: filled, with sprite 21 at its corners. */
    public static void drawPanel(int x, int y, int w, int h, Graphics g) {
        g.setColor(0x233644);
        g.fillRect(x, y, w, h);
        g.setColor(0xffffff);
        g.drawRect(x, y, w - 1, h - 1);
        Sprite corner = GameResources.sprites[21];
        if (corner != null) {
            int cw = corner.getWidth(), ch = corner.getHeight();
            corner.setTransform(Sprite.TRANS_NONE);
            corner.setPosition(x, y);
            corner.paint(g);
            corner.setTransform(Sprite.TRANS_MIRROR);
            corner.setPosition(x + w - cw, y);
            corner.paint(g);
            corner.setTransform(Sprite.TRANS_MIRROR_ROT180);
            corner.setPosition(x, y + h - ch);
            corner.paint(g);
            corner.setTransform(Sprite.TRANS_ROT180);
            corner.setPosition(x + w - cw, y + h - ch);
            corner.paint(g);
            corner.setTransform(Sprite.TRANS_NONE);
        }
    }

    /**
     * The soft-key buttons of sprite 14 in the bottom corners: 3 the main menu (select, quit), 4 a
     * sub-screen (select, back), 5 a match (pause only).
     */
    public static void drawButtons(int n, Graphics g) {
        Sprite keys = GameResources.sprites[14];
        if (keys == null) {
            return;
        }
        keys.setTransform(Sprite.TRANS_NONE);
        if (n != 5) {
            keys.setFrame(0);
            keys.setPosition(0, GameView.screenHeight - keys.getHeight());
            keys.paint(g);
        }
        keys.setFrame(n - 2);
        keys.setPosition(GameView.screenWidth - keys.getWidth(), GameView.screenHeight - keys.getHeight());
        keys.paint(g);
    }

    /** Key hints, drawn when not played by touch: 1 up/down arrows (frame 4), 0 left/right arrows (frame 5). */
    public static void drawOverlay(int n, Graphics g) {
        Sprite keys = GameResources.sprites[14];
        if (GameView.touchMode || keys == null) {
            return;
        }
        keys.setTransform(Sprite.TRANS_NONE);
        keys.setFrame(n == 1 ? 4 : 5);
        keys.setPosition((GameView.screenWidth - keys.getWidth()) >> 1, GameView.screenHeight - keys.getHeight());
        keys.paint(g);
    }

    /** Is the point on a soft-key button; a tap there acts as that soft key (-6 left, -7 right). */
    public static boolean isPointerOnHud(int x, int y) {
        Sprite keys = GameResources.sprites[14];
        if (keys == null || y < GameView.screenHeight - keys.getHeight()) {
            return false;
        }
        if (x < keys.getWidth()) {
            GameMidlet.gameCanvas.keyReleased(-6);
            return true;
        }
        if (x > GameView.screenWidth - keys.getWidth()) {
            GameMidlet.gameCanvas.keyReleased(-7);
            return true;
        }
        return false;
    }
}
