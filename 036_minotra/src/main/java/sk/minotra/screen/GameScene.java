/*
 * Runs the opening sequence: a question that turns sound on or off, then a timed screen that leads
 * to MenuScreen2. Keys and taps only record a target state through startTransition and setPhase.
 * Over the following frames, update runs stopMove on the movers and steps the ones listed in
 * stateMovers for the current state until all are idle. It then switches introState to the pending
 * state and runs startMove again. load must run before update or paint2, because it builds the
 * rectangles, movers and state table they read.
 */
package sk.minotra.screen;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.GameOptions;
import sk.minotra.GameView;
import sk.minotra.Log;
import sk.minotra.Mover;
import sk.minotra.ResourceManager;
import sk.minotra.game.KeyInput;
import sk.minotra.game.Rect;
import sk.minotra.text.TextBox;

/**
 * Intro screen driven by introState. State 0 asks whether to enable sound, states 1 and 2 are
 * timed, and pending action 3 hands over to MenuScreen2. Every change goes through setPhase and is
 * completed in update once the movers listed for the current state are idle.
 */
public final class GameScene implements Screen{
	private GameView host;
	private int _windowWidth=0;
	private int _windowHeight=0;
	/**
	 * Current state: 0 is the sound question, and 1 and 2 count down timer. It is only changed to
	 * pendingAction when a hide finishes.
	 */
	private int introState;
	/**
	 * Soft key that answered the sound question; update reapplies it on every frame of state 0.
	 */
	private int lastKey;
	/**
	 * 0 when no transition runs, otherwise equal to _showPhase or _hidePhase.
	 */
	private int phase=0;
	private int _showPhase=1;
	private int _hidePhase=2;
	/**
	 * Target state recorded by setPhase; 3 also opens MenuScreen2 when the hide ends.
	 */
	private int pendingAction;
	private int musicStopped=0;
	// indices of the movers animated in each state
	private int[][]stateMovers=new int[3][3];
	/**
	 * Milliseconds left in a timed state, reset to 3000 whenever it runs out or is skipped.
	 */
	private long timer;
	/**
	 * Set by setPhase and by a finished hide, so the next update starts or stops the movers
	 * exactly once for the new phase.
	 */
	private boolean moved=false;
	/**
	 * Bottom-left [0] and bottom-right [1] touch areas, each twice the frame sprite's width and
	 * height.
	 */
	private Rect[] itemRects=new Rect[2];
	/**
	 * Band between side margins one banner wide, full height; the text, window and overlay are
	 * centred on it.
	 */
	private Rect cursorRect;
	private Image background;
	private Image overlay;
	private Sprite bannerSprite;
	private Sprite frameSprite;
	private Sprite windowSprite;
	private TextBox text;
	/**
	 * [0] moves cursorRect, [1] the right corner and [2] the left corner.
	 */
	private Mover[] frames=new Mover[3];
	
	public GameScene(GameView host){
		this.host=host;
		introState=0;
		this._windowWidth = host.getWidth();
		this._windowHeight = host.getHeight();
	}

	public final void load(){
		ResourceManager.loadImages(new int[]{2, 3});
		ResourceManager.loadSprites(new int[]{0, 1, 10});
		ResourceManager.loadFont(0);
		ResourceManager.loadLevelData(0);
		// Three seconds for the first timed state; state 0 does not count it down.
		timer=3*1000;
		background = ResourceManager.images[2];
		overlay = ResourceManager.images[3];
		bannerSprite = ResourceManager.sprites[0];
		frameSprite = ResourceManager.sprites[1];
		windowSprite = ResourceManager.sprites[10];
		text=new TextBox(ResourceManager.fonts[0]);
		System.out.println(""+ResourceManager.dataFiles[0].getText(28));
		text.setText(ResourceManager.dataFiles[0].getText(5), host.getWidth());
		cursorRect = new Rect(bannerSprite.getWidth(), 0, _windowWidth - (bannerSprite.getWidth() << 1), _windowHeight);
		// Both corners sit on the bottom edge of GameView.screenHeight; with a 16 by 16 frame
		// sprite each is 32 by 32.
		itemRects[0] = new Rect(0, GameView.screenHeight - (frameSprite.getHeight() << 1), frameSprite.getWidth() << 1, frameSprite.getHeight() << 1);
		itemRects[1] = new Rect(_windowWidth - (frameSprite.getWidth() << 1), GameView.screenHeight - (frameSprite.getHeight() << 1), frameSprite.getWidth() << 1, frameSprite.getHeight() << 1);
		if(windowSprite==null)System.out.println("Null");
		int xRem = _windowWidth >> 1;
		int yRem = _windowHeight >> 1;
		xRem = ((xRem % windowSprite.getWidth() > 0) ? xRem + windowSprite.getWidth() : xRem);
		System.out.println("_windowWidth % _sprWindow.getWidth(): " + xRem % windowSprite.getWidth());
		yRem = ((yRem % windowSprite.getWidth() > 0) ? yRem + windowSprite.getWidth() : yRem);
		yRem = ((yRem % windowSprite.getWidth() != 0) ? yRem + windowSprite.getWidth() : yRem);
		xRem -= windowSprite.getWidth();
		xRem /= windowSprite.getWidth();
		yRem -= windowSprite.getWidth();
		yRem /= windowSprite.getWidth();

		// Every state steps all three movers; only the order differs in state 2.
		stateMovers[0][0]=0;
		stateMovers[0][1]=1;
		stateMovers[0][2]=2;

		stateMovers[1][0]=0;
		stateMovers[1][1]=1;
		stateMovers[1][2]=2;

		stateMovers[2][0]=0;
		stateMovers[2][1]=2;
		stateMovers[2][2]=1;
		frames[0] = new Mover(host,cursorRect,_windowWidth,_windowHeight);
		frames[1] = new Mover(host,itemRects[1],_windowWidth,_windowHeight);
		frames[2] = new Mover(host,itemRects[0],_windowWidth,_windowHeight);
		// These starts are followed by setPhase(0). The first update therefore runs stopMove on
		// each mover, and once all are idle the show phase runs startMove again with introState
		// still 0.
		frames[0].startMove(2);
		frames[1].startMove(1);
		frames[2].startMove(0);
		setPhase(0);
	}

