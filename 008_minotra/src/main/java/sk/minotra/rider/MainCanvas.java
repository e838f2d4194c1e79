/*
 * Runs the game on its own thread. The thread updates a stack of GameListener screens at most once
 * every 40 ms, and paint draws the same screens. Keys and visibility changes go only to the
 * topmost screen. Nothing is updated until the first paint that finds the display in the design
 * orientation; that paint creates the first GameScreen. While the orientation differs, only a
 * rotate hint is shown and keys are ignored. Updates and paints lock the canvas, so they never
 * overlap. The static screen size fields are read by other classes, such as Player.
 */
package sk.minotra.rider;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.audio.AudioPlayer;
import sk.minotra.util.KeyInput;

public final class MainCanvas extends GameCanvas implements Runnable{
	/**
	 * The last element is the topmost screen, which alone receives keys and pause/resume; every
	 * element is updated and painted, in order.
	 */
	private Vector screens=new Vector();
	private long lastTickTime;
	private boolean paused;
	private boolean rotating;
	/**
	 * Static, because run keeps looping only while its thread is this one; a newer canvas
	 * replacing it ends the older loop.
	 */
	private static Thread gameThread;
	private boolean started;
	public static AudioPlayer soundManager;
	public static int screenWidth;
	public static int screenHeight;
	private static int fps;
	private static long fpsWindow;
	private static int frameCount;
	private static long lastFrameTime;
	private static int designWidth;
	private static int designHeight;
	static{
		screenWidth=0;
		screenHeight=0;
		designWidth=0;
		designHeight=0;
		// Parsed as "WxH", so "128x160" gives a width of 128 and a height of 160. If parsing
		// fails, both design sizes stay 0, and paint's orientation test can never hold.
		String resolution="128x160";
		try{
			designWidth=screenWidth=Integer.valueOf(resolution.substring(0,resolution.indexOf("x")));
			screenHeight=designHeight=Integer.valueOf(resolution.substring(resolution.indexOf("x")+1));
		}catch(Exception e){
		}
		fps=0;
		fpsWindow=0;
		frameCount=0;
		lastFrameTime=0;
	}
	public MainCanvas(){
		super(false);
		super.setFullScreenMode(true);
		gameThread=new Thread(this);
		gameThread.start();
		paused=false;
		started=false;
		lastTickTime=0;
		KeyInput.canvas=this;
		rotating=false;
		soundManager=new AudioPlayer(2);
		soundManager.load(GameConfig.trackPaths,GameConfig.trackFlags,GameConfig.trackLevels);
	}

	/**
	 * Does nothing if already paused, so the run loop can call it after a long gap without pausing
	 * the top screen twice.
	 */
	public final void hideNotify(){
		if(paused){
			return;
		}
		paused=true;
		soundManager.stopAll();
		if(screens.size()>0){
			((GameListener)screens.lastElement()).pause();
		}
	}

	public final void showNotify(){
		if(!paused){
			return;
		}
		paused=false;
		if(screens.size()>0){
			((GameListener)screens.lastElement()).resume();
		}
		repaint();
	}

	public final boolean isPaused(){
		return paused;
	}

	/**
	 * Busy-waits with yield until 40 ms have passed since the last tick. The fps figure counts
	 * ticks per window of at least 1000 ms, so 25 ticks in one second give fps 25.
	 */
	public final void run(){
		long currentTime=0;
		int size=0;
		int i=0;
		while(Thread.currentThread()==gameThread){
			Thread.yield();
			currentTime=System.currentTimeMillis();
			if(currentTime-lastTickTime<40){
				continue;
			}
			if(lastFrameTime!=0){
				fpsWindow+=currentTime-lastFrameTime;
				frameCount++;
				if(fpsWindow>=1000){
					fps=frameCount;
					frameCount=0;
					fpsWindow=0;
				}
			}
			// Before the first screen exists, lastTickTime keeps moving forward, so the first
			// update gets a small elapsed time.
			if(!started){
				repaint();
				lastTickTime=currentTime;
				continue;
			}
			// lastTickTime is not advanced here, so a rotation lasting over 2 s makes the next
			// tick pause and resume the top screen.
			if(rotating){
				repaint();
				continue;
			}
			// a long gap between ticks is handled like an interruption
			if(currentTime-lastTickTime>2000&&lastTickTime!=0){
				hideNotify();
				showNotify();
			}
			// the screens update and paint one at a time: the cars share their sprites, and MicroEmulator
			// 2.0.4's pixel test throws when a paint turns a sprite while the update tests it for a crash
			synchronized(this){
				for(size=screens.size(),i=0;i<size;++i){
					((GameListener)screens.elementAt(i)).update(currentTime-lastTickTime);
				}
			}
			// Taken after the updates, so the time spent updating is left out of the next elapsed
			// value.
			lastTickTime=System.currentTimeMillis();
			lastFrameTime=lastTickTime;
		}
	}

	public final void paint(Graphics gl){
		screenHeight=gl.getClipHeight();
		screenWidth=gl.getClipWidth();
		// screen orientation differs from the design one: show the rotate hint only
		if((designWidth<designHeight&&screenWidth>screenHeight)||(designWidth>designHeight&&screenWidth<screenHeight)){
			rotating=true;
			gl.setClip(0,0,screenWidth,screenHeight);
			gl.setColor(0);
			gl.fillRect(0,0,screenWidth,screenHeight);
			// The first such paint only loads the hint image; later paints draw it centred, since
			// anchor 3 is HCENTER|VCENTER.
			if(GameAssets.images[0]==null){
				GameAssets.loadImage(0);
			}else{
				gl.drawImage(GameAssets.images[0],screenWidth/2,screenHeight/2,3);
			}
			// Sizes are swapped to the design orientation: a 160x128 clip with a 128x160 design
			// leaves screenWidth 128 and screenHeight 160.
			int tmp=screenHeight;
			screenHeight=screenWidth;
			screenWidth=tmp;
			return;
		}
		rotating=false;
		// The first screen is built here, after the sizes have been read from the clip.
		if(!started){
			started=true;
			GameListener screen=new GameScreen(this);
			KeyInput.reset();
			screen.reset();
			screens.addElement(screen);
		}
		if(screens.size()>0){
			gl.setColor(0);
			gl.fillRect(0,0,screenWidth,screenHeight);
			gl.setColor(16777215);
			gl.setClip(0,0,screenWidth,screenHeight);
			int size=screens.size();
			synchronized(this){
				for(int i=0;i<size;++i){
					((GameListener)screens.elementAt(i)).paint(gl);
				}
			}
		}
	}

	/**
	 * KeyInput learns of a press before the screen handler runs, and of a release only after it.
	 */
	public final void keyPressed(int keyCode){
		if(rotating){
			return;
		}
		KeyInput.press(keyCode);
		if(screens.size()>0){
			((GameListener)screens.lastElement()).onKeyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode){
		if(rotating){
			return;
		}
		if(screens.size()>0){
			((GameListener)screens.lastElement()).onKeyReleased(keyCode);
		}
		KeyInput.release(keyCode);
	}
}
