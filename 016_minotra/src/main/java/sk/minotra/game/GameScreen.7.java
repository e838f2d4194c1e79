package sk.minotra.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.Screen;
import sk.minotra.SaveData;
import sk.minotra.gfx.Font;
import sk.minotra.util.RandomUtil;
import sk.minotra.util.Rect;

public class GameScreen {
	private Font font;
	private Image backgroundImage;
	private Image snakeImage;
	private Image enemyImage;
	private Image foodImage;
	private Image overlayImage;
	private Image panelImage;
	private Sprite hugeFoodSprite;
	private Sprite largeFoodSprite;
	private Sprite mediumFoodSprite;
	private Sprite smallFoodSprite;
	/**
	 * Bodies hold at most 501 segments and the field at most 200 food items; the loops below use
	 * the literal counts 3 and 200.
	 */
	private Rect[] playerSegments = new Rect[501];
	private Rect[][] enemySegments = new Rect[3][501];
	private Rect[] foodRects = new Rect[200];
	private int startInterval = 0;
	private int startLength = 0;
	private int spawnRangeX = 0;
	private int spawnRangeY = 0;
	private int playerInterval = 0;
	private int playerStep = 0;
	private int segmentSize = 0;
	private int playerLength = 0;
	private int enemySpeed = 0;
	private int targetX = -1;
	private int targetY = -1;
	private int directionX = -1;
	private int directionY = -1;
	private int cameraCellX = -1;
	private int cameraCellY = -1;
	private int playerScore = 0;
	private int[] enemySteps = new int[3];
	private int[] enemySegmentSizes = new int[3];
	private int[] enemyLengths = new int[3];
	private int[] enemySpeeds = new int[3];
	private int[] enemyTargetX = new int[3];
	private int[] enemyTargetY = new int[3];
	private int[] enemyDirectionX = new int[3];
	private int[] enemyDirectionY = new int[3];
	private int[] enemyTurnCounters = new int[3];
	private int[] enemyColors = new int[3];
	private int[] enemyTurnTimers = new int[3];
	private int[] enemyTurnDirections = new int[3];
	private int[] enemyChaseTargets = new int[3];
	private int foodCount = 0;
	private int fieldWidth = 0;
	private int fieldHeight = 0;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int[] foodTypes = new int[200];
	private int[] foodFrames = new int[200];
	private int deathTimer = 0;
	private int[] enemyDeathTimers = new int[3];
	private int boostCooldown = 0;
	private int[] enemyBoostTimers = new int[3];
	private int shrinkTimer = 0;
	private int[] enemyShrinkTimers = new int[3];
	private int blinkTimer = 0;
	private int[] enemyBlinkTimers = new int[3];
	private boolean[] foodActive = new boolean[200];
	private boolean[] foodFading = new boolean[200];
	private boolean[] foodDropped = new boolean[200];
	private boolean playerDead = false;
	private boolean[] enemyDead = new boolean[3];
	private boolean[] enemyActive = new boolean[3];
	private boolean playerBoosting = false;
	private boolean[] enemyBoosting = new boolean[3];
	private boolean playerBlink = false;
	private boolean[] enemyBlink = new boolean[3];
	private int centerX = Screen.width >> 1;
	private int centerY = Screen.height >> 1;

	// Places a small or medium food item at a random spot of the field
	private void spawnFood(int index, int unused) {
		foodTypes[index] = 1 + RandomUtil.nextInt(2);
		// Spawn range is 3/8 of the field on each axis: a field width of 800 gives 400 - 100 =
		// 300. The camera offset turns the field position into screen coordinates.
		int rangeX = (fieldWidth >> 1) - (fieldWidth >> 3);
		int rangeY = (fieldHeight >> 1) - (fieldHeight >> 3);
		int x = centerX + RandomUtil.nextSigned(rangeX) - cameraCellX * cellWidth;
		int y = centerY + RandomUtil.nextSigned(rangeY) - cameraCellY * cellHeight;
		int size = 0;
		if (foodTypes[index] == 1) {
			size = smallFoodSprite.getHeight();
		} else if (foodTypes[index] == 2) {
			size = mediumFoodSprite.getHeight();
		}
		foodRects[index] = new Rect(x - (size >> 1), y - (size >> 1), size, size);
		int free = 1;
		for (int other = 0; other < 200; other++) {
			// An overlap with any active food rejects the spot: the slot stays inactive and
			// foodCount is unchanged, but foodRects[index] has already been overwritten.
			if (index != other && foodActive[other] && foodRects[index].intersects(foodRects[other])) {
				free = 0;
				break;
			}
		}
		if (free != 0) {
			foodFrames[index] = RandomUtil.nextInt(9);
			foodFading[index] = false;
			foodDropped[index] = false;
			foodActive[index] = true;
			foodCount++;
		}
	}

