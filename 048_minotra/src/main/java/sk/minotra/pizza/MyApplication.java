package sk.minotra.pizza;

import engine.app.GameHost;
import engine.event.Event;
import engine.graphics.Canvas;
import engine.graphics.PaintEvent;
import engine.input.KeyEvent;
import engine.input.KeyEvents;
import engine.input.PointerEvent;
import engine.input.PointerEvents;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.font.TickListener;

/**
 * The pizza game's MIDlet: starts with the start screen (splash, 5-item page, sound question) and
 * hands each frame, paint and key to the current screen; pointer actions go to the pointer calls
 * of the screen showing (each of the three screens names them in its own way).
 */
public class MyApplication extends GameHost {
	public static TickListener currentScreen;
	public static GameScreen startScreen;
	public static ScreenMenu menuScreen;
	public static ScreenGame gameScreen;
	public static boolean loading;
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static AudioPlayer soundPlayer = new AudioPlayer(1);
	public static boolean soundWasOn;
	public static boolean scalingEnabled;

	public MyApplication() {
		soundPlayer.load(new String[] { "/pizza/music.mid", "/pizza/gameover.mid", "/pizza/click.wav" },
				new byte[] { 0, 0, 1 }, new byte[] { 0, 0, 0 });
	}

	public static MyApplication getInstance() {
		return (MyApplication) GameHost.getInstance();
	}

	/**
	 * Marks a screen wider than the 240x320 layout; the layout is then drawn unscaled in its
	 * top-left corner (GameHost paints straight on the canvas).
	 */
	public static void enableScaling() {
		scalingEnabled = true;
	}

	public void requestRepaint() {
		flush();
	}

	public void update() {
		if (currentScreen == null) {
			// The start screen reads the screen size from the shown canvas, which the display
			// may show a few frames after startApp.
			Displayable shown = getDisplay().getCurrent();
			if (shown == null || !shown.isShown()) {
				return;
			}
			currentScreen = startScreen = new GameScreen();
		}
		currentScreen.update(33L);
	}

	public void handleEvent(Event event) {
		if (KeyEvents.isKeyEvent(event) && currentScreen != null) {
			KeyEvent key = (KeyEvent) event.getPayload();
			if (key.action == 1) {
				currentScreen.keyPressed(key);
			} else {
				currentScreen.keyReleased(key);
			}
		} else if (PointerEvents.isPointerEvent(event)) {
			pointer((PointerEvent) event.getPayload());
		}
	}

	private void pointer(PointerEvent p) {
		if (currentScreen instanceof GameScreen) {
			GameScreen s = (GameScreen) currentScreen;
			if (p.type == 2) {
				s.pointerPressed(p.x, p.y);
			} else if (p.type == 3) {
				s.pointerReleased(p.x, p.y);
			} else {
				s.pointerDragged(p.x, p.y);
			}
		} else if (currentScreen instanceof ScreenMenu) {
			ScreenMenu s = (ScreenMenu) currentScreen;
			if (p.type == 2) {
				s.onPointerPressed(p.x, p.y);
			} else if (p.type == 3) {
				s.onPointerReleased(p.x, p.y);
			} else {
				s.onPointerDragged(p.x, p.y);
			}
		} else if (currentScreen instanceof ScreenGame) {
			ScreenGame s = (ScreenGame) currentScreen;
			if (p.type == 2) {
				s.pointerPressed(p.x, p.y);
			} else if (p.type == 3) {
				s.pointerReleased(p.x, p.y);
			} else {
				s.pointerDragged(p.x, p.y);
			}
		}
	}

	public void paint(PaintEvent event) {
		Canvas g = event.getCanvas();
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
		soundPlayer.stopAll();
	}
}
