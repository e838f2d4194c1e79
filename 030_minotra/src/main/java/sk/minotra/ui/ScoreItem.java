package sk.minotra.ui;

/**
 * A list row whose tag holds the data its renderer paints.
 */
public class ScoreItem extends Widget {
	private boolean enabled;

	public ScoreItem(Renderer surface, Object data, boolean enabled) {
		super(surface);
		setTag(data);
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean handleKey(short state, int key, int action) {
		return false;
	}
}
