/*
 * Boots the emulator, starts TextEditMidlet and reaches its private GameView by reflection, then
 * drives it with key taps, pointer presses, size changes and pause and resume. Each test checks
 * focus, field text, pushed screens or the events a recording listener saw, and start waits until
 * the root screen has a focused widget.
 */
package sk.minotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.game.event.Event;
import sk.minotra.game.event.Listener;

/**
 * Starts TextEditMidlet as the suite does and drives its GameView with keys and taps.
 */
public class TextEditMidletTest
{
	private TextEditMidlet midlet;
	private GameView view;
	private final StringBuffer seen = new StringBuffer();
	/**
	 * Keeps the type of every event except 7, the per-frame timer event, so the expected strings
	 * list only the other events, each followed by a space.
	 */
	private final Listener recorder = new Listener()
	{
		public void onTimer(Event e)
		{
			if (e.getType() != 7) seen.append(e.getType()).append(' ');
		}
	};

	@Before
	public void start() throws Exception
	{
		EmulatorBoot.boot();
		midlet = new TextEditMidlet();
		midlet.startApp();
		view = (GameView) field(TextEditMidlet.class, "view").get(midlet);
		view.paint(Image.createImage(240, 320).getGraphics());
		// Polls every 50 ms, at most 400 times (20 s); RootScreen focuses the first focusable
		// widget added, so this waits until the fields exist.
		for (int i = 0; i < 400 && view.getRootScreen().getFocused() == null; i++) Thread.sleep(50);
	}

	@After
	public void stop()
	{
		view.hideNotify();
	}

	private static Field field(Class c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * A full press and release, as one tap on a device.
	 */
	private void key(int code)
	{
		view.keyPressed(code);
		view.keyReleased(code);
	}

	private TextEditScreen focused()
	{
		return (TextEditScreen) view.getRootScreen().getFocused();
	}

	@Test
	public void typedTextIsEditedAndShownOnAPushedScreen()
	{
		key('a'); key('b'); key(-3); key('c'); key(8); key('d');
		assertEquals("adb", focused().getText());
		key(-5);
		RootScreen top = (RootScreen) view.getTopScreen();
		// The pushed screen gets id 2 from GameView because its id was left at -1, and
		// findScreenById must return that same object.
		assertEquals(2, top.getId());
		assertSame(top, view.findScreenById(2));
		assertEquals("adb", ((TextEditScreen) top.getFocused()).getText());
	}

	@Test
	public void rightSoftKeyClosesTheTopScreen()
	{
		// With a screen pushed by -5, -7 must pop it rather than end the MIDlet, since
		// TextEditMidlet ends only when there is no top screen.
		key(-5);
		key(-7);
		assertNull(view.getTopScreen());
	}

	@Test
	public void focusMovesByKeyAndByTouch()
	{
		TextEditScreen first = focused();
		key(-2);
		assertNotSame(first, focused());
		// (20, 30) lies inside the first field's bounds, x from 10 and y 20 to 43, so the press
		// moves focus back to it.
		view.pointerPressed(20, 30);
		assertSame(first, focused());
	}

	@Test
	public void frameLoopPaintsTheFocusedFieldFrame() throws Exception
	{
		Image img = Image.createImage(240, 320);
		int[] px = new int[1];
		// painted once the loop has run its frames (up to 20 s)
		for (int i = 0; i < 400 && (px[0] & 0xffffff) != 0x0000ff; i++)
		{
			Thread.sleep(50);
			view.paint(img.getGraphics());
			img.getRGB(px, 0, 1, 10, 30, 1, 1);
		}
		assertEquals(0x0000ff, px[0] & 0xffffff);
	}

	@Test
	public void pauseStopsTheLoopAndResumeStartsIt() throws Exception
	{
		view.getRootScreen().setListener(recorder);
		midlet.pauseApp();
		// pauseApp must drop the thread, and startApp on an existing view must start a live one;
		// the recorder sees 20 and then 19.
		assertNull(field(GameView.class, "gameThread").get(view));
		midlet.startApp();
		assertTrue(((Thread) field(GameView.class, "gameThread").get(view)).isAlive());
		assertEquals("20 19 ", seen.toString());
	}

	@Test
	public void sizeChangeResizesAndRelaysTheRoot()
	{
		view.getRootScreen().setListener(recorder);
		view.getRootScreen().setLayout(new Layout()
		{
			public void recalculate()
			{
				seen.append("layout ");
			}
		});
		// The root is shrunk first so the check shows sizeChanged gives it the view's width again,
		// with event 18 fired before recalculate.
		view.getRootScreen().resize(new Rect(0, 0, 1, 1));
		view.sizeChanged(240, 320);
		assertEquals(view.getWidth(), view.getRootScreen().getBounds().width);
		assertEquals("18 layout ", seen.toString());
	}

	@Test
	public void unhandledSoftKeysAndTheExtraKeyFireTheirEvents()
	{
		RootScreen extra = new RootScreen(null, null);
		extra.setListener(recorder);
		view.getRootScreen().setListener(recorder);
		// The string holds 8 and 9 from the -6 tap and then 0 after the press of the unknown key
		// -999.
		view.getRootScreen().setButtons(null, null, extra);
		key(-6);
		view.keyPressed(-999);
		assertEquals("8 9 0 ", seen.toString());
	}
}