	// Places a food item of the given type (clamped to 1..4) centred on x, y
	private void placeFood(int index, int frame, int x, int y, int type, boolean dropped) {
		// Types outside 1..4 are clamped, so any length-based type gets a valid sprite size.
		foodTypes[index] = type;
		if (foodTypes[index] < 1) {
			foodTypes[index] = 1;
		} else if (foodTypes[index] > 4) {
			foodTypes[index] = 4;
		}
		int height;
		if (foodTypes[index] == 1) {
			height = smallFoodSprite.getHeight();
		} else if (foodTypes[index] == 2) {
			height = mediumFoodSprite.getHeight();
		} else if (foodTypes[index] == 3) {
			height = largeFoodSprite.getHeight();
		} else {
			height = hugeFoodSprite.getHeight();
		}
		foodRects[index] = new Rect(x - (height >> 1), y - (height >> 1), height, height);
		int free = 1;
		for (int other = 0; other < 200; other++) {
			if (index != other && foodActive[other] && foodRects[index].intersects(foodRects[other])) {
				free = 0;
				break;
			}
		}
		if (free != 0) {
			// A frame of -1 picks a random frame; dropped body food passes the owner's colour
			// instead.
			if (frame != -1) {
				foodFrames[index] = frame;
			} else {
				foodFrames[index] = RandomUtil.nextInt(9);
			}
			foodFading[index] = false;
			if (dropped) {
				foodDropped[index] = true;
			} else {
				foodDropped[index] = false;
			}
			foodActive[index] = true;
			foodCount++;
		}
	}

	private void initPlayer(boolean longStart) {
		int minSide = Screen.width < Screen.height ? Screen.width : Screen.height;
		playerStep = 5;
		// A sixteenth of the shorter side, at least 1: 240x320 gives 15.
		segmentSize = minSide >> 4;
		if (segmentSize < 1) {
			segmentSize = 1;
		}
		// The long start gives 24 at 480x640 and up, 17 at 320x480, 27 at 240x320 (22 if the width
		// is 480 or more), and 20 on smaller screens.
		if (longStart) {
			playerLength = 27;
			if (Screen.width >= 480 && Screen.height >= 640) {
				playerLength += 2;
			} else if (Screen.width >= 320 && Screen.height >= 480) {
				playerLength -= 5;
			} else if (Screen.width >= 240 && Screen.height >= 320) {
				if (Screen.width < 480) {
					playerLength += 5;
				}
			} else {
				playerLength -= 2;
			}
			playerLength -= 5;
		} else {
			playerLength = 11;
		}
		playerInterval = 20;
		startLength = playerLength;
		startInterval = playerInterval;
		playerScore = 0;
		if (Screen.height <= 240) {
			enemySpeed = 2;
		} else if (Screen.height <= 360) {
			enemySpeed = 2;
		} else if (Screen.height <= 432) {
			enemySpeed = 2;
		} else {
			enemySpeed = 3;
		}
		if (Screen.width >= 480 && Screen.height < 640) {
			enemySpeed = 3;
		}
		// This makes enemy speed 3, or 4 on screens taller than 432 or 480 or more wide.
		enemySpeed++;
		int direction = RandomUtil.nextInt(4);
		int step;
		// One pixel per 240 of the shorter side, at least 1: 480x800 gives 2.
		if ((step = Screen.width <= Screen.height ? Screen.width / 240 : Screen.height / 240) < 1) {
			step = 1;
		}
		int dx = 0;
		int dy = 0;
		if (direction == 0) {
			dx = step;
		} else if (direction == 1) {
			dx = -step;
		} else if (direction == 2) {
			dy = step;
		} else if (direction == 3) {
			dy = -step;
		}
		playerSegments[0] = new Rect(centerX - (segmentSize >> 1), centerY - (segmentSize >> 1), segmentSize, segmentSize);
		for (int segment = 1; segment < playerLength; segment++) {
			playerSegments[segment] = new Rect(centerX - (segmentSize >> 1) + segment * dx,
					centerY - (segmentSize >> 1) + segment * dy, segmentSize, segmentSize);
		}
		// The player heads towards the screen edge opposite to its tail
		if (direction == 0) {
			setTarget(0, Screen.height >> 1);
		} else if (direction == 1) {
			setTarget(Screen.width, Screen.height >> 1);
		} else if (direction == 2) {
			setTarget(Screen.width >> 1, 0);
		} else if (direction == 3) {
			setTarget(Screen.width >> 1, Screen.height);
		}
		playerBoosting = false;
		playerBlink = false;
		boostCooldown = 0;
		blinkTimer = 0;
		deathTimer = 0;
		playerDead = false;
	}

