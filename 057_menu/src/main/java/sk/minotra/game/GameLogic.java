package sk.minotra.game;

import javax.microedition.lcdui.Graphics;

import sk.minotra.GameCanvas;
import sk.minotra.GameSettings;
import sk.minotra.menu.MenuScreen;
import sk.minotra.util.FixedMath;
import sk.minotra.util.RandomUtil;

/**
 * The ring game: the player's dot runs round the top ring and its mirror image round the bottom
 * ring, steered left or right by direction. Touching the target dot on either ring scores 10 and
 * places a new one. A round lasts 30 seconds; then the high score is raised and the results open.
 */
public final class GameLogic {
	public int direction;
	public boolean gameOver;
	public boolean showHint;
	public boolean menuOpen;
	private MenuScreen menu;
	private int radius;
	private int angle;
	private int targetAngle;
	private boolean targetOnTop;
	private int score;
	private long timeLeft;

	public GameLogic(MenuScreen menu) {
		this.menu = menu;
	}

	public void init() {
		radius = GameCanvas.height >> 2;
		reset();
	}

	public void reset() {
		score = 0;
		timeLeft = 30000;
		angle = 270;
		direction = 0;
		gameOver = false;
		showHint = true;
		menuOpen = false;
		placeTarget();
	}

	public int getScore() {
		return score;
	}

	private void placeTarget() {
		targetOnTop = RandomUtil.nextIndex(2) == 0;
		// never on the player's own spot
		targetAngle = ((targetOnTop ? angle : 360 - angle) + 60 + RandomUtil.nextIndex(240)) % 360;
	}

	public void update(long dt) {
		if (menu.subState == 2) {
			menu.updateResults(dt);
			return;
		}
		if (menu.subState != 0 || menuOpen || gameOver) {
			return;
		}
		menu.updateBlink(dt);
		if (direction != 0) {
			showHint = false;
		}
		angle = (angle + direction * 2 + 360) % 360;
		// the bottom dot mirrors the top one, so it sits at 360 - angle
		int a = targetOnTop ? angle : 360 - angle;
		int d = Math.abs(a - targetAngle) % 360;
		if (d < 10 || d > 350) {
			score += 10;
			placeTarget();
		}
		timeLeft -= dt;
		if (timeLeft <= 0) {
			gameOver = true;
			direction = 0;
			if (score > GameSettings.highScore) {
				GameSettings.highScore = score;
				GameSettings.save();
			}
			menu.setState(2, 2);
		}
	}

	private void dot(Graphics g, int deg, int cy, int size) {
		int x = menu.centerX + ((radius * FixedMath.cos(deg)) >> 8);
		int y = cy + ((radius * FixedMath.sin(deg)) >> 8);
		g.fillArc(x - size, y - size, size << 1, size << 1, 0, 360);
	}

	public void paint(Graphics g) {
		if (menu.subState == 2) {
			menu.drawResults(g);
			return;
		}
		g.setColor(0xffcc00);
		dot(g, targetAngle, targetOnTop ? menu.topY : menu.bottomY, 5);
		g.setColor(0xffffff);
		dot(g, angle, menu.topY, 6);
		dot(g, 360 - angle, menu.bottomY, 6);
		// the hint and the PLAY box show until the player first steers
		if (showHint) {
			menu.drawHud(g);
		}
		menu.font.drawChars(g, (score + "").toCharArray(), 4, 4, Graphics.TOP | Graphics.LEFT);
		menu.font.drawChars(g, (timeLeft / 1000 + "").toCharArray(), GameCanvas.width - 4, 4, Graphics.TOP | Graphics.RIGHT);
	}
}
