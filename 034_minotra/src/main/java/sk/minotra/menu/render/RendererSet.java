package sk.minotra.menu.render;

import sk.minotra.ui.Renderer;

/**
 * The renderers of a menu screen: the background (the screen itself), the title, the items and the
 * focused item.
 */
public final class RendererSet {
	private Renderer background;
	private Renderer title;
	private Renderer item;
	private Renderer focusedItem;

	public void setBackground(Renderer r) {
		background = r;
	}

	public void setTitle(Renderer r) {
		title = r;
	}

	public void setItem(Renderer r) {
		item = r;
	}

	public void setFocusedItem(Renderer r) {
		focusedItem = r;
	}

	public Renderer getDefaultRenderer() {
		return background;
	}

	public Renderer getTitleRenderer() {
		return title;
	}

	public Renderer getBodyRenderer() {
		return item;
	}

	public Renderer getButtonRenderer() {
		return focusedItem;
	}
}
