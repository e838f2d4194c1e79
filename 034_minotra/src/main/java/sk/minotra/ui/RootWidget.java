package sk.minotra.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A top-level screen on the Display2 stack. Its left, right and back buttons are fired by the soft
 * keys and the back key; up and down move the selection between its children when the active child
 * does not take them.
 */
public class RootWidget extends WidgetGroup {
	private Button leftButton;
	private Button rightButton;
	private Button backButton;
	private Object commandBar;
	private boolean skippable;

	public RootWidget(Renderer surface, Graphics graphics) {
		super(surface, graphics);
	}

	public void setLeftButton(Button b) {
		leftButton = b;
	}

	public void setRightButton(Button b) {
		rightButton = b;
	}

	public void setBackButton(Button b) {
		backButton = b;
	}

	public Button getLeftButton() {
		return leftButton;
	}

	public Button getRightButton() {
		return rightButton;
	}

	public Button getBackButton() {
		return backButton;
	}

	/** The command bar shown with this screen (Display2.commandBar). */
	public void setCommandBar(Object bar) {
		commandBar = bar;
	}

	/** A skippable screen takes any key press as fire on its active child. */
	public void setSkippable(boolean b) {
		skippable = b;
	}

	/**
	 * Fires the button bound to a soft key (-6 left, -7 right) or the back key (-8). Returns false
	 * when the key has no button here.
	 */
	final boolean fireSoftKey(int key) {
		Button b = key == Display2.KEY_SOFT_LEFT ? leftButton
				: key == Display2.KEY_SOFT_RIGHT ? rightButton
				: key == Display2.KEY_BACK ? backButton : null;
		if (b == null) {
			return false;
		}
		b.fire();
		return true;
	}

	public boolean handleKey(short state, int key, int action) {
		if (super.handleKey(state, key, action)) {
			return true;
		}
		if (state == 1) {
			return false;
		}
		if (skippable && state == 0 && getActiveChild() instanceof Button) {
			((Button) getActiveChild()).fire();
			return true;
		}
		if (action == Canvas.UP) {
			selectPrevious();
			return true;
		}
		if (action == Canvas.DOWN) {
			selectNext();
			return true;
		}
		return false;
	}
}
