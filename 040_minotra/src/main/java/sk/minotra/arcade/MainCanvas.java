/*
 * Runs the arcade game. A loop thread updates the current screen about every 40 ms, while paint,
 * key and pointer events go to that same screen. The first paint reads the real screen size and
 * enters the language screen. Later screens are swapped by setScreen, which works with paint
 * through changingScreen and isPainting, so a render in progress ends before the old screen's
 * exit. The constructor also loads the Config music table into the shared sound player, which
 * hideNotify stops.
 */
package sk.minotra.arcade;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.arcade.particles.Input;
import sk.minotra.arcade.screens.LanguageScreen;
import sk.minotra.arcade.screens.Screen;
import sk.minotra.audio.AudioPlayer;

public final class MainCanvas extends GameCanvas implements Runnable
{
	
	
	public static int screenWidth = 0, screenHeight = 0;
	private static int mWidth = 0, mHeight = 0;
	private static Thread loopThread;
	private static Screen mScreen = null;
	private long lastTimeUpdated;
	private boolean paused, isPainting, changingScreen, isInitialized;
	public static boolean isPortrait;
	
	public static AudioPlayer soundPlayer;
	
	
	/**
	 * The design size 240x432 is split at the 'x'. paint compares it with the real size to detect
	 * a rotated screen.
	 */
	static
	{
		String resolution = "240x432";
		try 
		{
			mWidth = Integer.valueOf(resolution.substring(0, resolution.indexOf("x")));
			screenWidth = mWidth;
			
			mHeight = Integer.valueOf(resolution.substring(resolution.indexOf("x")+1, resolution.length()));
			screenHeight = mHeight;
			
		}
		catch (Exception e)
		{
			
		}
	}
	public MainCanvas()
	{
		super(false);
		mScreen = null;
		super.setFullScreenMode(true);
		loopThread = new Thread(this);
		loopThread.start();
		paused = false;
		isPainting = false;
		changingScreen = false;
		isInitialized = false;
		lastTimeUpdated = 0;
		
		if (screenWidth < screenHeight)
		{
			isPortrait = true;
		}else isPortrait = false;
		
		Input.canvas = this;
		soundPlayer = new AudioPlayer(1);
		soundPlayer.load(Config.LOOP_MUSIC, Config.VOLUME, Config.VOLUME_RANGE);
	}
	
	/**
	 * Does nothing when screen is null or before the first paint has set a screen. It sets
	 * changingScreen under the lock, then waits for isPainting to clear, so a running render
	 * finishes before exit. If an exception is thrown, the flag is cleared and the old screen
	 * stays current.
	 */
	public final void setScreen(Screen screen)
	{
		
		try
		{
			if (screen != null && mScreen != null)
			{
				Input.reset();
				synchronized (this)
				{
					changingScreen = true;
				}
				while (isPainting) System.out.println("wait");
				
				mScreen.exit();
				screen.enter();
				mScreen = screen;
				
				changingScreen = false;
			}	
		}catch (Exception e)
		{
			changingScreen = false;
		}
	}
	public final void hideNotify()
	{
		if (paused) return;
		paused = true;
		
		if (mScreen != null)
		{
			mScreen.pause();
		}
		
		soundPlayer.stopAll();
			
	}
		
	public final void showNotify()
	{
		if (!paused) return;
		paused = false;		
		
		if (mScreen != null)
		{
			mScreen.resume();
		}
		repaint();
	}
	
	public static boolean touched = false;
	
	public final void run()
	{
		while (Thread.currentThread() == loopThread)
		{
			Thread.yield();
						
			long time = System.currentTimeMillis();
			
			// Passes the elapsed time to the screen. For example, a check at 1043 ms after a tick
			// at 1000 calls update(43). lastTimeUpdated advances even when there is no screen.
			if ((time - lastTimeUpdated) >= 40)
			{
				if (mScreen != null)
					mScreen.update(time - lastTimeUpdated);
				
				
				
				lastTimeUpdated = System.currentTimeMillis();
			}				
		}
	}
	public final void paint (Graphics g)
	{
		if (changingScreen) return; //while changing screen don't paint
		
		if (!isInitialized)
		{			
			screenHeight = g.getClipHeight();
			screenWidth = g.getClipWidth();
			isInitialized = true;
			
			
			Screen logoScreen = new LanguageScreen(this);;
			
			if (logoScreen != null)
			{
				Input.reset();
				logoScreen.enter();
				mScreen = logoScreen;
			}
		}
		
		// A portrait design size on a landscape screen, or the reverse, shows only image 2 on
		// black. The first such paint only loads the image, and the next paint draws it.
		if ((mWidth < mHeight && screenWidth > screenHeight) || (mWidth > mHeight && screenWidth < screenHeight))
		{
			g.setClip(0,0, screenWidth, screenHeight);
			g.setColor(0x000000);
			g.fillRect(0,0, screenWidth, screenHeight);
			
			//Draw rotate tip
			if (ResourceManager.images[2] == null)
			{
				ResourceManager.loadImage((byte) 2);
				return;
			}				
			g.drawImage(ResourceManager.images[2], screenWidth / 2, screenHeight / 2, 
					Graphics.VCENTER | Graphics.HCENTER);
			return;
		}
		
		if (mScreen != null)
		{
			// isPainting is set under the same lock as changingScreen. So either setScreen sees
			// the render running, or paint sees the change and returns.
			synchronized (this)
			{
				if (changingScreen) return;
				isPainting = true;
			}
			mScreen.render(g);
			isPainting = false;
		}			
	}
		
		public final void keyPressed(int keyCode)
		{
			Input.onKeyPressed(keyCode);
			if (mScreen != null)
				mScreen.keyPressed(keyCode);
		}
		 /**
		  * The screen sees the release before Input forgets the key. keyPressed does the reverse:
		  * Input records the key first.
		  */
		 public final void keyReleased(int keyCode) 
		{
			 if (mScreen != null)
				 mScreen.keyReleased(keyCode);
			 Input.onKeyReleased(keyCode);
		}
		 public final void pointerPressed(int x, int y) 
		 {
			 touched = true;
			 
			 if (mScreen != null)
				 mScreen.pointerPressed(x, y);
		 }
		 public final void pointerDragged(int x, int y)
		 {
			 if (mScreen != null)
				 mScreen.pointerDragged(x, y);
		 }
		 
		 public final void pointerReleased(int x, int y) 
		{
			 if (mScreen != null)
				 mScreen.pointerReleased(x, y);
		}
	
}
