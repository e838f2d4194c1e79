/*
 * Drives ScreensMidlet in the booted emulator through its menu. Each test starts the MIDlet,
 * reaches its GameCanvas and current screen through reflection, and sends it key and pointer
 * events. It then checks the screen's static text box, its scrollOffset field and the shared
 * background scroller. The menu's first item opens the score list and the second the text page, so
 * FIRE alone or DOWN then FIRE decides which screen a test gets.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sk.minotra.screens.Layout;
import sk.minotra.screens.ScoreScreen;
import sk.minotra.screens.TextScreen;
import sk.minotra.text.TextBox;

/** The score list, the text page and the menu between them, started as the suite starts ScreensMidlet. */
public class ScreensTest
{
	static final int DOWN = -2, FIRE = -5, LEFT_SOFT = -6;

	GameCanvas canvas;

	/**
	 * The boot must run first so the MIDlet finds a working emulator display. The canvas is read
	 * only after startApp, which creates it on the first start.
	 */
	void start() throws Exception
	{
		EmulatorBoot.boot();
		ScreensMidlet midlet = new ScreensMidlet();
		midlet.startApp();
		canvas = (GameCanvas) TestAccess.field(ScreensMidlet.class, "canvas").get(midlet);
	}

	Object screen() throws Exception
	{
		return TestAccess.field(GameCanvas.class, "screen").get(canvas);
	}

	/** One press and release, with the loop held off so that no update falls between them. */
	void key(int code)
	{
		synchronized (canvas)
		{
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		}
	}

	int scroll() throws Exception
	{
		// Reads the field from whatever screen is current, so this works only while a screen that
		// declares scrollOffset is shown.
		return ((Integer) TestAccess.field(screen().getClass(), "scrollOffset").get(screen())).intValue();
	}

	@Test
	public void highScoresListTheNonZeroScoresScrollHalfALineOfTheListFontAndExitToTheMenu() throws Exception
	{
		// Set before start(), so the score screen that FIRE builds sees 39 scores and one trailing
		// 0, which the assertions expect to be left out of the list.
		GameData.Scores.scores = new int[40];
		for (int i = 0; i < 39; i++) GameData.Scores.scores[i] = 9000 - i * 100;
		start();
		key(FIRE);
		assertTrue(screen() instanceof ScoreScreen);
		TextBox list = (TextBox) TestAccess.field(ScoreScreen.class, "textRenderer").get(null);
		assertEquals(39, list.getLineCount());
		assertEquals("1. 9000", list.getLine(0).trim());
		assertEquals("39. 5200", list.getLine(38).trim());
		key(DOWN);
		assertEquals(Resources.fonts[5].getHeight() / 2, scroll());
		key(LEFT_SOFT);
		assertTrue(screen() instanceof Layout);
	}

	@Test
	public void textPageWrapsText2ScrollsWhileDownIsHeldAndItsSoftKeyIconLeadsBack() throws Exception
	{
		start();
		key(DOWN);
		key(FIRE);
		assertTrue(screen() instanceof TextScreen);
		TextBox text = (TextBox) TestAccess.field(TextScreen.class, "textRenderer").get(null);
		Object area = TestAccess.field(TextScreen.class, "listBounds").get(screen());
		int width = ((sk.minotra.ui.Rect) area).width;
		for (int i = 0; i < text.getLineCount(); i++)
			assertTrue(Resources.fonts[5].measureText(text.getLine(i).toCharArray()) <= width);
		assertTrue(text.getLine(0).startsWith("This page"));
		canvas.keyPressed(DOWN);
		// held until the game thread's frames have scrolled it (up to 20 s)
		for (int i = 0; i < 1000 && scroll() <= Resources.fonts[5].getHeight(); i++) Thread.sleep(20);
		canvas.keyReleased(DOWN);
		assertTrue(scroll() > Resources.fonts[5].getHeight());
		// Pressed near the bottom-left corner, where the left soft-key icon is drawn. No release
		// is sent: the press alone is expected to switch back to the menu.
		canvas.pointerPressed(10, GameCanvas.height - 10);
		assertTrue(screen() instanceof Layout);
	}

	@Test
	public void screensMoveTheBackgroundUpAPixelAFrame() throws Exception
	{
		start();
		key(FIRE);
		Object y = TestAccess.field(GameCanvas.Scroller.class, "y").get(GameCanvas.scroller);
		for (int i = 0; i < 1000 && y.equals(TestAccess.field(GameCanvas.Scroller.class, "y").get(GameCanvas.scroller)); i++) Thread.sleep(20);
		assertNotEquals(y, TestAccess.field(GameCanvas.Scroller.class, "y").get(GameCanvas.scroller));
	}
}