	private void initEnemy(int index, int length) {
		enemySteps[index] = 5;
		enemySegmentSizes[index] = segmentSize;
		if (length == -1) {
			enemyLengths[index] = 11;
		} else {
			enemyLengths[index] = length;
			if (enemyLengths[index] < 11) {
				enemyLengths[index] = 11;
			}
		}
		enemyTurnCounters[index] = 0;
		enemyColors[index] = RandomUtil.nextInt(9);
		enemyTurnTimers[index] = 0;
		enemyTurnDirections[index] = -1;
		enemyActive[index] = true;
		int x;
		int y;
		// Pick a spawn point away from the centre of the screen
		do {
			// Retries while the point falls inside the central box of half the spawn range on both
			// axes; a range of 0 never matches, so the loop ends at once.
			x = (Screen.width >> 1) + RandomUtil.nextSigned(spawnRangeX);
			y = (Screen.height >> 1) + RandomUtil.nextSigned(spawnRangeY);
		} while (Math.abs((Screen.width >> 1) - x) < spawnRangeX >> 1
				&& Math.abs((Screen.height >> 1) - y) < spawnRangeY >> 1);
		enemySpeeds[index] = enemySpeed;
		int step;
		if ((step = Screen.width <= Screen.height ? Screen.width / 240 : Screen.height / 240) < 1) {
			step = 1;
		}
		// 0..3 are the axes and 4..7 the diagonals; the body is laid out away from the centre and
		// the target is set on the opposite side.
		int direction;
		if (x < centerX) {
			if (y < centerY) {
				direction = 4;
			} else if (y > centerY) {
				direction = 7;
			} else {
				direction = 1;
			}
		} else if (x > centerX) {
			if (y < centerY) {
				direction = 5;
			} else if (y > centerY) {
				direction = 6;
			} else {
				direction = 0;
			}
		} else if (y < centerY) {
			direction = 3;
		} else if (y > centerY) {
			direction = 2;
		} else {
			// Exactly at the centre, all segments stack on one spot and no target is set.
			direction = -1;
		}
		int dx = 0;
		int dy = 0;
		if (direction == 0) {
			dx = step;
		} else if (direction == 1) {
			dx = -step;
		} else if (direction == 2) {
			dy = step;
		} else if (direction == 3) {
			dy = -step;
		} else if (direction == 4) {
			// Diagonals use about 3/4 of the step per axis so their spacing stays near the axial
			// one: a step of 4 gives 3, and a step of 1 stays 1.
			dx = -(step - (step >> 2));
			dy = -(step - (step >> 2));
		} else if (direction == 5) {
			dx = step - (step >> 2);
			dy = -(step - (step >> 2));
		} else if (direction == 6) {
			dx = step - (step >> 2);
			dy = step - (step >> 2);
		} else if (direction == 7) {
			dx = -(step - (step >> 2));
			dy = step - (step >> 2);
		}
		enemySegments[index][0] = new Rect(x - (enemySegmentSizes[index] >> 1), y - (enemySegmentSizes[index] >> 1),
				enemySegmentSizes[index], enemySegmentSizes[index]);
		for (int segment = 1; segment < enemyLengths[index]; segment++) {
			enemySegments[index][segment] = new Rect(x - (enemySegmentSizes[index] >> 1) + segment * dx,
					y - (enemySegmentSizes[index] >> 1) + segment * dy, enemySegmentSizes[index],
					enemySegmentSizes[index]);
		}
		if (direction == 0) {
			setEnemyTarget(index, 0, Screen.height >> 1);
		} else if (direction == 1) {
			setEnemyTarget(index, Screen.width, Screen.height >> 1);
		} else if (direction == 2) {
			setEnemyTarget(index, Screen.width >> 1, 0);
		} else if (direction == 3) {
			setEnemyTarget(index, Screen.width >> 1, Screen.height);
		} else if (direction == 4) {
			setEnemyTarget(index, Screen.width, Screen.height);
		} else if (direction == 5) {
			setEnemyTarget(index, 0, Screen.height);
		} else if (direction == 6) {
			setEnemyTarget(index, 0, 0);
		} else if (direction == 7) {
			setEnemyTarget(index, Screen.width, 0);
		}
		resetEnemyState(index);
		enemyBoosting[index] = false;
		enemyBlink[index] = false;
		// The first enemy boost comes after 625 plus a random part drawn from nextInt(5000).
		enemyBoostTimers[index] = 625 + RandomUtil.nextInt(5000);
		enemyBlinkTimers[index] = 0;
		enemyChaseTargets[index] = -1;
		enemyDeathTimers[index] = 0;
		enemyDead[index] = false;
	}

