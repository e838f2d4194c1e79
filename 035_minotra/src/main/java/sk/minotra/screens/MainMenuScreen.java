/*
 * Runs the main menu: it lays out a play button, help and about buttons, a logo and a bottom-right
 * exit button, animates them in, and switches screens once their exit animation ends. handleKey
 * moves selection between the buttons and calls setPendingScreen, which sets nextScreen, the phase
 * and the animating flag. update applies that phase's animator action once, steps the animators
 * and, in the switch phase after all of them finish, creates the target screen. paint highlights
 * the button in lastSelection, which handleKey copies from selection after each move.
 */
package sk.minotra.screens;

import javax.microedition.lcdui.Canvas;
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

public final class MainMenuScreen implements Screen {

	private GameCanvas canvas;
	
	/**
	 * Id lists kept from load so that unload releases exactly the same resources.
	 */
	private int[] imageIds;
	private int[] spriteIds;
	private int[] fontIds;

	private int width=0;
	private int height=0;

	/**
	 * selection drives navigation and fire; lastSelection is what paint highlights.
	 */
	private int selection;
	private int lastSelection;
	
	/**
	 * 0 is idle, resetPhase is set while the intro animations restart, and switchPhase is set
	 * while they run backwards before a screen change.
	 */
	private int phase=0;		
	private int resetPhase=1;
	private int switchPhase=2;	

	/**
	 * Target of the pending switch: 0 level select, 1 help, 2 about, 3 GameScene, -1 none.
	 */
	private int nextScreen=-1;
		
	private boolean animating=false;
		
	private boolean inputEnabled=true;

	/**
	 * load fills slots 0, 1, 2, 3 and 5; slots 4 and 6 stay null.
	 */
	private Rect[] buttonRects = new Rect[7];
	private Rect logoRect;
	
	/**
	 * Slot 6 stays null; the null checks in update skip it.
	 */
	private Animator[] buttonHandlers = new Animator[7];
	
	private Image background;
	private Image logo;
	
	private Sprite playButtonSprite;
	private Sprite iconSprite;
	private Sprite buttonFrameSprite;
	private Sprite cursorSprite;
	private Sprite selectorLeftSprite;
	private Sprite selectorRightSprite;
	private FontText label;
	
	public MainMenuScreen(GameCanvas canvas,int selectedButton) {
		// Each new menu resets the three GameCanvas session fields to 0.
		GameCanvas.sessionValue=0;
		GameCanvas.sessionOffset=0;
		GameCanvas.sessionCount=0;
		this.canvas = canvas;
		this.selection=selectedButton;
		this.lastSelection=selectedButton;
		width=GameCanvas.screenWidth;
		height=GameCanvas.screenHeight;
	}

