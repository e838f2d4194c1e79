package sk.minotra.game;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;
import sk.minotra.util.Random;
import sk.minotra.util.Rect;
import sk.minotra.Constants;
import sk.minotra.Screen;

public class GameScreen {
	private Image logoImage;
	private Image logoImage2;
	
	private Rect[] buttonRects = new Rect[6];
    private int lastIndex;
    private int lastCount;
    // how many vehicles in a row came on the same side, per direction
    private int[] sideRepeatCounts;
    // side of the last spawned vehicle, per direction
    private int[] lastSides;
    private int frameIndex;
    private int activeSpriteIndex;
	private int cursor;
	
	private int delay;
	private int cursorTicks;
	
	private Rect[] cards;
	private Rect ballRect;
	
	private int[] colorTable;
	private int[] barX;
	private int[] barY;
	private int[] barWidth;
	private int[] barHeight;
	private int[] iconX;
	private int[] iconY;
	
	private Sprite[] effectSprites;
	private int speed;
	private int comboTimer;
	private int chargeTimer;
	private int[] cooldowns;
	private boolean isLoaded;
	private boolean leftPressed;
	private boolean rightPressed;
	private boolean downHeld;
	private boolean airborne;
	private boolean[] enemyLeftTouch;
	private boolean[] drifting;
	private boolean[] enemyAlerted;
	private boolean inMenu;
	private boolean blockInput;
	private boolean isAnimating;
	private boolean animating;
	private boolean defeat;
	
