package sk.minotra.ui;

/**
 * Marks a screen that lays out and drives its own widgets (set with WidgetGroup.setLayout).
 */
public interface Menu {
}