	public final void unload(){
		ResourceManager.releaseImages(new int[]{2, 3});
		ResourceManager.releaseSprites(new int[]{0, 1, 10});
		ResourceManager.releaseMainFont();
		background = null;
		overlay=null;
		bannerSprite = null;
		frameSprite = null;
		text=null;
	}

	public final void pause(){
		if(introState==0){
			host.getManager().stopAll();
		}
		// Playback stops in every state. musicStopped=1 keeps checkMusic from restarting the loop,
		// and nothing in this class resets it.
		host.getManager().stopAll();
		musicStopped=1;
	}
	public final void resume(){
		
	}

	public final void checkMusic() {
		if(musicStopped==0){
			if(host.getManager().isEnabled()&&!host.getManager().isPlaying(0)){
				host.getManager().play(0, -1);
			}
		}
		// The loop started above is stopped again while the sound question is shown, so no music
		// plays until it is answered.
		if(introState==0){
			host.getManager().stopAll();
		}
	}
	
	public final void keyPressed(int key){
		switch(introState){
			case 0:
				// Either soft key answers the question and starts the hide towards state 1; other
				// keys are ignored.
				if(KeyInput.isLeftSoftKey(key)){
					lastKey=key;
					GameOptions.soundOn = true;
					host.getManager().setEnabled(true);
					startTransition();
				}else if(KeyInput.isRightSoftKey(key)){
					lastKey=key;
					GameOptions.soundOn = false;
					host.getManager().setEnabled(false);
					startTransition();
				}
				break;
			case 1:
			case 2:
				// A skip is accepted only after the countdown has started and while more than 100
				// ms are left. The fire key then leaves the same way a timeout does.
				if(timer<3*1000)
					if(KeyInput.isMappedTo(5, key)&&timer>100){
						timer=3*1000;
						startTransition();
					}
				break;
		}
	}
	
	public final void paint2(Graphics g){
		// Anchor 20 is TOP|LEFT, so the background is drawn from the origin.
		g.drawImage(background, 0, 0, 20);
		switch(introState){
			case 0:
				drawWindow(g, false);
				// Starts the text block so it is vertically centred on cursorRect. Each line is
				// drawn with anchor 17 (HCENTER|TOP) at the centre x.
				int y=	cursorRect.getCenterY()-(text.getHeight()>>1);
				int lines=text.getLineCount();
				for (int i = 0; i < lines; i++) {
					ResourceManager.fonts[0].drawChars(g, text.getLine(i).toCharArray(), cursorRect.getCenterX(), y, 17);
					y += ResourceManager.fonts[0].getHeight();
				}
				frameSprite.setFrame(0);
				// Puts the sprite in the right half of the right corner, three quarters of its
				// height down; with a 16-pixel sprite that is 12 pixels below the rect top. The
				// banner frame is then centred on it.
				frameSprite.setPosition(itemRects[1].left + frameSprite.getWidth(), itemRects[1].top + frameSprite.getHeight() - (frameSprite.getHeight() >> 2));
				frameSprite.paint(g);
				this.bannerSprite.setFrame(Log.stateOver);
				this.bannerSprite.setPosition(frameSprite.getX() + (frameSprite.getWidth() >> 1) - (bannerSprite.getWidth() >> 1), frameSprite.getY() + (frameSprite.getHeight() >> 1) - (bannerSprite.getHeight() >> 1));
				this.bannerSprite.paint(g);

				frameSprite.setFrame(0);
				// Same for the left corner, but in its left half.
				frameSprite.setPosition(itemRects[0].left, itemRects[0].top + frameSprite.getHeight() - (frameSprite.getHeight() >> 2));
				frameSprite.paint(g);
				this.bannerSprite.setFrame(Log.stateExit);
				this.bannerSprite.setPosition(frameSprite.getX() + (frameSprite.getWidth() >> 1) - (bannerSprite.getWidth() >> 1), frameSprite.getY() + (frameSprite.getHeight() >> 1) - (bannerSprite.getHeight() >> 1));
				this.bannerSprite.paint(g);
				
				break;
			case 1:
				drawWindow(g, true);
				// Anchor 3 is HCENTER|VCENTER, which centres the overlay on cursorRect.
				g.drawImage(overlay, cursorRect.getCenterX(), cursorRect.getCenterY(), 3);
				break;
		}
	}

