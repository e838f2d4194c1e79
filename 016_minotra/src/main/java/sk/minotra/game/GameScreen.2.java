package sk.minotra.game;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.FixedMath;
import sk.minotra.ResourceManager;
import sk.minotra.SaveData;
import sk.minotra.ScreenSize;
import sk.minotra.SoundIds;
import sk.minotra.b.Input;
import sk.minotra.b.RandomUtil;
import sk.minotra.b.Rect;
import sk.minotra.c.Font;

/**
 * Per-frame driver in which screenState and subState pick the step. 0/0 loads resources, 0/1 lays
 * out the menu, 0/2 waits on delayTimer, 1/4 slides between pages and 2/0 runs play.
 */
public class GameScreen {
	private ScreenSize canvas;
	private Font font;
	private Font canvas2;
	private int delayTimer;
	private Image logoImage;
	private Image buttonImage;
	private Image backgroundImage;
	private Image cursorImage;
	private Image arrowImage;
	private Image bombImage;
	private Image centerMarkerImage;
	private Image cloudImage;
	private Image bannerImage;
	private Image buttonImage2;
	private Sprite ballSprite;
	private Sprite avatarSprite;
	private Sprite appleSprite;
	private Sprite bgSprite;
	private Sprite flashSprite;
	private Sprite cursorSprite;
	private Sprite arrowSprite;
	private Sprite cursorSprite2;
	private Sprite mediumSprite;
	private Sprite helpSprite;
	private Sprite exitSprite;
	private Sprite buttonSprite;
	private Rect panelRect;
	/**
	 * These are fixed capacities. segmentCount must stay within 501, and each of the three chains
	 * keeps columnFill within 501. The item slots in items, blockActive and collected share
	 * indices 0 to 199.
	 */
	private Rect[] segments = new Rect[501];
	private Rect[][] chainNodes = new Rect[3][501];
	private Rect[] items = new Rect[200];
	private Rect probeRect;
	private Rect altProbeRect;
	private int screenState;
	private int subState;
	private int animatedValue = 0;
	private int listTop;
	private int colOffset;
	private int rowCount;
	private int colCount;
	private int startX;
	private int scrollStep;
	private int lastY;
	private int lastTick;
	private int endStep = 0;
	private int lineGap = 0;
	private int pressCount = 0;
	private int effectTimer = 0;
	private int baseRadiusX = 0;
	private int baseRadiusY = 0;
	private int segmentSize = 0;
	private int segmentCount = 0;
	private int cameraX = -1;
	private int cameraY = -1;
	private int angleIndex = 0;
	private int attackPhase = 0;
	private int attackTimer = 0;
	private int dropTimer = 0;
	private int gridSpacing = 0;
	private int[] attackTable = new int[3];
	private int[] columnFill = new int[3];
	private int[] enemySegmentCounts = new int[3];
	private int[] groupTargetXs = new int[3];
	private int[] costTable = new int[3];
	private int[] deltaX = new int[3];
	private int[] deltaY = new int[3];
	private int[] columnExtra = new int[3];
	private int[] enemyCounters = new int[3];
	private int[] actionType = new int[3];
	private int[] colorTable = new int[3];
	private int activeCount = 0;
	private int areaWidth = 0;
	private int areaHeight = 0;
	private int scaleX = 0;
	private int scaleY = 0;
	private int[] groupX = new int[3];
	private int[] groupY = new int[3];
	private int[] groupX2 = new int[3];
	private int[] groupY2 = new int[3];
	private int[] cooldowns = new int[3];
	private int[] cooldown = new int[3];
	private boolean busy = false;
	private boolean paused = false;
	private boolean inFlight = false;
	private boolean isHit = false;
	private boolean hintShown = false;
	private boolean isFrozen = false;
	private boolean isIdle = true;
	private boolean dying = false;
	private boolean[] blockActive = new boolean[200];
	private boolean[] collected = new boolean[200];
	private boolean gameOver = false;
	private boolean[] columnLocked = new boolean[3];
	private boolean[] enemyActive = new boolean[3];
	private boolean chasing = false;
	private boolean[] enemyAlerted = new boolean[3];
	private boolean isCancelled = false;
	private boolean isMovingRight = false;
	private boolean hideHud = false;
	private int pauseCountdown = 0;
	/**
	 * The centre is taken from ScreenSize when the object is built, not on every frame.
	 */
	private int centerX = ScreenSize.width >> 1;
	private int centerY = ScreenSize.height >> 1;
	private int extraB = 0;