	// Moves the player's target point along the screen border (0 and 1 turn opposite ways)
	private void rotateTarget(int direction) {
		int step;
		// The step is a sixth of the longer side. Within the margin of a corner it grows by a
		// third: 240x320 gives step 53, corner step 70 and margin 60.
		if ((step = Screen.width <= Screen.height ? Screen.height / 6 : Screen.width / 6) < 1) {
			step = 1;
		}
		int cornerStep = step + step / 3;
		int margin = Screen.width <= Screen.height ? Screen.width >> 2 : Screen.height >> 2;
		int moved = 0;
		// The edge tests run in this order so a target sitting on a corner passes to the next
		// edge. For 0, the walk goes down the left edge, right along the bottom, up the right edge
		// and left along the top.
		if (direction == 0) {
			if (targetX == 0 && targetY < Screen.height) {
				if (targetY >= margin && targetY < Screen.height - margin) {
					targetY += step;
				} else {
					targetY += cornerStep;
				}
				if (targetY > Screen.height) {
					targetY = Screen.height;
				}
				moved = 1;
			} else if (targetX == Screen.width && targetY > 0) {
				if (targetY <= Screen.height - margin && targetY > margin) {
					targetY -= step;
				} else {
					targetY -= cornerStep;
				}
				if (targetY < 0) {
					targetY = 0;
				}
				moved = 1;
			} else if (targetY == 0 && targetX > 0) {
				if (targetX <= Screen.width - margin && targetX > margin) {
					targetX -= step;
				} else {
					targetX -= cornerStep;
				}
				if (targetX < 0) {
					targetX = 0;
				}
				moved = 1;
			} else if (targetY == Screen.height && targetX < Screen.width) {
				if (targetX >= margin && targetX < Screen.width - margin) {
					targetX += step;
				} else {
					targetX += cornerStep;
				}
				if (targetX > Screen.width) {
					targetX = Screen.width;
				}
				moved = 1;
			}
		} else if (direction == 1) {
			if (targetX == Screen.width && targetY < Screen.height) {
				if (targetY >= margin && targetY < Screen.height - margin) {
					targetY += step;
				} else {
					targetY += cornerStep;
				}
				if (targetY > Screen.height) {
					targetY = Screen.height;
				}
				moved = 1;
			} else if (targetX == 0 && targetY > 0) {
				if (targetY <= Screen.height - margin && targetY > margin) {
					targetY -= step;
				} else {
					targetY -= cornerStep;
				}
				if (targetY < 0) {
					targetY = 0;
				}
				moved = 1;
			} else if (targetY == Screen.height && targetX > 0) {
				if (targetX <= Screen.width - margin && targetX > margin) {
					targetX -= step;
				} else {
					targetX -= cornerStep;
				}
				if (targetX < 0) {
					targetX = 0;
				}
				moved = 1;
			} else if (targetY == 0 && targetX < Screen.width) {
				if (targetX >= margin && targetX < Screen.width - margin) {
					targetX += step;
				} else {
					targetX += cornerStep;
				}
				if (targetX > Screen.width) {
					targetX = Screen.width;
				}
				moved = 1;
			}
		}
		// A target that is not on the border is left alone and the direction stays as it was.
		if (moved != 0) {
			directionX = centerX - targetX;
			directionY = centerY - targetY;
		}
	}

