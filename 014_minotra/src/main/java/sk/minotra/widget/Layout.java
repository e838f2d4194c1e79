package sk.minotra.widget;

/**
 * Interface for programatically driven positioning and sizing of widgets.
 */
public interface Layout {
    /**
     * GameCanvas.sizeChanged calls this on the root and every pushed screen.
     */
    public void execute();
}
