package sk.minotra.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.aim.Launcher;
import sk.minotra.ui.Rect;

/**
 * The pop-the-lock game (026 with 029's keys and Launcher), started as the suite starts GameMidlet.
 * The test stops the canvas's loop thread and runs the frames itself (a tick, then a paint), so the
 * needle moves 5 degrees a frame and every test sees the same game.
 */
public class PopTheLockTest
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	GameMidlet midlet;
	MainCanvas canvas;
	MenuScreen screen;
	Image image;

	/** An empty store "lock" at the given level, GameMidlet started, the splash shown. */
	void start(int level) throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		TestAccess.deleteStore("lock");
		GameSettings.soundOn = true;
		GameSettings.difficulty = level;
		midlet = new GameMidlet();
		midlet.startApp();
		canvas = (MainCanvas) TestAccess.field(GameMidlet.class, "canvas").get(midlet);
		TestAccess.field(MainCanvas.class, "loopThread").set(null, new Thread());
		image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		screen = (MenuScreen) ((Vector) TestAccess.field(MainCanvas.class, "screens").get(canvas)).elementAt(0);
		frames(2);
		assertState(0, 2);
	}

	/** Splash cut short by a key, the language grid's first tile (English), sound off: the ready screen. */
	void toReady(int level) throws Exception
	{
		start(level);
		key(FIRE);
		waitState(0, 3);
		key(FIRE);
		assertState(0, 4);
		key(DOWN);
		key(FIRE);
		assertState(1, 0);
	}

	void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			screen.tick(40);
			canvas.paint(image.getGraphics());
		}
	}

	void waitState(int state, int sub) throws Exception
	{
		for (int i = 0; i < 200 && !state().equals(state + "/" + sub); i++) frames(1);
		assertState(state, sub);
	}

	/** Runs frames until the needle's tip box lies on the dot (the overlap Launcher.update tests). */
	void waitForOverlap() throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			Rect a = (Rect) logic("arrowBox"), b = (Rect) logic("ballBox");
			if (a != null && b != null && a.getBottom() > b.y && a.y < b.getBottom() && a.getRight() > b.x && a.x < b.getRight()) return;
			frames(1);
		}
		throw new AssertionError("the needle never reached the dot");
	}

	String state() throws Exception
	{
		return get("screenState") + "/" + get("subState");
	}

	void assertState(int state, int sub) throws Exception
	{
		assertEquals(state + "/" + sub, state());
	}

	Object get(String name) throws Exception
	{
		return TestAccess.field(MenuScreen.class, name).get(screen);
	}

	Object logic(String name) throws Exception
	{
		return TestAccess.field(Launcher.class, name).get(get("gameLogic"));
	}

	void key(int code)
	{
		canvas.keyPressed(code);
		canvas.keyReleased(code);
		frames(1);
	}

	void tap(Rect r)
	{
		canvas.pointerPressed(r.getCenterX(), r.getCenterY());
		canvas.pointerReleased(r.getCenterX(), r.getCenterY());
		frames(1);
	}

	String text(int id)
	{
		return ResourceLoader.menus[0].getText(id);
	}

	@Test
	public void theSplashShowsForThreeSecondsOrUntilAKeyThenTheLanguageGrid() throws Exception
	{
		start(1);
		frames(70);
		assertState(0, 2);
		frames(6);
		assertState(0, 3);
		start(1);
		key(FIRE);
		frames(2);
		assertState(0, 2);
		frames(1);
		assertState(0, 3);
	}

	@Test
	public void arrowsMoveTheLitTileAndFireOrATapLoadsThatLanguage() throws Exception
	{
		start(1);
		key(FIRE);
		waitState(0, 3);
		// 0..2 down the left column, 3..5 down the right: right then down is tile 4, Spanish
		key(RIGHT);
		key(DOWN);
		assertEquals(4, ((Integer) get("languageIndex")).intValue());
		key(FIRE);
		assertState(0, 4);
		assertEquals("/lock/lang/es/", TestAccess.field(ResourceLoader.class, "langPath").get(null));
		assertEquals("SOUND ON?", text(2));
		start(1);
		key(FIRE);
		waitState(0, 3);
		tap(((Rect[]) get("tileRects"))[1]);
		assertState(0, 4);
		assertEquals("/lock/lang/de/", TestAccess.field(ResourceLoader.class, "langPath").get(null));
	}

	@Test
	public void yesToTheSoundQuestionSavesSoundOnAndNoOnlyMutes() throws Exception
	{
		start(1);
		key(FIRE);
		waitState(0, 3);
		key(FIRE);
		key(FIRE);
		assertState(1, 0);
		assertTrue(GameSettings.soundOn);
		assertTrue(MainCanvas.audio.isEnabled());
		GameSettings.soundOn = false;
		GameSettings.load();
		assertTrue(GameSettings.soundOn);
		// "no" by touch: muted, and the store still holds what "yes" saved
		start(1);
		GameSettings.soundOn = true;
		GameSettings.save();
		key(FIRE);
		waitState(0, 3);
		key(FIRE);
		tap(((Rect[]) get("mainRects"))[1]);
		assertState(1, 0);
		assertFalse(GameSettings.soundOn);
		assertFalse(MainCanvas.audio.isEnabled());
		GameSettings.load();
		assertTrue(GameSettings.soundOn);
	}

	@Test
	public void fireOnTheDotPopsTheLockAndTheNextLevelIsSavedWithOneDotMore() throws Exception
	{
		toReady(1);
		assertEquals(1, ((Integer) logic("shotsLeft")).intValue());
		key(FIRE);
		assertState(1, 1);
		waitForOverlap();
		key(FIRE);
		assertState(1, 4);
		assertEquals(2, GameSettings.difficulty);
		GameSettings.difficulty = 1;
		GameSettings.load();
		assertEquals(2, GameSettings.difficulty);
		// the shackle rises and the level text slides, then the next level waits with two dots
		waitState(1, 2);
		assertEquals(2, ((Integer) logic("shotsLeft")).intValue());
	}

	@Test
	public void aTapOnTheDotCountsAHitAndTurnsTheNeedleBack() throws Exception
	{
		toReady(2);
		tap(new Rect(100, 150, 40, 40));
		assertState(1, 1);
		waitForOverlap();
		tap(new Rect(100, 150, 40, 40));
		assertState(1, 1);
		assertEquals(1, ((Integer) logic("shotsLeft")).intValue());
		assertTrue(((Boolean) logic("reversed")).booleanValue());
		// the dot now lies 15..59 degrees before its base angle, where the needle comes back
		int swing = ((Integer) logic("swing")).intValue();
		assertTrue("swing " + swing, swing >= -59 && swing <= -15);
		assertEquals(2, GameSettings.difficulty);
	}

	@Test
	public void fireAwayFromTheDotOrANeedleThatPassesItFailsAndFireTriesAgain() throws Exception
	{
		toReady(1);
		key(FIRE);
		frames(1);
		// the needle starts 20 or more degrees before the dot: fire now misses
		key(FIRE);
		assertState(1, 3);
		assertTrue(((Boolean) logic("finished")).booleanValue());
		assertEquals(0xF7485F, pixel(5, 5));
		assertEquals(1, GameSettings.difficulty);
		key(FIRE);
		assertState(1, 2);
		assertFalse(((Boolean) logic("finished")).booleanValue());
		// started by a tap, left alone: the needle passes the dot
		tap(new Rect(100, 150, 40, 40));
		assertState(1, 1);
		waitState(1, 3);
		tap((Rect) get("centerRect"));
		assertState(1, 2);
	}

	int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void theMenuTogglesSoundShowsAboutChangesLanguageAndScrollsHelp() throws Exception
	{
		toReady(1);
		key(RIGHT_SOFT);
		assertState(2, 1);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		assertTrue(GameSettings.soundOn);
		GameSettings.soundOn = false;
		GameSettings.load();
		assertTrue(GameSettings.soundOn);
		key(DOWN);
		key(FIRE);
		assertState(2, 3);
		assertEquals("MINOTRA", ((String[]) get("infoLines"))[0]);
		tap((Rect) get("rightButtonRect"));
		assertState(2, 1);
		// language by touch, then a tile by keys
		tap(((Rect[]) get("itemRects"))[0]);
		assertState(2, 0);
		key(LEFT);
		key(FIRE);
		assertState(2, 1);
		assertEquals("/lock/lang/en/", TestAccess.field(ResourceLoader.class, "langPath").get(null));
		// help: held down scrolls a line a frame up to the end, a drag scrolls back up
		key(UP);
		key(UP);
		key(UP);
		key(FIRE);
		assertState(2, 2);
		int limit = ((Integer) get("dragLimit")).intValue();
		assertTrue(limit > 20);
		canvas.keyPressed(DOWN);
		frames(100);
		canvas.keyReleased(DOWN);
		assertEquals(limit, ((Integer) get("dragOffset")).intValue());
		canvas.pointerPressed(120, 100);
		canvas.pointerDragged(120, 120);
		frames(1);
		canvas.pointerReleased(120, 120);
		assertEquals(limit - 20, ((Integer) get("dragOffset")).intValue());
		key(RIGHT_SOFT);
		assertState(2, 1);
		key(RIGHT_SOFT);
		assertState(1, 2);
	}

	@Test
	public void anInterruptionHoldsTheRoundInADialogThatContinuesOrQuits() throws Exception
	{
		toReady(1);
		key(FIRE);
		assertState(1, 1);
		// minimised and restored: the emulator calls pauseApp, then startApp again
		midlet.pauseApp();
		midlet.startApp();
		assertState(1, 2);
		assertTrue(((Boolean) get("dialogOpen")).booleanValue());
		assertEquals("CONTINUE THE GAME?", get("headerText"));
		frames(5);
		assertState(1, 2);
		key(FIRE);
		assertFalse(((Boolean) get("dialogOpen")).booleanValue());
		assertEquals(text(22), get("headerText"));
		// the game goes on: the needle of a new round sweeps round to the dot
		key(FIRE);
		waitForOverlap();
		canvas.hideNotify();
		canvas.showNotify();
		key(DOWN);
		assertTrue(exits(FIRE));
	}

	@Test
	public void theQuitQuestionGoesBackOnNoAndEndsTheMidletOnYes() throws Exception
	{
		toReady(1);
		key(LEFT_SOFT);
		assertState(1, 5);
		key(DOWN);
		key(FIRE);
		assertState(1, 2);
		tap((Rect) get("leftButtonRect"));
		assertState(1, 5);
		key(UP);
		assertTrue(exits(FIRE));
	}

	@Test
	public void noByTouchOnTheMenusQuitQuestionGoesBackToTheMenu() throws Exception
	{
		toReady(1);
		key(RIGHT_SOFT);
		assertState(2, 1);
		key(LEFT_SOFT);
		assertState(2, 5);
		tap(((Rect[]) get("optionRects"))[1]);
		assertState(2, 1);
	}

	@Test
	public void aPauseBeforeTheFirstFrameLeavesTheSplashToShowAfterIt() throws Exception
	{
		EmulatorBoot.boot();
		EmulatorBoot.readSuiteJad();
		midlet = new GameMidlet();
		midlet.startApp();
		canvas = (MainCanvas) TestAccess.field(GameMidlet.class, "canvas").get(midlet);
		TestAccess.field(MainCanvas.class, "loopThread").set(null, new Thread());
		midlet.pauseApp();
		midlet.startApp();
		image = Image.createImage(240, 320);
		canvas.paint(image.getGraphics());
		screen = (MenuScreen) ((Vector) TestAccess.field(MainCanvas.class, "screens").get(canvas)).elementAt(0);
		frames(2);
		assertState(0, 2);
	}

	/** Presses the key with the emulator told to keep its MIDlet; true when the MIDlet asked to end. */
	boolean exits(int code) throws Exception
	{
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		final boolean[] destroyed = new boolean[1];
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {MicroEmulator.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (m.getName().equals("notifyDestroyed")) destroyed[0] = true;
				if (m.getName().equals("notifyDestroyed") || m.getName().equals("destroyMIDletContext")) return null;
				return m.invoke(host, args);
			}
		}));
		try {
			canvas.keyPressed(code);
			canvas.keyReleased(code);
		} finally {
			MIDletBridge.setMicroEmulator(host);
		}
		return destroyed[0];
	}
}
