/*
 * Shows an end-of-level summary. enter() must run before render() or any input: it loads images,
 * sprites and fonts, lays out a tiled backdrop, a pipe grid, a banner and a central button, and
 * computes a score from stage, tries and level. It then stores that score as a record and builds
 * three text boxes that share one text area. Key and pointer handlers share the pressed and
 * selected flags and all lead to activateButton(), which opens a menu screen on failure and a
 * high-score screen otherwise.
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
import sk.minotra.arcade.Record;
import sk.minotra.arcade.layout.ScreenLayout;
import sk.minotra.arcade.particles.Input;
import sk.minotra.ui.Rect;

public final class LevelIntroScreen implements Screen
{
	private MainCanvas canvas;
	private TileGrid background;
	private ScreenLayout config;
	
	private String playerName = "";
	
	private int stage;
	private int tries;
	private int level;
	private int score;
	
	private boolean hasBonus;
	private boolean fail;
	private boolean pressed;
	/**
	 * Set for the whole of enter() so that keyPressed ignores keys until layout and text exist.
	 */
	private boolean loading;
	/**
	 * Records that pause() stopped track 0, so resume() restarts only music it stopped itself.
	 */
	private boolean musicPaused;
	
	private int icon;
	private int columns;
	private int rows;
	private int y1;
	private int y2;
	
	private Image tile;
	private Image middle;
	private Image left;
	private Sprite pipe;
	private Sprite banner;
	private Sprite buttonIcon;
	
	private Rect infoText;
	
	private static TextBox titleText;
	private static TextBox levelText;
	private static TextBox scoreText;
	
	private Rect textArea;
	
	public LevelIntroScreen(MainCanvas midlet, int stage, int tries, int level, boolean hasBonus, boolean fail)
	{
		this.canvas = midlet;
		this.stage = stage;
		this.tries = tries;
		this.level = level;
		this.hasBonus = hasBonus;
		this.fail = fail;
	}
	
	public final void enter()
	{
		loading = true;
		config = new ScreenLayout();
		background = new TileGrid();
		
		ResourceManager.loadArchive(0);
		if (config.wide)
		{
			ResourceManager.loadFont(config.rowCount);
		}
		else
		{
			ResourceManager.loadFont(config.columnCount);
		}

		if (hasBonus)
		{
			ResourceManager.loadImages(new byte[]{70, 71, 72});
			ResourceManager.loadImages(new byte[]{73, 74, 75});
			ResourceManager.loadImages(new byte[]{76});
			ResourceManager.loadSprites(new byte[]{1, 14, 15, 16, 17, 18, 22});
		}

		if (!MainCanvas.soundPlayer.isPlaying(0))
		{
			MainCanvas.soundPlayer.play(0, -1);
		}
		
		tile = ResourceManager.images[70];
		middle = ResourceManager.images[73];
		left = ResourceManager.images[75];
		pipe = ResourceManager.sprites[1];
		banner = ResourceManager.sprites[15];
		banner.setFrame(0);
		buttonIcon = ResourceManager.sprites[14];
		buttonIcon.setFrame(12);
		
		// Horizontal centre of the screen, shared by the banner, button images and button sprite.
		icon = MainCanvas.screenWidth >> 1;
		// y1 is the vertical centre of the button images, measured up from the bottom edge; the
		// pipe grid ends at y1.
		y1 = MainCanvas.screenHeight - (config.iconSize + config.variant);
		// Counts whole pipe widths after reserving one pipe width; for example, screen 240 and
		// pipe 16 give (240-16)/16 = 14 columns.
		columns = (MainCanvas.screenWidth - pipe.getWidth()) / pipe.getWidth();
		// Portrait keeps one pipe height free above the grid; for example, y1 = 200 and pipe 16
		// give 12 rows in landscape and 11 in portrait.
		if (!MainCanvas.isPortrait)
		{
			rows = (y1) / pipe.getHeight();
		}
		else
		{
			rows = (y1 - pipe.getHeight()) / pipe.getHeight();
		}
		// Top edge of the grid, moved down by a quarter pipe height to place the banner.
		y2 = y1 - (rows * pipe.getHeight());
		y2 += pipe.getHeight() >> 2;
		
		infoText = new Rect(icon - (middle.getWidth() >> 1), y1 - (middle.getHeight() >> 1), middle.getWidth(), middle.getHeight());
		
		// Centres the grid horizontally; for example, (240 - 14*16) >> 1 = 8.
		int startX = (MainCanvas.screenWidth - columns * pipe.getWidth()) >> 1;
		int startY = y1 - (rows * pipe.getHeight());
		background.setup(startX, startY, columns, rows, pipe);
		
		// The text area runs from just below the banner down to just above the button images.
		int y3 = y2 + banner.getHeight();
		y3 += pipe.getHeight() >> 2;
		int y4 = y1 - (left.getHeight() >> 1);
		y4 -= pipe.getHeight() >> 2;
		// Repeats the grid's left margin and adds half a pipe, so the text sits inside the grid;
		// the width subtracts this margin on both sides.
		int t1 = (MainCanvas.screenWidth - (((MainCanvas.screenWidth - pipe.getWidth()) / pipe.getWidth()) * pipe.getWidth()) >> 1);
		t1 += (pipe.getWidth() >> 1);
		textArea = new Rect(t1, y3 + config.offsetX, MainCanvas.screenWidth - (t1 << 1), y4 - y3 + config.padding);
		
		// Integer arithmetic; for example, stage 3, tries 25 and level 1 give 30 + 2 + 200 = 232.
		score = stage * 10 + (tries / 10) + (level + 1) * 100;

		// Each use of task 1 is bracketed by select(1) and release(1); it is loaded here only when
		// not yet loaded.
		Engine.select(1);
		if (!Engine.tasks[1].isLoaded())
		{
			Engine.tasks[1].load();
		}
		Engine.release(1);
		
		Record record = new Record();
		record.slot = 0;
		record.name = playerName;
		record.score = score;
		record.mode = 0;
		Engine.scoreTable.store(record, true);
		
		// After the record is stored, task 1 is loaded again unless finished, and then started.
		Engine.select(1);
		if (!Engine.tasks[1].isFinished())
		{
			Engine.tasks[1].load();
		}
		Engine.tasks[1].start();
		Engine.release(1);
		
		// Picks the font index by config.wide, the same choice made at the start of enter().
		if (config.wide)
		{
			ResourceManager.loadFont(config.rowCount);
			titleText = new TextBox(ResourceManager.fonts[config.rowCount]);
			levelText = new TextBox(ResourceManager.fonts[config.rowCount]);
			scoreText = new TextBox(ResourceManager.fonts[config.rowCount]);
		}
		else
		{
			ResourceManager.loadFont(config.columnCount);
			titleText = new TextBox(ResourceManager.fonts[config.columnCount]);
			levelText = new TextBox(ResourceManager.fonts[config.columnCount]);
			scoreText = new TextBox(ResourceManager.fonts[config.columnCount]);
		}
		
		final String NL = "\n";
		
		// Each text box wraps its text to the text area's width.
		titleText.setText(
				(config.showFrame
				? (ResourceManager.archives[0].getString(71).toUpperCase() + "" +
				ResourceManager.archives[0].getString(46).toUpperCase() + "" +
				ResourceManager.archives[0].getString(72).toUpperCase() + "" +
				ResourceManager.archives[0].getString(73).toUpperCase() + "")
				: ((ResourceManager.archives[0].getString(71).toUpperCase() + "" +
				ResourceManager.archives[0].getString(46).toUpperCase() + "" +
				ResourceManager.archives[0].getString(72).toUpperCase() + "" +
				ResourceManager.archives[0].getString(73).toUpperCase() + "")))
				.toUpperCase(), textArea.width);
		levelText.setText((config.showFrame
				? (NL + (stage) + "" + (10) + "" +
						(level + 1) + "" + 100 + "" + ("--------------------"))
						: (NL + (stage) + "" + (10) + "" +
								(level + 1) + "" + 100 + ""))
						.toUpperCase(), textArea.width);
		// Lists the three score parts, with the stage part first, then the level part, then the
		// tries part, followed by the total, one per line.
		scoreText.setText(
					(config.showFrame
					? (NL + (stage * 10
							) + NL + NL +
							((level + 1) * 100
									) + NL +
									(tries / 10
											) + NL + ""
											+ score)
											: (NL + (stage * 10
													) + NL + NL +
													((level + 1) * 100
															) + NL +
															(tries / 10
																	) + NL + score))
																	.toUpperCase(),
				textArea.width);
		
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
		// Uses <= so a partial tile covers the right and bottom edges; for example, width 240 and
		// tile 32 draw columns 0 to 7, which reach 256.
		for (int tx = 0; tx <= (MainCanvas.screenWidth / tile.getWidth()); tx++)
		{
			for (int ty = 0; ty <= (MainCanvas.screenHeight / tile.getHeight()); ty++)
			{
				g.drawImage(tile, tx * tile.getWidth(), ty * tile.getHeight(), Graphics.TOP | Graphics.LEFT);
			}
		}

		background.paint(g);
		g.drawImage(left, icon, y1 + config.scale, Graphics.VCENTER | Graphics.HCENTER);
		g.drawImage(middle, icon, y1, Graphics.VCENTER | Graphics.HCENTER);
		banner.setPosition(icon - (banner.getWidth() >> 1), y2);
		banner.paint(g);
		buttonIcon.setPosition(icon - (buttonIcon.getWidth() >> 1), y1 - (buttonIcon.getHeight() >> 1));
		buttonIcon.paint(g);
		// textWidth holds the title's height. If the title is shorter than the area, it is shifted
		// by minus half the difference; for example, area 100 and title 40 give -(50-20) = -30.
		int areaHeight = textArea.height;
		int textWidth = titleText.getHeight();
		int offset = 0;
		if (textWidth < areaHeight)
		{
			offset = -((areaHeight >> 1) - (textWidth >> 1));
		}
		// All three boxes use the same area and offset so their lines align, anchored left, centre
		// and right.
		titleText.draw(g, textArea, offset, Graphics.TOP | Graphics.LEFT);
		levelText.draw(g, textArea, offset, Graphics.TOP | Graphics.HCENTER);
		scoreText.draw(g, textArea, offset, Graphics.TOP | Graphics.RIGHT);
	}

	public final void keyPressed(int keyCode)
	{
		if (MainCanvas.touched || loading)
		{
			return;
		}
		
		if (!pressed)
		{
			// Only action 5 arms the button; keyReleased copies pressed into selected, so a
			// release with no matching press does nothing.
			if (Input.isAction(5, keyCode))
			{
				pressed = true;
			}
		}
	}

	public final void keyReleased(int keyCode)
	{
		if (MainCanvas.touched)
		{
			return;
		}
		
		if (Input.isAction(5, keyCode))
		{
			selected = pressed;
			activateButton();
		}
	}

	/**
	 * Whether the current press still counts as activating the button.
	 */
	private boolean selected;
	
	public final void pointerPressed(int x, int y)
	{
		if (infoText.contains(x, y))
		{
			selected = true;
			pressed = true;
		}
	}

	public final void pointerReleased(int x, int y)
	{
		// Releasing outside the button cancels the press; activateButton is still called so
		// pressed is always cleared.
		if (!infoText.contains(x, y))
		{
			selected = false;
		}
		activateButton();
	}

	public final void pointerDragged(int x, int y)
	{
		// Dragging out of the button while it is armed cancels at once rather than waiting for the
		// release.
		if (!infoText.contains(x, y))
		{
			if (pressed && selected)
			{
				selected = false;
				activateButton();
			}
		}
	}

	private void activateButton()
	{
		// Cleared before the check, so every call disarms the button even when nothing is
		// selected.
		pressed = false;
		if (!selected)
		{
			return;
		}
		
		if (fail)
		{
			canvas.setScreen(new MenuScreen(canvas, false));
		}
		else
		{
			canvas.setScreen(new HighScoreScreen(canvas, false));
		}
		
		((Canvas) canvas).repaint();
	}
}
