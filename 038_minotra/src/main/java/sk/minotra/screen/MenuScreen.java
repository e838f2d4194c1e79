/*
 * Draws the main menu: a logo, four stacked buttons (play, help, about, sound) and an exit area at
 * the bottom right. state is the focused item and lastState the highlighted one. Up and down key
 * input moves the focus with wrap-around, and confirm opens MenuScreen2, HelpScreen or
 * AboutScreen, or toggles sound and stores the choice in Settings.soundOn. Cancel opens
 * MessageScreen with lastState. A pointer press sets state and injects key 53 or -7, which the
 * release replays through onKeyReleased. update() repaints on every call, and render() needs the
 * layout that enter() builds.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.Settings;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

public final class MenuScreen extends OverlayPanel implements Screen {
			// STATE CONSTANTS
	private static final int PLAY = 0;
		/**
		 * The constants double as indices into buttons; enter() never fills buttons[TITLE], and
		 * onPointerPressed skips that index before calling contains.
		 */
		private static final int HELP = 1;
		private static final int ABOUT = 2;
		private static final int SOUND = 3;
		private static final int EXIT = 4;
		private static final int TITLE = 5;

		private MainCanvas canvas;
		
		private Rect[] buttons;
		private Rect titleArea;

		private int state;
		/**
		 * render highlights lastState; navigation copies state into it after each key.
		 */
		private int lastState;
		/**
		 * onKeyReleased does nothing while this is false; the constructor and every non-exit
		 * pointer release set it true.
		 */
		private boolean enabled;


	private Border text;
		private int offsetY;
		/**
		 * paintButton shifts all parts of a button left by this amount and flips its sign before
		 * each even index.
		 */
		private int swing;
		private int lastButton;
		
		// CONSTRUCTOR
		public MenuScreen(MainCanvas canvas, int state) {
			buttons = new Rect[6];
			enabled = true;
			// the state field is still 0 here
			lastButton = this.state;
			
				// init variables
				MainCanvas.keyStateA = 0;
				MainCanvas.keyStateB = 0;
				MainCanvas.keyStateC = 0;
			
			this.canvas = canvas;
			this.state = state;
			this.lastState = state;

	}
		
		// INHERIT METHODS
		public void enter() {
			Resources.loadImages(new int[] {8, 9, 4});
			Resources.loadSprites(new int[] {13, 11, 12, 0});
			Resources.loadFonts(2);
				
			init(canvas);
			
			computeLayout();
		
			int heightU = ((Layer)Resources.sprites[11]).getHeight();
			int widthU = ((Layer)Resources.sprites[11]).getWidth();
			int borderSize = ((Layer)Resources.sprites[0]).getWidth();
			int topHeight = ((Layer)Resources.sprites[0]).getHeight();
			
			// A full-height strip between the side borders; only its width is used, as the wrap
			// width for button labels.
			titleArea = new Rect(borderSize,0, MainCanvas.screenWidth - (borderSize << 1), canvas.getHeight());
			
				int x, y, gap, vertical = Resources.images[4].getHeight();
			x = (canvas.getWidth() - Resources.images[8].getWidth() ) >> 1;
			
					// Tall screens (height 400 or more, except 352x416 and 360x480) use a gap of a
					// quarter of the pointer height and start lower; e.g. logo 80 and pointer 32
					// give gap 8 and a start at 80 + 20 + 8 = 108, otherwise gap 4 and a start at
					// 80. render() tests the same condition to lower the logo.
					if(MainCanvas.screenHeight >= 400 && !(MainCanvas.screenWidth == 352 && MainCanvas.screenHeight == 416) && !(MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 480)) {
						gap = ((Layer)Resources.sprites[11]).getHeight() >> 2;
						vertical += (vertical >> 2) + gap;
					} else {
						gap = ((Layer)Resources.sprites[11]).getHeight() >> 3;
					}
			
			y = vertical;
			
			// Each button sits heightU + gap below the one above; with the tall example the tops
			// are 108, 148, 188 and 228.
			buttons[PLAY] 		= new Rect(x, y, Resources.images[8].getWidth(), heightU);
			y += (heightU + gap);
			buttons[HELP] 		= new Rect(x, y, Resources.images[8].getWidth(), heightU);
			y += (heightU + gap);
			buttons[ABOUT] 	= new Rect(x, y, Resources.images[8].getWidth(), heightU);
			y += (heightU + gap);
			buttons[SOUND] 	= new Rect(x, y, Resources.images[8].getWidth(), heightU);
			// The exit area is 1.5 pointer widths by 1.5 pointer heights, placed in the
			// bottom-right corner.
			buttons[EXIT] = new Rect(MainCanvas.screenWidth - widthU - (widthU>>1),  MainCanvas.screenHeight - heightU - (heightU>>1), widthU + (widthU>>1), heightU + (heightU>>1));
			
			// Centres the arrow sprite in the pointer height, e.g. (32 - 20) >> 1 = 6.
			offsetY = (((Layer)Resources.sprites[11]).getHeight() - ((Layer)Resources.sprites[13]).getHeight()) >> 1;
			int slide = canvas.getWidth();
			
			slide = (((Layer)Resources.sprites[12]).getWidth() >> 1);
			slide += (((Layer)Resources.sprites[12]).getWidth() >> 1);
			slide += (canvas.getWidth()-((Layer)Resources.sprites[0]).getWidth());
			slide = canvas.getWidth() - ((Layer)Resources.sprites[12]).getWidth();
			slide -= ((Layer)Resources.sprites[12]).getWidth() >> 2;
			
			slide = canvas.getWidth();
			
			
			//text
			text = new Border(Resources.fonts[2]);
			text.setText("PLAY", titleArea.width);
			
		}
		
		public void leave() {
			// unload used resources
			Resources.unloadImages(new int[] {8, 9, 4});
			Resources.unloadSprites(new int[] {13, 11, 12, 0});
			Resources.unloadFonts(2);
			
			super.unloadResources();
		}
		
		// LIFECYCLE
		public void onHide() {
			MainCanvas.sound.stop();
		}
		
		public void onShow() {
			super.onShow();
			
			System.out.println("hehe1");
			MainCanvas.sound.play(0, -1);
			System.out.println("hehe2");
		}
		
		
		// UPDATE + PAINT
		public void update(long delta) {
			
			// Repaints on every tick, so render runs every frame.
			canvas.repaint();
		}
		
		public void render(Graphics g) {
			System.out.println("tu by som nemal byt");
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			int x = canvas.getWidth() >> 1;
			int y = 0;
			
				if(MainCanvas.screenHeight >= 400 && !(MainCanvas.screenWidth == 352 && MainCanvas.screenHeight == 416) && !(MainCanvas.screenWidth == 360 && MainCanvas.screenHeight == 480)) {
					y = Resources.images[4].getHeight() >> 2;
				}
			
			g.drawImage(Resources.images[4], x, y, Graphics.TOP | Graphics.HCENTER);
			
			Sprite pointer = Resources.sprites[11];
			Image button = Resources.images[8];
			Sprite arrow = Resources.sprites[13];
			// paintButton draws whatever text holds at that moment, so each setText must come just
			// before its call.
			text.setText(Resources.texts[0].getText(21), titleArea.width);
			int buttonHeight = ((Layer)pointer).getHeight();
			int buttonWidth = button.getHeight();
			text.setText(Resources.texts[0].getText(21), titleArea.width);
			paintButton(g, PLAY, pointer, button, arrow, 0, text);
			text.setText(Resources.texts[0].getText(22), titleArea.width);
			paintButton(g, HELP, pointer, button, arrow, 1, text);
			text.setText(Resources.texts[0].getText(23), titleArea.width);
			paintButton(g, ABOUT, pointer, button, arrow, 2, text);
			// The sound label is entry 28 plus entry 26 or 27 depending on the sound state, with
			// arrow frame 3 or 4.
			if(MainCanvas.sound.isEnabled()){
				text.setText(Resources.texts[0].getText(28) + " " + Resources.texts[0].getText(26), titleArea.width);
				paintButton(g, SOUND, pointer, button, arrow, 3, text);
			} else {
				text.setText(Resources.texts[0].getText(28) + " " + Resources.texts[0].getText(27), titleArea.width);
				paintButton(g, SOUND, pointer, button, arrow, 4, text);
			}
			
			paintSoftKeys(g, false, true, 0, 6, false);
		}
		
		
		private void paintButton(Graphics g, int index, Sprite sprite, Image button, Sprite arrow, int frame, Border text) {
			Image btn;
			// The highlighted item uses image 9 and pointer frame 2; the others use image 8 and
			// frame 0.
			if(lastState == index) {
				btn = Resources.images[9];
				sprite.setFrame(2);
			} else {
				btn = Resources.images[8];
				sprite.setFrame(0);
			}
			
				if(index%2 == 0) {
					swing = -swing;
				}
			
			// draw button background
			g.drawImage(btn, buttons[index].x - swing, buttons[index].y + offsetY, Graphics.TOP | Graphics.LEFT);
			// The background image is drawn a second time, one arrow height lower.
			g.drawImage(btn, buttons[index].x - swing, buttons[index].y + offsetY + ((Layer)arrow).getHeight(), Graphics.TOP | Graphics.LEFT);
			// draw border sprites
			sprite.setPosition(buttons[index].x - swing + (((Layer)sprite).getWidth() >> 1), buttons[index].y );
			sprite.paint(g);
			arrow.setFrame(frame);
			arrow.setPosition(buttons[index].x - swing + ((Layer)sprite).getWidth() - (((Layer)arrow).getWidth() >> 1), buttons[index].y + offsetY);
			arrow.paint(g);
			// draw text
			int px = buttons[index].x - swing + (((Layer)sprite).getWidth() << 1) - (((Layer)sprite).getWidth() >> 2);
			int py = buttons[index].y + offsetY;
			int pw = canvas.getWidth();
			int ph = ((Layer)arrow).getHeight();
			text.drawText(g, new Rect(px, py, pw, ph), 0, 6 );
		}
		
		
		
		// INPUT
		public void onKeyHeld() {
				//DO NOTHING
		}
		
		public void onKeyReleased(int k) {
			
			if(!enabled) {
				return;
			}
			
			if(KeyInput.isConfirm(k)) {
				switch(state) {
				case PLAY:
					canvas.setScreen(new MenuScreen2(canvas, 0));
					break;
				case HELP:
					// open help screen
					canvas.setScreen(new HelpScreen(canvas));
					break;
				case ABOUT:
					// open about screen
					canvas.setScreen(new AboutScreen(canvas));
					break;
				case SOUND:
					// Settings.soundOn is kept equal to the player's enabled flag; turning sound
					// on restarts track 0 the same way onShow does.
					if(MainCanvas.sound.isEnabled()) {
						MainCanvas.sound.setEnabled(false);
						Settings.soundOn = false;
						MainCanvas.sound.stop();
					} else {
						MainCanvas.sound.setEnabled(true);
						Settings.soundOn = true;
						MainCanvas.sound.play(0, -1);
					}
					
					break;
				}
			} else if(KeyInput.isCancel(k)) {
				// Cancel leaves the menu for MessageScreen and passes it the highlighted item.
				canvas.setScreen(new MessageScreen(canvas, lastState));
			} else {
			// The key codes of digits 1, 3, 9 and 7 do not move the focus.
			if (k != 49 && k != 51 && k != 57 && k != 55) {
				
			
			switch(state) {
				case PLAY:
					// Input 1 moves up (PLAY wraps to SOUND), input 2 moves down (SOUND wraps to
					// PLAY), and input 5 acts on the item; EXIT has no case here.
					if(KeyInput.matches(1, k)) state = SOUND;
					else if(KeyInput.matches(2, k)) {
						state = HELP;
						System.out.println("a teraz este dalej");
						}
					else if(KeyInput.matches(5, k)) {
						KeyInput.clear(k);
						canvas.setScreen(new MenuScreen2(canvas, 0));
					}
					break;
				case HELP:
					if(KeyInput.matches(1, k)) state = PLAY;
					else if(KeyInput.matches(2, k)) state = ABOUT;
					else if(KeyInput.matches(5, k)) {
						canvas.setScreen(new HelpScreen(canvas));
					}
					break;
				case ABOUT:
					if(KeyInput.matches(1, k)) state = HELP;
					else if(KeyInput.matches(2, k)) state = SOUND;
					else if(KeyInput.matches(5, k)) {
						canvas.setScreen(new AboutScreen(canvas));
					}
					break;
				case SOUND:
					if(KeyInput.matches(1, k)) state = ABOUT;
					else if(KeyInput.matches(2, k)) state = PLAY;
					else if(KeyInput.matches(5, k)) {
						if(MainCanvas.sound.isEnabled()) {
							MainCanvas.sound.setEnabled(false);
							Settings.soundOn = false;
							MainCanvas.sound.stop();
						} else {
							MainCanvas.sound.setEnabled(true);
							Settings.soundOn = true;
							MainCanvas.sound.play(0, -1);
						}
					}
					break;
				}
			}
			// Runs for every key that is neither confirm nor cancel, including the ignored digits.
			lastState = state;
			}
			
			// repaint after key update
			canvas.repaint();
		}
		
		public void onPointerPressed(int x, int y) {
			for(int i = 0; i<buttons.length; i++) {
				if(i != TITLE && buttons[i].contains(x, y)) {
					lastButton = (i <= EXIT) ? i: lastButton;
					state = i;
					switch(state) {
					// The exit area injects -7 and returns without a repaint; the other buttons
					// also highlight themselves and inject 53, the key code of digit 5.
					case EXIT:
						KeyInput.press(-7);
						return;
					default:
						lastState = i;
						KeyInput.press(53);
					}
					// force repaint
					canvas.repaint();
					break;
				}
			}
		}
		
		public void onPointerDragged(int x, int y) {
			if(state == TITLE) {
				canvas.repaint();
			} else {
				// Dragging off the pressed button clears the injected key, which cancels the
				// action before release.
				if(!buttons[state].contains(x, y)) {
					switch(state) {
					case EXIT:
						KeyInput.clear(-7);
						break;
					default:
						KeyInput.clear(53);
					}
				}
			}
		}
		
		public void onPointerReleased(int x, int y) {
			// A still-pressed injected key is replayed through onKeyReleased and then cleared;
			// enabled is set true first so the replay is not dropped.
			if(state != TITLE) {
				switch(state) {
				case EXIT:
					if(KeyInput.isPressed(-7)) {
						onKeyReleased(-7);
						KeyInput.clear(-7);
					}
					break;
				default:
					enabled = true;
					if(KeyInput.isPressed(53)) {
						onKeyReleased(53);
						KeyInput.clear(53);
					}	
				}
			}
			// force repaint after selecting state
			canvas.repaint();
		}

		static {
			System.out.print("x co ti jebe");
		}
	}
