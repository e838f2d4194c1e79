/*
 * Draws the title screen: a tile grid, a logo with its shadow, two decorative sprites, a button
 * and a name/version line. enter loads the assets and computes every position once from the screen
 * size and tile size. render then draws them back to front. A press of key 5, or a touch on the
 * logo, leads to confirmSelection, which switches to MainMenuScreen only while activated is set;
 * dragging off the logo clears that flag.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.GameApp;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.grid.TileGrid;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class TitleScreen implements Screen
{
	private MainCanvas canvas;
	private ScreenLayout layout;
	private TileGrid menu;
	private static TextBox textRenderer;
	private Rect textArea, touchArea;
	
	private int centerX, topY, bottomY, buttonY, gap, columns, rows;
	
	private Image background, buttonImage, logo, shadowImage;
	private Sprite tileSprite, topSprite, bottomSprite;
	/**
	 * initializing is true for the whole of enter, and keyPressed ignores input while it is set.
	 */
	private boolean pressed, activated, initializing;
	
	public TitleScreen(MainCanvas canvas)
	{
		this.canvas = canvas;
	}
	public final void enter()
	{
		initializing = true;
		layout = new ScreenLayout();
		menu = new TileGrid();
		ResourceManager.loadArchive(0);// global archive
		ResourceManager.loadFont(layout.rowCount);
		ResourceManager.loadImages(new byte[] {73, 75, 1});
		ResourceManager.loadImages(new byte[] {70});
		ResourceManager.loadSprites(new byte[] {1, 14, 15});
		
		
		background = ResourceManager.images[70];
		buttonImage = ResourceManager.images[1];
		logo = ResourceManager.images[73];
		shadowImage = ResourceManager.images[75];
		tileSprite = ResourceManager.sprites[1];
		topSprite = ResourceManager.sprites[15];
		bottomSprite = ResourceManager.sprites[14];
		

		
		//Calculate x and y
		centerX = (canvas.screenWidth >> 1);
		// The logo, its shadow and the bottom sprite are all centred vertically on this line.
		bottomY = (canvas.screenHeight - (layout.iconSize + layout.variant));
		
			
		// Leaves at least one tile width unused. For width 240 and tile 32, (240-32)/32 = 6, so
		// the grid is 192 wide with a 24-pixel margin on each side.
		columns = (canvas.screenWidth - tileSprite.getWidth())/ tileSprite.getWidth();
		if (!canvas.isPortrait)
		{
			// Landscape fits as many rows as possible above bottomY; portrait uses one fewer. For
			// bottomY 280 and tile height 32 this gives 8 rows or 7 rows.
			rows = bottomY/tileSprite.getHeight();
		}else rows = (bottomY - tileSprite.getHeight())/ tileSprite.getHeight();
		topY = bottomY - (rows * tileSprite.getHeight()) + (tileSprite.getHeight() >> 2);
		
		//Touch area
		touchArea = new Rect(centerX - (logo.getWidth() >> 1), bottomY - (logo.getHeight() >> 1), logo.getWidth(), logo.getHeight());
		
		// The grid's y origin is bottomY minus the grid height, so its lower edge sits on bottomY.
		menu.setup(((canvas.screenWidth - (columns * tileSprite.getWidth())) >> 1), 
				(bottomY - (rows *  tileSprite.getHeight())), columns, rows, tileSprite);
		
		//Button
		
		int upperY = topY + topSprite.getHeight() + (tileSprite.getHeight() >> 2);
		int lowerY = bottomY - (shadowImage.getHeight() >> 1 ) - (tileSprite.getHeight() >> 2);
		int fontHeight = ResourceManager.fonts[layout.rowCount].getHeight();
		// Splits the free space into three equal gaps: above the button, between the button and
		// the text, and below the text. For a span of 200, a button of 40 and a 12-pixel font:
		// (200-40-24)/3 = 45.
		gap = ((lowerY - upperY) - buttonImage.getHeight() - (fontHeight << 1)) / 3;
		
		buttonY = upperY + gap;
		
		// Indents the text half a tile inside the grid's left edge; textWidth mirrors that indent
		// on the right.
		int textX = (((canvas.screenWidth - (columns * tileSprite.getWidth())) >> 1) + (tileSprite.getWidth() >> 1));
		int textY = buttonY + buttonImage.getHeight() + gap;
		int textWidth = canvas.screenWidth - (textX << 1 );
		int textHeight = fontHeight << 1 ;
		textArea = new Rect(textX, textY, textWidth, textHeight);
		
		//Text renderer
		
		textRenderer = new TextBox(ResourceManager.fonts[layout.rowCount]);
		textRenderer.setText(((MIDlet)GameApp.instance).getAppProperty("MIDlet-Name").toUpperCase() 
				       + ", " + ((MIDlet)GameApp.instance).getAppProperty("MIDlet-Version"), textArea.width);
		initializing = false;
	}
	public final void exit()
	{
		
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
		
	}
	
	public final void render(Graphics g)
	{
		
		g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
		//Draw background
		for (int i=0; i <= canvas.screenWidth / background.getWidth(); i++)
			for (int j=0; j <= canvas.screenHeight / background.getHeight(); j++)
				g.drawImage(background, i * background.getWidth(), j * background.getHeight(),
									Graphics.LEFT| Graphics.TOP);
		
		
		menu.paint(g);
		// The shadow is drawn first and layout.scale lower, so the logo covers it.
		g.drawImage(shadowImage, centerX, bottomY + layout.scale, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(logo, centerX, bottomY, Graphics.VCENTER | Graphics.HCENTER);
		
		topSprite.setFrame(6);
		topSprite.setPosition(centerX - (topSprite.getWidth() >> 1), topY);
		topSprite.paint(g);
		
		bottomSprite.setFrame(12);
		bottomSprite.setPosition(centerX - (bottomSprite.getWidth() >> 1), 
				(bottomY - (bottomSprite.getHeight() >> 1)));
		bottomSprite.paint(g);
		
		
		g.drawImage(buttonImage, centerX, buttonY, Graphics.TOP | Graphics.HCENTER);
		
		// Wrapped text taller than one line is anchored to the top of the area; a single line is
		// centred vertically.
		if (textRenderer.getHeight() > ResourceManager.fonts[layout.rowCount].getHeight())
			textRenderer.draw(g, textArea, 0, Graphics.TOP | Graphics.HCENTER);
		else textRenderer.draw(g, textArea, 0, Graphics.VCENTER | Graphics.HCENTER);
	}
	
	public final void keyPressed(int keycode)
	{
		if (MainCanvas.touched) return;
		
		if (!initializing && !pressed && Input.isKey(5, keycode))
		{
			pressed = true;
		}
		
	}
	public final void keyReleased(int keycode) 
	{
		if (MainCanvas.touched) return;
		// Unlike keyPressed, this checks neither pressed nor initializing, so any release of key 5
		// switches screens.
		if (Input.isKey(5, keycode))
		{
			activated = true;
			confirmSelection();
		}
	}
	public final void pointerPressed(int x, int y) 
	{
		if (touchArea.contains(x, y))
		{
			activated =true;
			pressed = true;
		}
	}
	public final void pointerDragged(int x, int y)
	{
		// Leaving the logo clears activated, and confirmSelection then only resets pressed, which
		// cancels the touch.
		if (touchArea.contains(x, y))
		{
		}else
		{
			activated = false;
			confirmSelection();
			
		}
	}
	
	public final void pointerReleased(int x, int y) 
	{
		if (touchArea.contains(x, y))
		{
			// Confirms only when the touch started on the logo and never dragged off it.
			if (pressed && activated)
				{
					confirmSelection();
				}
		}
	}	
	
	private void confirmSelection()
	{
		pressed = false;
		if (activated)
			{			
				canvas.setScreen(new MainMenuScreen(canvas, 5, false));
							
				
				canvas.repaint();
				
			}
	}
	
}
