/*
 * Shows a sound prompt, then a logo for a set time, then replaces itself with the menu screen. The
 * state field drives update, draw and input. In state 0, a soft key turns music and sound on
 * (left) or off (right) and calls advance. That call loads image 9, starts a 2000 timer and moves
 * to state 1. Pointer touches are turned into key codes on press and acted on at release.
 */
package sk.minotra.gems.menu;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import sk.minotra.gems.MainCanvas;
import sk.minotra.gems.Resources;
import sk.minotra.util.KeyInput;

public final class SplashScreen implements Screen {
	// 0: sound prompt, 1: timed logo
	private int state;
	/**
	 * Time left to show the logo, set to 2000 by advance and lowered by each delta passed to
	 * update.
	 */
	private long timer;
	private MainCanvas canvas;
	private String title;
	private String subtitle;
	
	public SplashScreen(MainCanvas canvas) {
		this.canvas = canvas;
	}
	
	public void load() {
		if(!Resources.textsLoaded)
			Resources.loadTexts(0);
		
		state = 0;
		
		// Language 0 is set before entries 5 and 6 of text table 0 are cached, so draw reads the
		// cached strings in that language.
		Resources.setLanguage(0);
		title = Resources.texts[0].get(5);
		subtitle = Resources.texts[0].get(6);
	}
	
	public void unload() {
	}

	public void onHide() {
	}

	public void onShow() {
	}

	public void update(long delta) {
		switch(state) {
		case 0:
			break;
		case 1:
			// With a delta of 50, forty updates bring 2000 down to 0 without a repaint. The next
			// update finds it not above 0 and advances.
			if(timer > 0) {
				timer -= delta;
				return;
			}
			advance();
			break;
		}
		
		((Canvas) this.canvas).repaint();
	}
	
	private void advance() {
		switch(state) {
		case 0:
			Resources.loadImage(9);
			timer = 2000;
			state = 1;
			((Canvas) this.canvas).repaint();
			((Canvas) this.canvas).serviceRepaints();
			break;
		case 1:
			Resources.unloadImage(9);
			canvas.setScreen(new MenuScreen(canvas, 0));
			((Canvas) this.canvas).repaint();
			((Canvas) this.canvas).serviceRepaints();			
			break;
		}
	}

	public void draw(Graphics g) {
		switch(state) {
		case 0:
			g.setColor(0xffffff);
			g.setFont(Font.getDefaultFont());
			g.drawString(Resources.texts[0].get(3), MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.TOP);
			g.drawString(title, 0, MainCanvas.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString(subtitle, MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
			break;
		case 1:
			g.setColor(0xffffff);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			g.drawImage(Resources.images[9], MainCanvas.screenWidth >> 1, MainCanvas.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			break;
		}
	}

	private void handleKey(int k) {
		switch(state) {
		case 0:
			if(KeyInput.isLeftSoftKey(k)) {
				MainCanvas.sounds.setMusicEnabled(true);
				MainCanvas.sounds.setSoundEnabled(true);
				advance();
			} else if(KeyInput.isRightSoftKey(k)) {
				MainCanvas.sounds.setMusicEnabled(false);
				MainCanvas.sounds.setSoundEnabled(false);
				advance();
			}
			break;
		case 1:
			if(KeyInput.isAction(5, k))
				advance();
			break;
		}
	}
	
	public void pointerPressed(int x, int y) {
		switch(state) {
		case 0:
			// The left half of the screen stands for soft key -6 and the right half for -7.
			if(x < MainCanvas.screenWidth / 2)
				canvas.keyPressed(-6);
			else
				KeyInput.press(-7);
			break;
		case 1:
			KeyInput.press(53);
			break;
		}
	}

	public void pointerDragged(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
		switch(state) {
		case 0:
			if(x < MainCanvas.screenWidth / 2) {
				handleKey(-6);
				KeyInput.release(-6);
			} else {
				handleKey(-7);
				KeyInput.release(-7);
			}
			break;
		case 1:
			// Acts only if the press recorded by pointerPressed is still down, so a release with
			// no matching press is ignored.
			if(KeyInput.isKeyDown(53)) {
				handleKey(53);
				KeyInput.release(53);
			}
			break;
		}
	}
}
