package sk.minotra.game2;

import engine.app.GameHost;
import engine.event.Event;
import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import engine.input.PointerEvent;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Image;
import sk.minotra.EmulatorBoot;
import sk.minotra.TestAccess;
import sk.minotra.tt.Game;

/**
 * Starts MyApplication as the suite does, on an empty profile, stops its frame loop and steps
 * it by hand: update() per frame, taps as pointer events.
 */
final class TripleCandyDriver {
	final MyApplication app;

	TripleCandyDriver() throws Exception {
		EmulatorBoot.boot();
		TestAccess.deleteStore("rs:tt_profile");
		MyApplication.screen = null;
		Profile.levelScores[0] = 0;
		app = new MyApplication();
		Method start = javax.microedition.midlet.MIDlet.class.getDeclaredMethod("startApp");
		start.setAccessible(true);
		start.invoke(app);
		Thread loop = (Thread) TestAccess.field(GameHost.class, "loop").get(app);
		TestAccess.field(GameHost.class, "loop").set(app, null);
		loop.join(20000); // the loop ends after its frame: from here the test steps the frames alone
		step(15);
	}

	/** Frames as the loop runs them: update, then paint. */
	void step(int frames) {
		for (int i = 0; i < frames; i++) {
			app.update();
			paint();
		}
	}

	/** A tap, then frames for the slide-in that follows. */
	void tap(int x, int y) {
		app.handleEvent(new Event(new PointerEvent(2, x, y)));
		app.handleEvent(new Event(new PointerEvent(3, x, y)));
		step(15);
	}

	void tapItem(String menuField, int index) throws Exception {
		MenuItem item = ((Menu) get(MyApplication.screen, menuField)).get(index);
		tap(item.getX() + 2, item.top + 2);
	}

	void tapCell(int cell) {
		tap(Game.offsetX + cell % 6 * Game.tileW + 5, Game.offsetY + cell / 6 * Game.tileH + 5);
	}

	void tapLeftSoft() {
		tap(10, 310);
	}

	/** The centre of the lower-right icon, drawn at 196,285 (39x30). */
	void tapRightSoft() {
		tap(215, 300);
	}

	int mode() throws Exception {
		return ((Integer) get(MyApplication.screen, "mode")).intValue();
	}

	Image paint() {
		Image img = Image.createImage(240, 320);
		app.paint(new PaintEvent(new Canvas(img.getGraphics(), 240, 320)));
		return img;
	}

	/** From the main menu through Play and the world select into world 0. */
	void startWorld0() throws Exception {
		tapItem("menu", 0);
		tap(120, 266);
		step(5);
	}

	static Object get(Object o, String name) throws Exception {
		return TestAccess.field(o.getClass(), name).get(o);
	}
}