	private void setTarget(int targetX, int targetY) {
		this.targetX = targetX;
		this.targetY = targetY;
		// The target is kept on or inside the screen bounds before the direction is derived from
		// it.
		if (this.targetX < 0) {
			this.targetX = 0;
		} else if (this.targetX > Screen.width) {
			this.targetX = Screen.width;
		}
		if (this.targetY < 0) {
			this.targetY = 0;
		} else if (this.targetY > Screen.height) {
			this.targetY = Screen.height;
		}
		directionX = centerX - this.targetX;
		directionY = centerY - this.targetY;
	}

	// A coordinate of -1 leaves that axis unchanged
	private void setEnemyTarget(int index, int x, int y) {
		if (x != -1) {
			enemyTargetX[index] = x;
			if (enemyTargetX[index] < 0) {
				enemyTargetX[index] = 0;
			} else if (enemyTargetX[index] > Screen.width) {
				enemyTargetX[index] = Screen.width;
			}
			// Enemy directions are target minus centre, the reverse sign of the player's centre
			// minus target.
			enemyDirectionX[index] = enemyTargetX[index] - centerX;
		}
		if (y != -1) {
			enemyTargetY[index] = y;
			if (enemyTargetY[index] < 0) {
				enemyTargetY[index] = 0;
			} else if (enemyTargetY[index] > Screen.height) {
				enemyTargetY[index] = Screen.height;
			}
			enemyDirectionY[index] = enemyTargetY[index] - centerY;
		}
	}

	private void updatePlayerBoost(long delta) {
		if (playerDead) {
			return;
		}
		if (!playerBoosting) {
			if (boostCooldown > 0) {
				boostCooldown = (int) (boostCooldown - delta);
				if (boostCooldown < 0) {
					boostCooldown = 0;
					return;
				}
			}
		} else {
			// A boost never takes the player below 11 segments. It blinks every 100 and loses a
			// segment every 250 units of delta.
			if (playerLength <= 11) {
				playerBoosting = false;
				return;
			}
			blinkTimer = (int) (blinkTimer + delta);
			if (blinkTimer >= 100) {
				blinkTimer = 0;
				playerBlink = !playerBlink;
			}
			shrinkTimer = (int) (shrinkTimer + delta);
			if (shrinkTimer >= 250) {
				shrinkTimer = 0;
				shrinkPlayer();
			}
		}
	}

	// Boosting costs the player its last segment, which is dropped as food
	private void shrinkPlayer() {
		if (playerLength > 11) {
			// With no free food slot, the player does not shrink this tick.
			for (int food = 0; food < 200; food++) {
				if (!foodActive[food]) {
					placeFood(food, SaveData.playerColor, playerSegments[playerLength - 1].centerX(),
							playerSegments[playerLength - 1].centerY(), foodTypeForLength(playerLength), false);
					playerLength--;
					if (playerLength <= 11) {
						playerLength = 11;
						playerBoosting = false;
						playerBlink = false;
						boostCooldown = 0;
						blinkTimer = 0;
						return;
					}
					return;
				}
			}
			return;
		}
	}

