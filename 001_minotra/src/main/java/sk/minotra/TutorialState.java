/*
 * Drives a scripted tutorial as a numbered stage machine that writes directly to fields of the
 * shared GameScreen.gameScreen. reset seeds the game with fixed tutorial values at stage 0, and
 * nextStage advances and calls showStageText. showStageText shows the stage's text, starts a
 * slide-in or hint delay and sets the input mode. update either counts a text stage down to a
 * scroll-out or waits for a game condition before advancing. handleKey applies the one action each
 * interactive stage expects, and the two static painters draw a slot's highlighted button or value
 * label.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;

import sk.minotra.screens.GameScreen;
import sk.minotra.util.KeyState;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.TextPager;

public final class TutorialState {
	public int slideX;
	public int stage;
	/**
	 * Countdown in milliseconds for text stages; nextStage sets it to 10000 and each update
	 * subtracts the frame delta.
	 */
	public int timer;
	public int hintDelay;
	public int hintTimer;
	public int pendingValue;
	public int[] slots;
	/**
	 * Set to 1 by nextStage and decremented at the end of each active update; while it is positive
	 * handleKey ignores input, so a key cannot act in the frame a stage begins.
	 */
	private int cooldown;
	/** Update countdown used while stages 6 and 7 run. */
	private int stageCounter;
	/**
	 * update does nothing unless this is set; reset sets it and stage 25 clears it.
	 */
	public boolean active;
	public boolean showHint;
	public boolean hintReady;
	public boolean scrollingIn;
	public boolean scrollingOut;

	public TutorialState() {
		this.slideX = 0;
		this.stage = 0;
		this.timer = 0;
		this.cooldown = 0;
		this.stageCounter = 0;
		this.hintDelay = 0;
		this.hintTimer = 0;
		this.pendingValue = 0;
		this.active = false;
		this.showHint = true;
		this.hintReady = true;
		this.scrollingIn = false;
		this.scrollingOut = false;
	}

	/**
	 * Returns the tutorial and the shared game fields to the tutorial start. With timer and stage
	 * at 0, the first active update finds timer <= 0 and moves to stage 1. slideX is parked off
	 * the left edge at -(w + w/4), for example -300 for a width of 240.
	 */
	public final void reset() {
		GameScreen.gameScreen.hintLine = false;
		cooldown = 0;
		stageCounter = 0;
		timer = 0;
		stage = 0;
		active = true;
		scrollingIn = false;
		scrollingOut = false;
		slideX = -(MainCanvas.screenWidth + (MainCanvas.screenWidth >> 2));
		GameScreen.gameScreen.level = 6;
		GameScreen.gameScreen.lives = 3;
		GameScreen.gameScreen.time = 0;
		GameScreen.gameScreen.score = 0;
		GameScreen.gameScreen.progress = 0;
		GameScreen.gameScreen.bonusTimer = 0;
		GameScreen.gameScreen.shown = false;
		GameScreen.gameScreen.armed = false;
		GameScreen.gameScreen.combo = 0;
		GameScreen.gameScreen.locked = false;
		GameScreen.boss.shaking = false;
		GameScreen.boss.flashing = false;
		GameScreen.boss.dying = false;
		GameScreen.gameScreen.spins = 0;
		GameScreen.gameScreen.busy = false;
	}

	/**
	 * Advancing arms a 10 s text timer and a one-update key cooldown before showStageText reacts
	 * to the new stage; stage 7 also gets a fresh stageCounter of 5.
	 */
	public final void nextStage() {
		cooldown = 1;
		timer = 10000;
		stage++;
		if (stage == 7) {
			stageCounter = 5;
		}
		showStageText();
	}

	public final void showStageText() {
		// If no case below fills this, nothing is sent to the text pager at the end.
		String text = "";
		switch (stage) {
			case 1: {
				startScrollIn();
				text = GameAssets.textResources[0].getString(73);
				break;
			}
			case 2: {
				text = GameAssets.textResources[0].getString(74);
				break;
			}
			case 3: {
				text = GameAssets.textResources[0].getString(75);
				break;
			}
			case 4: {
				text = GameAssets.textResources[0].getString(76);
				break;
			}
			case 5: {
				text = GameAssets.textResources[0].getString(77);
				break;
			}
			// Stage 6 also arms stageCounter and then falls through, so stages 6, 9, 12, 20 and 23
			// all get the hint delay.
			case 6:
				stageCounter = 5;
			case 9:
			case 12:
			case 20:
			case 23: {
				applyStageDelay();
				break;
			}
			case 7: {
				startScrollIn();
				text = GameAssets.textResources[0].getString(78);
				break;
			}
			case 8: {
				text = GameAssets.textResources[0].getString(79);
				break;
			}
			case 10: {
				startScrollIn();
				text = GameAssets.textResources[0].getString(80);
				break;
			}
			case 11: {
				text = GameAssets.textResources[0].getString(81);
				break;
			}
			// Stages 14 to 16 step into the bonus round: intro, round start, then bonus mode.
			case 14: {
				GameScreen.gameScreen.startBonusIntro();
				break;
			}
			case 15: {
				GameScreen.gameScreen.bonusActive = true;
				GameScreen.gameScreen.pulse = false;
				GameScreen.gameScreen.hidden = false;
				GameScreen.gameScreen.startBonusRound();
				if (GameScreen.gameScreen.time > 0) {
					GameScreen.gameScreen.flashLine(0);
				}
				break;
			}
			case 16: {
				GameScreen.gameScreen.enterBonusMode();
				break;
			}
			case 17: {
				startScrollIn();
				GameScreen.gameScreen.pickNewTrigger();
				GameScreen.gameScreen.spins = 0;
				GameScreen.gameScreen.busy = false;
				text = GameAssets.textResources[0].getString(82);
				break;
			}
			case 18: {
				text = GameAssets.textResources[0].getString(83);
				break;
			}
			case 19: {
				text = GameAssets.textResources[0].getString(84);
				break;
			}
			case 21: {
				GameScreen.gameScreen.enterBonusMode();
				break;
			}
			case 22: {
				startScrollIn();
				applyStageDelay();
				text = GameAssets.textResources[0].getString(85);
				break;
			}
			// Reaching stage 25 ends the tutorial: active is cleared, so update stops, and the
			// game is reset.
			case 25: {
				active = false;
				GameScreen.gameScreen.combo = 0;
				GameScreen.gameScreen.locked = false;
				GameScreen.boss.shaking = false;
				GameScreen.gameScreen.resetGame();
				break;
			}
			// Stages 13 and 24 have no entry action and keep the empty text.
			default:
		}
		// Interactive stages set the input mode that their handleKey branch checks and turn on
		// hintLine.
		switch (stage) {
			case 6: {
				GameScreen.gameScreen.mode = 1;
				GameScreen.gameScreen.hintLine = true;
				break;
			}
			case 9: {
				GameScreen.gameScreen.mode = 2;
				GameScreen.gameScreen.hintLine = true;
				break;
			}
			case 12: {
				GameScreen.gameScreen.mode = 0;
				GameScreen.gameScreen.hintLine = true;
				break;
			}
			case 20: {
				GameScreen.gameScreen.mode = 5;
				GameScreen.gameScreen.hintLine = true;
				break;
			}
			case 23: {
				GameScreen.gameScreen.mode = 4;
				GameScreen.gameScreen.hintLine = true;
				break;
			}
		}
		if (text.compareTo("") != 0) {
			// Text is wrapped to the menu item width less an eighth, so 200 gives 175; the pager
			// is created with the small font on first use.
			int textWidth = GameScreen.menuItemWidth - (GameScreen.menuItemWidth >> 3);
			if (GameScreen.textPager == null) {
				GameScreen.textPager = new TextPager(GameScreen.smallFont);
			}
			GameScreen.textPager.show(text, textWidth);
		}
	}

	/**
	 * Both hint counters start at 600 and both hint flags are raised.
	 */
	private void applyStageDelay() {
		hintDelay = 600;
		showHint = true;
		hintReady = true;
		hintTimer = 600;
	}

	/**
	 * Runs only while active and always ends by decrementing cooldown.
	 */
	public final void update(long deltaMillis) {
		if (active) {
			switch (stage) {
				case 0: {
					// Stage 0 advances on the first update after reset, because reset leaves timer
					// at 0.
					timer -= deltaMillis;
					if (timer <= 0) {
						scrollingIn = false;
						scrollingOut = false;
						slideX = -(MainCanvas.screenWidth + (MainCanvas.screenWidth >> 2));
						nextStage();
					}
					break;
				}
				case 1: {
					// Text stages do not advance here: when the 10 s timer runs out it is rearmed
					// and a scroll-out begins.
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 2: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 3: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 4: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 5: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 6: {
					// Waits for handleKey to lift level to 9, then counts stageCounter from 5 down
					// to 0, one per update, before advancing.
					if (GameScreen.gameScreen.level == 9) {
						GameScreen.gameScreen.hintLine = false;
						if (stageCounter > 0) {
							stageCounter--;
							if (stageCounter <= 0) {
								scrollingIn = false;
								scrollingOut = false;
								slideX = -(MainCanvas.screenWidth + (MainCanvas.screenWidth >> 2));
								nextStage();
							}
						}
					}
					break;
				}
				case 7: {
					// There is no break: after the decrement, stage 7 runs the same timer logic as
					// stage 8.
					stageCounter--;
				}
				case 8: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 9: {
					// Advances once lives reaches 5, the value at which the stage 9 key handling
					// clamps lives.
					if (GameScreen.gameScreen.lives == 5) {
						GameScreen.gameScreen.hintLine = false;
						scrollingIn = false;
						scrollingOut = false;
						slideX = -(MainCanvas.screenWidth + (MainCanvas.screenWidth >> 2));
						nextStage();
					}
					break;
				}
				case 10:
				case 11: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 12: {
					if (GameScreen.gameScreen.done) {
						nextStage();
					}
					break;
				}
				case 13: {
					// While done is set the reel spin is ticked; once done is clear and nothing is
					// waiting, the stage advances when all three line counters are 0.
					if (GameScreen.gameScreen.done) {
						GameScreen.gameScreen.tickReelSpin(deltaMillis);
					} else if (!GameScreen.gameScreen.waiting) {
						// Advance once no line counter is still running.
						boolean anyActive = false;
						for (int lineIndex = 0; lineIndex < 3; lineIndex++) {
							if (GameScreen.gameScreen.lineCounters[lineIndex] != 0) {
								anyActive = true;
								break;
							}
						}
						if (!anyActive) {
							nextStage();
						}
					}
					break;
				}
				// Stage 14 has no case, so update never advances it; stage 15 only ticks the
				// countdown.
				case 15: {
					GameScreen.gameScreen.tickCountdown(deltaMillis);
					break;
				}
				case 16: {
					GameScreen.gameScreen.tickMessage(deltaMillis);
					break;
				}
				case 17: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 18: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 19: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 20: {
					// Either confirm choice in stage 20 sets one of these flags, which is enough
					// to advance.
					if (GameScreen.gameScreen.itemTaken || GameScreen.gameScreen.sideTaken) {
						nextStage();
					}
					break;
				}
				case 21: {
					GameScreen.gameScreen.tickMessage(deltaMillis);
					break;
				}
				case 22: {
					timer -= deltaMillis;
					if (timer <= 0) {
						timer = 10000;
						beginScrollOut();
					}
					break;
				}
				case 23: {
					// Stage 23 can also advance directly from handleKey after spinAction.
					if (GameScreen.gameScreen.tokenReady) {
						nextStage();
					}
					break;
				}
			}
			if (cooldown > 0) {
				cooldown--;
			}
		}
	}

	/**
	 * Starts the text panel at the right edge. Slide step and target are filled only while still
	 * 0; a width of 240 gives step 80 and target -320.
	 */
	public final void startScrollIn() {
		if (GameScreen.slideStep == 0) {
			GameScreen.slideStep = MainCanvas.screenWidth / 3;
		}
		if (GameScreen.slideTarget == 0) {
			GameScreen.slideTarget = -(MainCanvas.screenWidth + MainCanvas.screenWidth / 3);
		}
		scrollingIn = true;
		scrollingOut = false;
		slideX = MainCanvas.screenWidth;
	}

	/**
	 * Unlike startScrollIn, this leaves slideX where it is and may only fill the step.
	 */
	private void beginScrollOut() {
		if (GameScreen.slideStep == 0) {
			GameScreen.slideStep = MainCanvas.screenWidth / 3;
		}
		scrollingIn = false;
		scrollingOut = true;
	}

	/**
	 * Input is dropped while the game screen or this panel is sliding, and during the one-update
	 * cooldown. The confirm test accepts the given key being down, held input 5, or a tap of 53,
	 * the MIDP code for the 5 key; 52 and 54 are the 4 and 6 keys.
	 */
	public final void handleKey(int keyCode) {
		if (GameScreen.slidingIn || GameScreen.slidingOut || scrollingIn || scrollingOut) {
			return;
		}
		if (cooldown > 0) {
			return;
		}
		switch (stage) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 10:
			case 11:
			case 17:
			case 18:
			case 19:
			case 22:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					// Confirm shortens the text timer to 100 ms, so the scroll-out starts after
					// about 100 ms more of updates.
					if (timer > 100) {
						timer = 100;
					}
				}
				break;
			case 6:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					// Each confirm in mode 1 cycles lines while level is below 9; once level is 3
					// or less it jumps to 9, which is the value stage 6's update waits for.
					if (GameScreen.gameScreen.mode == 1 && GameScreen.gameScreen.level < 9) {
						GameScreen.gameScreen.cycleLines();
						if (GameScreen.gameScreen.level <= 3) {
							GameScreen.gameScreen.level = 9;
						}
					}
				}
				break;
			case 9:
				// Confirm calls betDown in mode 3 while lives > 0, or in mode 2 calls betUp while
				// lives < 5 and then clamps lives to 5; the 4 and 6 keys switch between modes 2
				// and 3.
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					if (GameScreen.gameScreen.mode == 3) {
						if (GameScreen.gameScreen.lives > 0) {
							GameScreen.gameScreen.betDown();
						}
					} else if (GameScreen.gameScreen.mode == 2
						&& GameScreen.gameScreen.lives < 5) {
						GameScreen.gameScreen.betUp();
						if (GameScreen.gameScreen.lives > 5) {
							GameScreen.gameScreen.lives = 5;
						}
					}
				} else if (KeyState.isHeld(3) || KeyState.isTapped(52)) {
					if (GameScreen.gameScreen.mode != 2) {
						GameScreen.gameScreen.mode = 2;
					}
				} else if (KeyState.isHeld(4) || KeyState.isTapped(54)) {
					if (GameScreen.gameScreen.mode != 3) {
						GameScreen.gameScreen.mode = 3;
					}
				}
				break;
			case 12:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					if (GameScreen.gameScreen.mode == 0) {
						GameScreen.gameScreen.hintLine = false;
						GameScreen.gameScreen.settle(true, true);
					}
				}
				break;
			case 15:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					// Raises blinkTimer to at least 9.
					if (GameScreen.gameScreen.blinkTimer < 9) {
						GameScreen.gameScreen.blinkTimer = 9;
					}
				}
				break;
			case 16:
			case 21:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					// Clamps progress down to 100 when it is above.
					if (GameScreen.gameScreen.progress > 100) {
						GameScreen.gameScreen.progress = 100;
					}
				}
				break;
			case 20:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					// Each option can be taken only once: mode 5 starts a spin and mode 6 a
					// respin, each with a random delay, and the 4 and 6 keys choose the mode.
					if (GameScreen.gameScreen.mode == 5) {
						if (!GameScreen.gameScreen.itemTaken) {
							GameScreen.gameScreen.itemTaken = true;
							GameScreen.gameScreen.hintLine = false;
							GameScreen.gameScreen.delay = 9 + RandomUtil.nextInt(7);
							GameScreen.gameScreen.startSpin();
						}
					} else if (GameScreen.gameScreen.mode == 6 && !GameScreen.gameScreen.sideTaken) {
						GameScreen.gameScreen.sideTaken = true;
						GameScreen.gameScreen.hintLine = false;
						GameScreen.gameScreen.delay = 1 + RandomUtil.nextInt(7);
						GameScreen.gameScreen.startRespin();
					}
				} else if (KeyState.isHeld(3) || KeyState.isTapped(52)) {
					if (GameScreen.gameScreen.mode != 5) {
						GameScreen.gameScreen.mode = 5;
					}
				} else if (KeyState.isHeld(4) || KeyState.isTapped(54)) {
					if (GameScreen.gameScreen.mode != 6) {
						GameScreen.gameScreen.mode = 6;
					}
				}
				break;
			case 23:
				if (KeyState.isDown(keyCode) || KeyState.isHeld(5) || KeyState.isTapped(53)) {
					if (GameScreen.gameScreen.mode == 4) {
						GameScreen.gameScreen.hintLine = false;
						GameScreen.gameScreen.spinAction();
						nextStage();
					}
				}
				break;
		}
		// Whatever the stage, a key that is down flags a pending action for GameScreen.
		if (KeyState.isDown(keyCode)) {
			GameScreen.actionPending = true;
		}
	}

	/**
	 * Draws the highlighted button for slots 0 to 5; other slots draw nothing.
	 */
	public static void paintStageIcon(Graphics graphics, int slot, boolean scrollUp, boolean scrollDown) {
		if (slot == 0) {
			GameScreen.gameScreen.drawRulesButton(graphics, true);
		}
		if (slot == 1) {
			GameScreen.gameScreen.drawBetButton(graphics, true, scrollUp, scrollDown);
		}
		if (slot == 2) {
			GameScreen.gameScreen.drawMenuButtons(graphics, true, scrollUp, scrollDown);
		}
		if (slot == 3) {
			GameScreen.gameScreen.drawSpinButton(graphics, true, scrollUp, scrollDown);
		}
		if (slot == 4) {
			GameScreen.gameScreen.drawAutoButtons(graphics, true, scrollUp, scrollDown);
		}
		if (slot == 5) {
			GameScreen.gameScreen.drawHoldButton(graphics, true, scrollUp, scrollDown);
		}
	}

	/**
	 * Draws the reel strip, the slot's value and its label, all shifted by GameScreen.slideX.
	 * Value Y is the rect Y minus half the small font height plus a size-tier offset; with the 240
	 * by 300 base no tier matches, so the offset is 0. Anchor 17 equals Graphics.TOP |
	 * Graphics.HCENTER.
	 */
	public static void paintStageLabel(Graphics graphics, int slot) {
		SlotMachine gameScreen = GameScreen.gameScreen;
		gameScreen.drawReelStrip(graphics, slot);
		int yOffset = 0;
		if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
			yOffset = 2;
		} else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
			yOffset = 2;
		} else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
			yOffset = 2;
		} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
			yOffset = 3;
		}
		if (slot == 0) {
			String value = gameScreen.score + "";
			GameScreen.smallFont.drawText(graphics, value.toCharArray(),
				GameScreen.slideX + gameScreen.scoreRect.getX(),
				gameScreen.scoreRect.getY() - (GameScreen.smallFont.getHeight() >> 1) + yOffset, 17);
		} else if (slot == 1) {
			String value = gameScreen.level + "";
			GameScreen.smallFont.drawText(graphics, value.toCharArray(),
				GameScreen.slideX + gameScreen.valueRects[0].getX(),
				gameScreen.valueRects[0].getY() - (GameScreen.smallFont.getHeight() >> 1) + yOffset, 17);
		} else if (slot == 2) {
			String value = gameScreen.lives + "";
			GameScreen.smallFont.drawText(graphics, value.toCharArray(),
				GameScreen.slideX + gameScreen.valueRects[1].getX(),
				gameScreen.valueRects[1].getY() - (GameScreen.smallFont.getHeight() >> 1) + yOffset, 17);
		} else if (slot == 3) {
			String value = gameScreen.ammo + "";
			GameScreen.smallFont.drawText(graphics, value.toCharArray(),
				GameScreen.slideX + gameScreen.valueRects[2].getX(),
				gameScreen.valueRects[2].getY() - (GameScreen.smallFont.getHeight() >> 1) + yOffset, 17);
		} else if (slot == 4) {
			String value = gameScreen.coins + "";
			GameScreen.smallFont.drawText(graphics, value.toCharArray(),
				GameScreen.slideX + gameScreen.coinsRect.getX(),
				gameScreen.coinsRect.getY() - (GameScreen.smallFont.getHeight() >> 1) + yOffset, 17);
		}
		// Slots 4 and above use the ammo label, but labelX is still indexed by slot.
		String label;
		if (slot == 0) {
			label = GameScreen.buyLabel;
		} else if (slot == 1) {
			label = GameScreen.sellLabel;
		} else if (slot == 2) {
			label = GameScreen.coinsLabel;
		} else if (slot == 3) {
			label = GameScreen.healthLabel;
		} else {
			label = GameScreen.ammoLabel;
		}
		// Label Y adds a sixth and an eighth of the back sprite height and subtracts half the
		// medium font height; a 96 pixel sprite adds 16 + 12.
		int labelY = gameScreen.labelY + ((Layer)GameScreen.backSprite).getHeight() / 6
			+ (((Layer)GameScreen.backSprite).getHeight() >> 3) - (GameScreen.mediumFont.getHeight() >> 1);
		if (MainCanvas.screenWidth >= 480 && MainCanvas.screenHeight >= 800) {
			labelY += 1;
		} else if (MainCanvas.screenWidth >= 360 && MainCanvas.screenHeight >= 640) {
			labelY += 2;
		} else if (MainCanvas.screenWidth >= 320 && MainCanvas.screenHeight >= 480) {
			labelY += 3;
		} else if (MainCanvas.screenWidth >= 240 && MainCanvas.screenHeight >= 320) {
			labelY += 3;
		}
		GameScreen.largeFont.drawText(graphics, label.toCharArray(), GameScreen.slideX + gameScreen.labelX[slot], labelY, 17);
	}
}
