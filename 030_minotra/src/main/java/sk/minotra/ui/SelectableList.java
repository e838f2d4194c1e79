package sk.minotra.ui;

/**
 * A list of options of which one is selected.
 */
public interface SelectableList {
	Widget getSelected();
}