	public final void load() {
		imageIds = new int[]{
			6, 4
		};
		spriteIds = new int[]{
			1, 0, 5, 4, 26, 27
		};
		fontIds = new int[]{
			0
		};
		
		Resources.loadImages(imageIds);
		Resources.loadSprites(spriteIds);
		Resources.loadFonts(fontIds);
		
		background=Resources.images[6];
		logo=Resources.images[4];		
		
		buttonFrameSprite=Resources.sprites[1];
		playButtonSprite=Resources.sprites[5];

		cursorSprite=Resources.sprites[0];
		iconSprite=Resources.sprites[4];
		selectorLeftSprite=Resources.sprites[26];
		selectorRightSprite=Resources.sprites[27];
		
		label=new FontText(Resources.fonts[0]);		

		//bottom right corner button
		buttonRects[5] = new Rect(width-(((Layer)buttonFrameSprite).getWidth()<<1),height-(((Layer)buttonFrameSprite).getHeight()<<1),((Layer)buttonFrameSprite).getWidth()<<1,((Layer)buttonFrameSprite).getHeight()<<1);
		
		//position the play button
		buttonRects[0] = new Rect((width>>1)-(((Layer)playButtonSprite).getWidth()>>1),
				height-(((Layer)buttonFrameSprite).getHeight()<<1)-((((Layer)buttonFrameSprite)).getHeight())-((((Layer)playButtonSprite)).getHeight()),
				((((Layer)playButtonSprite)).getWidth()),((((Layer)playButtonSprite)).getHeight()));
		
		// The second row starts one eighth of a frame height below the play button. Help and about
		// sit half a frame above startY, and options a quarter frame below it.
		int startY = buttonRects[0].y+buttonRects[0].height+(((Layer)buttonFrameSprite).getHeight()>>3);
		int startX = (width>>1)-(((Layer)buttonFrameSprite).getWidth()>>1);
		// Step between frames is 1.25 frame widths. On a 240 px screen with 32 px frames, startX
		// is 104 and the help and about frames land at 64 and 144, leaving 8 px gaps.
		int deltaX = (((Layer)buttonFrameSprite).getWidth())+(((Layer)buttonFrameSprite).getWidth()>>2);
		
		//position of options button
		buttonRects[3] = new Rect((width>>1)-(((Layer)buttonFrameSprite).getWidth()>>1),startY+(((Layer)buttonFrameSprite).getHeight()>>2),
				(((Layer)buttonFrameSprite).getWidth()),(((Layer)buttonFrameSprite).getHeight()));
		
		//position of help button
		buttonRects[1] = new Rect(startX-deltaX,startY-(((Layer)buttonFrameSprite).getHeight()>>1),(((Layer)buttonFrameSprite).getWidth()),(((Layer)buttonFrameSprite).getHeight()));
		//position of about button
		buttonRects[2] = new Rect(startX+deltaX,startY-(((Layer)buttonFrameSprite).getHeight()>>1),(((Layer)buttonFrameSprite).getWidth()),(((Layer)buttonFrameSprite).getHeight()));
		
		// x is the screen centre because paint anchors the logo with HCENTER.
		logoRect = new Rect((width>>1),0, logo.getWidth(), logo.getHeight());
		label.setText("PLAY", buttonRects[0].width);
	
		//animators
		buttonHandlers[0] = new Animator(canvas, logoRect);
		buttonHandlers[1] = new Animator(canvas, buttonRects[0]);
		buttonHandlers[2] = new Animator(canvas, buttonRects[1]);
		buttonHandlers[3] = new Animator(canvas, buttonRects[2]);
		buttonHandlers[4] = new Animator(canvas, buttonRects[3]);
		buttonHandlers[5] = new Animator(canvas, buttonRects[5]);
		
		// update repeats these same start calls in the reset phase.
		buttonHandlers[0].start(2);
		buttonHandlers[1].start(2);
		buttonHandlers[2].start(0);
		buttonHandlers[3].start(1);
		buttonHandlers[4].start(3);
		buttonHandlers[5].start(1);

		// Requests the reset phase, so the first update restarts the animators once more and
		// returns phase to 0.
		setPendingScreen(-1);  
	}

	/**
	 * Releases the resources named by the id lists stored in load, then drops the image and sprite
	 * references.
	 */
	public final void unload() {
		Resources.unloadImages(imageIds);
		Resources.unloadSprites(spriteIds);
		Resources.unloadFonts(fontIds);
			
		background=null;
		logo=null;
	
		buttonFrameSprite=null;
		cursorSprite=null;

		playButtonSprite=null;
		iconSprite=null;
		label=null;
	}

	public final void goBack() {
		canvas.getSound().stop();
	}
	
	public final void onHidden() {
	}

	/**
	 * A set animating flag is used once: the reset phase restarts the animators and the switch
	 * phase reverses them. The reset phase then steps to 0; the switch phase stays until the
	 * animators finish and the screen is switched.
	 */
	public final void update(long tpf) {
		if(animating) {
			if(phase==resetPhase) {
				buttonHandlers[0].start(2);
				buttonHandlers[1].start(2);
				buttonHandlers[2].start(0);
				buttonHandlers[3].start(1);
				buttonHandlers[4].start(3);
				buttonHandlers[5].start(1);
				animating = false;
			} else if(phase==switchPhase) {
				buttonHandlers[0].reverse();
				buttonHandlers[1].reverse();
				buttonHandlers[2].reverse();
				buttonHandlers[3].reverse();
				buttonHandlers[4].reverse();
				buttonHandlers[5].reverse();
				animating = false;
			} else if(phase==0) {
				animating = false;
			}
		}
		// The switch phase repaints every call while it waits; the reset phase returns to idle
		// here, after the restart above has been applied.
		if(phase==switchPhase) {
			((Canvas)canvas).repaint();
		} else if(phase==resetPhase) {
			phase=0;
			((Canvas)canvas).repaint();
		}
		boolean finished=true;
		// finished stays true only if no non-null animator is still running; each running animator
		// is stepped and a repaint is requested.
		for(int i=0;i<buttonHandlers.length;i++) {
			if(buttonHandlers[i]!=null && !buttonHandlers[i].isFinished()) {
				buttonHandlers[i].update();
				((Canvas)canvas).repaint();
				finished=false;
			}
		}
		// The new screen is created only after the reverse animation ends, chosen by nextScreen;
		// any other value creates nothing.
		if(phase==switchPhase && finished) {
			switch(nextScreen) {
			case 0:
				canvas.setScreen(new LevelSelectScreen2(canvas));
				break;
			case 1:
				canvas.setScreen(new HelpScreen(canvas));
				break;
			case 2:
				canvas.setScreen(new AboutScreen(canvas));
				break;
			case 3:
				canvas.setScreen(new GameScene(canvas));
				break;
			}
			((Canvas)canvas).repaint();
			animating = true;
			return;
		} else if(phase==resetPhase) {
			phase=0;
		}
	}

