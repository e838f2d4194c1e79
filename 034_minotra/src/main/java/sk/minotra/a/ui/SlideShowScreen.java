/*
 * Plays images in order inside one full-area button, moving forward on a value 0 event from that
 * button and passing the event to the listener after the last image. When a repeat count is set,
 * the button targets this screen, and each value 7 event decrements remaining. When remaining
 * reaches zero it is reset and the show advances as if 0 had arrived. With looping on, a value 7
 * on the last image finishes at once. Events from other sources, and value 0 on the last image, go
 * to the listener.
 */
package sk.minotra.a.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Button;
import sk.minotra.ui.Menu;
import sk.minotra.ui.Rect;
import sk.minotra.ui.Renderer;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

public final class SlideShowScreen extends RootWidget implements EventListener, Menu {
	private String[] images;
	private Renderer resources;
	private Button imageItem;
	private EventListener listener;
	private boolean looping;
	private int remaining;
	private int startCount;

	public SlideShowScreen(Renderer theme, Graphics g, String[] images) {
		super(theme, g);
		resources = theme;
		this.images = images;

		startCount = 0;
		remaining = 0;

		imageItem = new Button(resources, true);
		imageItem.setTag(new Integer(0));
		imageItem.setListener(this);

		loadCurrentImage();
		addChild(imageItem);

		setLayout(this);
	}

	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		layout();
	}

	public void layout() {
		Rect area = resources.getInnerBounds(this);
		imageItem.setBounds(new Rect(area.x, area.y, area.width, area.height));
	}

	public void enableLooping(boolean b) {
		looping = b;
	}

	/**
	 * For example, counts 3 means the third value 7 event advances the image. A count of zero or
	 * less leaves the button's target unset.
	 */
	public void setRepeatCount(int counts) {
		startCount = counts;
		remaining = startCount;
		if (startCount > 0) {
			imageItem.setTarget(this);
		}
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	public void onEvent(CommandEvent evt) {
		if (evt.getSource() == imageItem) {
			if (evt.getValue() == 7) {
				if (!looping || ((Integer) imageItem.getTag()).intValue() < images.length - 1) {
					remaining--;
				} else {
					remaining = 0;
				}

				if (remaining <= 0) {
					remaining = startCount;
					onEvent(new CommandEvent(imageItem, (short) 0));
				}

				return;
			} else if (evt.getValue() != 0) {
				return;
			}

			// The show advances until the last image. On the last one the target is cleared and
			// the event falls through to the listener.
			if (((Integer) imageItem.getTag()).intValue() < images.length - 1) {
				imageItem.setText(null);
				System.gc();
				int id = ((Integer) imageItem.getTag()).intValue();
				id++;
				if (id >= images.length) {
					id = 0;
				}
				imageItem.setTag(new Integer(id));
				loadCurrentImage();
				invalidate();

				return;
			} else {
				imageItem.setTarget(null);
			}
		}

		sendEvent(listener, evt.getValue());
	}

	private void loadCurrentImage() {
		try {
			Image img = null;
			// Any failure is swallowed and the button text is left as it was.
			img = Image.createImage(images[((Integer) imageItem.getTag()).intValue()]);
			imageItem.setText(img);
		} catch (Throwable e) {
		}
	}
}
