/*
 * Shows an animated loading screen while a fixed set of images and sprites is requested from
 * ResourceManager, then switches to GameScreen3. enter loads the background and bar sprite, lays
 * out a small text area near the bottom and builds the first dot pattern. Each update call
 * advances a tick counter that drives the dot text and the sprite frame. The first update requests
 * every asset. Once a countdown of at least 3000 has run out, later updates check the same id
 * lists and either switch screens or request the assets again.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.ui.Rect;

public final class LoadingScreen implements Screen
{
	
	private MainCanvas canvas;
	private ScreenLayout resources;
	private Rect textArea;
	/**
	 * Static and replaced by a fresh TextBox on each animateText call; render draws whichever one
	 * was built last.
	 */
	private static TextBox textRenderer;
	/**
	 * Counts down in the units of timeSinceLastUpdate. It is reduced only while still positive, so
	 * the asset check cannot start before 3000 has elapsed.
	 */
	private long remainingTimeToNextState;
	/**
	 * animTime counts update calls, not milliseconds. dot selects one of six text patterns, and
	 * frame is the bar sprite frame, 0 or 1.
	 */
	private int animTime, dot, frame;	
	/**
	 * Cleared in enter so that the first update after each entry requests all assets.
	 */
	private boolean isInitialized;
	
	private Image background;
	private Sprite barSprite;
	
	/**
	 * These four id lists serve as both the load list in loadAssets and the checklist in update,
	 * so an id added here is both loaded and awaited.
	 */
	private static byte[] imgSmallIds = {
			17, 15, 16, 56, 11, 12, 13, 14, 18, 19, 20, 63, 21, 22, 23,
	};
	private static byte[] imgMenuImgIds = {
			57, 58, 59, 60, 61, 62, 64, 65, 66, 67, 68, 69, 24, 36, 45, 25, 37, 46, 40, 49, 27, 28,
			29, 30, 31, 32, 33, 34, 35, 26, 38, 39, 43, 44, 41, 42, 55, 47, 48, 53, 54, 50, 51, 52,
	};
	private static byte[] smallSprites = {
			5, 4, 6, 7, 3, 1, 20,
	};
	
	private static byte[] smallSprites2 = {
			8, 9, 10, 11, 12, 13, 19, 2,
	};
	
	
	
	
	public LoadingScreen(MainCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	public final void enter()
	{
		ResourceManager.loadImage((byte) 70);
		ResourceManager.loadSprite((byte) 21);
		
		//Load screen properties
		resources = new ScreenLayout();
		ResourceManager.loadArchive(0);// global archive
		ResourceManager.loadFont(resources.rowCount);
		background = ResourceManager.images[70];
		barSprite = ResourceManager.sprites[21];
		
		animTime = frame = 0;
		remainingTimeToNextState = 3000;
		dot = 0;
		isInitialized = false;
		int fontHeight = ResourceManager.fonts[resources.rowCount].getHeight();
		int textX = 6;
		// With fontHeight 12: (48 - 6) = 42, so the text starts 3.5 font heights above the bottom
		// edge.
		int textY = canvas.screenHeight - (((fontHeight << 2) - (fontHeight >> 1)));
		int textWidth = 20;
		int textHeight = canvas.screenHeight >> 2;
		textArea = new Rect(textX, textY, textWidth, textHeight);
		
		// Builds a renderer before the first update, so render has text to draw immediately.
		animateText();
	}
	
	private static void loadAssets()
	{
		for (int i = 0; i < imgSmallIds.length; i++)
		{
			ResourceManager.loadImage(imgSmallIds[i]);
		}
		for (int i = 0; i < imgMenuImgIds.length; i++)
		{
			ResourceManager.loadImage(imgMenuImgIds[i]);
		}
		for (int i = 0; i < smallSprites.length; i++)
		{
			ResourceManager.loadSprite(smallSprites[i]);
		}
		for (int i = 0; i < smallSprites2.length; i++)
		{
			ResourceManager.loadSprite(smallSprites2[i]);
		}
	}
	
	public final void exit()
	{
		ResourceManager.releaseSprite((byte) 21);
	}
	
	public final void pause()
	{
		if (canvas.soundPlayer.isEnabled())
		{
			canvas.soundPlayer.stopAll();
		}		
	}
	
	public final void resume()
	{
		if (canvas.soundPlayer.isEnabled())
		{
			canvas.soundPlayer.play(0, -1);
		}
	}
	
	public final void update(long timeSinceLastUpdate)
	{
		animTime ++;
		
		// Paced by call count: the pattern advances every second update, whatever the elapsed
		// time. animateText reads dot before it is incremented, so pattern 0 built in enter is
		// rebuilt once more on tick 2.
		if (animTime % 2 == 0)
		{
			animateText();
			dot ++;
			canvas.repaint();
	        // serviceRepaints makes the frame paint now, before this update goes on to the
	        // blocking loads and the gc call.
	        canvas.serviceRepaints();
		}
		
		//Toggle sprite frame
		if ( animTime % 12 == 0)
		{
			frame ++;
			frame %= 2;
		}
		
		
		//Load assets
		if (!isInitialized)
		{
			// Set before loading, so loadAssets runs here only once per enter; later requests come
			// only from the retry branches.
			isInitialized = true;
			loadAssets();
		}


		//Check resources
		if (remainingTimeToNextState <= 0)
		{
			// Each check stops at the first missing slot and skips the remaining lists.
			boolean assetsLoaded = true;
			
			
			for (int i= 0; i < imgSmallIds.length; i ++)
			{
				if (ResourceManager.images[imgSmallIds[i]] == null)
				{
					assetsLoaded = false;
					break;
				}
			}
			
			if (assetsLoaded)
			{
			
				for (int j = 0; j < imgMenuImgIds.length; j ++)
				{
					if (ResourceManager.images[imgMenuImgIds[j]] == null)
					{
						assetsLoaded = false;
						break;
					}
				}
				
				
				if (assetsLoaded)
				{
					for (int k = 0; k < smallSprites.length; k++)
					{
						if (ResourceManager.sprites[smallSprites[k]] == null)
						{
							assetsLoaded = false;
							break;
						}
					}
				}
				if (assetsLoaded)
				{
					for (int k = 0; k < smallSprites2.length; k++)
					{
						if (ResourceManager.sprites[smallSprites2[k]] == null)
						{
							assetsLoaded = false;
							break;
						}
					}
				}
				
				
				if (assetsLoaded)
				{
					//Switch
					
					canvas.setScreen(new GameScreen3(canvas, false));
					canvas.repaint();
				}else //Try again
				{					
					// Retries request every id again, including those already present. The
					// countdown is not reset, so the check repeats on each update until everything
					// is present.
					loadAssets();
				}
			}else //Try again
			{					
					loadAssets();					
			}
			
			
		}else remainingTimeToNextState -= timeSinceLastUpdate;
		
		//Force GC
		System.gc();
	}
	
	public final void render(Graphics g)
	{
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		//Draw background
		for (int i=0; i <= canvas.screenWidth / background.getWidth(); i++)
			for (int j=0; j <= canvas.screenHeight / background.getHeight(); j++)
				g.drawImage(background, i * background.getWidth(), j * background.getHeight(),
									Graphics.LEFT| Graphics.TOP);
		
		barSprite.setFrame(frame);
		barSprite.setPosition((canvas.screenWidth>>1) - (barSprite.getWidth() >> 1), 
							   (canvas.screenHeight >> 1)  - (barSprite.getHeight() >> 1) );
		
		barSprite.paint(g);
		textRenderer.draw(g, textArea, 0, Graphics.LEFT | Graphics.TOP);
		
	}
	
	
	
	public final void keyPressed(int keycode)
	{
		
	}
	public final void keyReleased(int keycode) 
	{
		
	}
	public final void pointerPressed(int x, int y) 
	{
		
	}
	public final void pointerDragged(int x, int y)
	{
		
	}
	
	public final void pointerReleased(int x, int y) 
	{
		
	}
	
	private void animateText()
	{
		// Reloads the font and builds a new TextBox on every call.
		ResourceManager.loadFont(resources.rowCount);
		textRenderer = new TextBox(ResourceManager.fonts[resources.rowCount]);

		
		
		String text = " \n \n ";
		
		// Three lines fill with dots from the top (cases 1–3) and then empty from the top (cases
		// 4–5) before returning to blank.
		switch (dot % 6)
		{
			case 0:
			{
				text = " \n \n ";
			}break;
			
			case 1:
			{
				text = ".\n \n ";
			}break;
			
			case 2:
			{
				text = ".\n.\n ";
			}break;
			
			case 3:
			{
				text = ".\n.\n" + ".";
			}break;
			
			case 4:
			{
				
				text = " \n" + ".\n" + ".";
			}break;
			
			case 5:
			{
				text = " \n" + " \n" + ".";
			}break;
		}
		// Wrapped to textArea.width, which enter sets to 20.
		textRenderer.setText(text, textArea.width );
	}

}