	/**
	 * -1 asks for the intro to be replayed (resetPhase); any screen id starts the exit animation
	 * (switchPhase), which update turns into that screen on a later call.
	 */
	private void setPendingScreen(int screenId) {
		this.animating=true;
		this.nextScreen=screenId;
		if(screenId==-1) {
			phase=resetPhase;			
		} else {
			phase=switchPhase;
		}
	}
	
	public final void paint(Graphics g) {
		// Buttons 0 to 2 are drawn, with the one matching lastSelection highlighted; index 3 of
		// paintButton is not drawn here.
		g.drawImage(background,0,0,Graphics.TOP|Graphics.LEFT);
		//paint the selected/unselected state of play button
		if(lastSelection==0){
			paintButton(g,0,true);			
		}else{
			paintButton(g,0,false);
		}
		//paint the selected/unselected state of help button
		if(lastSelection==1){
			paintButton(g,1,true);			
		}else{
			paintButton(g,1,false);
		}
		//paint the selected/unselected state of about button
		if(lastSelection==2){
			paintButton(g,2,true);			
		}else{
			paintButton(g,2,false);
		}
		// Drawn after the buttons, so the logo covers them where they overlap.
		g.drawImage(logo, logoRect.x, logoRect.y,Graphics.HCENTER|Graphics.TOP);
		// Exit button: the frame is shifted one frame width into the double-size buttonRects[5]
		// and a quarter frame height above the bottom edge, with the exit icon centred in it. This
		// matches the placement of the menu button on HelpScreen.
		cursorSprite.setFrame(FrameIds.exitIcon);
		buttonFrameSprite.setFrame(0);
		buttonFrameSprite.setPosition(buttonRects[5].x+buttonFrameSprite.getWidth(),
				buttonRects[5].y+buttonFrameSprite.getHeight()-(buttonFrameSprite.getHeight()>>2));
		cursorSprite.setPosition(buttonFrameSprite.getX()+((buttonFrameSprite.getWidth()>>1)-(cursorSprite.getWidth()>>1)), 
				buttonFrameSprite.getY()+((buttonFrameSprite.getHeight()>>1)-(cursorSprite.getHeight()>>1)));
		buttonFrameSprite.paint(g);
		cursorSprite.paint(g);
	}
	
	/**
	 * Index 0 draws the play sprite, and indices 1 to 3 draw an icon centred in the shared frame
	 * sprite. Other indices draw no button but can still get a selector.
	 */
	private void paintButton(Graphics g,int index,boolean selected){
		int frame=0;
		switch(index){
			case 0:{
				playButtonSprite.setFrame(0);
				playButtonSprite.setPosition(buttonRects[index].x, buttonRects[index].y);
				playButtonSprite.paint(g);
				break;
			}
			case 1: {
				buttonFrameSprite.setFrame(0);
				frame=0;
				iconSprite.setFrame(frame);
				buttonFrameSprite.setPosition(buttonRects[index].x, buttonRects[index].y);
				iconSprite.setPosition(buttonRects[index].x+((buttonFrameSprite.getWidth()>>1)-(iconSprite.getWidth()>>1)), 
						buttonRects[index].y+((buttonFrameSprite.getHeight()>>1)-(iconSprite.getHeight()>>1)));
				buttonFrameSprite.paint(g);
				iconSprite.paint(g);
				break;
			}
			case 2: {
				buttonFrameSprite.setFrame(0);
				frame=FrameIds.aboutIcon;
				iconSprite.setFrame(frame);
				buttonFrameSprite.setPosition(buttonRects[index].x, buttonRects[index].y);
				iconSprite.setPosition(buttonRects[index].x+((buttonFrameSprite.getWidth()>>1)-(iconSprite.getWidth()>>1)), 
						buttonRects[index].y+((buttonFrameSprite.getHeight()>>1)-(iconSprite.getHeight()>>1)));
				buttonFrameSprite.paint(g);
				iconSprite.paint(g);
				break;
			}
			case 3:{
				buttonFrameSprite.setFrame(0);
				// The icon follows the current sound setting.
				frame=(canvas.getSound().isEnabled()?FrameIds.soundOnIcon:FrameIds.soundOffIcon);
				iconSprite.setFrame(frame);
				buttonFrameSprite.setPosition(buttonRects[index].x, buttonRects[index].y);
				iconSprite.setPosition(buttonRects[index].x+((buttonFrameSprite.getWidth()>>1)-(iconSprite.getWidth()>>1)), 
						buttonRects[index].y+((buttonFrameSprite.getHeight()>>1)-(iconSprite.getHeight()>>1)));
				buttonFrameSprite.paint(g);
				iconSprite.paint(g);
				break;
			}
			default:{
			}
		}
		// Play uses the left selector, centred on the play sprite position that case 0 just set.
		// Other buttons use the right selector, centred on their rect and one pixel lower.
		if(selected){
			if(index==0){
				selectorLeftSprite.setPosition(playButtonSprite.getX()-((selectorLeftSprite.getWidth()-playButtonSprite.getWidth())>>1), 
						playButtonSprite.getY()-((selectorLeftSprite.getHeight()-playButtonSprite.getHeight())>>1));
				selectorLeftSprite.paint(g);				
			}else{
				selectorRightSprite.setPosition(buttonRects[index].centerX()-(selectorRightSprite.getWidth()>>1), buttonRects[index].centerY()-(selectorRightSprite.getHeight()>>1)+1);
				selectorRightSprite.paint(g);				
			}
		}
	}

