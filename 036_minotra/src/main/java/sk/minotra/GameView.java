/*
 * Runs the game as a full-screen canvas. A worker thread updates each screen about every 40 ms,
 * while the system paint callback draws them. Screens sit in a Vector; only the last one gets
 * input, is paused or resumed, or is replaced by setScreen. The volatile painting and switching
 * flags, with a lock on the vector, keep a screen swap from overlapping a paint. paint also
 * detects a rotation away from the 240x320 start size and shows a placeholder, blocking updates
 * and input until the rotation is undone.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.audio.AudioPlayer;
import sk.minotra.screen.LanguageScreen;
import sk.minotra.screen.Screen;

public final class GameView extends GameCanvas implements Runnable {
	private static int initialWidth;

	private static int initialHeight;

	public static int screenWidth;

	public static int screenHeight;

	private static Thread loopThread;

	/**
	 * Update and paint walk every entry in order, but input, pause, resume and replacement go only
	 * to the last element.
	 */
	private Vector screens;

	private long lastFrameTime;

	private boolean transitioning;

	private boolean hidden;

	/**
	 * painting is set by paint while screens are being drawn; switching is set by setScreen during
	 * a swap. Each side waits for or returns on the other's flag.
	 */
	private volatile boolean painting;

	private volatile boolean switching;

	private boolean started;

	private AudioPlayer manager;

	public static int levelColumn;

	public static int levelRow;

	public static int levelPack;

	public static int selectedLevel;

	public static int frameCount;

	public static boolean swapPending;

	public static int introPage;
	
	public static int totalStars;
	
	public static int bonusStars;

	public static boolean compactText;

	/**
	 * Set to 1 when the canvas is hidden and cleared on the next key press.
	 */
	public static int menuState;

	public static int resumed;

	public GameView() {
		super(false);
		this.screens = new Vector();

		this.setFullScreenMode(true);
		GameView.loopThread = new Thread(this);
		GameView.loopThread.start();
		this.hidden = false;
		this.painting = false;
		this.switching = false;
		this.started = false;
		this.lastFrameTime = 0;

		KeyInput.canvas = this;
		this.transitioning = false;

		this.manager = new AudioPlayer(2);

		this.manager.load(SoundData.soundFiles, SoundData.soundLoops,
				SoundData.soundPriorities);
	}

	/**
	 * Replaces the top screen and does nothing when the argument is null or the stack is empty.
	 * switching is set under the same lock paint uses to check it, so no new paint starts. The
	 * busy-wait then lets a paint already drawing finish before the old screen is unloaded and the
	 * new one loaded.
	 */
	public final void setScreen(final Screen newScreen) {
		if (newScreen != null) {
			if (this.screens.size() == 0) {
				return;
			}

			KeyInput.reset();
			synchronized (this.screens) {
				this.switching = true;
			}

			while (this.painting) {
				System.out.println("wait");
			}

			((Screen) this.screens.lastElement()).unload();
			this.screens.removeElement(this.screens.lastElement());
			System.gc();

			newScreen.load();
			this.screens.addElement(newScreen);
			this.switching = false;
		}
	}

	/**
	 * The hidden flag makes repeated hide calls stop audio and pause the screen only once until
	 * showNotify.
	 */
	public final void hideNotify() {
		if (this.hidden) {
			return;
		}
		this.hidden = true;
		this.manager.stopAll();
		GameView.menuState = 1;

		if (this.screens.size() > 0) {
			((Screen) this.screens.lastElement()).pause();
		}
	}

	public final void showNotify() {
		if (this.hidden) {
			this.hidden = false;
			if (this.screens.size() > 0) {
				((Screen) this.screens.lastElement()).checkMusic();
			}
			this.repaint();
			GameView.resumed = 1;
		}
	}

	@Override
	public final void run() {
		this.lastFrameTime = System.currentTimeMillis();
		// Polls with yield and no sleep. Once 40 ms have passed it either requests a repaint, or
		// updates all screens with the elapsed milliseconds and restarts the interval.
		while (Thread.currentThread() == GameView.loopThread) {
			Thread.yield();

			long currentTime = System.currentTimeMillis();
			if (currentTime - this.lastFrameTime >= 40L) {
				// lastFrameTime advances only after an update. So the first update after a startup
				// or rotation pause receives the whole paused time, for example about 2000 ms
				// after two seconds rotated.
				if (!this.started) {
					this.repaint();
				} else if (this.transitioning) {
					this.repaint();
				} else {
					int count = this.screens.size();
					 for (int i = 0; i < count; i++) {
						((Screen) this.screens.elementAt(i)).update(currentTime
								- this.lastFrameTime);
					}

					this.lastFrameTime = currentTime;
				}
			}
		}
	}

	/**
	 * A paint that arrives during a screen swap draws nothing.
	 */
	public final void paint(final Graphics graphics) {
		if (this.switching) {
			return;
		}
		GameView.screenHeight = graphics.getClipHeight();
		GameView.screenWidth = graphics.getClipWidth();

		// A rotation is detected when the clip's orientation differs from the starting size. If
		// the static parse failed, both start sizes stay 0 and this test can never pass.
		if ((GameView.initialWidth < GameView.initialHeight && GameView.screenWidth > GameView.screenHeight)
				|| (GameView.initialWidth > GameView.initialHeight && GameView.screenWidth < GameView.screenHeight)) {
			this.transitioning = true;

			graphics.setClip(0, 0, GameView.screenWidth, GameView.screenHeight);
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);

			// When the image is still missing it is only loaded on this pass, so it appears on a
			// later repaint.
			if (ResourceManager.images[0] == null) {
				ResourceManager.loadImageSlot(0);
			} else {
				graphics.drawImage(ResourceManager.images[0],
						GameView.screenWidth / 2, GameView.screenHeight / 2,
						javax.microedition.lcdui.Graphics.HCENTER
								| javax.microedition.lcdui.Graphics.VCENTER);
			}

			// Swaps the stored size so it keeps the starting orientation. A 320x240 clip is stored
			// as width 240 and height 320.
			final int height = GameView.screenHeight;
			GameView.screenHeight = GameView.screenWidth;
			GameView.screenWidth = height;
			return;
		}

		this.transitioning = false;

		// The first non-rotated paint builds and loads the LanguageScreen as the first stack
		// entry.
		if (!this.started) {
			GameView.screenHeight = graphics.getClipHeight();
			GameView.screenWidth = graphics.getClipWidth();
			this.started = true;

			final Screen screen = new LanguageScreen(this);
			KeyInput.reset();
			screen.load();
			this.screens.addElement(screen);
		}

		if (this.screens.size() > 0) {
			// Checking switching and setting painting under the lock pairs with setScreen, so a
			// swap cannot start between the check and the draw.
			synchronized (this.screens) {
				if (this.switching) {
					return;
				}
				this.painting = true;
			}

			graphics.setColor(0);
			// This color replaces the 0 set just before, and the background is filled with it. The
			// last color set is the one screens start drawing with.
			graphics.setColor(4012859);
			graphics.fillRect(0, 0, GameView.screenWidth, GameView.screenHeight);
			graphics.setColor(16777215);

			final int count = this.screens.size();
			for (int i = 0; i < count; i++) {
				((Screen) this.screens.elementAt(i)).paint2(graphics);
			}

			this.painting = false;
		}
	}

	/**
	 * Turns nine specific codes into the Canvas number-key codes 49..57, which are KEY_NUM1 to
	 * KEY_NUM9. A further list of codes becomes 0, and all other codes pass through unchanged.
	 */
	private static int mapKey(int count) {
		if (count == 114) {
			count = 49;
		} else if (count == 116) {
			count = 50;
		} else if (count == 122) {
			count = 51;
		} else if (count == 102) {
			count = 52;
		} else if (count == 103) {
			count = 53;
		} else if (count == 104) {
			count = 54;
		} else if (count == 118) {
			count = 55;
		} else if (count == 98) {
			count = 56;
		} else if (count == 110) {
			count = 57;
		} else if (count == 112 || count == 114 || count == 97 || count == 106
				|| count == 118 || count == 100 || count == 108 || count == 113
				|| count == 119 || count == 101 || count == 115 || count == 122
				|| count == 120 || count == 99 || count == 117 || count == 109
				|| count == 105 || count == 111 || count == 107 || count == 44
				|| count == 46 || count == 33) {
			count = 0;
		}

		return count;
	}

	@Override
	public final void keyPressed(int keyCode) {
		if (this.transitioning) {
			return;
		}

		keyCode = GameView.mapKey(keyCode);
		// Mapped codes 49, 51, 55 and 57 (KEY_NUM1, 3, 7 and 9) are dropped here and in
		// keyReleased. Any other code is recorded in KeyInput and resumes the top screen.
		if ((keyCode == 49) || (keyCode == 51) || (keyCode == 57)
				|| (keyCode == 55)) {
		} else {
			KeyInput.press(keyCode);
			if (this.screens.size() > 0) {
				((Screen) this.screens.lastElement()).resume();
			}
		}

		// menuState is cleared even by a dropped key.
		if (GameView.menuState == 1) {
			GameView.menuState = 0;
		}
	}

	@Override
	public final void keyReleased(int keyCode) {
		if (this.transitioning) {
			return;
		}

		keyCode = GameView.mapKey(keyCode);
		if ((keyCode == 49) || (keyCode == 51) || (keyCode == 57)
				|| (keyCode == 55)) {
		} else {
			// The screen's keyPressed handler is called on release, before KeyInput.release is
			// applied.
			if (this.screens.size() > 0) {
				((Screen) this.screens.lastElement()).keyPressed(keyCode);
			}

			KeyInput.release(keyCode);
		}
	}

	@Override
	public final void pointerPressed(int x, int y) {
		if (!this.transitioning && this.screens.size() > 0) {
			((Screen) this.screens.lastElement()).pointerPressed(x, y);
		}
	}

	@Override
	public final void pointerDragged(int x, int y) {
	}

	@Override
	public final void pointerReleased(int x, int y) {
		if (!this.transitioning && this.screens.size() > 0) {
			((Screen) this.screens.lastElement()).pointerReleased(x, y);
			this.repaint();
		}
	}

	/** The index of the first area that holds (x, y), or -1; empty slots are skipped. */
	public static int hit(Rect[] areas, int x, int y) {
		for (int i = 0; i < areas.length; i++) {
			if (areas[i] != null && areas[i].contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public final AudioPlayer getManager() {
		return this.manager;
	}

	static {
		// The size string is parsed as width before the x and height after it, giving 240 and 320
		// for both the current and starting sizes. If parsing throws, the exception is ignored and
		// the sizes stay 0.
		GameView.screenWidth = 0;
		GameView.screenHeight = 0;
		GameView.initialWidth = 0;
		GameView.initialHeight = 0;

		GameView.levelColumn = 0;
		GameView.levelRow = 0;
		GameView.levelPack = 0;
		GameView.selectedLevel = 0;

		GameView.swapPending = false;
		GameView.introPage = 0;
		GameView.totalStars = 0;
		GameView.bonusStars = 0;
		GameView.compactText = false;
		final String sizeStr = "240x320";
		try {
			GameView.initialWidth = GameView.screenWidth = Integer
					.valueOf(sizeStr.substring(0, sizeStr.indexOf("x")));
			GameView.initialHeight = GameView.screenHeight = Integer
					.valueOf(sizeStr.substring(sizeStr.indexOf("x") + 1));
		} catch (Exception e) {
		}

		GameView.menuState = 0;
		GameView.resumed = 0;
	}
}
