/*
 * Runs the game as a full-screen canvas with its own thread. The thread ticks every screen in the
 * screens vector about every 40 ms, while paint draws them in order. Key events go to GameLogic
 * and to the last screen in the vector. The first GameScreen is created on the first paint whose
 * clip matches the initial orientation, so no screen updates or gets keys before then. While the
 * clip is rotated relative to the initial 128x160 size, paint shows only black and keys are
 * dropped. hideNotify and showNotify pause and resume the top screen, guarded by the paused flag.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.Screen;
import sk.minotra.resource.ResourceManager;
import sk.minotra.util.GameLogic;

public final class GameView
		extends GameCanvas
		implements Runnable
		
{
	
	/** Counter for delay */
	private static int delayCounter = 0; 
	
	
	public static int screenWidth;
	
	public static int screenHeight;

	/**
	 * Size parsed once from the built-in display string; paint compares it with the clip to detect
	 * a rotated screen.
	 */
	private static int initialWidth;
	
	private static int initialHeight;
	
	/** Game thread */
	private static Thread gameThread;
	
	/** Vector of game screens */
	private Vector screens = new Vector();

    /**
     * Time of the last finished tick; run uses it both to throttle ticks and as the elapsed time
     * passed to each screen.
     */
    private long lastTickTime;
    
    private boolean paused;
    
    /**
     * Set by paint while the clip is rotated relative to the initial size; both key handlers
     * ignore input while it is true.
     */
    private boolean orientationChanged;
    
    private boolean screenInitialized;
    
    public static ResourceManager resources;
    
	/** Update frames-of-second counter */
    private static int fps = 0;		
	/**
	 * fpsWindowMs adds up tick-to-tick time; once it reaches 1000 ms, fps takes that window's
	 * frame count and both counters restart.
	 */
	private static long fpsWindowMs = 0;
	private static int frameCounter = 0;
	/**
	 * Zero until the first tick finishes, so that first tick adds nothing to the fps window.
	 */
	private static long lastFrameStamp = 0;
    
    
    
    static {
    	screenWidth=0;
    	screenHeight=0;
    	initialWidth=0;
    	initialHeight=0;
    	String displaySize = "128x160";
    	try {
    		// Splits at the 'x': the part before gives width 128 and the part after gives height
    		// 160; a parse failure leaves all sizes at zero.
    		screenWidth = initialWidth = Integer.valueOf( displaySize.substring(0,displaySize.indexOf("x")) ).intValue();
    		screenHeight = initialHeight = Integer.valueOf( displaySize.substring(displaySize.indexOf("x")+1) ).intValue();
    	}
    	catch (Exception ex) {
    	}

    }
    
	public GameView()
	{
		

		// false keeps key events flowing to keyPressed and keyReleased instead of suppressing
		// them.
		super(false);	
		super.setFullScreenMode(true);
		// run's loop keeps going only while gameThread still refers to this thread.
		gameThread = new Thread(this);
		gameThread.start();
		this.paused = false;
		this.screenInitialized = false;
		this.lastTickTime = 0;
		GameLogic.view = this;
		orientationChanged = false;
		
		// Init resource manager
		resources = new ResourceManager(2);
		resources.load(ResourceConfig.path, ResourceConfig.type, ResourceConfig.option);
		
	
	}
	
	public final void hideNotify() {
		// Ignore repeated calls
		if (paused) {
			return;
		}
		// Setting the flag first makes a repeated hideNotify a no-op until showNotify clears it.
		paused = true;
    	
    	// Pause the resource manager
    	resources.pause();
    	
    	// Pause the current screen
    	if (screens.size() > 0) {
    		((sk.minotra.game.Screen) screens.lastElement()).pause();
    	}
    }
    
  
    
    public final void showNotify() 
    {
    	
        if(!paused) {
        	return;
        }
        paused = false;

        // Resume active screen

        if (screens.size() > 0) {
        	((sk.minotra.game.Screen)screens.lastElement()).resume();
        }
        
        // Repaint now
        this.repaint();

    }

    
    public final boolean isPaused() 
    {
    	return paused;
    }
    
	public final void run() {
    	
    	while (Thread.currentThread() == gameThread) {
    		Thread.yield();
    		// Busy-waits with yield until at least 40 ms have passed since the last tick, capping
    		// updates at about 25 per second; with lastTickTime at 0 the first pass runs at once.
    		if(System.currentTimeMillis()-lastTickTime<40L) {
    			
    		  continue;
    		}
    		if (lastFrameStamp != 0) {
    			fpsWindowMs += (System.currentTimeMillis() - lastFrameStamp);
    			frameCounter++;
    			if (fpsWindowMs >= 1000){
    				fps = frameCounter;
    				frameCounter = 0;
    				fpsWindowMs = 0;
    			}
    		}

    		// Do game logic
    		int len = screens.size();
    		for (int i = 0; i < len ; i++)
    			((sk.minotra.game.Screen)screens.elementAt(i)).update(System.currentTimeMillis()-lastTickTime);
    		
    		if (delayCounter > 0) {
    			delayCounter--;
    		}
    		
    		// Recorded after the updates, so time spent updating counts toward the next 40 ms
    		// wait.
    		lastTickTime = System.currentTimeMillis();
    		lastFrameStamp = lastTickTime;
    		
    	}
    	
    		
    	
    }
	
	/**
	 * Called by the system during repaint. Do not call it manually
	 * @param g graphics context
	 */
	public final void paint(Graphics g)
	{
		
		// Fill the screen with black color
		// If orientation is changed, paint only black screen
		screenHeight = g.getClipHeight();
		// The clip dimensions are taken as the current screen size.
		screenWidth = g.getClipWidth();
		
		// Rotated means portrait became landscape or the reverse; e.g. initial 128x160 with a
		// 160x128 clip gives 128<160 and 160>128, so only black is drawn.
		if ((initialWidth < initialHeight && screenWidth > screenHeight) ||
			(initialWidth > initialHeight && screenWidth < screenHeight)) {
			orientationChanged = true;
			g.setClip(0, 0, screenWidth, screenHeight);
	    	g.setColor(0x000000);
	    	g.fillRect(0, 0, screenWidth, screenHeight);
			// Swapping back keeps screenWidth and screenHeight in the initial orientation, e.g.
			// 128x160 rather than 160x128.
			int tmp = screenHeight;
			screenHeight = screenWidth;
			screenWidth = tmp;
			return;
		} else {
			orientationChanged = false;
	    	if (!screenInitialized)
	    		{
	    		screenInitialized = true;
	    		// GameLogic.init runs before screen.init, and the screen joins the vector only
	    		// after its init, so run never updates an uninitialized screen.
	    		sk.minotra.game.Screen screen = new sk.minotra.game.GameScreen(this);
	    		GameLogic.init();
	    		screen.init();
	    		screens.addElement(screen);
	    		}

	    	if(screens.size()>0) {
	    		// Clear the screen
	    		g.setColor(0x000000);
	    		g.fillRect(0, 0, screenWidth, screenHeight);
	    		g.setColor(0xffffff);
	    		g.setClip(0, 0, screenWidth, screenHeight);
	    		int len = screens.size();
	    		// Screens paint in vector order, so later screens draw over earlier ones.
	    		for (int i = 0; i < len ; i++) {
	    			((sk.minotra.game.Screen)screens.elementAt(i)).paint(g);
	    		}
	    	}

    	}
	}
	
	public final void keyPressed(int keyCode) 
	{
		
		// If orientation is changing, do not react on keypressed
		if (orientationChanged) return;
		// GameLogic sees a press before the top screen, while keyReleased notifies the screen
		// first.
		GameLogic.keyPressed(keyCode);
		if(screens.size()>0) {
			
			// Get the last game screen from queue
			((Screen)screens.lastElement()).keyPressed(keyCode);
		}
    	
	
	}
	
	public final void keyReleased(int keyCode)
	{
		// If orientation is changing, do not react on key released
		if (orientationChanged) return;
		if(screens.size()>0) {

			// Get the last game screen from queue
			((Screen)screens.lastElement()).keyReleased(keyCode);
		}
    	GameLogic.keyReleased(keyCode);
	}
	
	
	
}
