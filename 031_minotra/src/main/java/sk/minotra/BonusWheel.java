package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.game.GameCore;
import sk.minotra.game.KeyInput;
import sk.minotra.game.RandomUtil;
import sk.minotra.text.TextBox;

/**
 * The guided first round of a new game, stages 1 to 25 (the machine reads it as its bonus round).
 * Message stages show a text for 10 s (fire cuts it short) and slide out (starting), after which
 * GameCore calls nextStage() and advance(), which slides the next text in (stopping). The other
 * stages wait for the button they point at: lines (6), bet (9), spin (12; the machine moves the
 * round on through the win, 13-16), the gamble (20-21) and collect (23). Stage 25 ends the round.
 */
public final class BonusWheel {
	public boolean active, stopping, starting, blinkOn, toggleOn, flashFirst, flashSecond, pickingLeft, pickingRight;
	public int blinkTimer, toggleTimer, offsetX, stage, prize, thresholdTotal;
	public int[] thresholds = new int[11];
	private int timer;
	/** One tick after a stage change keys are ignored. */
	private int cooldown;

	/** Starts the round with a new game. */
	public final void reset() {
		active = true;
		clear();
	}

	/** Back to stage 0 with the round's opening machine: 6 lines at 3 a line. */
	public final void clear() {
		stage = 0;
		timer = 0;
		cooldown = 0;
		stopping = false;
		starting = false;
		pickingLeft = false;
		pickingRight = false;
		offsetX = -(Screen.width + (Screen.width >> 2));
		SlotMachine m = GameCore.slotMachine;
		m.activeLines = 6;
		m.betPerLine = 3;
		m.totalBet = 18;
	}

	/** The next stage and its text; stages that open a group of texts slide in. */
	public final void nextStage() {
		cooldown = 1;
		timer = 10000;
		stage++;
		SlotMachine m = GameCore.slotMachine;
		int text = textId(stage);
		if (text > 0) {
			int width = GameCore.messageBox.width - (GameCore.messageBox.width >> 2);
			GameCore.messageLines = new TextBox(GameCore.font);
			GameCore.messageLines.setText(GameAssets.sounds[0].getText(text), width);
		}
		switch (stage) {
			case 1:
			case 7:
			case 10:
			case 17:
			case 22:
				advance();
				break;
			case 6:
				m.menuIndex = 1;
				break;
			case 9:
				m.menuIndex = 2;
				break;
			case 12:
				m.menuIndex = 0;
				break;
			case 14:
				m.startReelFlash();
				m.startFlash(0);
				break;
			case 15:
				m.startWinCount();
				break;
			case 20:
				m.menuIndex = 5;
				m.startGamble();
				break;
			case 21:
				timer = 2000;
				break;
			case 23:
				m.menuIndex = 4;
				break;
			case 25:
				active = false;
				m.activeLines = 9;
				m.betPerLine = 5;
				m.resetToIdle();
				break;
			default:
				break;
		}
	}

	/** Slides the current text in from the right. */
	public final void advance() {
		stopping = true;
		starting = false;
		offsetX = Screen.width;
	}

	/** Text of a message stage (0 for stage 1, whose text GameCore lays out), -1 for the others. */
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

	public final void tick(long delta) {
		flashFirst = blinkOn;
		flashSecond = toggleOn;
		SlotMachine m = GameCore.slotMachine;
		if (textId(stage) >= 0) {
			timer -= (int) delta;
			if (timer <= 0) {
				timer = 10000;
				starting = true;
			}
		} else if (stage == 0 || stage == 6 && m.activeLines == 9 || stage == 9 && m.betPerLine == 5 || stage == 16 || stage == 24
				|| stage == 21 && (timer -= (int) delta) <= 0) {
			nextStage();
		} else {
			// The machine runs its reels, win display, gamble and coins as in play; it moves the
			// round on itself when each of them ends.
			m.tickReelStop(delta);
			// The round's spin is scored as soon as its reels stand.
			if ((stage == 12 || stage == 13) && m.state == 1 && !m.reelsSpinning && !m.stopRequested) {
				m.spin();
			}
			m.tickBetRepeat(delta);
			m.tickResultDelay(delta);
			m.tickBonusBlink(delta);
			m.tickReelFrame(delta);
			m.tickWinCount(delta);
			m.tickFinish(delta);
			m.update(delta);
		}
		if (cooldown > 0) {
			cooldown--;
		}
	}

	/** Keys of the round: the pointed button's action, left and right between two buttons. */
	public final void press(int key) {
		if (cooldown > 0) {
			return;
		}
		SlotMachine m = GameCore.slotMachine;
		boolean fire = KeyInput.isFire(key);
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
				if (fire) {
					m.cycleLines();
				}
				break;
			case 9:
				if (left || right) {
					m.menuIndex = left ? 2 : 3;
				} else if (fire) {
					if (m.menuIndex == 2) {
						if (m.betPerLine < 5) {
							m.betUp();
						}
					} else if (m.betPerLine > 1) {
						m.betDown();
					}
				}
				break;
			case 12:
				if (fire) {
					m.requestSpin(true, false);
				}
				break;
			case 20:
				if (left || right) {
					m.menuIndex = left ? 5 : 6;
				} else if (fire && m.state == 2 && m.substate == 3) {
					// One guess, and the round's card always lets it win.
					pickingLeft = m.menuIndex == 5;
					pickingRight = !pickingLeft;
					if (pickingLeft) {
						m.gambleCard = 9 + RandomUtil.nextNonNegative(7);
						m.guessHigh();
					} else {
						m.gambleCard = 1 + RandomUtil.nextNonNegative(7);
						m.guessLow();
					}
					pickingLeft = false;
					pickingRight = false;
				}
				break;
			case 23:
				if (fire) {
					m.collect();
				}
				break;
			default:
				break;
		}
	}

	public static void drawFx(Graphics g, int button) {
		drawFxSide(g, button, false, false);
	}

	/**
	 * Draws button 0 (gamble card), 1 (lines), 2 (bet arrows), 3 (collect), 4 (gamble) or 5 (start)
	 * as the round shows it; first lights it with flashFirst, second with flashSecond.
	 */
	public static void drawFxSide(Graphics g, int button, boolean first, boolean second) {
		SlotMachine m = GameCore.slotMachine;
		switch (button) {
			case 0:
				m.drawCard(g, true);
				break;
			case 1:
				m.drawBetButton(g, true, first, second);
				break;
			case 2:
				m.drawArrowButtons(g, true, first, second);
				break;
			case 3:
				m.drawCollectButton(g, true, first, second);
				break;
			case 4:
				m.drawGambleButtons(g, true, first, second);
				break;
			case 5:
				m.drawStartButton(g, true, first, second);
				break;
			default:
				break;
		}
	}
}