	private void updateEnemyBoost(long delta) {
		for (int enemy = 0; enemy < 3; enemy++) {
			if (!enemyDead[enemy]) {
				if (!enemyBoosting[enemy]) {
					if (enemyBoostTimers[enemy] > 0) {
						enemyBoostTimers[enemy] = (int) (enemyBoostTimers[enemy] - delta);
						if (enemyBoostTimers[enemy] < 0) {
							enemyBoostTimers[enemy] = 0;
						}
						if (enemyBoostTimers[enemy] == 0) {
							int boosting = 0;
							// Counts the enemies that are already boosting before this one may
							// start.
							for (int other = 0; other < 3; other++) {
								if (enemyBoosting[other]) {
									boosting++;
								}
							}
							if (boosting < 3) {
								enemyBoostTimers[enemy] = 500 + RandomUtil.nextInt(2000);
								enemyBoosting[enemy] = true;
							} else {
								enemyBoostTimers[enemy] = 2500 + RandomUtil.nextInt(5000);
							}
						}
					}
				} else {
					if (enemyBoostTimers[enemy] > 0) {
						enemyBoostTimers[enemy] = (int) (enemyBoostTimers[enemy] - delta);
						if (enemyBoostTimers[enemy] < 0) {
							enemyBoostTimers[enemy] = 0;
						}
						if (enemyBoostTimers[enemy] == 0) {
							enemyBoosting[enemy] = false;
							enemyBlink[enemy] = false;
							enemyBoostTimers[enemy] = 2500 + RandomUtil.nextInt(5000);
							enemyBlinkTimers[enemy] = 0;
							// On the tick a boost ends, blinking and shrinking are skipped.
							continue;
						}
					}
					enemyBlinkTimers[enemy] = (int) (enemyBlinkTimers[enemy] + delta);
					if (enemyBlinkTimers[enemy] >= 100) {
						enemyBlinkTimers[enemy] = 0;
						enemyBlink[enemy] = !enemyBlink[enemy];
					}
					enemyShrinkTimers[enemy] = (int) (enemyShrinkTimers[enemy] + delta);
					if (enemyShrinkTimers[enemy] >= 250) {
						enemyShrinkTimers[enemy] = 0;
						if (enemyLengths[enemy] > 11) {
							for (int food = 0; food < 200; food++) {
								if (!foodActive[food]) {
									placeFood(food, enemyColors[enemy],
											enemySegments[enemy][enemyLengths[enemy] - 1].centerX(),
											enemySegments[enemy][enemyLengths[enemy] - 1].centerY(),
											foodTypeForLength(enemyLengths[enemy]), false);
									enemyLengths[enemy]--;
									if (enemyLengths[enemy] <= 11) {
										enemyLengths[enemy] = 11;
										enemyBoosting[enemy] = false;
										enemyBlink[enemy] = false;
										enemyBoostTimers[enemy] = 2500 + RandomUtil.nextInt(5000);
										enemyBlinkTimers[enemy] = 0;
									}
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	private void checkCollisions() {
		// Segment 1 is treated as the head. The hit distance is the two half-widths plus an eighth
		// of a width; with 15-pixel segments that is 7 + 7 + 1 = 15.
		int tolerance = playerSegments[1].width >> 3;
		// Player's head against the enemies' bodies
		if (!playerDead) {
			for (int enemy = 0; enemy < 3; enemy++) {
				if (!enemyDead[enemy]) {
					for (int segment = 2; segment < enemyLengths[enemy]; segment++) {
						// Only enemy segments at least partly on screen can kill the player;
						// segments 0 and 1 are skipped.
						if (enemySegments[enemy][segment].right() >= 0 && enemySegments[enemy][segment].x <= Screen.width
								&& enemySegments[enemy][segment].bottom() >= 0
								&& enemySegments[enemy][segment].y <= Screen.height
								&& distance(playerSegments[1].centerX(), playerSegments[1].centerY(),
										enemySegments[enemy][segment].centerX(), enemySegments[enemy][segment].centerY())
										<= (playerSegments[1].width >> 1) + (enemySegments[enemy][segment].width >> 1) + tolerance) {
							GameScreen screen = this;
							if (!playerDead) {
								screen.playerDead = true;
								if (screen.playerBoosting) {
									screen.playerBoosting = false;
									screen.playerBlink = false;
									screen.blinkTimer = 0;
								}
								// Boosting and blinking stop on death; off-screen food is then
								// dropped from the field before the body turns into food.
								screen.deathTimer = 150;
								// Food outside the screen disappears
								for (int food = 0; food < 200; food++) {
									if (screen.foodActive[food] && (screen.foodRects[food].right() < 0
											|| screen.foodRects[food].x > Screen.width
											|| screen.foodRects[food].bottom() < 0
											|| screen.foodRects[food].y > Screen.height)) {
										screen.foodActive[food] = false;
									}
								}
								// The dead body is turned into food, spaced out along its length
								int spacing = screen.segmentSize >> 1;
								// Starting at 3 makes the first eligible segment always drop; the
								// far-off last position lets it pass the spacing test.
								int skipped = 3;
								int lastX = -1000000;
								int lastY = -1000000;
								for (int part = 1; part < screen.playerLength; part++) {
									// A body segment becomes food only if it is chosen (forced
									// after 3 skips, otherwise a coin flip), lies at least half a
									// segment from the last drop on both axes, is inside the field
									// around its centre and is on screen.
									if ((skipped >= 3 || RandomUtil.nextInt(2) == 0)
											&& Math.abs(lastX - screen.playerSegments[part].centerX()) >= spacing
											&& Math.abs(lastY - screen.playerSegments[part].centerY()) >= spacing
											&& Math.abs(screen.centerX - screen.cameraCellX * screen.cellWidth
													- screen.playerSegments[part].centerX()) < screen.fieldWidth >> 1
											&& Math.abs(screen.centerY - screen.cameraCellY * screen.cellHeight
													- screen.playerSegments[part].centerY()) < screen.fieldHeight >> 1
											&& screen.playerSegments[part].right() >= 0
											&& screen.playerSegments[part].x <= Screen.width
											&& screen.playerSegments[part].bottom() >= 0
											&& screen.playerSegments[part].y <= Screen.height) {
										for (int food = 0; food < 200; food++) {
											// skipped and the last position change only when a
											// free slot is found; with all 200 slots taken,
											// nothing drops and the skip count keeps growing.
											if (!screen.foodActive[food]) {
												skipped = 0;
												lastX = screen.playerSegments[part].centerX();
												lastY = screen.playerSegments[part].centerY();
												screen.placeFood(food, SaveData.playerColor,
														screen.playerSegments[part].centerX(),
														screen.playerSegments[part].centerY(),
														foodTypeForLength(screen.playerLength), true);
												break;
											}
										}
									} else {
										skipped++;
									}
								}
							}
							// Leaves both loops after the first hit, so the player dies once per
							// call.
							enemy = 3;
							break;
						}
					}
				}
			}
		}
		// Enemies' heads against the player's body
		if (!playerDead) {
			for (int enemy = 0; enemy < 3; enemy++) {
				if (!enemyDead[enemy]) {
					for (int segment = 2; segment < playerLength; segment++) {
						if (distance(enemySegments[enemy][1].centerX(), enemySegments[enemy][1].centerY(),
								playerSegments[segment].centerX(), playerSegments[segment].centerY())
								<= (enemySegments[enemy][1].width >> 1) + (playerSegments[segment].width >> 1) + tolerance) {
							killEnemy(enemy);
							break;
						}
					}
				}
			}
		}
		// Enemies' heads against each other's bodies
		for (int enemy = 0; enemy < 3; enemy++) {
			if (!enemyDead[enemy]) {
				for (int other = 0; other < 3; other++) {
					if (other != enemy && !enemyDead[other]) {
						for (int segment = 2; segment < enemyLengths[other]; segment++) {
							if (distance(enemySegments[enemy][1].centerX(), enemySegments[enemy][1].centerY(),
									enemySegments[other][segment].centerX(), enemySegments[other][segment].centerY())
									<= (enemySegments[enemy][1].width >> 1) + (enemySegments[other][segment].width >> 1)
											+ tolerance) {
								killEnemy(enemy);
								other = 3;
								break;
							}
						}
					}
				}
			}
		}
	}
}