	public final void onShown() {
	}

	public final void handleKey(int key) {
		// Keys are ignored while inputEnabled is false.
		if(!inputEnabled) return;
		// Fire opens the screen for the current selection; a selection outside 0 to 2 does
		// nothing.
		if(KeyUtil.isFire(key)){
			switch(selection){
				case 0:{
					setPendingScreen(0);
					break;
				} case 1:{
					setPendingScreen(1);
					break;
				} case 2:{
					setPendingScreen(2);
					break;
				}
				
			}
		} else if(KeyUtil.isBack(key)){
			// Back leads to GameScene through nextScreen 3.
			setPendingScreen(3);
		} else if(key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM3
		        || key == Canvas.KEY_NUM9 || key == Canvas.KEY_NUM7) {
			/* do not allow diagonal moves */	
		} else{
			//actions: 1 up, 2 down, 3 left, 4 right, 5 select
			switch(selection){
	    		// From play, up, down and right move to about, left moves to help, and select
	    		// opens level select.
	    		case 0:{
	    			if(KeyUtil.isAction(1,key)){
	    				selection=2;
	    			} else if(KeyUtil.isAction(2,key)){
	    				selection=2;
	    				
	    			} else if(KeyUtil.isAction(3,key)){
	    				selection=1;
	    				
	    			} else if(KeyUtil.isAction(4,key)){
	    				selection=2;
	    				
	    			} else if(KeyUtil.isAction(5,key)){
	    				setPendingScreen(0);
	    			}    			
	    			break;
	    		}
	    		// From help, up and down go to play, and left and right go to about.
	    		case 1:{
	    			if(KeyUtil.isAction(1,key)){
	    				selection=0;
	    			} else if(KeyUtil.isAction(2,key)){
	    				selection=0;
	    				
	    			} else if(KeyUtil.isAction(3,key)){
	    				selection=2;
	    				
	    			} else if(KeyUtil.isAction(4,key)){
		selection=2;
	    				
	    			} else if(KeyUtil.isAction(5,key)){
	    				setPendingScreen(1);
	    			}    			
	    			break;
	    		}
	    		// From about, up and down go to play, and left and right go to help.
	    		case 2:{
	    			if(KeyUtil.isAction(1,key)){
	    				selection=0;
	    			} else if(KeyUtil.isAction(2,key)){
	    				selection=0;
	    				
	    			} else if(KeyUtil.isAction(3,key)){
	    				selection=1;
	    				
	    			} else if(KeyUtil.isAction(4,key)){
	    				selection=1;
	    				
	    			} else if(KeyUtil.isAction(5,key)){
	    				setPendingScreen(2);
	    			}
	    			break;
	    		}
	    		// Selection 3 navigates like the others. Its select action toggles sound:
	    		// disabling also stops playback, and enabling calls play(0,-1).
	    		case 3:{
	    			if(KeyUtil.isAction(1,key)){
	    				selection=0;
	    			} else if(KeyUtil.isAction(2,key)){
	    				selection=0;
	    				
	    			} else if(KeyUtil.isAction(3,key)){
	    				selection=1;
	    				
	    			} else if(KeyUtil.isAction(4,key)){
	    				selection=2;
	    				
	    			} else if(KeyUtil.isAction(5,key)){
	    			if(canvas.getSound().isEnabled()){
	    				canvas.getSound().setEnabled(false);
	    				canvas.getSound().stop();
	    			}else{
	    				canvas.getSound().setEnabled(true);
	    				canvas.getSound().play(0,-1);
	    			}
	    			
	    			}
	    			break;
	    		}
			}
			// Only navigation keys copy selection into lastSelection; every key ends in a repaint.
			lastSelection=selection;
			}
			((Canvas)canvas).repaint();
	}
}
