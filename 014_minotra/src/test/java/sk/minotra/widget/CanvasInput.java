package sk.minotra.widget;

import java.lang.reflect.Field;

/**
 * Test helper: sends keys and taps to a GameCanvas as the host does, and waits until the canvas's
 * key threads have handled them and its run loop has drawn a frame or two.
 */
public final class CanvasInput {
    private CanvasInput() {
    }

    public static void key(GameCanvas canvas, int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        waitFor(canvas, "keyThread");
        canvas.keyReleased(keyCode);
        waitFor(canvas, "releaseThread");
    }

    public static void tap(GameCanvas canvas, int x, int y) throws Exception {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        Thread.sleep(150);
    }

    /** Waits until the canvas's run loop has opened or closed its dialog: until then it drops keys. */
    public static void settle(GameCanvas canvas) throws Exception {
        Field field = GameCanvas.class.getDeclaredField("modalActive");
        field.setAccessible(true);
        for (int i = 0; i < 2000 && field.getBoolean(canvas); i++) {
            Thread.sleep(10);
        }
    }

    private static void waitFor(GameCanvas canvas, String thread) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(thread);
        field.setAccessible(true);
        for (int i = 0; i < 2000 && field.get(canvas) != null; i++) {
            Thread.sleep(10);
        }
        Thread.sleep(100);
    }
}