	public final void update(long elapsed){
		switch(introState){
			case 0:
				// Reapplies the chosen sound setting on every frame of state 0, including while
				// the hide to state 1 runs.
				if(KeyInput.isRightSoftKey(lastKey)){
					GameOptions.soundOn = false;
					host.getManager().setEnabled(false);
				}else if(KeyInput.isLeftSoftKey(lastKey)){
					GameOptions.soundOn = true;
					host.getManager().setEnabled(true);
				}
				break;
			case 1:
			case 2:
				// Once the countdown reaches zero it is reset and the hide to the next state
				// starts. With 50 ms frames, 60 updates bring it to 0 and the 61st switches.
				if(timer<=0){
					timer=3*1000;
					startTransition();
				}else
					timer-=elapsed;
				break;
		}
		// Runs the start or stop of all three movers once per phase change; phase 0 only clears
		// the flag.
		if(moved){
			if(phase==_showPhase){
				frames[0].startMove(2);
				frames[1].startMove(1);
				frames[2].startMove(0);
				moved=false;
			}else if(phase==_hidePhase){
				frames[0].stopMove(2);
				frames[1].stopMove(0);
				frames[2].stopMove(1);
				moved=false;
			}else if(phase==0){
				moved=false;
			}
		}
		boolean moving=false;
		// Advances only those listed movers that are still busy, one step per update, repainting
		// each time.
		for(int i=0;i<stateMovers[introState].length;i++){
			if((stateMovers[introState][i]!=-1)&&(frames[stateMovers[introState][i]]!=null)&&(!frames[stateMovers[introState][i]].isIdle())){
				frames[stateMovers[introState][i]].step();
				host.repaint();
				moving=true;
			}
		}
		// A settled hide switches introState to pendingAction and flags the show phase; a settled
		// show ends the transition.
		if(!moving){
			if(phase==_hidePhase){
				if(pendingAction==3){
					// For 3 the next screen is installed, and looping track 0 is started first
					// when the manager is enabled.
					MenuScreen2 s=new MenuScreen2(host,0);
					if(host.getManager().isEnabled()){
						host.getManager().play(0,-1);
					}
					host.setScreen(s);
				}
				phase=_showPhase;
				introState=pendingAction;
				moved=true;
			}else if(phase==_showPhase){
				phase=0;
			}
		}
	}
	
	/**
	 * Maps the current state to its successor: 0 goes to 1, and 1 and 2 go to 3. serviceRepaints
	 * makes the frame paint before this returns.
	 */
	private void startTransition(){
		switch(introState){
			case 0:
				setPhase(1);
				host.repaint();
				host.serviceRepaints();
				break;
			case 1:
				setPhase(3);
				host.repaint();
				host.serviceRepaints();
				break;
			case 2:
				setPhase(3);
				host.repaint();
				host.serviceRepaints();
			break;
		}
	}
	
	/**
	 * Records the target and enters the hide phase; update completes it on the following frames.
	 */
	private void setPhase(int action) {
		moved=true;
		pendingAction = action;
		phase = _hidePhase;
	}
	
	/**
	 * The window is six font lines tall, or eight with bottomSpace; with a 10-pixel font that is
	 * 60 or 80 pixels. It is centred vertically on cursorRect and is as wide as it.
	 */
	private void drawWindow(Graphics g, boolean bottomSpace) {
		int itemHeight = 6 * ResourceManager.fonts[0].getHeight();
		if (bottomSpace) {
			itemHeight += (ResourceManager.fonts[0].getHeight() << 1);
		}
		Rect r = new Rect(cursorRect.left, cursorRect.getCenterY() - (itemHeight >> 1), cursorRect.width, itemHeight);
		MenuScreen3.drawFramedArea(g, windowSprite, r);
	}

	/**
	 * Index of the corner under the last press, or -1; a release counts only over the same corner.
	 */
	private int pointerIndex = -1;

	public final void pointerPressed(int x, int y) {
		pointerIndex = GameView.hit(itemRects, x, y);
	}

	public final void pointerReleased(int x, int y) {
		// On the sound question the bottom-left corner answers on and the bottom-right off; the
		// logo is skipped by a tap anywhere.
		if (introState != 0) {
			keyPressed(53);
		} else if (pointerIndex >= 0 && GameView.hit(itemRects, x, y) == pointerIndex) {
			keyPressed(pointerIndex == 0 ? -6 : -7);
		}
		pointerIndex = -1;
	}
}
