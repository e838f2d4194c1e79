/*
 * Draws a two-button menu over a tiled background, a pipe grid and a wrapped footer text, then
 * starts a game or follows the second choice's path once a press is released. enter lays
 * everything out from ScreenLayout and the image sizes, so it has to run before render or any
 * input. Keys and taps share the selected, pressed and confirmed fields: a fire press or a tap on
 * button 0 marks a press, and activateButton, reached on release, clears it and acts only while
 * confirmed is set. Up, down or a tap on button 1 swaps the two choices.
 */
package sk.minotra.arcade.screens;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.Engine;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.text.TextBox;
import sk.minotra.arcade.grid.TileGrid;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class MenuScreen implements Screen
{
	private MainCanvas canvas;
	private TileGrid background;
	private ScreenLayout config;
	
	private Image tile;
	private Image left;
	private Image middle;
	private Image top;
	private Image bottom;
	
	private Sprite pipe;
	private Sprite logoLeft;
	private Sprite logoRight;
	
	private Rect[] buttonRect = new Rect[2];
	
	private int selected;
	private boolean pressed;
	
	private int icon;
	private int y2;
	private int y4;
	private int y1;
	private int y3;
	
	private int columns;
	private int rows;
	
	private Rect infoText;
	
	private static TextBox footer;
	
	private static byte[] frameID = new byte[] {12, 13};
	
	private boolean fromLevel;
	private boolean loading;
	private boolean musicPaused;
	
	public MenuScreen(MainCanvas midlet, boolean fromLevel)
	{
		this.canvas = midlet;
		this.fromLevel = fromLevel;
	}
	
	public final void enter()
	{
		// Stays true until the layout below is done, so keyPressed ignores keys during enter.
		loading = true;
		config = new ScreenLayout();
		background = new TileGrid();
		
		ResourceManager.loadArchive(0);
		ResourceManager.loadFont(config.columnCount);
		
		tile = ResourceManager.images[70];
		left = ResourceManager.images[74];
		middle = ResourceManager.images[73];
		bottom = ResourceManager.images[72];
		top = ResourceManager.images[76];
		pipe = ResourceManager.sprites[1];
		logoLeft = ResourceManager.sprites[14];
		logoRight = ResourceManager.sprites[14];
		
		selected = 0;
		pressed = false;
		icon = MainCanvas.screenWidth >> 1;
		y1 = MainCanvas.screenHeight - (config.iconSize + config.variant);
		y2 = MainCanvas.screenHeight - (config.buttonWidth + config.variant);
		// One pipe width is held back as margin; a 240 px screen with 20 px pipes gives (240 - 20)
		// / 20 = 11 columns.
		columns = (MainCanvas.screenWidth - pipe.getWidth()) / pipe.getWidth();
		// Portrait subtracts one more pipe height before dividing, which gives exactly one grid
		// row fewer.
		if (!MainCanvas.isPortrait)
		{
			rows = (y2 - middle.getHeight()) / pipe.getHeight();
		}
		else
		{
			rows = (y2 - middle.getHeight() - pipe.getHeight()) / pipe.getHeight();
		}
		// y3 is the grid's top edge, since the grid ends at y2 minus the middle image's height;
		// startY below is the same value.
		y3 = y2 - middle.getHeight() - (rows * pipe.getHeight());
		y4 = MainCanvas.screenHeight - (bottom.getHeight() + config.variant);
		
		// Button 0 is centered on (icon, y2) with the left image's size, and button 1 on (icon,
		// y1) with the middle image's size.
		buttonRect[0] = new Rect(icon - (left.getWidth() >> 1), y2 - (left.getHeight() >> 1), left.getWidth(), left.getHeight());
		buttonRect[1] = new Rect(icon - (middle.getWidth() >> 1), y1 - (middle.getHeight() >> 1), middle.getWidth(), middle.getHeight());
		
		int startX = (MainCanvas.screenWidth - columns * pipe.getWidth()) >> 1;
		int startY = y2 - middle.getHeight() - (rows * pipe.getHeight());
		background.setup(startX, startY, columns, rows, pipe);

		int t1 = y3 + (pipe.getHeight() >> 2);
		int t2 = y2 - middle.getHeight();
		// t3 repeats the grid's left edge and adds half a pipe; in the 240/20 example that is 10 +
		// 10 = 20, so the text box is 240 - 40 = 200 px wide.
		int t3 = (MainCanvas.screenWidth - (((MainCanvas.screenWidth - pipe.getWidth()) / pipe.getWidth()) * pipe.getWidth()) >> 1);
		t3 += (pipe.getWidth() >> 1);
		infoText = new Rect(t3, t1, MainCanvas.screenWidth - (t3 << 1), t2 - t1);

		// footer is static, so each enter replaces the one shared by every instance.
		footer = new TextBox(ResourceManager.fonts[config.columnCount]);
		// The compact layout wraps a different archive string; both are uppercased and wrapped to
		// the text box width.
		if (!config.compact)
		{
			footer.setText(ResourceManager.archives[0].getString(10).toUpperCase(), infoText.width);
		}
		else
		{
			footer.setText(ResourceManager.archives[0].getString(74).toUpperCase(), infoText.width);
		}
		loading = false;
	}

	public final void exit()
	{
	}

	public final void pause()
	{
		if (MainCanvas.soundPlayer.isPlaying(0))
		{
			musicPaused = true;
			MainCanvas.soundPlayer.stopAll();
		}
	}

	public final void resume()
	{
		if (musicPaused)
		{
			musicPaused = false;
			MainCanvas.soundPlayer.play(0, -1);
		}
	}

	public final void update(long t)
	{
	}

	public final void render(Graphics g)
	{
		g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		// The <= bounds draw one extra tile per axis, so a partial tile covers the right and
		// bottom edges.
		for (int tx = 0; tx <= (MainCanvas.screenWidth / tile.getWidth()); tx++)
		{
			for (int ty = 0; ty <= (MainCanvas.screenHeight / tile.getHeight()); ty++)
			{
				g.drawImage(tile, tx * tile.getWidth(), ty * tile.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}
		
		g.drawImage(bottom, icon, y4, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(top, icon, y2 - middle.getHeight(), Graphics.TOP | Graphics.HCENTER);
		// The left image is drawn only while a press is pending.
		if (pressed)
		{
			g.drawImage(left, icon, y2, Graphics.VCENTER | Graphics.HCENTER);
		}
		g.drawImage(middle, icon, y1, Graphics.VCENTER | Graphics.HCENTER);

		// logoLeft and logoRight are the same sprite, so each one is framed and placed just before
		// its paint; button 1 shows the other frame, e.g. selected 0 gives frames 12 at y2 and 13
		// at y1.
		logoLeft.setFrame(frameID[selected]);
		logoLeft.setPosition(icon - (logoLeft.getWidth() >> 1), y2 - (logoLeft.getHeight() >> 1));
		logoLeft.paint(g);
		if (selected == 1)
		{
			logoRight.setFrame(frameID[0]);
		}
		else
		{
			logoRight.setFrame(frameID[selected + 1]);
		}
		logoRight.setPosition(icon - (logoRight.getWidth() >> 1), y1 - (logoRight.getHeight() >> 1));
		logoRight.paint(g);
		
		background.paint(g);
		
		footer.draw(g, infoText, -(infoText.height >> 1) + (footer.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
	}

	public final void keyPressed(int keyCode)
	{
		// A pending press blocks further keys, so a second fire press can't arm it again.
		if (MainCanvas.touched || loading || pressed)
		{
			return;
		}
		
		if (Input.isAction(1, keyCode) || Input.isAction(2, keyCode))
		{
			toggleSelection();
		}
		if (Input.isAction(5, keyCode))
		{
			pressButton();
		}
	}
	
	public final void keyReleased(int keyCode)
	{
		if (MainCanvas.touched)
		{
			return;
		}
		
		// Releasing fire confirms, and activateButton then acts on the current choice.
		if (Input.isAction(5, keyCode))
		{
			confirmed = true;
			activateButton();
		}
	}

	private boolean confirmed;
	
	private void toggleSelection()
	{
		selected = (selected + 1) % 2;
		((Canvas) canvas).repaint();
	}

	public final void pointerPressed(int x, int y)
	{
		// A tap on button 0 arms it; the choice is taken only when the pointer is released.
		if (buttonRect[0].contains(x, y))
		{
			confirmed = true;
			pressButton();
		}
		else if (buttonRect[1].contains(x, y))
		{
			toggleSelection();
		}
	}
	
	private void pressButton()
	{
		pressed = true;
		((Canvas) canvas).repaint();
	}
	
	public final void pointerReleased(int x, int y)
	{
		// A release off button 0 cancels, but activateButton still runs to clear the pressed look.
		if (!buttonRect[0].contains(x, y))
		{
			confirmed = false;
		}
		activateButton();
	}
	
	private void activateButton()
	{
		// serviceRepaints draws the released state at once, before the screen may change.
		pressed = false;
		((Canvas) canvas).repaint();
		((Canvas) canvas).serviceRepaints();

		if (confirmed)
		{
			confirmed = false;
			switch (this.selected)
			{
			case 0:
			{
				// Landscape or square screens go straight to GameScreen3 with its assets loaded,
				// portrait ones through LoadingScreen.
				clearRecords();
				if (MainCanvas.screenWidth >= MainCanvas.screenHeight)
				{
					canvas.setScreen(new GameScreen3(canvas, true));
				}
				else
				{
					canvas.setScreen(new LoadingScreen(canvas));
				}
				break;
			}
			case 1:
			{
				// Engine task 3 is selected, reset only if finished, then released before the
				// screen changes; fromLevel then decides whether choice 1 starts a game like
				// choice 0 or opens HighScoreScreen.
				Engine.select(3);
				if (Engine.tasks[3].isFinished())
				{
					Engine.tasks[3].reset();
				}
				Engine.release(3);
				if (fromLevel)
				{
					clearRecords();
					if (MainCanvas.screenWidth >= MainCanvas.screenHeight)
					{
						canvas.setScreen(new GameScreen3(canvas, true));
					}
					else
					{
						canvas.setScreen(new LoadingScreen(canvas));
					}
				}
				else
				{
					canvas.setScreen(new HighScoreScreen(canvas, false));
				}
				break;
			}
			default:
				break;
			}
			((Canvas) canvas).repaint();
		}
	}

	public final void pointerDragged(int x, int y)
	{
		if (!buttonRect[0].contains(x, y))
		{
			// Dragging off button 0 while armed cancels it and clears the pressed look right away,
			// so the later release does nothing.
			if (pressed && confirmed)
			{
				confirmed = false;
				activateButton();
			}
		}
	}
	
	private static void clearRecords()
	{
		ResourceManager.unloadImages(new byte[]{});
		ResourceManager.unloadImages(new byte[]{});
		ResourceManager.unloadImages(new byte[]{});
		ResourceManager.unloadSprites(new byte[]{});
	}
}
