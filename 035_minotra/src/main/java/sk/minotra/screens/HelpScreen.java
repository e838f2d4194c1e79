/*
 * Shows a scrollable help text inside a tiled frame and returns to the main menu when back is
 * pressed. load builds every layout rectangle from sprite sizes, attaches an Animator to each one
 * and lays out the title and body text. update scrolls the body while an up or down action is
 * held, and it runs the exit sequence. paint draws the frame, the body, the scroll arrows and the
 * menu button. handleKey only records a back request; update turns that request into reversed
 * animators and then a switch to a MainMenuScreen with selection 1, the help entry.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.Animator;
import sk.minotra.FrameIds;
import sk.minotra.GameCanvas;
import sk.minotra.Resources;
import sk.minotra.util.FontText;
import sk.minotra.util.KeyUtil;
import sk.minotra.util.Rect;

public final class HelpScreen implements Screen {

	private GameCanvas canvas;

	private int width=0;
	private int height=0;
	/**
	 * Pixel shift of the body text; update keeps it between 0 and the body height minus
	 * textRect.height.
	 */
	private int scrollOffset = 0;
	private int textHeight;
	private int margin=5;
	/**
	 * Exit sequence step: 0 is idle, exitRequested follows a back key, and exitingState follows
	 * opening the menu. The two named steps are fields here but are never reassigned.
	 */
	private int state=0;
	private int exitingState=1;
	private int exitRequested=2;
	private int[] frameIndices = new int[6];
	
	//flags
	private boolean transitioning=false;
	/**
	 * True only during an update call that moved the body, so that a repaint is requested.
	 */
	private boolean scrolled;
	/**
	 * Arrow visibility flags. update sets them from held keys and clears them when no key is down,
	 * and paint reads them.
	 */
	private boolean showUpArrow = false;
	private boolean showDownArrow = true;
	
	//range of the arrow buttons...
	private Rect[] arrowRects = new Rect[3];	
	/**
	 * Tile-aligned area between the top and bottom frame strips; here it only feeds an Animator.
	 */
	private Rect scrollArea;
	private Rect textRect;
	private Rect frameRect;
	private Rect titleRect;
		
	private Image background;
	
	private Sprite arrowSprite;
	private Sprite frameSprite;
	private Sprite tileSprite;
	
	private FontText titleLabel;
	private FontText bodyLabel;
	
	private Animator[] buttonHandlers = new Animator[6];
	
	public HelpScreen(GameCanvas canvas) {
		this.canvas = canvas;
		width=GameCanvas.screenWidth;
		height=GameCanvas.screenHeight;
	}

	public final void load() {
		Resources.loadImages(new int[]{
			2
		});
		Resources.loadSprites(new int[]{
			0, 10, 1
		});
		Resources.loadLanguage(0);
		Resources.loadTexts(0);
		
		background=Resources.images[2];
		frameSprite=Resources.sprites[1];
		arrowSprite=Resources.sprites[0];
		tileSprite=Resources.sprites[10];
		
		titleLabel=new FontText(Resources.fonts[0]);
		bodyLabel=new FontText(Resources.fonts[0]);
		
		//position of title text
		titleRect=new Rect(margin,
				(((Layer)arrowSprite).getHeight())-(((Layer)arrowSprite).getHeight()),width-(margin<<1),(((Layer)arrowSprite).getHeight()));
		//text area
		int x = width>>1;
		// Left inset of scrollArea: the remainder of half the width divided by the tile width, or
		// one full tile when that remainder is 0. With 16 px tiles, width 240 gives 120 % 16 = 8,
		// and width 256 gives 16.
		int mod = x % ((Layer)tileSprite).getWidth();
		if (mod > 0) {
			x = x % ((Layer)tileSprite).getWidth();
		} else {
			x = ((Layer)tileSprite).getWidth();
		}
		int top = ((Layer)frameSprite).getHeight();
		int bottom = ((Layer)frameSprite).getHeight();
		// Height left after one frame-sprite height above and one below, rounded down to whole
		// tiles. Height 300, frame 24 and tile 16 give 252, which is trimmed to 240.
		textHeight = height-top-bottom;
		int mod1 = textHeight % ((Layer)tileSprite).getWidth();
		if (mod1 != 0) {
			textHeight = textHeight - (textHeight % ((Layer)tileSprite).getWidth());
		}
		scrollArea=new Rect(x,top,width-(x<<1),textHeight);
		
		//rects
		int frameMargin = (((Layer)arrowSprite).getWidth()>>1);
		// Frame inset by half an arrow width; its bottom edge ends one arrow height above the
		// screen bottom.
		frameRect=new Rect(frameMargin,frameMargin,width-(frameMargin<<1),height-(((Layer)arrowSprite).getHeight())-frameMargin);
		// Text area inside the frame: one margin in from the left, two margins down from the top,
		// and four margins shorter than the frame.
		textRect=new Rect((frameRect.x+(frameMargin)),(frameRect.y+(frameMargin<<1)),(frameRect.width-(frameMargin<<1)),(frameRect.height-(frameMargin<<2)));		
	
		// Up-arrow slot, centred on textRect horizontally and straddling the frame's top edge by
		// half an arrow height. arrowRects[2] does the same on the bottom edge.
		arrowRects[1]=new Rect(textRect.centerX()-(((Layer)arrowSprite).getWidth()>>1),frameRect.y-(((Layer)arrowSprite).getHeight()>>1),((((Layer)arrowSprite)).getWidth()),((((Layer)arrowSprite)).getHeight()));
		arrowRects[2]=new Rect(textRect.centerX()-(((Layer)arrowSprite).getWidth()>>1),
					(frameRect.y+frameRect.height)-(((Layer)arrowSprite).getHeight()>>1),(((Layer)arrowSprite).getWidth()),(((Layer)arrowSprite).getHeight()));

		//position the menu button. is always the same
		arrowRects[0]=new Rect(GameCanvas.screenWidth-(((Layer)frameSprite).getWidth()<<1),GameCanvas.screenHeight-(((Layer)frameSprite).getHeight()<<1),(((Layer)frameSprite).getWidth()<<1),(((Layer)frameSprite).getHeight()<<1));

		int tilesInX = ((Layer)tileSprite).getWidth();
		int tilesInY = ((Layer)tileSprite).getWidth();
		
		frameIndices[0] = 0;
		frameIndices[1] = 1;
		frameIndices[2] = 2;
		frameIndices[3] = 3;
		frameIndices[4] = 4;
		frameIndices[5] = 5;
		//animators
		buttonHandlers[0] = new Animator(canvas, titleRect);
		buttonHandlers[1] = new Animator(canvas, scrollArea);
		buttonHandlers[2] = new Animator(canvas, textRect);
		buttonHandlers[3] = new Animator(canvas, arrowRects[2]);
		buttonHandlers[4] = new Animator(canvas, arrowRects[1]);
		buttonHandlers[5] = new Animator(canvas, arrowRects[0]);
		
		// update replays these same start calls when it handles exitingState. paint waits for the
		// textRect animator (index 2) before drawing arrows.
		buttonHandlers[0].start(2);
		buttonHandlers[1].start(3);
		buttonHandlers[2].start(3);
		buttonHandlers[3].start(3);
		buttonHandlers[4].start(3);
		buttonHandlers[5].start(1);
		
		// The body is text 1, a blank line, then text 16, wrapped to the text width minus one font
		// height kept free on the right.
		String message = Resources.texts[0].getText(16);
		int scrollBarWidth = Resources.fonts[0].getHeight();
		bodyLabel.setText(Resources.texts[0].getText(1)
				+"\n\n"+message,textRect.width-scrollBarWidth);
		bodyLabel.layout();	
		titleLabel.setText(Resources.texts[0].getText(22),titleRect.width);
		// Every load starts at the top of the text.
		scrollOffset=0;
	}

	/**
	 * Releases the image and sprite ids that load requested and drops the references, so paint and
	 * update must not run again before another load.
	 */
	public final void unload() {
		Resources.unloadImages(new int[]{
			2
		});
		Resources.unloadSprites(new int[]{
			0, 10, 1
		});
		Resources.unloadTexts();

		background=null;
		frameSprite=null;
		arrowSprite=null;
		tileSprite=null;
	
		titleLabel=null;
		bodyLabel=null;
	}

	public final void goBack() {
		// Only stops the canvas sound; the screen stays as it is.
		canvas.getSound().stop();
	}
	
	public final void onHidden() {
	}

	public final void update(long tpf) {
		// With no key down both arrows are hidden, so they show only while a scroll key is held.
		if (KeyUtil.noKeyPressed()) {
			//no buttons pressed
			showDownArrow=false;
			showUpArrow=false;
			((Canvas)canvas).repaint();
		}
		scrolled=false;
		// Scrolling happens only when the laid-out body is at least as tall as textRect.
		if(bodyLabel.getTextHeight()>=textRect.height){
			// Action 1 (up) scrolls by half the height of whichever font draws the text. The
			// offset is clamped at 0, where only the down arrow stays visible.
			if(KeyUtil.isActionHeld(1)) {
				if (Resources.useSystemFont) {
					scrollOffset -= Font.getDefaultFont().getHeight() >> 1;
					showUpArrow=true;
					showDownArrow=true;
				} else {
					scrollOffset -= Resources.fonts[0].getHeight() >> 1;
					showUpArrow=true;
					showDownArrow=true;
				}
				if(scrollOffset<0){
					scrollOffset=0;
					showUpArrow=false;
					showDownArrow=true;
				}
				scrolled=true;
			} else if(KeyUtil.isActionHeld(2)) {
				// Largest offset: a 500 px body in a 200 px textRect gives 300. With a 16 px font
				// each call adds 8 until the offset is clamped there and the down arrow is hidden.
				int top = (bodyLabel.getTextHeight()-textRect.height);
				if (Resources.useSystemFont) {
					scrollOffset+=Font.getDefaultFont().getHeight() >>1;
					showUpArrow=true;
					showDownArrow=true;
				} else {
					scrollOffset+=Resources.fonts[0].getHeight() >>1;
					showUpArrow=true;
					showDownArrow=true;
				}
				if(scrollOffset>top) {
					scrollOffset=top;
					showUpArrow=true;
					showDownArrow=false;
				}
				scrolled=true;
			}
		}
		if (scrolled) {
			((Canvas)canvas).repaint();
		}
		// A pending transition is applied once: exitingState replays the start calls from load,
		// exitRequested reverses every animator, and state 0 only clears the flag.
		if (transitioning) {
			if(state==exitingState) {
				buttonHandlers[0].start(2);
				buttonHandlers[1].start(3);
				buttonHandlers[2].start(3);
				buttonHandlers[3].start(3);
				buttonHandlers[4].start(3);
				buttonHandlers[5].start(1);

				transitioning = false;
			} else if (state==exitRequested) {
				buttonHandlers[0].reverse();
				buttonHandlers[1].reverse();
				buttonHandlers[2].reverse();
				buttonHandlers[3].reverse();
				buttonHandlers[4].reverse();
				buttonHandlers[5].reverse();

				transitioning = false;
			} else if (state==0) {
				transitioning = false;
			}
		}
		// When every reversed animator is done, the menu screen is set and state moves to
		// exitingState, which the checks below return to 0.
		if (state==exitRequested && animationsFinished()) {
			state=exitingState;
			transitioning = true;
			openMenu();
			((Canvas)canvas).repaint();
		} else if (state==exitingState) {
			state=0;
			((Canvas)canvas).repaint();
		}
		 
		boolean repaint=false;
		// Steps each unfinished animator and requests a repaint; repaint records whether any were
		// still running.
		for(int i=0;i<buttonHandlers.length;i++) {
			if(buttonHandlers[i]!=null && !buttonHandlers[i].isFinished()) {
				buttonHandlers[i].update();
				((Canvas)canvas).repaint();
				repaint=true;
			}
		}
		// With no animator running, a still-pending exitRequested also opens the menu here, and
		// exitingState drops back to 0.
		if(!repaint) {
			if (state==exitRequested) {
				openMenu();
				transitioning = true;
			} else if (state==exitingState) {
				state=0;
			}
		}		
		
	}
	
	/**
	 * True when every non-null animator reports that it is finished.
	 */
	private boolean animationsFinished() {
		for(int i=0;i<buttonHandlers.length;i++) {
			if(buttonHandlers[i]!=null && !buttonHandlers[i].isFinished()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces this screen with a new main menu whose selection starts on 1, the help entry.
	 */
	private void openMenu() {
		canvas.setScreen(new MainMenuScreen(canvas,1));
	}

	/**
	 * The border comes from AboutScreen.paintFrame. The body is drawn into textRect shifted by
	 * scrollOffset.
	 */
	public final void paint(Graphics g) {
		// Drawn back to front: background, tiled frame, body, then arrows and the menu button on
		// top.
		g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
		int borderX = (((Layer)tileSprite).getWidth());
		//draws the border
		AboutScreen.paintFrame(g, tileSprite, frameRect);
		
		bodyLabel.paint(g, textRect, scrollOffset, Graphics.LEFT|Graphics.TOP);
		
		// Arrows are drawn only when no transition is pending, the textRect animator's y equals
		// its rect's y, and the body overflows the text area.
		if(!transitioning){
			if(buttonHandlers[2].y-buttonHandlers[2].rect.y==0){
				if(bodyLabel.getTextHeight()>=textRect.height) {
					arrowSprite.setFrame(FrameIds.arrowIcon);
					if(showUpArrow){
					// The same arrow frame is rotated for the up arrow and mirrored and rotated
					// for the down arrow.
					arrowSprite.setTransform(Sprite.TRANS_ROT90);
					arrowSprite.setPosition(arrowRects[1].x, arrowRects[1].y);
					arrowSprite.paint(g);
					}
					if(showDownArrow){
					arrowSprite.setTransform(Sprite.TRANS_MIRROR_ROT90);
					arrowSprite.setPosition(arrowRects[2].x, arrowRects[2].y);
					arrowSprite.paint(g);
					}
				}
			}
		}
		//draws the menu button
		arrowSprite.setFrame(FrameIds.menuIcon);
		// A transform stays set on the Sprite, so the arrow rotation must be cleared before the
		// menu icon is drawn.
		arrowSprite.setTransform(Sprite.TRANS_NONE);
		// The frame sits one frame width into the double-size arrowRects[0], flush with the right
		// edge, and a quarter frame height above the bottom. With 32 px frames on a 240x320 screen
		// it lands at 208, 280, and the icon is centred inside it.
		frameSprite.setPosition(arrowRects[0].x+frameSprite.getWidth(),
				arrowRects[0].y+frameSprite.getHeight()-(frameSprite.getHeight()>>2));
		arrowSprite.setPosition(frameSprite.getX()+((frameSprite.getWidth()>>1)-(arrowSprite.getWidth()>>1)), 
				frameSprite.getY()+((frameSprite.getHeight()>>1)-(arrowSprite.getHeight()>>1)));
		frameSprite.paint(g);
		arrowSprite.paint(g);
	}

	/**
	 * Requests a repaint so the screen is drawn as soon as it is shown.
	 */
	public final void onShown() {
		((Canvas)canvas).repaint();
	}

	public final void handleKey(int key) {
		// Diagonal number keys are swallowed. Back only flags the request here; update reverses
		// the animators and switches screens.
		if(key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3
		        || key == Canvas.KEY_NUM9 || key == Canvas.KEY_NUM7) {
			/* do not allow diagonal moves */
		} else if (KeyUtil.isBack(key)){
			transitioning = true;
			state=exitRequested;
			((Canvas)canvas).repaint();
		}
	}
}
