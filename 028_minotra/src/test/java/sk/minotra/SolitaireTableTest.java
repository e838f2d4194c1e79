package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import sk.minotra.text.DefaultRenderer;
import sk.minotra.ui.Button;
import sk.minotra.ui.GameScreen;
import sk.minotra.ui.RootWidget;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

/**
 * The solitaire table of part 028 (SolitaireView on ui.GameScreen), started as the suite starts
 * SolitaireTable. At 240x320 a card is 30x40; the stock is at 5,7, the waste at 41,7.
 */
public class SolitaireTableTest {
	private SolitaireTable midlet;
	private GameScreen screen;
	private SolitaireGame game;

	@Before
	public void start() throws Exception {
		EmulatorBoot.boot();
		// the canvas reads its size and sends message 21 once a program run
		TestAccess.field(GameScreen.class, "ready").set(null, Boolean.FALSE);
		TestAccess.field(GameScreen.class, "initialized").set(null, Boolean.FALSE);
		midlet = new SolitaireTable();
		midlet.startApp();
		screen = (GameScreen) TestAccess.field(SolitaireTable.class, "screen").get(midlet);
		game = (SolitaireGame) TestAccess.field(SolitaireTable.class, "game").get(midlet);
		screen.paint(Image.createImage(240, 320).getGraphics()); // the first paint the device gives
		for (int i = 0; i < 400 && screen.getTop() == null; i++) {
			Thread.sleep(50);
		}
	}

	/** Ends the canvas's loop and waits for its thread: a loop thread not yet past its start could take the next test's message 21. */
	@After
	public void stop() throws Exception {
		Thread loop = (Thread) TestAccess.field(GameScreen.class, "thread").get(screen);
		call("hideNotify", new int[0]);
		if (loop != null) {
			loop.join(20000);
		}
	}

	private void call(String name, int[] args) throws Exception {
		Class[] types = new Class[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = new Integer(args[i]);
		}
		Method m = GameScreen.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		m.invoke(screen, values);
	}

	private void key(int code) throws Exception {
		call("keyPressed", new int[] { code });
		call("keyReleased", new int[] { code });
	}

	/** The frame loop, on its own thread, draws the expected colour at (x, y) within 20 s. */
	private void assertPixel(int expected, int x, int y) throws Exception {
		int[] px = new int[1];
		for (int i = 0; i < 400; i++) {
			Image shot = Image.createImage(240, 320);
			screen.paint(shot.getGraphics());
			shot.getRGB(px, 0, 1, x, y, 1, 1);
			if (px[0] == expected) {
				break;
			}
			Thread.sleep(50);
		}
		assertEquals(expected, px[0]);
	}

	private static int pixelOf(String image, int x, int y) throws Exception {
		int[] px = new int[1];
		Image.createImage(image).getRGB(px, 0, 1, x, y, 1, 1);
		return px[0];
	}

	private int waste() {
		int n = 0;
		for (int i = 0; i < 24; i++) {
			n += game.stock[i] > 0 ? 1 : 0;
		}
		return n;
	}

	@Test
	public void startDealsAndTheFrameLoopDrawsTheTable() throws Exception {
		assertTrue(GameScreen.isReady());
		assertEquals(240, GameScreen.screenWidth);
		assertEquals(2, screen.getTop().getId());
		assertPixel(pixelOf("/bg.png", 1, 60), 1, 60); // between the rows
		assertPixel(pixelOf("/cardBg.png", 20, 33), 25, 40); // the stock's card back
		assertEquals(7, sk.minotra.util.CardUtils.countCards(game.tableau[6]));
	}

	@Test
	public void keysMoveTheHandAndPlay() throws Exception {
		assertEquals(0, game.cursor); // the hand starts on the stock
		key(-5);
		assertEquals(1, waste());
		key(-4); // the waste
		key(-5);
		assertEquals(1, game.getHandSize());
	}

	@Test
	public void softKeyFiresTheWindowsMenuElseMessagesTheView() throws Exception {
		final int[] got = { -1, -1 };
		RootWidget window = screen.getTop();
		window.setTarget(new EventListener() {
			public void onEvent(CommandEvent e) {
				if (e.getType() >= 8) {
					got[1] = e.getType();
				}
			}
		});
		key(-7);
		assertEquals(11, got[1]); // released right soft key, no menu
		Button menu = new Button(new DefaultRenderer());
		menu.setListener(new EventListener() {
			public void onEvent(CommandEvent e) {
				got[0] = e.getType();
			}
		});
		window.setLeftButton(menu);
		key(-6);
		assertEquals(0, got[0]);
	}

	@Test
	public void tapsDragAndDropCards() throws Exception {
		call("pointerPressed", new int[] { 20, 20 }); // the stock
		call("pointerReleased", new int[] { 20, 20 });
		assertEquals(1, waste());
		call("pointerPressed", new int[] { 50, 44 }); // the waste card, low on it
		assertEquals(1, game.getHandSize());
		call("pointerDragged", new int[] { 120, 200 });
		call("pointerReleased", new int[] { 50, 20 }); // dropped back on the waste
		assertEquals(0, game.getHandSize());
		assertEquals(1, waste());
	}

	@Test
	public void theCanvasIsFullScreenBeforeItShowsSoTapsMeetWhatIsDrawn() throws Exception {
		call("hideNotify", new int[0]);
		SolitaireTable second = new SolitaireTable();
		second.startApp();
		screen = (GameScreen) TestAccess.field(SolitaireTable.class, "screen").get(second);
		assertEquals(320, screen.getHeight()); // before its first paint
		// the emulator shows it on its own thread (showNotify starts its loop): let that pass before the next test's start
		for (int i = 0; i < 400 && TestAccess.field(GameScreen.class, "thread").get(screen) == null; i++) {
			Thread.sleep(50);
		}
	}

	@Test
	public void focusTopClosesTheTopWindow() throws Exception {
		screen.focusTop();
		assertNull(screen.getTop());
		RootWidget w = new RootWidget(new DefaultRenderer(), screen.getState().getGraphics());
		assertEquals(3, screen.push(w));
		assertTrue(screen.findById(3) == w);
	}

	@Test
	public void aSecondViewHasTheCardSizeToo() throws Exception {
		SolitaireView second = new SolitaireView();
		second.updateLayout(0);
		assertEquals(0, second.hitTestCard(20, 40));
		assertEquals(6, second.hitTestCard(5, 80));
	}
}
