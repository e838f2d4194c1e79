package sk.minotra.arcade.screens;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.arcade.Engine;
import sk.minotra.arcade.MainCanvas;
import sk.minotra.arcade.ResourceManager;
import sk.minotra.arcade.Stats;
import sk.minotra.arcade.particles.Input;
import sk.minotra.arcade.particles.ParticleSystem;
import sk.minotra.arcade.theme.Theme;

/**
 * The game: the player's head flies through space over the level's layers (space1-3), steered
 * left and right, and shoots upwards. Balls fall from the top: a shot one is a kill, one that
 * reaches the head costs energy. Coins, gold and clocks fall too and are caught with the head (a
 * clock gives energy back). The flight ends when the energy runs out; the run's counters are
 * added to the stats (store 2), whose goals open the next level, and the result screen follows.
 * The left soft key or a tap on the top bar saves the game (store 3) and opens the pause menu.
 */
public final class GameScreen3 implements Screen
{
	/** Image and sprite ids of the game, as the loading screen loads them. */
	private static final byte[] imageIds = { 11, 12, 15, 17, 18, 19, 20, 24, 25, 36, 37, 45, 46, 56, 57, 58, 59, 60, 61, 62 };
	private static final byte[] spriteIds = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13 };

	/** Falling things: a ball to shoot, a coin, gold and a clock to catch. */
	private static final int BALL = 0, COIN = 1, GOLD = 2, CLOCK = 3;
	private static final int MAX_OBJECTS = 12, MAX_SHOTS = 6, MAX_ENERGY = 5;
	/** The distance goal of the level's row 1 (0 where the level's first goal is not a distance). */
	private static final int[] distanceGoals = { 0, 200, 0, 300, 0, 500 };
	private static final int[] pointGoals = { 0, 0, 5000, 0, 15000, 0 };

	private final MainCanvas canvas;
	private final boolean loadAssets;
	private final Random random = new Random();

	private int level, distance, score, energy, coins, items, kills, hits, clocks;
	private int playerX, playerY;
	private long flown, spawnTimer;
	private boolean over, paused, firstGame;

	private final int[] objectX = new int[MAX_OBJECTS], objectY = new int[MAX_OBJECTS], objectType = new int[MAX_OBJECTS];
	private final boolean[] objectAlive = new boolean[MAX_OBJECTS];
	private final int[] shotX = new int[MAX_SHOTS], shotY = new int[MAX_SHOTS];
	private final boolean[] shotAlive = new boolean[MAX_SHOTS];

	private Image sky, moon, head, bar;
	private Sprite ball, coin, gold, clock, energyBar;
	private int skyY, barHeight;

	public GameScreen3(MainCanvas canvas, boolean loadAssets)
	{
		this.canvas = canvas;
		this.loadAssets = loadAssets;
	}

	public void enter()
	{
		if (loadAssets)
		{
			ResourceManager.loadImages(imageIds);
			ResourceManager.loadSprites(spriteIds);
		}
		ResourceManager.loadFont(1);

		Engine.open(2);
		firstGame = !Engine.stores[2].exists();
		Stats stats = Engine.stats;
		level = Math.min(stats.goal1, Math.min(stats.goal2, stats.goal3));
		if (level > 5)
		{
			level = 5;
		}
		energy = MAX_ENERGY;
		playerX = MainCanvas.screenWidth >> 1;

		// A saved game (store 3) is continued where it was left.
		Engine.open(3);
		if (Engine.stores[3].hasData() && Engine.game.length == 10)
		{
			int[] saved = Engine.game;
			level = saved[0]; distance = saved[1]; score = saved[2]; energy = saved[3]; coins = saved[4];
			items = saved[5]; kills = saved[6]; hits = saved[7]; clocks = saved[8]; playerX = saved[9];
		}

		int world = level % 3;
		sky = ResourceManager.images[world == 0 ? 24 : world == 1 ? 36 : 45];
		moon = ResourceManager.images[world == 0 ? 25 : world == 1 ? 37 : 46];
		head = ResourceManager.images[Theme.frameIdsA[level]];
		bar = ResourceManager.images[17];
		ball = ResourceManager.sprites[7 + level];
		coin = ResourceManager.sprites[2];
		gold = ResourceManager.sprites[5];
		clock = ResourceManager.sprites[6];
		energyBar = ResourceManager.sprites[4];
		barHeight = bar.getHeight();
		playerY = MainCanvas.screenHeight - head.getHeight() - 8;
		ParticleSystem.clear();

		if (MainCanvas.soundPlayer.isEnabled())
		{
			MainCanvas.soundPlayer.play(0, -1);
		}
	}

	public void exit()
	{
		ParticleSystem.clear();
	}

	/** An interruption saves the game; the pause menu opens when the game comes back. */
	public void pause()
	{
		paused = true;
		if (!over)
		{
			save();
		}
	}

	public void resume()
	{
		if (paused && !over)
		{
			canvas.setScreen(new MainMenu(canvas, 0, true));
			canvas.repaint();
		}
	}

	public void update(long delta)
	{
		if (paused || over || delta > 1000)
		{
			return;
		}
		if (Input.isHeld(3))
		{
			steer(-6);
		}
		if (Input.isHeld(4))
		{
			steer(6);
		}

		// One unit of distance every 100 ms; things fall faster on higher levels.
		flown += delta;
		distance += (int) (flown / 100);
		flown %= 100;
		skyY = (skyY + 1) % MainCanvas.screenHeight;
		int speed = 3 + level;

		spawnTimer -= delta;
		if (spawnTimer <= 0)
		{
			spawnTimer = 700 - level * 60;
			int roll = random.nextInt(10);
			spawn(roll < 5 ? BALL : roll < 8 ? COIN : roll < 9 ? GOLD : CLOCK);
		}

		for (int s = 0; s < MAX_SHOTS; s++)
		{
			if (shotAlive[s])
			{
				shotY[s] -= 12;
				shotAlive[s] = shotY[s] > barHeight;
			}
		}

		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			if (!objectAlive[i])
			{
				continue;
			}
			objectY[i] += speed;
			int size = sizeOf(objectType[i]);
			if (objectType[i] == BALL)
			{
				for (int s = 0; s < MAX_SHOTS; s++)
				{
					if (shotAlive[s] && Math.abs(shotX[s] - objectX[i]) < size && Math.abs(shotY[s] - objectY[i]) < size)
					{
						shotAlive[s] = false;
						objectAlive[i] = false;
						kills++;
						score += 100;
						burst(objectX[i], objectY[i], Theme.amberColors);
						break;
					}
				}
			}
			if (objectAlive[i] && Math.abs(objectX[i] - playerX) < (size + head.getWidth()) / 2
					&& Math.abs(objectY[i] - (playerY + head.getHeight() / 2)) < (size + head.getHeight()) / 2)
			{
				objectAlive[i] = false;
				catchObject(objectType[i], objectX[i], objectY[i]);
			}
			if (objectAlive[i] && objectY[i] > MainCanvas.screenHeight + size)
			{
				objectAlive[i] = false;
			}
		}
		ParticleSystem.update();

		if (energy <= 0)
		{
			finish();
			return;
		}
		canvas.repaint();
	}

	private void catchObject(int type, int x, int y)
	{
		switch (type)
		{
			case BALL:
				hits++;
				energy--;
				burst(x, y, Theme.dangerColors);
				break;
			case COIN:
				coins++;
				score += 10;
				burst(x, y, Theme.goldColors);
				break;
			case GOLD:
				items++;
				score += 50;
				burst(x, y, Theme.goldColors);
				break;
			default:
				clocks++;
				energy = Math.min(MAX_ENERGY, energy + 1);
				burst(x, y, Theme.shadowColors);
		}
	}

	private void spawn(int type)
	{
		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			if (!objectAlive[i])
			{
				int size = sizeOf(type);
				objectAlive[i] = true;
				objectType[i] = type;
				objectX[i] = size / 2 + random.nextInt(Math.max(1, MainCanvas.screenWidth - size));
				objectY[i] = barHeight - size;
				return;
			}
		}
	}

	private int sizeOf(int type)
	{
		return spriteOf(type).getWidth();
	}

	private Sprite spriteOf(int type)
	{
		return type == BALL ? ball : type == COIN ? coin : type == GOLD ? gold : clock;
	}

	private void burst(int x, int y, int[] colors)
	{
		for (int i = 0; i < colors.length; i++)
		{
			ParticleSystem.spawn(x, y, random.nextInt(41) - 20, random.nextInt(41) - 20, 0, 2, 3, colors[i], 8);
		}
	}

	private void steer(int dx)
	{
		int half = head.getWidth() / 2;
		playerX = Math.max(half, Math.min(MainCanvas.screenWidth - half, playerX + dx));
	}

	private void shoot()
	{
		for (int s = 0; s < MAX_SHOTS; s++)
		{
			if (!shotAlive[s])
			{
				shotAlive[s] = true;
				shotX[s] = playerX;
				shotY[s] = playerY;
				return;
			}
		}
	}

	/** Keeps the run in store 3, so the pause menu's resume or the main menu's continue goes on with it. */
	private void save()
	{
		Engine.open(3);
		Engine.game = new int[] { level, distance, score, energy, coins, items, kills, hits, clocks, playerX };
		Engine.stores[3].save();
		Engine.close(3);
	}

	private void openPauseMenu()
	{
		save();
		canvas.setScreen(new MainMenu(canvas, 0, true));
		canvas.repaint();
	}

	/**
	 * Adds the run to the stats, moves each goal counter of the reached level on when its goal is
	 * met (a level that opens starts its counters at 0), deletes the saved game and shows the
	 * result (the tutorial text first after a first game).
	 */
	private void finish()
	{
		over = true;
		Engine.open(3);
		Engine.stores[3].delete();
		Engine.close(3);

		Engine.open(2);
		Stats stats = Engine.stats;
		stats.coins += coins;
		stats.items += items;
		stats.kills += kills;
		stats.hits += hits;
		stats.clocks += clocks;
		stats.distance = Math.max(stats.distance, distance);
		stats.score = Math.max(stats.score, score);
		int reached = Math.min(stats.goal1, Math.min(stats.goal2, stats.goal3));
		if (reached <= 5)
		{
			if (stats.goal1 == reached && goalMet(reached, stats))
			{
				stats.goal1++;
			}
			if (stats.goal2 == reached && (reached != 1 || stats.items >= 5))
			{
				stats.goal2++;
			}
			if (stats.goal3 == reached && (reached == 1 ? stats.kills >= 15 : reached == 2 ? stats.hits >= 15
					: reached == 3 ? stats.clocks >= 15 : true))
			{
				stats.goal3++;
			}
		}
		boolean levelUp = Math.min(stats.goal1, Math.min(stats.goal2, stats.goal3)) > reached;
		if (levelUp)
		{
			stats.clocks = stats.coins = stats.distance = stats.kills = stats.hits = stats.items = stats.score = 0;
		}
		Engine.stores[2].save();
		Engine.close(2);

		if (firstGame && !levelUp)
		{
			canvas.setScreen(new ScrollScreen(canvas, distance / 10, score, level, true));
		}
		else
		{
			canvas.setScreen(new LevelIntroScreen(canvas, distance / 10, score, level, false, !levelUp));
		}
		canvas.repaint();
	}

	/** Row 1 of the goals screen: 15 coins, then a distance or points (counted in tens) by level. */
	private static boolean goalMet(int level, Stats stats)
	{
		if (level == 0)
		{
			return stats.coins >= 15;
		}
		if (distanceGoals[level] > 0)
		{
			return stats.distance >= distanceGoals[level];
		}
		return stats.score / 10 >= pointGoals[level];
	}

	public void render(Graphics g)
	{
		int w = MainCanvas.screenWidth;
		int h = MainCanvas.screenHeight;
		g.setClip(0, 0, w, h);
		g.drawImage(sky, 0, skyY, Graphics.TOP | Graphics.LEFT);
		g.drawImage(sky, 0, skyY - sky.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawImage(moon, w - moon.getWidth(), barHeight + 10, Graphics.TOP | Graphics.LEFT);

		for (int i = 0; i < MAX_OBJECTS; i++)
		{
			if (objectAlive[i])
			{
				Sprite sprite = spriteOf(objectType[i]);
				sprite.setFrame((int) ((distance / 2) % sprite.getFrameSequenceLength()));
				sprite.setPosition(objectX[i] - sprite.getWidth() / 2, objectY[i] - sprite.getHeight() / 2);
				sprite.paint(g);
			}
		}
		g.setColor(0xffe600);
		for (int s = 0; s < MAX_SHOTS; s++)
		{
			if (shotAlive[s])
			{
				g.fillRect(shotX[s] - 1, shotY[s] - 6, 3, 8);
			}
		}
		g.drawImage(head, playerX, playerY, Graphics.TOP | Graphics.HCENTER);
		ParticleSystem.paint2(g);

		g.drawImage(bar, 0, 0, Graphics.TOP | Graphics.LEFT);
		energyBar.setFrame(Math.max(0, Math.min(energyBar.getFrameSequenceLength() - 1, energy)));
		energyBar.setPosition(4, (barHeight - energyBar.getHeight()) / 2);
		energyBar.paint(g);
		if (ResourceManager.fonts[1] != null)
		{
			ResourceManager.fonts[1].drawText(g, String.valueOf(score), w - 4, barHeight / 2 - ResourceManager.fonts[1].getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
			ResourceManager.fonts[1].drawText(g, String.valueOf(distance), w / 2, barHeight / 2 - ResourceManager.fonts[1].getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	public void keyPressed(int keyCode)
	{
		if (over)
		{
			return;
		}
		if (keyCode == -6)
		{
			openPauseMenu();
		}
		else if (Input.isAction(5, keyCode) || Input.isAction(1, keyCode))
		{
			shoot();
		}
	}

	public void keyReleased(int keyCode)
	{
	}

	/** A tap on the top bar pauses, a tap on the head shoots, a tap beside it steers towards it. */
	public void pointerPressed(int x, int y)
	{
		if (over)
		{
			return;
		}
		if (y < barHeight)
		{
			openPauseMenu();
		}
		else if (Math.abs(x - playerX) <= head.getWidth() / 2)
		{
			shoot();
		}
		else
		{
			steer(x < playerX ? -12 : 12);
		}
	}

	public void pointerDragged(int x, int y)
	{
		if (!over && y >= barHeight)
		{
			steer(x - playerX);
		}
	}

	public void pointerReleased(int x, int y)
	{
	}
}
