package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.a.Character;
import sk.minotra.a.GameScreen;
import sk.minotra.game.KeyInput;
import sk.minotra.text.TextBox;
import sk.minotra.ui.Rect;

/**
 * The guided first round of a new game, stages 1 to 25. Message stages show a text for 10 s (a
 * confirm cuts it short) and slide out, after which GameScreen calls advance() and finish(). The
 * other stages wait for the player to use the button they point at: lines (6), bet (9), spin
 * (12, a winning spin), the win (13-16), the gamble (20-21) and collect (23). Stage 25 ends the
 * round and starts the game proper.
 */
public final class Minigame {
	public boolean running, pendingStart, pendingEnd, blink, blinkAlt;
	public int offsetX, stage, timerA, timerB;
	private int timer;
	/** One update after a stage change keys are ignored. */
	private int cooldown;

	public final void start() {
		running = true;
		reset();
	}

	/** Back to stage 0 with the round's opening machine: 6 lines at 3 a line, no win. */
	public final void reset() {
		stage = 0;
		timer = 0;
		cooldown = 0;
		pendingStart = false;
		pendingEnd = false;
		offsetX = GameScreen.slideOut;
		Character c = GameScreen.character;
		c.cols = 6;
		c.rows = 3;
		c.cellCount = 18;
		c.money = 0;
		c.meals = 0;
		c.busy = false;
	}

	public final void advance() {
		cooldown = 1;
		timer = 10000;
		stage++;
	}

	/** Sets up the current stage: its text and slide-in, or the button it waits for. */
	public final void finish() {
		Character c = GameScreen.character;
		int text = textId(stage);
		if (text > 0) {
			int width = GameScreen.layoutWidthC - (GameScreen.layoutWidthC >> 2);
			GameScreen.textList = new TextBox(GameScreen.fontMain);
			GameScreen.textList.setText(AssetManager.tracks[0].getText(text), width);
		}
		if (text >= 0) {
			pendingStart = true;
			offsetX = GameDisplay.width;
		} else {
			// No panel: the win banner, which moves with it, shows in place.
			offsetX = 0;
		}
		switch (stage) {
			case 6:
				c.itemType = 1;
				break;
			case 9:
				c.itemType = 2;
				break;
			case 12:
				c.itemType = 0;
				break;
			case 20:
				c.itemType = 5;
				break;
			case 23:
				c.itemType = 4;
				break;
			case 25:
				running = false;
				c.cols = 9;
				c.rows = 5;
				c.clampBet();
				c.itemType = 0;
				break;
			default:
				break;
		}
	}

	/** Text of a message stage (0 for stage 1, whose text GameScreen lays out), -1 for the others. */
	private static int textId(int stage) {
		switch (stage) {
			case 1:
				return 0;
			case 2:
			case 3:
			case 4:
			case 5:
				return 72 + stage;
			case 7:
			case 8:
				return 71 + stage;
			case 10:
			case 11:
				return 70 + stage;
			case 17:
			case 18:
			case 19:
				return 65 + stage;
			case 22:
				return 85;
			default:
				return -1;
		}
	}

	private void next() {
		advance();
		finish();
	}

	public final void tick(long elapsed) {
		Character c = GameScreen.character;
		if (textId(stage) >= 0) {
			timer -= (int) elapsed;
			if (timer <= 0) {
				timer = 10000;
				pendingEnd = true;
			}
		} else {
			switch (stage) {
				case 0:
					next();
					break;
				case 6:
					if (c.cols == 9) {
						next();
					}
					break;
				case 9:
					if (c.rows == 5) {
						next();
					}
					break;
				case 12:
					if (c.busy) {
						next();
					}
					break;
				case 13:
					c.tickBusy(elapsed);
					if (!c.busy) {
						next();
					}
					break;
				case 14:
				case 16:
					next();
					break;
				case 15:
					if (!c.effectRunning) {
						next();
					}
					break;
				case 20:
					if (c.cardsC[1] > 0) {
						next();
					}
					break;
				case 21:
					c.tickTimers(elapsed);
					if (c.cardsC[1] <= 0) {
						next();
					}
					break;
				case 23:
					if (c.money == 0) {
						next();
					}
					break;
				case 24:
					next();
					break;
				default:
					break;
			}
		}
		if (cooldown > 0) {
			cooldown--;
		}
	}

	public final void onKey(int keyCode) {
		if (cooldown > 0) {
			return;
		}
		Character c = GameScreen.character;
		boolean fire = KeyInput.isLeftSoftKey(keyCode) || KeyInput.isActionHeld(5) || KeyInput.isKeyHeld(53);
		boolean left = KeyInput.isActionHeld(3) || KeyInput.isKeyHeld(52);
		boolean right = KeyInput.isActionHeld(4) || KeyInput.isKeyHeld(54);
		if (textId(stage) >= 0) {
			if (fire && timer > 100) {
				timer = 100;
			}
			return;
		}
		switch (stage) {
			case 6:
			case 23:
				if (fire) {
					c.press(c.itemType);
				}
				break;
			case 12:
				if (fire) {
					c.spin(true);
				}
				break;
			case 9:
			case 20:
				int first = stage == 9 ? 2 : 5;
				if (left) {
					c.itemType = first;
				} else if (right) {
					c.itemType = first + 1;
				} else if (fire) {
					c.press(c.itemType);
					if (c.rows > 5) {
						c.rows = 5;
						c.clampBet();
					}
				}
				break;
			default:
				break;
		}
	}

	public static void drawIcon(Graphics g, int icon) {
		drawIcon(g, icon, true, true);
	}

	/**
	 * Frames the button(s) of icon 0 (gamble card), 1 (lines), 2 (bet), 3 (collect), 4 (black and
	 * red) or 5 (spin); first blinks with blink, second with blinkAlt.
	 */
	public static void drawIcon(Graphics g, int icon, boolean first, boolean second) {
		Minigame m = GameScreen.minigame;
		if (!(first && m.blink || second && m.blinkAlt)) {
			return;
		}
		Character c = GameScreen.character;
		g.setColor(0xffff00);
		switch (icon) {
			case 0:
				GameScreen.bulbSprite.setFrame(0);
				GameScreen.bulbSprite.setPosition(GameScreen.slideOffset + (GameDisplay.width - GameScreen.bulbSprite.getWidth() >> 1), c.centerY - (GameScreen.bulbSprite.getHeight() >> 1));
				GameScreen.bulbSprite.paint(g);
				break;
			case 1:
				frame(g, c.secondItemRect);
				break;
			case 2:
				frame(g, c.thirdItemRect);
				frame(g, c.fourthItemRect);
				break;
			case 3:
				frame(g, c.fifthItemRect);
				break;
			case 4:
				frame(g, c.sixthItemRect);
				frame(g, c.seventhItemRect);
				break;
			case 5:
				frame(g, c.firstItemRect);
				break;
			default:
				break;
		}
	}

	private static void frame(Graphics g, Rect r) {
		g.drawRect(GameScreen.slideOffset + r.x - 2, r.y - 2, r.width + 3, r.height + 3);
	}
}
