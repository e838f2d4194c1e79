package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A widget showing one piece of content: a String, an Image or a Sprite (painted by its renderer).
 * Fire on an enabled button, or a tap released on it, sends command 0 to its listener.
 */
public class Button extends Widget {
	private Object content;
	private boolean enabled;

	public Button(Renderer surface) {
		this(surface, true);
	}

	public Button(Renderer surface, boolean enabled) {
		super(surface);
		this.enabled = enabled;
	}

	public void setContent(Object content) {
		this.content = content;
		invalidate();
	}

	public Object getContent() {
		return content;
	}

	public void setText(Object content) {
		setContent(content);
	}

	public Object getText() {
		return content;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** Sends command 0 to the listener, as fire or a tap does. */
	void fire() {
		sendEvent(getListener(), (short) 0);
	}

	public boolean handleKey(short state, int key, int action) {
		if (enabled && state == 0 && (action == Canvas.FIRE || key == Display2.selectKeyCode)) {
			fire();
			return true;
		}
		return false;
	}
}
