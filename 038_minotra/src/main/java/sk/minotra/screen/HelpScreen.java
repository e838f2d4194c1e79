/*
 * Shows a scrollable help text inside the panel that OverlayPanel lays out, with arrow markers and
 * a footer line. enter() must run before update() or render(), because it loads the resources and
 * builds textArea, textBox, footer and the three touch rectangles. While input 1 or 2 is held,
 * update() moves scrollOffset by half a font line per call. A drag over the panel moves it the
 * same way. Pointer presses become KeyInput presses (-7, 50 or 56) for the rectangle hit, and the
 * release replays them through onKeyReleased. Cancel returns to MenuScreen with its help item
 * selected.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.MainCanvas;
import sk.minotra.Resources;
import sk.minotra.input.Border;
import sk.minotra.input.KeyInput;
import sk.minotra.input.Rect;

public final class HelpScreen extends OverlayPanel implements Screen {

	private MainCanvas canvas;

	/**
	 * Index 0 is the bottom-right soft-key area, 1 the box above the text and 2 the box below it;
	 * the pointer handlers switch on these same indices.
	 */
	private Rect buttons[];
	private boolean showArrowUp = false;
	private boolean showArrowDown = true;
	private Rect textArea;
	private int selected;
	/**
	 * Static, so it is shared by every HelpScreen instance; each enter() replaces it.
	 */
	private static Border textBox;
	/**
	 * Pixels scrolled from the top of the text; update and drag keep it within 0..(text height -
	 * textArea.height), and at 0 when the text fits.
	 */
	private int scrollOffset;
	private boolean dirty;
	private Border footer;
	/**
	 * Real top of the text area; enter() moves textArea.y afterwards, and render() puts it back
	 * from this value before drawing.
	 */
	private int textStartY = 0;
	// CONSTRUCTOR
	public HelpScreen(MainCanvas canvas) {
		this.buttons = new Rect[3];
		this.canvas = canvas;
	}
		
		// INHERIT METHODS
		public void enter() {
			// leave() unloads this same index list, so the two must change together.
			Resources.loadSprites(new int[] {18, 14, 13, 11, 12, 12, 0});
			Resources.loadFonts(2);
			Resources.loadTexts(0);
			
			// init and computeLayout must come before middleRect is read below.
			init(canvas);
			
			computeLayout();
			

			int borderSize = ((Layer)Resources.sprites[0]).getWidth();
			int topHeight = ((Layer)Resources.sprites[0]).getHeight();
			
			int buttonWidth = ((Layer)Resources.sprites[11]).getWidth();
			int buttonHeight = ((Layer)Resources.sprites[11]).getHeight();
			
			int arrowWidth  = ((Layer)Resources.sprites[14]).getWidth();
			int arrowHeight = ((Layer)Resources.sprites[14]).getHeight();
			
			
			// set button rectangle dimensions
			buttons[0] = new Rect(MainCanvas.screenWidth - buttonWidth - (buttonWidth>>1),  MainCanvas.screenHeight - buttonHeight, buttonWidth + (buttonWidth>>1), buttonHeight);
			// Screens up to 400 pixels high keep one top-border height free under the text, taller
			// ones two; e.g. middleRect.height 300 and topHeight 20 give 280 or 260.
			if(canvas.getHeight() <= 400) {
				textArea  = new Rect(middleRect.x + 16, middleRect.y + arrowHeight, middleRect.width - 32 - 4, middleRect.height - topHeight);
			} else {
				textArea  = new Rect(middleRect.x + 16, middleRect.y + arrowHeight, middleRect.width - 32 - 4, middleRect.height - (topHeight<<1));	
			}
			
			int centerX = middleRect.centerX();
			// Both arrow boxes are centred on the panel and are two arrow heights tall; e.g.
			// centerX 120 and arrowWidth 16 put both at x 112.
			buttons[1] = new Rect(centerX-(arrowWidth>>1), textArea.y - (arrowHeight<<1), arrowWidth, (arrowHeight<<1));
			buttons[2] = new Rect(centerX-(arrowWidth>>1), textArea.bottom(), arrowWidth, (arrowHeight<<1));

			
			int x1 = canvas.getWidth();
			int x2 = ((Layer)Resources.sprites[12]).getWidth();
			int y1 = canvas.getWidth();
			x2 = ((Layer)Resources.sprites[0]).getWidth();
			y1 = canvas.getHeight();
			y1 = canvas.getHeight();
			int y2 = ((Layer)Resources.sprites[12]).getHeight();
			
			
			textStartY = textArea.y;
			// Pushes textArea.y below the area by its height plus two font lines; this lasts until
			// render() resets it from textStartY.
			textArea.y += textArea.height + (Resources.fonts[2].getHeight()<<1);
			scrollOffset = 0;
			
			// With the system font the default font is used with its own colour; otherwise bitmap
			// font 2 is used.
			if(Resources.useSystemFont) {
				textBox = new Border(Font.getDefaultFont());
				textBox.setColor(0xD2C61C);
			} else {
				Resources.loadFonts(2);
				textBox = new Border(Resources.fonts[2]);
			}
			
			String s2 =  Resources.texts[0].getText(17);
			
			// Text entries 1, 17 and 18 joined by blank lines and wrapped to the text width;
			// layout() follows before update and render ask for getTextHeight().
			textBox.setText(  Resources.texts[0].getText(1) + "\n\n" + 
											s2 + "\n\n" + 
											Resources.texts[0].getText(18),
											textArea.width);
		
			textBox.layout();
			
			// The footer always uses bitmap font 2, even when the system font is on.
			footer = new Border(Resources.fonts[2]);
			
			footer.setText(Resources.texts[0].getText(22), textArea.width);
		}
		
		public void leave() {
			// unload used resources
			Resources.unloadSprites(new int[] {18, 14, 13, 11, 12, 12, 0});
			Resources.unloadFonts(2);
			super.unloadResources();
		}
	
		// LIFECYCLE
		public void onHide() {
			MainCanvas.sound.stop();
		}
		
		public void onShow() {
			super.onShow();
			MainCanvas.sound.play(0, -1);
		}
		
		
		// UPDATE + PAINT
		public void update(long delta) {
			
			// -7 is the code a press on buttons[0] injects; it hides both arrows here, while
			// leaving the screen happens in onKeyReleased.
			if(KeyInput.isPressed(-7)) {
				showArrowDown = false;
				showArrowUp = false;
				canvas.repaint();
			}
			
			// handle text scrolling
			dirty = false;
			// Each update while input 1 is held scrolls up by half a line, e.g. 7 pixels for a
			// 14-pixel font; at the top the offset stops at 0 and only the down arrow stays.
			if(KeyInput.isHeld(1)) {
				
				if(Resources.useSystemFont) {
					scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
					showArrowUp = true;
					showArrowDown = true;
				} else {
					scrollOffset -= Resources.fonts[2].getHeight() >> 1;
					showArrowUp = true;
					showArrowDown = true;
				}
				if(scrollOffset < 0) {
					scrollOffset = 0;
					showArrowUp = false;
					showArrowDown = true;
				}
				dirty = true;
			} else if(KeyInput.isHeld(2)) {
				// When the text is shorter than the area, maxScroll is negative, and the offset
				// is then held at zero.
				int maxScroll = textBox.getTextHeight() - textArea.height;
				if(Resources.useSystemFont) {
					scrollOffset += Font.getDefaultFont().getHeight() >> 1;
					showArrowUp = true;
					showArrowDown = true;
				} else {
					scrollOffset += Resources.fonts[2].getHeight() >> 1;
					showArrowUp = true;
					showArrowDown = true;
				}
				// E.g. text height 500 and area height 300 give maxScroll 200, so an offset of 196
				// + 7 = 203 is cut to 200 and the down arrow is hidden.
				if(scrollOffset > maxScroll) {
					scrollOffset = maxScroll;
					showArrowUp = true;
					showArrowDown = false;
				}
				if(scrollOffset < 0) scrollOffset = 0;
				
				
				dirty = true;
			}

			// dirty is set whenever a scroll key is held, even if clamping left the offset
			// unchanged.
			if(dirty) canvas.repaint();
		}
		
		public void render(Graphics g) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
			paintCenter(g, footer, 1);
			
			g.setColor(0xFFFFFF);
			g.fillRect(middleRect.x, middleRect.y, middleRect.width, middleRect.height);
			
			// Arrows appear only when the text is at least as tall as its area.
			if(textBox.getTextHeight() >= textArea.height) {
				Sprite arrow = Resources.sprites[14];
				
				if(showArrowUp) {
					arrow.setFrame(0);
					// The up arrow is the same frame turned round, aligned to the bottom of
					// buttons[1].
					arrow.setTransform(Sprite.TRANS_MIRROR_ROT180);
					arrow.setPosition(buttons[1].x, buttons[1].bottom() - ((Layer)arrow).getHeight());
					arrow.paint(g);
				}
				if(showArrowDown) {
					arrow.setFrame(0);
					arrow.setTransform(Sprite.TRANS_NONE);
					arrow.setPosition(buttons[2].x, buttons[2].y);
					arrow.paint(g);
				}
			}
			
			textArea.y = textStartY;
			// drawText gets the restored area and the current scrollOffset.
			textBox.drawText(g, textArea, scrollOffset, Graphics.TOP | Graphics.HCENTER);
			paintSoftKeys(g, false, true, 0, 9, true);
		}

	
		// INPUT
		public void onKeyHeld() {
						
			// repaint after key update
			canvas.repaint();
		}
		
		public void onKeyReleased(int k) {
			
				// 49, 51, 57 and 55 are the key codes of digits 1, 3, 9 and 7; they are ignored
				// here.
				if(k == 49 || k == 51 || k == 57 || k == 55) return;
			
			if(KeyInput.isCancel(k)) {
				// Index 1 is MenuScreen's HELP state, so the menu reopens with help selected.
				canvas.setScreen(new MenuScreen(canvas, 1));
				canvas.repaint();
			}
			
		}

		public void onPointerPressed(int x, int y) {
			// The loop does not stop at the first hit, so with overlapping rectangles the last one
			// wins; 50 and 56 are the key codes of digits 2 and 8.
			for(int i = 0; i<buttons.length; i ++) {
				if(buttons[i].contains(x, y)) {
					selected = i;
					switch(selected) {
					case 0:
						KeyInput.press(-7);
						break;
					case 1:
						KeyInput.press(50);
						break;
					case 2:
						KeyInput.press(56);
						break;
					default:
						canvas.keyPressed(53);
					}
				}
			}
		}
		
		public void onPointerDragged(int x, int y) {
			// Sliding off the pressed rectangle clears its injected key, so the later release does
			// nothing.
			if(!buttons[selected].contains(x, y)) {
				switch(selected) {
				case 0:
					KeyInput.clear(-7);
					break;
				case 1:
					KeyInput.clear(50);
					break;
				case 2:
					KeyInput.clear(56);
					break;
					default:
						KeyInput.clear(53);
				}
			}
			
			// Dragging in the lower half, above the bottom border, scrolls down half a line per
			// event; the upper half below the top border scrolls up. E.g. height 320 and border 20
			// give bands 161..299 and 21..159; y 160 does neither.
			if(y > MainCanvas.screenHeight/2 && y < MainCanvas.screenHeight - ((Layer)Resources.sprites[0]).getHeight()) {
				if(x >= middleRect.x && x <= (middleRect.x + middleRect.width)) {
					int maxScroll = textBox.getTextHeight() - textArea.height;
					if(Resources.useSystemFont) {
						scrollOffset += Font.getDefaultFont().getHeight() >> 1;
						showArrowUp = true;
						showArrowDown = true;
					} else {
						scrollOffset += Resources.fonts[2].getHeight() >> 1;
						showArrowUp = true;
						showArrowDown = true;
					}
					if(scrollOffset > maxScroll) {
						scrollOffset = maxScroll;
						showArrowUp = true;
						showArrowDown = false;
					}
					if(scrollOffset < 0) scrollOffset = 0;
					dirty = true;
					canvas.repaint();
					return;
				}
			} else if(y < MainCanvas.screenHeight/2 && y > (0 + ((Layer)Resources.sprites[0]).getHeight())) {
				if(x >= middleRect.x && x <= (middleRect.x + middleRect.width)) {
					if(Resources.useSystemFont) {
						scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
						showArrowUp = true;
						showArrowDown = true;
					} else {
						scrollOffset -= Resources.fonts[2].getHeight() >> 1;
						showArrowUp = true;
						showArrowDown = true;
					}
					if(scrollOffset < 0) {
						scrollOffset = 0;
						showArrowUp = false;
						showArrowDown = true;
					}
					dirty = true;
					canvas.repaint();
					return;
				}
			}
		}
		
		public void onPointerReleased(int x , int y) {
			// A key is replayed only if it is still marked pressed, i.e. the drag did not clear
			// it, and is then cleared.
			switch(selected) {
			case 0:
				if(KeyInput.isPressed(-7)) {
					onKeyReleased(-7);
					KeyInput.clear(-7);
				}
				break;
			case 1:
				if(KeyInput.isPressed(50)) {
					onKeyReleased(50);
					KeyInput.clear(50);
				}
				break;
			case 2:
				if(KeyInput.isPressed(56)) {
					onKeyReleased(56);
					KeyInput.clear(56);
				}
				break;
				default:
					if(KeyInput.isPressed(50)) {
						onKeyReleased(50);
						KeyInput.clear(50);
					}
					if(KeyInput.isPressed(56)) {
						onKeyReleased(56);
						KeyInput.clear(56);
					}
					if(KeyInput.isPressed(53)) {
						onKeyReleased(53);
						KeyInput.clear(53);
					}
			}
		}
	}