	// Picks the frame from the drag distance: 0 idle, 1-2 for the left inputs, 3-4 for the right ones,
	// the higher value once the input was held for 60 ticks.
	private void updateSteering(long elapsed, int distance) {
	    int frameIdx = distance;
		long elapsedTime = elapsed;
	    int step;
	    int minDistance;
	    int fastDistance;

	    if (frameIdx == 0) {
	        if (cursorTicks != 0L) {
	            cursorTicks = 0;
	        }
	        this.frameIndex = 0;
	        return;
	    } else {
	        // The first tier the screen fits wins. Smaller screens and animating lower the
	        // thresholds, never raise them.
	        if (Screen.width >= 480 && Screen.height >= 640) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 2;
	                    fastDistance = 14;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 2;
	                    fastDistance = 20;
	                } else {
	                    minDistance = 2;
	                    fastDistance = 28;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 4;
	                fastDistance = 20;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 4;
	                fastDistance = 28;
	            } else {
	                minDistance = 4;
	                fastDistance = 38;
	            }
	        } else if (Screen.width >= 320 && Screen.height >= 480) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 1;
	                    fastDistance = 10;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 1;
	                    fastDistance = 15;
	                } else {
	                    minDistance = 1;
	                    fastDistance = 21;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 3;
	                fastDistance = 15;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 3;
	                fastDistance = 21;
	            } else {
	                minDistance = 3;
	                fastDistance = 28;
	            }
	        } else if (Screen.width >= 240 && Screen.height >= 320) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 1;
	                    fastDistance = 7;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 1;
	                    fastDistance = 10;
	                } else {
	                    minDistance = 1;
	                    fastDistance = 14;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 2;
	                fastDistance = 10;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 2;
	                fastDistance = 14;
	            } else {
	                minDistance = 2;
	                fastDistance = 19;
	            }
	        } else if (Screen.width >= 176 && Screen.height >= 220) {
	            if (animating) {
	                if (activeSpriteIndex == 0) {
	                    minDistance = 1;
	                    fastDistance = 5;
	                } else if (activeSpriteIndex == 1) {
	                    minDistance = 1;
	                    fastDistance = 7;
	                } else {
	                    minDistance = 1;
	                    fastDistance = 10;
	                }
	            } else if (activeSpriteIndex == 0) {
	                minDistance = 1;
	                fastDistance = 7;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 1;
	                fastDistance = 10;
	            } else {
	                minDistance = 1;
	                fastDistance = 14;
	            }
	        } else if (animating) {
	            if (activeSpriteIndex == 0) {
	                minDistance = 1;
	                fastDistance = 3;
	            } else if (activeSpriteIndex == 1) {
	                minDistance = 1;
	                fastDistance = 5;
				} else {
					minDistance = 1;
					fastDistance = 7;
				}
			} else if (activeSpriteIndex == 0) {
				minDistance = 1;
				fastDistance = 5;
			} else if (activeSpriteIndex == 1) {
				minDistance = 1;
				fastDistance = 7;
			} else {
				minDistance = 1;
				fastDistance = 9;
			}
		}

	    // Right frames (3-4) need rightPressed or downHeld with neither leftPressed nor isLoaded.
	    // Left frames (1-2) need leftPressed or isLoaded with neither right input. Inputs from
	    // both sides, or from none, give frame 0.
	    if (!leftPressed && !isLoaded || rightPressed || downHeld) {
	        if (!rightPressed && !downHeld || leftPressed || isLoaded) {
	            if (cursorTicks != 0L) {
	                cursorTicks = 0;
	            }

	            this.frameIndex = 0;
	            return;
	        }

	        // The fast threshold is half of fastDistance. At 240x320, not animating, sprite 0
	        // gives minDistance 2 and fastDistance 10: distance 1 gives frame 0, 2 to 5 the base
	        // frame, and 6 or more the fast one.
	        if (frameIdx > fastDistance >> 1) {
				if (rightPressed) {
					// Only rightPressed adds hold time, so downHeld alone stays at frame 3. The
					// compound assignment narrows the long elapsed value into the int counter.
					cursorTicks += elapsedTime;
					if (cursorTicks >= 60L) {
						step = 4;
					} else {
						step = 3;
					}
				} else {
					step = 3;
				}
	        } else {
	            if (frameIdx < minDistance) {
	                if (cursorTicks != 0L) {
	                    cursorTicks = 0;
	                }

	                this.frameIndex = 0;
	                return;
	            }

	            // Dropping under the fast threshold restarts the hold, so the 60 ticks must be
	            // spent beyond it without a break.
	            if (cursorTicks != 0L) {
	                cursorTicks = 0;
	            }

	            step = 3;
	        }
	    } else if (frameIdx > fastDistance >> 1) {
	        if (leftPressed) {
				cursorTicks += elapsedTime;
				if (cursorTicks >= 60L) {
					step = 2;
				} else {
					step = 1;
				}
			} else {
				step = 1;
			}
	    } else {
			if (frameIdx < minDistance) {
				if (cursorTicks != 0L) {
					cursorTicks = 0;
				}

				this.frameIndex = 0;
				return;
			}

			if (cursorTicks != 0L) {
				cursorTicks = 0;
			}

			step = 1;
		}

	    this.frameIndex = step;
	}


	private static int ScaleTable(int index) {
	    // Scales by screen height against a 320 base, in tenths, with truncating division.
	    // Example: height 480 gives factor 15, so scales[i] = 6 becomes 9.
	    int factor = Screen.height * 10 / 320;
	    return Constants.scales[index] * factor / 10;
	}

	private int getLaneWidth() {
		int factor = Screen.height * 10 / 320;
		// Height 320 gives 2 in game and 5 in the menu; height 480 (factor 15) gives 3 and 7.
		return !this.inMenu ? (factor << 1) / 10 : factor * 5 / 10;
	}

	private static int getCardHeight() {
		int factor = Screen.height * 10 / 320;
		return factor * 5 / 10;
	}

	// Moves the vehicles, lets them change lanes and speed, resolves collisions and respawns those that left the road.
	private void updateVehicles() {
		if (!this.defeat && !this.isAnimating && !this.blockInput) {
			for (int index = 0; index < 3; index++) {
				if (this.barY[index] != -1 && this.cards[index] != null) {
					if (!this.airborne) {
						if (!this.enemyLeftTouch[index]) {
							// A lane change starts only while no speed change runs, and it flips
							// the side. The target center comes from colorTable: index 0-1 for
							// same direction, 2-3 for oncoming.
							if (!this.drifting[index] && Random.nextInt(200) == 0) {
								this.enemyLeftTouch[index] = true;
								if (this.barHeight[index] == 0) {
									if (this.iconX[index] == 0) {
										this.iconX[index] = 1;
										this.barWidth[index] = this.colorTable[1];
									} else {
										this.iconX[index] = 0;
										this.barWidth[index] = this.colorTable[0];
									}
								} else if (this.iconX[index] == 0) {
									this.iconX[index] = 1;
									this.barWidth[index] = this.colorTable[3];
								} else {
									this.iconX[index] = 0;
									this.barWidth[index] = this.colorTable[2];
								}
							}
						} else if (this.cards[index].getCenterX() != this.barWidth[index]) {
							if (this.cards[index].getCenterX() < this.barWidth[index]) {
								this.cards[index].x += computeTileStep(this.barX[index]);
								if (this.cards[index].getCenterX() >= this.barWidth[index]) {
									// Once the target is reached or passed, the card is snapped
									// back onto it, so a step larger than the remaining distance
									// never leaves it past the lane center.
									this.cards[index].x = this.barWidth[index] - (this.cards[index].width >> 1);
									if (this.cards[index].getCenterX() < this.barWidth[index]) {
										this.cards[index].x++;
									} else if (this.cards[index].getCenterX() > this.barWidth[index]) {
										this.cards[index].x--;
									}

									if (this.barHeight[index] == 0) {
										if (this.barWidth[index] == this.colorTable[0]) {
											this.iconX[index] = 0;
										} else if (this.barWidth[index] == this.colorTable[1]) {
											this.iconX[index] = 1;
										}
									} else if (this.barWidth[index] == this.colorTable[2]) {
										this.iconX[index] = 0;
									} else if (this.barWidth[index] == this.colorTable[3]) {
										this.iconX[index] = 1;
									}

									this.enemyLeftTouch[index] = false;
								}
							} else if (this.cards[index].getCenterX() > this.barWidth[index]) {
								this.cards[index].x -= computeTileStep(this.barX[index]);
								if (this.cards[index].getCenterX() <= this.barWidth[index]) {
									this.cards[index].x = this.barWidth[index] - (this.cards[index].width >> 1);
									if (this.cards[index].getCenterX() < this.barWidth[index]) {
										this.cards[index].x++;
									} else if (this.cards[index].getCenterX() > this.barWidth[index]) {
										this.cards[index].x--;
									}

									if (this.barHeight[index] == 0) {
										if (this.barWidth[index] == this.colorTable[0]) {
											this.iconX[index] = 0;
										} else if (this.barWidth[index] == this.colorTable[1]) {
											this.iconX[index] = 1;
										}
									} else if (this.barWidth[index] == this.colorTable[2]) {
										this.iconX[index] = 0;
									} else if (this.barWidth[index] == this.colorTable[3]) {
										this.iconX[index] = 1;
									}

									this.enemyLeftTouch[index] = false;
								}
							}
						}

						if (!this.drifting[index]) {
							if (!this.enemyLeftTouch[index] && Random.nextInt(50) == 0) {
								// A speed change steps barX by iconY (+1 or -1) each frame until
								// it hits a limit or stops at random.
								this.drifting[index] = true;
								int direction = Random.nextInt(2) == 0 ? 1 : -1;
								this.iconY[index] = direction;
							}
						} else {
							this.barX[index] += this.iconY[index];
							int maxSpeed = ScaleTable(this.barY[index]);
							int minSpeed = this.getLaneWidth();
							int minOncomingSpeed = getCardHeight();
							// Screens below 240x300 get larger limits. The same adjustment appears
							// in the cap below and in respawnVehicle, and all three must stay
							// equal.
							if (Screen.width < 240 || Screen.height < 300) {
								if (Screen.width >= 176 && Screen.height >= 200) {
									maxSpeed++;
									minOncomingSpeed++;
								} else {
									maxSpeed += 2;
									minSpeed++;
									minOncomingSpeed += 2;
								}
							}

							// Same-direction speed stays between getLaneWidth() and
							// ScaleTable(type) - 3; oncoming speed stays between getCardHeight()
							// and ScaleTable(type).
							if (this.barHeight[index] == 0) {
								if (this.barX[index] <= minSpeed) {
									this.barX[index] = minSpeed;
									this.drifting[index] = false;
								} else if (this.barX[index] >= maxSpeed - 3) {
									this.barX[index] = maxSpeed - 3;
									this.drifting[index] = false;
								}
							} else if (this.barX[index] <= minOncomingSpeed) {
								this.barX[index] = minOncomingSpeed;
								this.drifting[index] = false;
							} else if (this.barX[index] >= maxSpeed) {
								this.barX[index] = maxSpeed;
								this.drifting[index] = false;
							}

							if (this.drifting[index] && Random.nextInt(100) == 0) {
								this.drifting[index] = false;
							}
						}

						if (!this.inMenu && this.barHeight[index] == 0) {
							int maxSpeed = ScaleTable(this.barY[index]);
							int minSpeed = this.getLaneWidth();
							if (Screen.width < 240 || Screen.height < 300) {
								if (Screen.width >= 176 && Screen.height >= 200) {
									maxSpeed++;
								} else {
									maxSpeed += 2;
									minSpeed++;
								}
							}

							// A player speed of 200 or more pins the vehicle to the minimum, and
							// 100 or more to the middle of the range. Example: min 2, max 12 gives
							// range 7 and caps of 2, 5 and 9.
							int range = maxSpeed - 3 - minSpeed;
							if (this.speed >= 200) {
								if (this.barX[index] > minSpeed) {
									this.barX[index] = minSpeed;
								}
							} else if (this.speed >= 100) {
								if (this.barX[index] > minSpeed + (range >> 1)) {
									this.barX[index] = minSpeed + (range >> 1);
								}
							} else if (this.barX[index] > minSpeed + range) {
								this.barX[index] = minSpeed + range;
							}

							// Clearing drifting every frame here means that, outside the menu, a
							// same-direction vehicle never drifts. Its speed changes only through
							// this cap, the speed matching and the collision handling below.
							this.drifting[index] = false;
						}

						// Same-direction vehicles add their own speed to the scroll; oncoming ones
						// subtract it.
						int delta;
						if (this.barHeight[index] == 0) {
							delta = this.barX[index] + computeMoveDelta(this.speed);
						} else {
							delta = -this.barX[index] + computeMoveDelta(this.speed);
						}

						this.cards[index].y += delta;

						// vehicles in the same lane and direction take over each other's speed
						for (int other = 0; other < 3; other++) {
							if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6) {
								if (this.barHeight[index] == 0) {
									if (this.barHeight[other] == 0 && this.iconX[other] == this.iconX[index] && this.cards[index].intersects(this.cards[other])) {
										// In each direction the leading vehicle's speed is copied
										// to the one behind. For same direction the larger y
										// leads; for oncoming the smaller y leads.
										if (this.cards[index].y > this.cards[other].y) {
											this.barX[other] = this.barX[index];
											this.drifting[other] = false;
										} else {
											this.barX[index] = this.barX[other];
											this.drifting[index] = false;
										}

										// A lane change in progress is turned back toward the side
										// it came from.
										if (this.enemyLeftTouch[index]) {
											if (this.iconX[index] == 0) {
												this.iconX[index] = 1;
												this.barWidth[index] = this.colorTable[1];
											} else {
												this.iconX[index] = 0;
												this.barWidth[index] = this.colorTable[0];
											}
										}
									}
								} else if (this.barHeight[index] == 1 && this.barHeight[other] == 1 && this.iconX[other] == this.iconX[index] && this.cards[index].intersects(this.cards[other])) {
									if (this.cards[index].y > this.cards[other].y) {
										this.barX[index] = this.barX[other];
										this.drifting[index] = false;
									} else {
										this.barX[other] = this.barX[index];
										this.drifting[other] = false;
									}

									if (this.enemyLeftTouch[index]) {
										if (this.iconX[index] == 0) {
											this.iconX[index] = 1;
											this.barWidth[index] = this.colorTable[3];
										} else {
											this.iconX[index] = 0;
											this.barWidth[index] = this.colorTable[2];
										}
									}
								}
							}
						}

						for (int other = 0; other < 3; other++) {
							if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6) {
								if (this.cards[index].intersects(this.cards[other])) {
									// Vehicles of opposite directions that overlap both stop dead.
									if (this.barHeight[index] == 0 && this.barHeight[other] == 1 || this.barHeight[index] == 1 && this.barHeight[other] == 0) {
										this.barX[index] = 0;
										this.barX[other] = 0;
										this.drifting[index] = false;
										this.drifting[other] = false;
									} else {
										// Only the target center changes: side 0 (or 2) when left
										// of the other, else 1 (or 3). iconX is kept, and the card
										// moves toward the target only while a lane change is in
										// progress.
										if (this.cards[index].getCenterX() < this.cards[other].getCenterX()) {
											if (this.barHeight[index] == 0) {
												this.barWidth[index] = this.colorTable[0];
											} else {
												this.barWidth[index] = this.colorTable[2];
											}
										} else if (this.barHeight[index] == 0) {
											this.barWidth[index] = this.colorTable[1];
										} else {
											this.barWidth[index] = this.colorTable[3];
										}

										if (this.barHeight[index] == 0) {
											// The trailing vehicle is slowed to one below the
											// other's speed and moved back a pixel. The leading
											// one is left alone.
											if (this.cards[index].y < this.cards[other].y) {
												if (this.barX[index] > this.barX[other]) {
													this.barX[index] = this.barX[other] - 1;
													this.drifting[index] = false;
												}

												this.cards[index].y--;
											}
										} else if (this.cards[index].y > this.cards[other].y) {
											if (this.barX[index] > this.barX[other]) {
												this.barX[index] = this.barX[other] - 1;
												this.drifting[index] = false;
											}

											this.cards[index].y++;
										}
									}
								} else if (this.cards[index].intersects(this.ballRect)) {
									if (this.cards[index].getCenterX() < this.ballRect.getCenterX()) {
										if (this.barHeight[index] == 0) {
											this.barWidth[index] = this.colorTable[0];
										} else {
											this.barWidth[index] = this.colorTable[2];
										}
									} else if (this.barHeight[index] == 0) {
										this.barWidth[index] = this.colorTable[1];
									} else {
										this.barWidth[index] = this.colorTable[3];
									}

									if (this.barHeight[index] == 0) {
										if (this.cards[index].y < this.ballRect.y) {
											if (this.barX[index] > this.speed) {
												this.barX[index] = this.speed;
											}

											this.drifting[index] = false;
											this.cards[index].y--;
										}
									} else if (this.cards[index].y > this.ballRect.y) {
										if (this.barX[index] > this.speed) {
											this.barX[index] = this.speed;
										}

										this.drifting[index] = false;
										this.cards[index].y++;
									}
								} else if (this.barHeight[index] == this.barHeight[other] && this.cards[index].getRight() >= this.cards[other].x && this.cards[index].x <= this.cards[other].getRight()) {
									if (this.barHeight[index] == 0) {
										// Near miss: same direction, horizontally touching, with
										// the trailing edge within an eighth of the player's
										// height. For example, ballRect height 40 gives a 5 pixel
										// margin.
										if (this.cards[index].getBottom() >= this.cards[other].y - (this.ballRect.height >> 3) && this.cards[index].getBottom() <= this.cards[other].getBottom()) {
											if (this.barX[index] > this.barX[other]) {
												this.barX[index] = this.barX[other] - 1;
												this.drifting[index] = false;
											}

											this.cards[index].y--;
										}
									} else if (this.cards[index].y <= this.cards[other].getBottom() + (this.ballRect.height >> 3) && this.cards[index].y >= this.cards[other].y) {
										if (this.barX[index] > this.barX[other]) {
											this.barX[index] = this.barX[other] - 1;
											this.drifting[index] = false;
										}

										this.cards[index].y++;
									}
								}
							}
						}

						if (this.barHeight[index] == 0) {
							if (this.cards[index].y > Screen.height) {
								// comboTimer and chargeTimer count same-direction and oncoming
								// vehicles spawned and not yet gone. cooldowns counts them per
								// side: 0-1 same direction, 2-3 oncoming. All are floored at zero.
								this.comboTimer--;
								if (this.comboTimer < 0) {
									this.comboTimer = 0;
								}

								if (this.iconX[index] == 0) {
									--this.cooldowns[0];
									if (this.cooldowns[0] < 0) {
										this.cooldowns[0] = 0;
									}
								} else {
									--this.cooldowns[1];
									if (this.cooldowns[1] < 0) {
										this.cooldowns[1] = 0;
									}
								}

								this.barY[index] = -1;
								this.respawnVehicle(index);
							}
						} else if (!this.inMenu && this.cards[index].y > Screen.height + (Screen.height >> 4) || this.inMenu && this.cards[index].y > Screen.height + (Screen.height >> 1) || this.cards[index].getBottom() < -Screen.height) {
							--this.chargeTimer;
							if (this.chargeTimer < 0) {
								this.chargeTimer = 0;
							}

							if (this.iconX[index] == 0) {
								--this.cooldowns[2];
								if (this.cooldowns[2] < 0) {
									this.cooldowns[2] = 0;
								}
							} else {
								--this.cooldowns[3];
								if (this.cooldowns[3] < 0) {
									this.cooldowns[3] = 0;
								}
							}

							this.barY[index] = -1;
							this.respawnVehicle(index);
						}
					} else {
						// While the player is airborne, vehicles neither steer nor change speed.
						// One that touches a stopped vehicle or the player stops, and all of them
						// still scroll.
						if (this.barX[index] != 0) {
							for (int other = 0; other < 3; other++) {
								if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6 && (this.cards[index].intersects(this.cards[other]) && this.barX[other] == 0 || this.cards[index].intersects(this.ballRect))) {
									this.barX[index] = 0;
									break;
								}
							}
						}

						int delta;
						if (this.barHeight[index] == 0) {
							delta = this.barX[index] + computeMoveDelta(this.speed);
						} else {
							delta = -this.barX[index] + computeMoveDelta(this.speed);
						}

						this.cards[index].y += delta;
					}
				}
			}
		}
	}

	/**
	 * Gives the slot a new type, direction, side, position and speed, placing it off screen behind
	 * vehicles already queued in its lane.
	 */
	private void respawnVehicle(int index) {
		this.iconY[index] = 0;
		int previousType = this.barY[index];

		// The new type always differs from the one given to the previous spawn of any slot.
		do {
			this.barY[index] = Random.nextInt(7);
		} while (this.barY[index] == this.lastIndex || this.barY[index] == previousType);

		this.lastIndex = this.barY[index];
		// The timers count each direction's vehicles on the road. While any same-direction vehicle
		// is counted the new one is oncoming; otherwise any counted oncoming one forces same
		// direction. With both at zero, nextInt(3) values above 1 are folded into 1 (oncoming).
		if (this.comboTimer < 1 && this.chargeTimer < 1) {
			this.barHeight[index] = Random.nextInt(3);
			if (this.barHeight[index] > 1) {
				this.barHeight[index] = 1;
			}
		} else if (this.comboTimer >= 1) {
			this.barHeight[index] = 1;
		} else {
			this.barHeight[index] = 0;
		}

		if (this.barHeight[index] == 0) {
			++this.comboTimer;
		} else {
			++this.chargeTimer;
		}

		// no more than three vehicles in a row on the same side
		this.iconX[index] = Random.nextInt(2);
		if (this.barHeight[index] == 0) {
			if (this.lastSides[0] == this.iconX[index]) {
				// Example: sides 0,0,0 and then a fourth 0. The count reaches 4, the side flips to
				// 1 and counting restarts at 1.
				this.sideRepeatCounts[0]++;
				if (this.sideRepeatCounts[0] > 3) {
					this.sideRepeatCounts[0] = 1;
					this.iconX[index] = (this.iconX[index] + 1) % 2;
					this.lastSides[0] = this.iconX[index];
				}
			} else {
				this.sideRepeatCounts[0] = 1;
				this.lastSides[0] = this.iconX[index];
			}
		} else if (this.lastSides[1] == this.iconX[index]) {
			this.sideRepeatCounts[1]++;
			if (this.sideRepeatCounts[1] > 3) {
				this.sideRepeatCounts[1] = 1;
				this.iconX[index] = (this.iconX[index] + 1) % 2;
				this.lastSides[1] = this.iconX[index];
			}
		} else {
			this.sideRepeatCounts[1] = 1;
			this.lastSides[1] = this.iconX[index];
		}

		int width = ((Layer)this.effectSprites[this.barY[index]]).getWidth();
		int height = ((Layer)this.effectSprites[this.barY[index]]).getHeight();
		if (this.barHeight[index] == 0) {
			this.barWidth[index] = this.colorTable[this.iconX[index]];
		} else {
			this.barWidth[index] = this.colorTable[2 + this.iconX[index]];
		}

		int x = this.barWidth[index] - (width >> 1);
		int top = -height;
		// In the menu, oncoming vehicles enter from below the screen; all others enter from above.
		if (this.inMenu && this.barHeight[index] == 1) {
			top = Screen.height;
		}

		// The start is pushed behind the farthest vehicle of the same direction and side, so new
		// vehicles queue instead of stacking.
		for (int other = 0; other < 3; other++) {
			if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6 && this.barHeight[other] == this.barHeight[index] && this.iconX[other] == this.iconX[index]) {
				if (this.inMenu && this.barHeight[index] == 1) {
					if (top + height < this.cards[other].getBottom()) {
						top = this.cards[other].getBottom();
					}
				} else if (top + height > this.cards[other].y) {
					top = this.cards[other].y - height;
				}
			}
		}

		int gap;
		// The gap is 1 to 3 sprite heights and never equals the previous spawn's gap; the loop
		// ends because two values remain. Example: height 30, top -30 and gap 2 give y = -90.
		while ((gap = 1 + Random.nextInt(3)) == this.lastCount) {}

		int y;
		if (this.inMenu && this.barHeight[index] == 1) {
			y = top + gap * height;
		} else {
			y = top - gap * height;
		}

		this.lastCount = gap;
		// The Rect is reused. Width and height are reset because the type, and with it the sprite,
		// may change.
		if (this.cards[index] == null) {
			this.cards[index] = new Rect(x, y, width, height);
		} else {
			this.cards[index].x = x;
			this.cards[index].y = y;
			this.cards[index].width = width;
			this.cards[index].height = height;
		}

		// This check covers both sides of the direction, and only the first overlap found is
		// resolved.
		for (int other = 0; other < 3; other++) {
			if (other != index && this.cards[other] != null && this.barY[other] >= 0 && this.barY[other] <= 6 && this.barHeight[other] == this.barHeight[index] && this.cards[index].intersects(this.cards[other])) {
				if (this.inMenu && this.barHeight[index] == 1) {
					this.cards[index].y = this.cards[other].getBottom();
				} else {
					this.cards[index].y = this.cards[other].y - height;
				}
				break;
			}
		}

		int maxSpeed = ScaleTable(this.barY[index]);
		int minSpeed = this.getLaneWidth();
		int minOncomingSpeed = getCardHeight();
		if (Screen.width < 240 || Screen.height < 300) {
			if (Screen.width >= 176 && Screen.height >= 200) {
				++maxSpeed;
				++minOncomingSpeed;
			} else {
				maxSpeed += 2;
				++minSpeed;
				minOncomingSpeed += 2;
			}
		}

		if (this.barHeight[index] == 0) {
			int range = maxSpeed - 3 - minSpeed;
			if (this.speed >= 200) {
				this.barX[index] = minSpeed;
			} else if (this.speed >= 100) {
				// range is floored so the nextInt bound stays at least 1.
				if (range < 2) {
					range = 2;
				}

				this.barX[index] = minSpeed + Random.nextInt(range >> 1);
			} else {
				if (range < 1) {
					range = 1;
				}

				this.barX[index] = minSpeed + Random.nextInt(range);
			}
		} else {
			this.barX[index] = minOncomingSpeed + Random.nextInt(maxSpeed - minOncomingSpeed);
			// Oncoming vehicles get faster with the player's speed but never exceed maxSpeed.
			if (this.speed >= 200) {
				this.barX[index] += minOncomingSpeed;
			} else if (this.speed >= 100) {
				this.barX[index] += minOncomingSpeed >> 1;
			}

			if (this.barX[index] > maxSpeed) {
				this.barX[index] = maxSpeed;
			}
		}

		// A new vehicle starts with no lane change, no speed change and no alert.
		this.enemyLeftTouch[index] = false;
		this.drifting[index] = false;
		this.enemyAlerted[index] = false;
	}
}
