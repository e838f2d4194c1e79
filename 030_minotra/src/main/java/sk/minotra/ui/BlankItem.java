package sk.minotra.ui;

/**
 * A widget with no content of its own: its renderer paints its bounds, as behind a list's rows.
 * It never takes the selection or keys.
 */
public class BlankItem extends Widget {
	public BlankItem(Renderer surface) {
		super(surface);
	}

	public boolean isEnabled() {
		return false;
	}

	public boolean handleKey(short state, int key, int action) {
		return false;
	}
}
