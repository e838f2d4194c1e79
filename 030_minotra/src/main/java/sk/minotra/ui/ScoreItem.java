package sk.minotra.ui;

/**
 * A list row whose content is the data its renderer paints (a debt, a drink).
 */
public class ScoreItem extends Button {
	public ScoreItem(Renderer surface, Object data, boolean enabled) {
		super(surface, enabled);
		setContent(data);
	}
}
