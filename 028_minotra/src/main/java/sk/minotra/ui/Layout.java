package sk.minotra.ui;

/**
 * A screen's layout (WidgetGroup.setLayout) that can place its widgets again, as after a size change.
 */
public interface Layout extends Menu {
	void relayout();
}