	public void update(long delta) {
		// An interruption skips the whole frame, repaint included, and re-arms the 50-frame music
		// check for the resume.
		if (canvas.isInterrupted()) {
			handleInterrupt();
			pauseCountdown = 50;
			return;
		}
		// With hideHud set, input, animations and timers still run, but the state machine and the
		// music checks do not.
		if (hideHud) {
			processInput();
			updateAnimations();
			updateTimers(delta);
			canvas.repaint();
			return;
		}
		// pauseCountdown counts frames. At 0 the track for the current screen restarts only if it
		// is not already playing, and the count is re-armed to 50 so it is checked again. Once the
		// track is found playing, the checks stop.
		if (pauseCountdown > 0) {
			pauseCountdown--;
			if (pauseCountdown <= 0) {
				// restart the music that belongs to the current screen
				if (screenState == 2 && (subState == 0 || subState == 1)) {
					if (subState == 0) {
						if (!ScreenSize.sound.isPlaying(SoundIds.gameTrack)) {
							ScreenSize.sound.stop();
							ScreenSize.sound.play(SoundIds.gameTrack, -1);
							pauseCountdown = 50;
						}
					} else if (subState == 1 && !ScreenSize.sound.isPlaying(SoundIds.bonusTrack)) {
						ScreenSize.sound.stop();
						ScreenSize.sound.play(SoundIds.bonusTrack, -1);
						pauseCountdown = 50;
					}
				} else if (!ScreenSize.sound.isPlaying(0)) {
					ScreenSize.sound.stop();
					ScreenSize.sound.play(0, -1);
					pauseCountdown = 50;
				}
			}
		}
		// busy is set around the loading steps; while it holds, the frame does nothing, repaint
		// included.
		if (!busy) {
			processInput();
			// A pause first waits out extraB frames. It then ends only when none of inFlight,
			// hintShown, isHit or isFrozen holds.
			if (paused) {
				if (extraB > 0) {
					extraB--;
				} else if (!inFlight && !hintShown && !isHit && !isFrozen) {
					resumeGame();
				}
			}
			updateAnimations();
			updateTimers(delta);
			// ease the displayed value towards the stored one
			if ((screenState != 2 || subState == 1 && endStep >= 5) && animatedValue != SaveData.targetValue) {
				int step;
				if ((step = SaveData.targetValue >> 2) < 1) {
					step = 1;
				}
				if (animatedValue < SaveData.targetValue) {
					animatedValue += step;
					if (animatedValue > SaveData.targetValue) {
						animatedValue = SaveData.targetValue;
					}
				} else {
					animatedValue -= step;
					if (animatedValue < SaveData.targetValue) {
						animatedValue = SaveData.targetValue;
					}
				}
			}
			switch (screenState) {
				case 0:
					switch (subState) {
						case 0:
							if (!paused && !busy) {
								busy = true;
								ResourceManager.loadFonts(new int[]{0, 1});
								font = ResourceManager.fonts[0];
								canvas2 = ResourceManager.fonts[1];
								// lineGap is 3/16 of the font height plus 1: a height of 16 gives
								// 2 + 1 + 1 = 4.
								lineGap = (font.getHeight() >> 3) + (font.getHeight() >> 4) + 1;
								if (lineGap < 1) {
									lineGap = 1;
								}
								ResourceManager.loadImages(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
								// Each field reads one of the slot numbers listed in the load call
								// just above.
								logoImage = ResourceManager.images[1];
								buttonImage = ResourceManager.images[2];
								backgroundImage = ResourceManager.images[3];
								cursorImage = ResourceManager.images[4];
								arrowImage = ResourceManager.images[5];
								bombImage = ResourceManager.images[6];
								centerMarkerImage = ResourceManager.images[7];
								cloudImage = ResourceManager.images[8];
								bannerImage = ResourceManager.images[9];
								buttonImage2 = ResourceManager.images[10];
								ResourceManager.loadSprites(new int[]{0, 1, 2, 7, 6, 3, 5, 8, 9, 10, 11, 4});
								ballSprite = ResourceManager.sprites[0];
								avatarSprite = ResourceManager.sprites[1];
								appleSprite = ResourceManager.sprites[2];
								bgSprite = ResourceManager.sprites[7];
								flashSprite = ResourceManager.sprites[6];
								cursorSprite = ResourceManager.sprites[3];
								arrowSprite = ResourceManager.sprites[5];
								cursorSprite2 = ResourceManager.sprites[8];
								mediumSprite = ResourceManager.sprites[9];
								helpSprite = ResourceManager.sprites[10];
								exitSprite = ResourceManager.sprites[11];
								buttonSprite = ResourceManager.sprites[4];
								setState(0, 1);
								busy = false;
							}
							break;
						case 1:
							if (!paused && !busy) {
								busy = true;
								FixedMath.buttonCount = 0;
								// The free width splits into three equal gaps around two columns:
								// width 240 with 60-wide buttons gives 40, placing buttons at 40
								// and 140. The free height, less the arrow height, splits into
								// four gaps: height 320, arrow 20 and buttons 60 give 30, with
								// rows at 30, 120 and 210. The buttons fill FixedMath.buttons 0 to
								// 5 after buttonCount is reset.
								int marginX = (ScreenSize.width - (ballSprite.getWidth() << 1)) / 3;
								int marginY = (ScreenSize.height - arrowImage.getHeight() - ballSprite.getHeight() * 3) / 4;
								int index = 0;
								// two columns of three buttons
								for (int row = 0; row < 3; row++) {
									int y = marginY + row * (ballSprite.getHeight() + marginY);
									FixedMath.buttons[index] = new Rect(marginX, y, ballSprite.getWidth(),
											ballSprite.getHeight());
									FixedMath.buttons[index + 1] = new Rect((marginX << 1) + ballSprite.getWidth(), y,
											ballSprite.getWidth(), ballSprite.getHeight());
									index += 2;
								}
								startX = buttonImage.getHeight() + backgroundImage.getHeight();
								listTop = startX >> 3;
								colOffset = -buttonImage.getHeight() + (buttonImage.getHeight() >> 4);
								rowCount = -startX;
								colCount = -startX;
								scrollStep = startX / 5;
								lastY = bgSprite.getHeight() * 3;
								// The panel width is the shorter screen side less a sixteenth, so
								// 240x320 gives 225. Its height is three bgSprite heights, and the
								// panel is centred.
								lastTick = ScreenSize.width < ScreenSize.height ? ScreenSize.width - (ScreenSize.width >> 4) : ScreenSize.height - (ScreenSize.height >> 4);
								int panelTop = (ScreenSize.height >> 1) - (lastY >> 1);
								panelRect = new Rect((ScreenSize.width >> 1) - (lastTick >> 1), panelTop, lastTick, lastY);
								// This is enough cursorImage heights to cover the screen, plus one
								// for the remainder: 320 over 24 gives 14.
								pressCount = ScreenSize.height / cursorImage.getHeight() + 1;
								cursorImage.getHeight();
								layoutMenu();
								setState(0, 2);
								busy = false;
							}
							break;
						case 2:
							// delayTimer counts down by delta; at zero or below the screen moves
							// on at once.
							if (delayTimer > 0) {
								delayTimer = (int) (delayTimer - delta);
								break;
							}
							setState(0, 3);
							break;
						case 3:
							updateMenu();
							break;
						default:
							break;
					}
					break;
				case 1:
					switch (subState) {
						case 0:
						case 1:
							updateMenu();
							break;
						case 2:
							updateOverlay();
							break;
						case 4:
							// slide between pages
							if (isCancelled) {
								attackPhase -= attackTimer;
								if (dropTimer == 0) {
									if (attackPhase <= -ScreenSize.width) {
										angleIndex++;
										if (angleIndex > 8) {
											angleIndex = 8;
										}
										attackPhase = ScreenSize.width;
										dropTimer++;
									}
								} else {
									if (attackPhase < 0) {
										attackPhase = 0;
									}
									if (attackPhase == 0) {
										isCancelled = false;
										dropTimer = 0;
									}
								}
							} else if (isMovingRight) {
								attackPhase += attackTimer;
								if (dropTimer == 0) {
									if (attackPhase >= ScreenSize.width) {
										angleIndex--;
										if (angleIndex < 0) {
											angleIndex = 0;
										}
										attackPhase = -ScreenSize.width;
										dropTimer++;
									}
								} else {
									if (attackPhase > 0) {
										attackPhase = 0;
									}
									if (attackPhase == 0) {
										isMovingRight = false;
										dropTimer = 0;
									}
								}
							}
							updatePages(delta);
							break;
						default:
							break;
					}
					break;
				case 2:
					switch (subState) {
						case 0:
							if (!isIdle) {
								if (!gameOver) {
									// Only one direction steers: the first key pair alone gives 0,
									// the second pair alone gives 1, and both pairs or neither
									// leave steering alone.
									if (!Input.isActionDown(3) && !Input.isKeyDown(52) || Input.isActionDown(4) || Input.isKeyDown(54)) {
										if ((Input.isActionDown(4) || Input.isKeyDown(54)) && !Input.isActionDown(3) && !Input.isKeyDown(52)) {
											steerPlayer(1);
										}
									} else {
										steerPlayer(0);
									}
								}
								// The player moves before the chain heads, and updatePlayer runs
								// after the heads move but before the bodies follow.
								movePlayer(false);
								// move the head of every living chain
								for (int snake = 0; snake < 3; snake++) {
									if (!columnLocked[snake]) {
										int shift = enemySegmentCounts[snake];
										int headX = chainNodes[snake][0].centerX();
										int headY = chainNodes[snake][0].centerY();
										int targetX = headX + deltaX[snake];
										int targetY = headY + deltaY[snake];
										int dx = deltaX[snake];
										int dy = deltaY[snake];
										int stepX = 0;
										int stepY = 0;
										int length = distance(headX, headY, targetX, targetY);
										if (headX != targetX || headY != targetY) {
											// The offset is scaled up by 2 to the power of shift
											// and divided by its length, giving a step of about
											// 2^shift in the offset's direction. Offset (30, 40),
											// length 50 and shift 3 give steps 4 and 6, truncated
											// toward zero. The guard keeps a zero offset out of
											// the division.
											stepX = (dx << shift) / length;
											stepY = (dy << shift) / length;
										}
										// An alerted chain moves faster. A step of size 4 or more
										// gains three quarters of itself: 8 becomes 14, and -5
										// becomes -8 because -5 >> 2 is -2. A smaller step
										// doubles, so 3 becomes 6.
										if (enemyAlerted[snake]) {
											int quarterX = 0;
											if (stepX >= 4 || stepX <= -4) {
												quarterX = stepX >> 2;
											}
											int boostX;
											if ((boostX = stepX - quarterX) == 0) {
												if (stepX < 0) {
													boostX = -1;
												} else if (stepX > 0) {
													boostX = 1;
												}
											}
											stepX += boostX;
											int quarterY = 0;
											if (stepY >= 4 || stepY <= -4) {
												quarterY = stepY >> 2;
											}
											int boostY;
											if ((boostY = stepY - quarterY) == 0) {
												if (stepY < 0) {
													boostY = -1;
												} else if (stepY > 0) {
													boostY = 1;
												}
											}
											stepY += boostY;
										}
										chainNodes[snake][0].x += stepX;
										chainNodes[snake][0].y += stepY;
									}
								}
								updatePlayer(delta, false);
								int marginX;
								int marginY;
								if (ScreenSize.width >= 480 && ScreenSize.height >= 640) {
									// Larger screens keep a smaller share of the base radius, so
									// chains turn back sooner. The share is 3/4 from 480x640, then
									// 7/8, 15/16 and 31/32, and the full radius below 240x320. The
									// tests run largest first; baseRadiusX 200 on 480x640 gives
									// 150.
									marginX = baseRadiusX - (baseRadiusX >> 2);
									marginY = baseRadiusY - (baseRadiusY >> 2);
								} else if (ScreenSize.width >= 360 && ScreenSize.height >= 640) {
									marginX = baseRadiusX - (baseRadiusX >> 3);
									marginY = baseRadiusY - (baseRadiusY >> 3);
								} else if (ScreenSize.width >= 320 && ScreenSize.height >= 480) {
									marginX = baseRadiusX - (baseRadiusX >> 4);
									marginY = baseRadiusY - (baseRadiusY >> 4);
								} else if (ScreenSize.width >= 240 && ScreenSize.height >= 320) {
									marginX = baseRadiusX - (baseRadiusX >> 5);
									marginY = baseRadiusY - (baseRadiusY >> 5);
								} else {
									marginX = baseRadiusX;
									marginY = baseRadiusY;
								}
								for (int snake = 0; snake < 3; snake++) {
									if (columnLocked[snake]) {
										if (cooldowns[snake] > 0) {
											// The cooldown counts down by delta only while it is
											// positive. The respawn fires once, on the frame the
											// cooldown reaches zero or below, with (snake + 1) *
											// gridSpacing as its second argument.
											cooldowns[snake] = (int) (cooldowns[snake] - delta);
											if (cooldowns[snake] <= 0) {
												respawnEnemy(snake, (snake + 1) * gridSpacing);
											}
										}
									} else {
										// body follows the head
										for (int node = columnFill[snake] - 1; node >= 1; node--) {
											if (node < columnFill[snake] - columnExtra[snake]) {
												chainNodes[snake][node].x = chainNodes[snake][node - 1].x;
												chainNodes[snake][node].y = chainNodes[snake][node - 1].y;
											} else {
												columnExtra[snake]--;
												if (columnExtra[snake] < 0) {
													columnExtra[snake] = 0;
												}
											}
										}
										for (int node = columnFill[snake] - 1; node >= 1; node--) {
											if (node < columnFill[snake] - columnExtra[snake]) {
												// Subtraction binds tighter than the shift, so it is
												// the centre gap that gets halved: each node closes
												// half the gap to the node ahead. A gap of 7 gives
												// 3, and -7 gives -4 because the shift rounds down.
												// This pass must run after the copy pass above.
												chainNodes[snake][node].x += chainNodes[snake][node - 1].centerX() - chainNodes[snake][node].centerX() >> 1;
												chainNodes[snake][node].y += chainNodes[snake][node - 1].centerY() - chainNodes[snake][node].centerY() >> 1;
											}
										}
										boolean inside = true;
										// colorTable holds the region code that chooses the way
										// out. It is 0 when the head is past the margin on both
										// axes, aiming for the opposite corner; 1 when past the
										// horizontal margin only; 2 when past the vertical margin
										// only; and -1 inside. A new target is set only when the
										// code changes, so a head that stays outside is not
										// retargeted every frame.
										if (Math.abs(chainNodes[snake][0].centerX() - centerX) > marginX
												&& Math.abs(chainNodes[snake][0].centerY() - centerY) > marginY) {
											inside = false;
											if (colorTable[snake] != 0) {
												colorTable[snake] = 0;
												int goalX;
												int goalY;
												if (chainNodes[snake][0].centerX() < centerX && chainNodes[snake][0].centerY() < centerY) {
													goalX = ScreenSize.width;
													goalY = ScreenSize.height;
												} else if (chainNodes[snake][0].centerX() < centerX && chainNodes[snake][0].centerY() > centerY) {
													goalX = ScreenSize.width;
													goalY = 0;
												} else if (chainNodes[snake][0].centerX() > centerX && chainNodes[snake][0].centerY() < centerY) {
													goalX = 0;
													goalY = ScreenSize.height;
												} else {
													goalX = 0;
													goalY = 0;
												}
												setEnemyTarget(snake, goalX, goalY);
											}
										} else if (Math.abs(chainNodes[snake][0].centerX() - centerX) > marginX) {
											inside = false;
											if (colorTable[snake] != 1) {
												colorTable[snake] = 1;
												int goalX;
												if (chainNodes[snake][0].centerX() < centerX) {
													goalX = ScreenSize.width;
												} else {
													goalX = 0;
												}
												int goalY;
												// A head above centre aims for three quarters of the
												// height, or for the bottom edge once it is above
												// the top edge; a height of 320 gives 240.
												if (chainNodes[snake][0].centerY() < centerY) {
													if (chainNodes[snake][0].centerY() < 0) {
														goalY = ScreenSize.height;
													} else {
														goalY = ScreenSize.height - (ScreenSize.height >> 2);
													}
												} else if (chainNodes[snake][0].centerY() > centerY) {
													if (chainNodes[snake][0].centerY() > ScreenSize.height) {
														goalY = 0;
													} else {
														goalY = ScreenSize.height >> 2;
													}
												} else {
													goalY = ScreenSize.height >> 1;
												}
												setEnemyTarget(snake, goalX, goalY);
											}
										} else if (Math.abs(chainNodes[snake][0].centerY() - centerY) > marginY) {
											inside = false;
											if (colorTable[snake] != 2) {
												colorTable[snake] = 2;
												int goalY;
												if (chainNodes[snake][0].centerY() < centerY) {
													goalY = ScreenSize.height;
												} else {
													goalY = 0;
												}
												int goalX;
												// This mirrors the vertical case on x: a width of
												// 240 gives 180, or the far edge once the head is
												// off screen.
												if (chainNodes[snake][0].centerX() < centerX) {
													if (chainNodes[snake][0].centerX() < 0) {
														goalX = ScreenSize.width;
													} else {
														goalX = ScreenSize.width - (ScreenSize.width >> 2);
													}
												} else if (chainNodes[snake][0].centerX() > centerX) {
													if (chainNodes[snake][0].centerX() > ScreenSize.width) {
														goalX = 0;
													} else {
														goalX = ScreenSize.width >> 2;
													}
												} else {
													goalX = ScreenSize.width >> 1;
												}
												setEnemyTarget(snake, goalX, goalY);
											}
										} else {
											colorTable[snake] = -1;
										}
										// Every frame spent outside re-arms these: a random
										// cooldown of at least 500, the alerted speed, no action
										// and a full 250 counter. Probing resumes only after the
										// head comes back inside.
										if (!inside) {
											cooldown[snake] = 500 + RandomUtil.nextInt(2500);
											enemyAlerted[snake] = true;
											actionType[snake] = -1;
											enemyCounters[snake] = 250;
											enemyActive[snake] = false;
										}
										if (inside) {
											int stepX;
											// Each step is a sixteenth of the screen side, at
											// least 1; a width of 240 gives 15.
											if ((stepX = ScreenSize.width / 16) < 1) {
												stepX = 1;
											}
											int stepY;
											if ((stepY = ScreenSize.height / 16) < 1) {
												stepY = 1;
											}
											int action = -1;
											if (enemyActive[snake]) {
												// The segment probe is skipped only when gameOver
												// and dying both hold.
												if (!gameOver || !dying) {
													// look for a segment close to the head
													if (probeRect == null) {
														probeRect = new Rect(0, 0, 0, 0);
													}
													int pad;
													// The probe box reaches three head widths past each
													// side of the head: width 8 gives a pad of 24 and a
													// box 56 wide. The minimum pad of 1 keeps a
													// zero-width head probing. The probe Rect is
													// allocated once and reused, and segment 0 is never
													// tested.
													if ((pad = chainNodes[snake][0].width * 3) < 1) {
														pad = 1;
													}
													probeRect.x = chainNodes[snake][0].x - pad;
													probeRect.y = chainNodes[snake][0].y - pad;
													probeRect.width = chainNodes[snake][0].width + (pad << 1);
													probeRect.height = chainNodes[snake][0].height + (pad << 1);
													for (int segment = 1; segment < segmentCount; segment++) {
														if (probeRect.intersects(segments[segment])) {
															actionType[snake] = chooseDirection(snake, -1, segment);
															action = 0;
															enemyCounters[snake] = 250;
															enemyActive[snake] = false;
															break;
														}
													}
												}
												if (action == -1) {
													// look for another chain close to the head
													search: for (int other = 0; other < 3; other++) {
														if (other != snake && !columnLocked[other]) {
															if (altProbeRect == null) {
																altProbeRect = new Rect(0, 0, 0, 0);
															}
															int pad;
															if ((pad = chainNodes[snake][0].width * 3) < 1) {
																pad = 1;
															}
															altProbeRect.x = chainNodes[snake][0].x - pad;
															altProbeRect.y = chainNodes[snake][0].y - pad;
															altProbeRect.width = chainNodes[snake][0].width + (pad << 1);
															altProbeRect.height = chainNodes[snake][0].height + (pad << 1);
															// Only nodes from 1 are tested, so another chain's
															// head never counts. The labelled break keeps just
															// the first hit.
															for (int node = 1; node < columnFill[other]; node++) {
																if (altProbeRect.intersects(chainNodes[other][node])) {
																	actionType[snake] = chooseDirection(snake, other, node);
																	action = 1;
																	enemyCounters[snake] = 250;
																	enemyActive[snake] = false;
																	break search;
																}
															}
														}
													}
												}
											}
											// With nothing hit, a running counter is spent by
											// delta. The chain turns probing back on once the
											// counter falls to 219, that is 31 units after a reset
											// to 250.
											if (action == -1 && enemyCounters[snake] > 0) {
												action = 2;
												enemyCounters[snake] = (int) (enemyCounters[snake] - delta);
												if (!enemyActive[snake] && enemyCounters[snake] <= 219) {
													enemyActive[snake] = true;
												}
											}
											// After the counter runs out, a chain starts a random
											// edge walk only on a frame where nextInt(20) returns
											// 0. It then gets a shorter counter of 125.
											if (action == -1 && enemyCounters[snake] <= 0 && RandomUtil.nextInt(20) == 0) {
												action = 3;
												actionType[snake] = RandomUtil.nextInt(8);
												enemyCounters[snake] = 125;
												enemyActive[snake] = false;
											}
											if (action != -1) {
												int goalX = -1;
												int goalY = -1;
												// Each case moves the goal one stepX or stepY from
												// (groupTargetXs, costTable), roughly along the
												// screen border toward an end point, and clamps it
												// to the screen. Reaching the end point ends the
												// action at once. The end points are: 0 left middle,
												// 1 right middle, 2 top middle, 3 bottom middle, 4
												// top-left, 5 bottom-left, 6 top-right and 7
												// bottom-right. An actionType of -1 falls to default
												// and leaves both goals at -1.
												switch (actionType[snake]) {
													case 0:
														if (groupTargetXs[snake] > ScreenSize.width >> 1) {
															if (costTable[snake] != 0 && costTable[snake] != ScreenSize.height) {
																goalX = groupTargetXs[snake];
																if (costTable[snake] < ScreenSize.height >> 1) {
																	goalY = costTable[snake] - stepY;
																} else {
																	goalY = costTable[snake] + stepY;
																}
															} else {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] != 0) {
															goalX = groupTargetXs[snake] - stepX;
															goalY = costTable[snake];
														} else {
															goalX = groupTargetXs[snake];
															if (costTable[snake] < ScreenSize.height >> 1) {
																if ((goalY = costTable[snake] + stepY) > ScreenSize.height >> 1) {
																	goalY = ScreenSize.height >> 1;
																}
															} else if ((goalY = costTable[snake] - stepY) < ScreenSize.height >> 1) {
																goalY = ScreenSize.height >> 1;
															}
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == 0 && goalY == ScreenSize.height >> 1) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 1:
														if (groupTargetXs[snake] < ScreenSize.width >> 1) {
															if (costTable[snake] != 0 && costTable[snake] != ScreenSize.height) {
																goalX = groupTargetXs[snake];
																if (costTable[snake] < ScreenSize.height >> 1) {
																	goalY = costTable[snake] - stepY;
																} else {
																	goalY = costTable[snake] + stepY;
																}
															} else {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] != ScreenSize.width) {
															goalX = groupTargetXs[snake] + stepX;
															goalY = costTable[snake];
														} else {
															goalX = groupTargetXs[snake];
															if (costTable[snake] < ScreenSize.height >> 1) {
																if ((goalY = costTable[snake] + stepY) > ScreenSize.height >> 1) {
																	goalY = ScreenSize.height >> 1;
																}
															} else if ((goalY = costTable[snake] - stepY) < ScreenSize.height >> 1) {
																goalY = ScreenSize.height >> 1;
															}
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == ScreenSize.width && goalY == ScreenSize.height >> 1) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 2:
														if (costTable[snake] > ScreenSize.height >> 1) {
															if (groupTargetXs[snake] != 0 && groupTargetXs[snake] != ScreenSize.width) {
																if (groupTargetXs[snake] < ScreenSize.width >> 1) {
																	goalX = groupTargetXs[snake] - stepX;
																} else {
																	goalX = groupTargetXs[snake] + stepX;
																}
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															}
														} else if (costTable[snake] != 0) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] - stepY;
														} else {
															if (groupTargetXs[snake] < ScreenSize.width >> 1) {
																if ((goalX = groupTargetXs[snake] + stepX) > ScreenSize.width >> 1) {
																	goalX = ScreenSize.width >> 1;
																}
															} else if ((goalX = groupTargetXs[snake] - stepX) < ScreenSize.width >> 1) {
																goalX = ScreenSize.width >> 1;
															}
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == ScreenSize.width >> 1 && goalY == 0) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 3:
														if (costTable[snake] < ScreenSize.height >> 1) {
															if (groupTargetXs[snake] != 0 && groupTargetXs[snake] != ScreenSize.width) {
																if (groupTargetXs[snake] < ScreenSize.width >> 1) {
																	goalX = groupTargetXs[snake] - stepX;
																} else {
																	goalX = groupTargetXs[snake] + stepX;
																}
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															}
														} else if (costTable[snake] != ScreenSize.height) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] + stepY;
														} else {
															if (groupTargetXs[snake] < ScreenSize.width >> 1) {
																if ((goalX = groupTargetXs[snake] + stepX) > ScreenSize.width >> 1) {
																	goalX = ScreenSize.width >> 1;
																}
															} else if ((goalX = groupTargetXs[snake] - stepX) < ScreenSize.width >> 1) {
																goalX = ScreenSize.width >> 1;
															}
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == ScreenSize.width >> 1 && goalY == ScreenSize.height) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 4:
														if (groupTargetXs[snake] >= ScreenSize.width && costTable[snake] <= ScreenSize.height) {
															if (costTable[snake] != 0) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															} else {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] <= ScreenSize.width && costTable[snake] >= ScreenSize.height) {
															if (groupTargetXs[snake] != 0) {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															}
														} else if (groupTargetXs[snake] != 0) {
															goalX = groupTargetXs[snake] - stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != 0) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] - stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == 0 && goalY == 0) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 5:
														if (groupTargetXs[snake] >= ScreenSize.width && costTable[snake] >= 0) {
															if (costTable[snake] != ScreenSize.height) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															} else {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] <= ScreenSize.width && costTable[snake] <= 0) {
															if (groupTargetXs[snake] != 0) {
																goalX = groupTargetXs[snake] - stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															}
														} else if (groupTargetXs[snake] != 0) {
															goalX = groupTargetXs[snake] - stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != ScreenSize.height) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] + stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == 0 && goalY == ScreenSize.height) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 6:
														if (groupTargetXs[snake] <= 0 && costTable[snake] <= ScreenSize.height) {
															if (costTable[snake] != 0) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															} else {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] >= 0 && costTable[snake] >= ScreenSize.height) {
															if (groupTargetXs[snake] != ScreenSize.width) {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] - stepY;
															}
														} else if (groupTargetXs[snake] != ScreenSize.width) {
															goalX = groupTargetXs[snake] + stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != 0) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] - stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == ScreenSize.width && goalY == 0) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													case 7:
														if (groupTargetXs[snake] <= 0 && costTable[snake] >= 0) {
															if (costTable[snake] != ScreenSize.height) {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															} else {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															}
														} else if (groupTargetXs[snake] >= 0 && costTable[snake] <= 0) {
															if (groupTargetXs[snake] != ScreenSize.width) {
																goalX = groupTargetXs[snake] + stepX;
																goalY = costTable[snake];
															} else {
																goalX = groupTargetXs[snake];
																goalY = costTable[snake] + stepY;
															}
														} else if (groupTargetXs[snake] != ScreenSize.width) {
															goalX = groupTargetXs[snake] + stepX;
															goalY = costTable[snake];
														} else if (costTable[snake] != ScreenSize.height) {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake] + stepY;
														} else {
															goalX = groupTargetXs[snake];
															goalY = costTable[snake];
														}
														if (goalX < 0) {
															goalX = 0;
														} else if (goalX > ScreenSize.width) {
															goalX = ScreenSize.width;
														}
														if (goalY < 0) {
															goalY = 0;
														} else if (goalY > ScreenSize.height) {
															goalY = ScreenSize.height;
														}
														if (goalX == ScreenSize.width && goalY == ScreenSize.height) {
															enemyCounters[snake] = 0;
															enemyActive[snake] = true;
															actionType[snake] = -1;
														}
														break;
													default:
														break;
												}
												// Both goals are -1 only when no case ran, because
												// clamping keeps every computed goal at 0 or above.
												if (goalX != -1 || goalY != -1) {
													setEnemyTarget(snake, goalX, goalY);
												}
												// A spent counter ends the action and turns probing
												// back on, so action 2 countdowns also finish here.
												if (enemyCounters[snake] <= 0) {
													actionType[snake] = -1;
													if (!enemyActive[snake]) {
														enemyActive[snake] = true;
													}
												}
											}
										}
										updateEnemy(snake);
									}
								}
								// drop items that left the visible area
								for (int item = 0; item < 200; item++) {
									if (blockActive[item]) {
										int offsetX;
										int offsetY;
										if (chasing) {
											// While chasing, the camera offset is halved before
											// scaling. Items more than half the area away are
											// freed, and activeCount is kept at 0 or above.
											offsetX = centerX - (cameraX >> 1) * scaleX - items[item].centerX();
											offsetY = centerY - (cameraY >> 1) * scaleY - items[item].centerY();
										} else {
											offsetX = centerX - cameraX * scaleX - items[item].centerX();
											offsetY = centerY - cameraY * scaleY - items[item].centerY();
										}
										if (Math.abs(offsetX) > areaWidth >> 1 || Math.abs(offsetY) > areaHeight >> 1) {
											blockActive[item] = false;
											collected[item] = false;
											activeCount--;
											if (activeCount < 0) {
												activeCount = 0;
											}
										}
									}
								}
								// The counting zone reaches 3/8 of the area each way from the
								// centre: areaWidth 800 gives 300. Unlike the culling above, it
								// uses the full camera offset while chasing.
								int nearX = (areaWidth >> 1) - (areaWidth >> 3);
								int nearY = (areaHeight >> 1) - (areaHeight >> 3);
								int visible = 0;
								for (int item = 0; item < 200; item++) {
									if (blockActive[item] && Math.abs(centerX - cameraX * scaleX - items[item].centerX()) < nearX
											&& Math.abs(centerY - cameraY * scaleY - items[item].centerY()) < nearY) {
										visible++;
									}
								}
								// Spawning only tops up the field below 25 visible items. A free
								// slot spawns when nextInt(40) returns 0 with none visible,
								// nextInt(50) with 1 or 2, nextInt(60) with 3 to 5 and nextInt(70)
								// from 6. The scan stops at 12, and visible grows with each spawn
								// within the same loop.
								if (visible < 25) {
									for (int item = 0; item < 200; item++) {
										boolean spawn = false;
										if (!blockActive[item]) {
											if (visible < 0) {
												if (RandomUtil.nextInt(10) == 0) {
													spawn = true;
												}
											} else if (visible < 0) {
												if (RandomUtil.nextInt(20) == 0) {
													spawn = true;
												}
											} else if (visible < 0) {
												if (RandomUtil.nextInt(30) == 0) {
													spawn = true;
												}
											} else if (visible < 1) {
												if (RandomUtil.nextInt(40) == 0) {
													spawn = true;
												}
											} else if (visible < 3) {
												if (RandomUtil.nextInt(50) == 0) {
													spawn = true;
												}
											} else if (visible < 6) {
												if (RandomUtil.nextInt(60) == 0) {
													spawn = true;
												}
											} else {
												if (visible >= 12) {
													break;
												}
												if (RandomUtil.nextInt(70) == 0) {
													spawn = true;
												}
											}
										}
										if (spawn) {
											spawnItem(item, -1);
											visible++;
										}
									}
								}
								// Collected items are freed after the spawn pass, so their slots
								// refill no sooner than the next frame.
								for (int item = 0; item < 200; item++) {
									if (blockActive[item] && collected[item]) {
										blockActive[item] = false;
										collected[item] = false;
									}
								}
								updateItems(delta);
								checkCollisions(false);
								// corner points in front of each chain's head
								for (int snake = 0; snake < 3; snake++) {
									// This reads node 1, so every chain, locked or not, needs at
									// least two nodes.
									int neckX = chainNodes[snake][1].centerX();
									int neckY = chainNodes[snake][1].centerY();
									int lead;
									if (ScreenSize.width >= 240 && ScreenSize.height >= 287) {
										// On screens from 240x287 the lead grows with attackTable.
										// segmentSize 12 with attackTable 50 gives 50 / 10 = 5,
										// while an attackTable below 24 keeps 12 / 6 - 1 = 1. The
										// lead is never below 1.
										lead = segmentSize / 6 - 1;
										if (attackTable[snake] >= segmentSize * 6) {
											lead = attackTable[snake] / 12;
										} else if (attackTable[snake] >= segmentSize << 2) {
											lead = attackTable[snake] / 10;
										} else if (attackTable[snake] >= segmentSize << 1) {
											lead = attackTable[snake] / 8;
										}
									} else {
										lead = segmentSize / 6;
									}
									if (lead < 1) {
										lead = 1;
									}
									double angle;
									// The two side angles lie a quarter turn (1.57 rad) either
									// side of the direction from the screen centre to the target.
									// Each is wrapped back by 6.28 when it goes past plus or minus
									// 6.28.
									double leftAngle = (angle = FixedMath.atan2(costTable[snake] - centerY, groupTargetXs[snake] - centerX)) - 1.57;
									double rightAngle = angle + 1.57;
									if (leftAngle < -6.28) {
										leftAngle += 6.28;
									} else if (leftAngle > 6.28) {
										leftAngle -= 6.28;
									}
									if (rightAngle < -6.28) {
										rightAngle += 6.28;
									} else if (rightAngle > 6.28) {
										rightAngle -= 6.28;
									}
									// The sine and cosine results are divided by 1000 here, so
									// multiplying by the lead first keeps the fractional part.
									int tipX = neckX + FixedMath.cos(angle) * lead / 1000;
									int tipY = neckY + FixedMath.sin(angle) * lead / 1000;
									// The half width is a quarter of attackTable, plus one when
									// attackTable is odd: 50 gives 12 and 51 gives 13.
									int halfWidth = attackTable[snake] >> 2;
									if (attackTable[snake] % 2 != 0) {
										halfWidth++;
									}
									groupX[snake] = tipX + FixedMath.cos(leftAngle) * halfWidth / 1000;
									groupY[snake] = tipY + FixedMath.sin(leftAngle) * halfWidth / 1000;
									groupX2[snake] = tipX + FixedMath.cos(rightAngle) * halfWidth / 1000;
									groupY2[snake] = tipY + FixedMath.sin(rightAngle) * halfWidth / 1000;
								}
								updateEffects(delta);
								updatePopups(delta);
								updateCamera();
								updateHud();
								updateLevel(delta);
								if (effectTimer > 0) {
									effectTimer = (int) (effectTimer - delta);
								}
								checkGameOver();
							}
							// The overlay updates on every frame of play, idle or not.
							updateGameOverlay(delta);
							break;
						case 1:
							updateResults(delta);
							break;
						case 2:
						case 3:
							updateMenu();
							break;
						case 4:
							updateOverlay();
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			canvas.repaint();
		}
	}
}
