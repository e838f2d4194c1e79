/*
 * Keeps the game's screens and shared resources in static fields and forwards each host callback
 * to whichever TickListener is current. The splash screen is created on the first update, and the
 * screens themselves reassign currentScreen to switch pages.
 */
package sk.minotra.font;

import engine.app.GameHost;
import engine.event.Event;
import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import engine.input.KeyEvent;
import engine.input.KeyEvents;
import engine.input.PointerEvent;
import engine.input.PointerEvents;
import javax.microedition.lcdui.Font;

/**
 * The fruit game's MIDlet: starts with the splash screen and hands each frame, paint and key to
 * the current screen (pointer actions to the game screen, pointer presses to the menu screen).
 */
public class MyApplication extends GameHost {
	public static TickListener currentScreen;
	public static SplashScreen splashScreen;
	public static MenuScreen menuScreen;
	public static ScreenGame gameScreen;
	public static boolean loading;
	public static MusicPlayer music = new MusicPlayer();
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static MyApplication getInstance() {
		return (MyApplication) GameHost.getInstance();
	}

	public void update() {
		if (currentScreen == null) {
			// Lazily creates the first screen, so key, paint and pause calls before the first
			// update find no screen and do nothing.
			currentScreen = splashScreen = new SplashScreen();
		}
		// A fixed delta of 33 is passed each frame, whatever time really elapsed.
		currentScreen.update(33L);
	}

	public void handleEvent(Event event) {
		if (KeyEvents.isKeyEvent(event) && currentScreen != null) {
			KeyEvent key = (KeyEvent) event.getPayload();
			// Action 1 counts as a press; every other key action is delivered as a release.
			if (key.action == 1) {
				currentScreen.keyPressed(key);
			} else {
				currentScreen.keyReleased(key);
			}
		} else if (PointerEvents.isPointerEvent(event) && currentScreen instanceof ScreenGame) {
			((ScreenGame) currentScreen).pointer((PointerEvent) event.getPayload());
		} else if (PointerEvents.isPointerEvent(event) && currentScreen instanceof MenuScreen) {
			PointerEvent pointer = (PointerEvent) event.getPayload();
			// The menu takes only pointer type 2, the press, while the game screen gets every
			// pointer type.
			if (pointer.type == 2) {
				((MenuScreen) currentScreen).pointerPressed(pointer.x, pointer.y);
			}
		}
	}

	public void paint(PaintEvent event) {
		Canvas g = event.getCanvas();
		// While loading, or before any screen exists, the frame is just cleared to colour 0.
		if (loading || currentScreen == null) {
			g.clear(0);
			return;
		}
		currentScreen.paint(g);
	}

	public void pause() {
		if (currentScreen != null) {
			currentScreen.onPause();
		}
	}

	public void resume() {
		if (currentScreen != null) {
			currentScreen.onResume();
		}
	}

	public void reset() {
	}

	public void stop() {
		music.stop();
	}
}
