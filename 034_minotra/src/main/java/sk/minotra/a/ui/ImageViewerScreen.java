/*
 * Shows one image from an ImageList at a time, with back, counter, load and previous/next buttons
 * laid over it. The current index is kept as an Integer tag on the image button. previousImage and
 * nextImage wrap that index, reload the image, refresh the counter and the load button's
 * visibility, then repaint. An image is created from its name only when its flag is checked;
 * otherwise the image button is emptied and the load button is shown. Back forwards a 0 event to
 * the listener given to setListener.
 */
package sk.minotra.a.ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.Button;
import sk.minotra.ui.Display2;
import sk.minotra.ui.Menu;
import sk.minotra.ui.Rect;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;
import sk.minotra.text.ResourceStrings;
import sk.minotra.menu.render.BackgroundRenderer;

public final class ImageViewerScreen extends RootWidget implements EventListener, Menu {
	private ImageList images;
	private BackgroundRenderer theme;
	private ResourceStrings iconSet;
	private EventListener listener;

	private Button imageItem;
	private Button backItem;
	private Button countItem;
	private Button loadItem;
	private Button prevItem;
	private Button nextItem;

	/**
	 * current must be a valid index into images, because the image, counter and load button all
	 * read it at once.
	 */
	public ImageViewerScreen(MIDlet midlet, BackgroundRenderer renderer, Graphics g, ImageList images, int current) {
		super(renderer.getDefaultRenderer(), g);
		super.setListener(this);
		theme = renderer;
		this.images = images;

		// The back and load icons are taken from this resource table by index.
		iconSet = new ResourceStrings(midlet, "/sk/minotra/gui/extra/extra.csr");

		imageItem = new Button(theme);
		imageItem.setId(0);
		imageItem.setTag(new Integer(current));
		// This must come after setTag, because loadImage takes the name index from the tag rather
		// than from its argument.
		loadImage(current);
		addChild(imageItem);

		backItem = new Button(theme.getTitleRenderer());
		backItem.setId(1);
		backItem.setFocusable(true);
		backItem.setListener(this);
		backItem.setText(iconSet.loadImage(1));
		addChild(backItem);
		// Back is the only button marked focusable here, and it starts selected.
		selectChild(backItem);

		countItem = new Button(theme.getIconRenderer());
		countItem.setId(2);
		// The counter is one-based, so index 0 of 5 images shows "1/5".
		countItem.setText(((Integer) imageItem.getTag()).intValue() + 1 + "/" + images.getCount());
		addChild(countItem);

		loadItem = new Button(theme.getButtonRenderer());
		loadItem.setId(3);
		loadItem.setText(iconSet.loadImage(2));
		// The load button is visible only while the current image is unchecked.
		loadItem.setVisible(!images.isChecked(((Integer) imageItem.getTag()).intValue()));
		addChild(loadItem);

		prevItem = new Button(theme.getBodyRenderer());
		prevItem.setId(4);
		prevItem.setListener(this);
		prevItem.setText("<");
		addChild(prevItem);

		nextItem = new Button(theme.getBodyRenderer());
		nextItem.setId(5);
		nextItem.setListener(this);
		nextItem.setText(">");
		addChild(nextItem);

		// The screen is its own layout, and layout() runs again on every setBounds.
		setLayout(this);
	}

	public void setBounds(Rect bounds) {
		super.setBounds(bounds);
		layout();
	}

