package sk.minotra.tennis;

import javax.microedition.lcdui.Canvas;

/**
 * Keys held down, as key codes and as the actions 1 up, 2 down, 3 left, 4 right, 5 fire (keypad
 * 2/8/4/6/5 or the canvas's game actions). The soft keys: -6 selects, -7 goes back.
 */
public final class InputDispatcher {

    public static Canvas view;

    /** Cleared by the menu scene; the held keys are tracked either way. */
    public static boolean enabled = true;

    /** Set while a match runs; the match still polls the held keys. */
    public static boolean inputBlocked = false;

    private static final int[] held = new int[4];

    static {
        flush();
    }

    public static void flush() {
        for (int i = 0; i < held.length; i++) {
            held[i] = -9999;
        }
    }

    public static void press(int code) {
        if (isKeyCodeDown(code)) {
            return;
        }
        for (int i = 0; i < held.length; i++) {
            if (held[i] == -9999) {
                held[i] = code;
                return;
            }
        }
    }

    public static void release(int code) {
        for (int i = 0; i < held.length; i++) {
            if (held[i] == code) {
                held[i] = -9999;
            }
        }
    }

    public static boolean isKeyCodeDown(int code) {
        for (int i = 0; i < held.length; i++) {
            if (held[i] == code) {
                return true;
            }
        }
        return false;
    }

    /** Is the action held down by any key. */
    public static boolean isKeyDown(int action) {
        for (int i = 0; i < held.length; i++) {
            if (held[i] != -9999 && isAction(action, held[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isActionHeld(int action) {
        return isKeyDown(action);
    }

    /** Does the key code mean the action. */
    public static boolean isAction(int action, int code) {
        int gameAction = 0;
        if (code != -6 && code != -7 && view != null) {
            try {
                gameAction = view.getGameAction(code);
            } catch (Exception e) {
            }
        }
        switch (action) {
            case 1:
                return code == Canvas.KEY_NUM2 || gameAction == Canvas.UP;
            case 2:
                return code == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN;
            case 3:
                return code == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT;
            case 4:
                return code == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT;
            case 5:
                return code == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE;
            default:
                return false;
        }
    }

    /** The left soft key. */
    public static boolean isSelectKey(int code) {
        return code == -6;
    }

    /** The right soft key. */
    public static boolean isBackKey(int code) {
        return code == -7;
    }

    public static boolean isFire(int code) {
        return isSelectKey(code);
    }

    public static boolean isFireReleased(int code) {
        return isBackKey(code);
    }
}
