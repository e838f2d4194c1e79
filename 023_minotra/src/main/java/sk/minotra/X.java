package sk.minotra;

/**
 * The same start as GameMidlet under another name: GameMidlet keeps the single view across pause
 * and resume, and the screens reach the MIDlet through GameMidlet.instance.
 */
public class X extends GameMidlet {

    public static X instance = null;

    public X() {
        instance = this;
    }

    public static void quit() {
        GameMidlet.quit();
    }
}