	public void layout() {
		// The image fills the whole inner area, and the other buttons are placed over it.
		Rect area = theme.getDefaultRenderer().getInnerBounds(this);
		imageItem.setBounds(new Rect(area.x, area.y, area.width, area.height));

		Rect m = theme.getTitleRenderer().getOuterBounds(backItem);
		// Back sits at the display's bottom-left corner, one pixel above the edge.
		backItem.setBounds(new Rect(0, Display2.HEIGHT - m.height - 1, m.width, m.height));

		// measure the counter with its widest text, then restore the current one
		String current = (String) countItem.getText();
		// For example, with 12 images total is "12", so the counter is measured as "00/00" and
		// keeps one width for every index.
		String total = Integer.toString(images.getCount());
		String maxText = "";
		for (int x = 0; x < total.length(); x++) {
			maxText += "0";
		}
		countItem.setText(maxText + "/" + maxText);

		m = theme.getIconRenderer().getOuterBounds(countItem);
		// The counter is anchored to the bottom-right of the inner area.
		countItem.setBounds(new Rect(area.getRight() - m.width, area.getBottom() - m.height - 1, m.width, m.height));

		countItem.setText(current);

		m = theme.getButtonRenderer().getOuterBounds(loadItem);
		// The load button is centred in the inner area.
		loadItem.setBounds(new Rect(area.getCenterX() - m.width / 2, area.getCenterY() - m.height / 2, m.width, m.height));

		m = theme.getBodyRenderer().getOuterBounds(prevItem);
		prevItem.setBounds(new Rect(area.x, area.y, m.width, m.height));

		m = theme.getBodyRenderer().getOuterBounds(nextItem);
		nextItem.setBounds(new Rect(area.getRight() - m.width, area.y, m.width, m.height));
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	public void setLoadIcon(Object icon) {
		loadItem.setText(icon);
	}

	public void setBackIcon(Object icon) {
		backItem.setText(icon);
	}

	public void setPrevIcon(Object icon) {
		prevItem.setText(icon);
	}

	public void setNextIcon(Object icon) {
		nextItem.setText(icon);
	}

	/**
	 * Only value 0 from back (1), previous (4) or next (5) triggers an action; any other source or
	 * value is ignored.
	 */
	public void onEvent(CommandEvent evt) {
		switch (evt.getSource().getId()) {
		case 1:
			if (evt.getValue() == 0) {
				sendEvent(listener, (short) 0);
			}
			break;
		case 4:
			if (evt.getValue() == 0) {
				previousImage();
			}
			break;
		case 5:
			if (evt.getValue() == 0) {
				nextImage();
			}
			break;
		}
	}

	public boolean handleKey(short type, int key, int action) {
		// Only type 0 is handled: key 4 or LEFT steps back and key 6 or RIGHT steps forward.
		// Anything else returns false so the caller can handle it.
		if (type == 0) {
			if (key == Canvas.KEY_NUM4 || action == Canvas.LEFT) {
				previousImage();
				return true;
			} else if (key == Canvas.KEY_NUM6 || action == Canvas.RIGHT) {
				nextImage();
				return true;
			}
		}
		return false;
	}

	private void previousImage() {
		// The old image is dropped and a collection is requested before the next one is created,
		// so two images are not referenced together.
		imageItem.setText(null);
		System.gc();
		int id = ((Integer) imageItem.getTag()).intValue();
		id--;
		// Wraps to the last image; for example, index 0 of 5 becomes 4.
		if (id < 0) {
			id = images.getCount() - 1;
		}
		imageItem.setTag(new Integer(id));

		loadItem.setVisible(!images.isChecked(id));

		loadImage(id);
		countItem.setText(((Integer) imageItem.getTag()).intValue() + 1 + "/" + images.getCount());
		invalidate();
	}

	private void nextImage() {
		imageItem.setText(null);
		System.gc();
		int id = ((Integer) imageItem.getTag()).intValue();
		id++;
		// Wraps to the first image; for example, index 4 of 5 becomes 0.
		if (id >= images.getCount()) {
			id = 0;
		}
		imageItem.setTag(new Integer(id));

		loadItem.setVisible(!images.isChecked(id));

		loadImage(id);
		countItem.setText(((Integer) imageItem.getTag()).intValue() + 1 + "/" + images.getCount());
		invalidate();

	}

	private void loadImage(int id) {
		// Unchecked images are never loaded. A failure to create one is swallowed and leaves the
		// button text unchanged; the previous and next methods have already set it to null.
		if (images.isChecked(id)) {
			try {
				Image img = null;
				img = Image.createImage(images.getName(((Integer) imageItem.getTag()).intValue()));
				imageItem.setText(img);
			} catch (Throwable e) {
			}
		} else {
			imageItem.setText(null);
		}
	}
}
