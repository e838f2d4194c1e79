/*
 * Slides a Rect in from one of eight directions to the spot it held at construction, and back out
 * again, in six equal steps. startMove puts the rect at its starting edge and splits the travel
 * into a per-step amount plus a leftover. Each step() call then moves it one step and repaints,
 * adding the leftover after the last step. stopMove clears the moving flag, after which step()
 * undoes the steps already taken. isIdle reports when neither motion is pending.
 */
package sk.minotra;

import sk.minotra.game.Rect;

public final class Mover {
	/**
	 * Forward branch: while stepsDone is below stepCount, each call moves stepX (and stepY on
	 * diagonals) toward the origin, and the call after the last step adds the remainder and sets
	 * phase to 0. Example for direction 0 with width 40 and originX 23: left starts at -40,
	 * distance 63, stepX 10, remainder 3; six calls reach 20 and the seventh adds 3, landing on
	 * 23.
	 */
	public void step() {
		if (moving) {
			if (phase == phaseMoving || phase == phaseStepping) {
				if (direction == 0) {
					if (stepsDone < stepCount) {
						position.left += stepX;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left += remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 1) {
					if (stepsDone < stepCount) {
						position.left -= stepX;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left -= remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				// Directions 2 and 3 move vertically but use stepX, because startMove stores the
				// vertical per-step amount in stepX for these two cases.
				if (direction == 2) {
					if (stepsDone < stepCount) {
						position.top += stepX;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top += remainderY;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 3) {
					if (stepsDone < stepCount) {
						position.top -= stepX;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top -= remainderY;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 4) {
					if (stepsDone < stepCount) {
						position.left += stepX;
						position.top += stepY;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					// On arrival, a diagonal applies both leftovers in one call; remainderX is
					// added on its own only when remainderY is 0.
					if (remainderY > 0) {
						position.top += remainderY;
						if (remainderX > 0) {
							position.left += remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left += remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 5) {
					if (stepsDone < stepCount) {
						position.left -= stepX;
						position.top += stepY;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top += remainderY;
						if (remainderX > 0) {
							position.left -= remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left -= remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 6) {
					if (stepsDone < stepCount) {
						position.left += stepX;
						position.top -= stepY;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top -= remainderY;
						if (remainderX > 0) {
							position.left += remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left += remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 7) {
					if (stepsDone < stepCount) {
						position.left -= stepX;
						position.top -= stepY;
						stepsDone++;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top -= remainderY;
						if (remainderX > 0) {
							position.left -= remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left -= remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
			}
		} else {
			// stopping		
			if (phase == phaseWaiting || phase == phaseStepping) {
				// Return branch, reached only after stopMove has set phaseWaiting: each call
				// reverses one of the stepsDone steps, then takes back the remainder, so a
				// finished move ends where startMove placed the rect. Continuing the example, six
				// steps of 10 take left from 23 to -37, and removing 3 restores -40.
				if (direction == 0) {
					if (stepsDone > 0) {
						position.left -= stepX;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left -= remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 1) {
					if (stepsDone > 0) {
						position.left += stepX;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left += remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 2) {
					if (stepsDone > 0) {
						position.top -= stepX;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top -= remainderY;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 3) {
					if (stepsDone > 0) {
						position.top += stepX;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top += remainderY;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 4) {
					if (stepsDone > 0) {
						position.left -= stepX;
						position.top -= stepY;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top -= remainderY;
						if (remainderX > 0) {
							position.left -= remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left -= remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 5) {
					if (stepsDone > 0) {
						position.left += stepX;
						position.top -= stepY;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top -= remainderY;
						if (remainderX > 0) {
							position.left += remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left += remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 6) {
					if (stepsDone > 0) {
						position.left -= stepX;
						position.top += stepY;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top += remainderY;
						if (remainderX > 0) {
							position.left -= remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						if (remainderX > 0) {
							position.left -= remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					phase = 0;
					screen.repaint();
					return;
				}
				if (direction == 7) {
					if (stepsDone > 0) {
						position.left += stepX;
						position.top += stepY;
						stepsDone--;
						phase = phaseStepping;
						screen.repaint();
						return;
					}
					if (remainderY > 0) {
						position.top += remainderY;
						if (remainderX > 0) {
							position.left += remainderX;
						}
						phase = 0;
						screen.repaint();
						return;
					}
					if (remainderX > 0) {
						position.left += remainderX;
					}
					phase = 0;
					screen.repaint();
					return;
				}
			}
		}
	}

	// directions 0-3 move along one axis, 4-7 diagonally
	public void startMove(int key) {
		// Keys outside 0-7 still set direction and clear stepsDone but leave phase unchanged, so
		// step() then matches no direction and does nothing.
		direction = key;
		stepsDone = 0;
		switch (key) {
			case 0:
				moving = true;
				// Directions 0, 4 and 6 start one full width left of x = 0 and travel right to
				// originX; 1, 5 and 7 start at startX and travel left, which reaches originX only
				// when startX lies to its right.
				position.left = -targetOffsetX;
				distanceX = Math.abs(position.left) + originX;
				remainderX = distanceX % stepCount;
				stepX = distanceX / stepCount;
				phase = phaseMoving;
				break;

			case 1:
				moving = true;
				position.left = startX;
				distanceX = Math.abs(startX - originX);
				// Integer division leaves up to stepCount-1 pixels over, and the remainder adds
				// them back after the last step. With startX 240 and originX 23, the distance 217
				// gives stepX 36 and remainder 1: 240 - 216 - 1 = 23.
				remainderX = distanceX % stepCount;
				stepX = distanceX / stepCount;
				phase = phaseMoving;
				break;

			case 2:
				moving = true;
				// Vertical starts mirror the horizontal ones: 2, 4 and 5 start one height above y
				// = 0 and move down; 3, 6 and 7 start at startY and move up.
				position.top = -targetOffsetY;
				distanceY = Math.abs(position.top) + originY;
				remainderY = distanceY % stepCount;
				stepX = distanceY / stepCount;
				phase = phaseMoving;
				break;

			case 3:
				moving = true;
				position.top = startY;
				distanceY = Math.abs(startY - originY);
				remainderY = distanceY % stepCount;
				stepX = distanceY / stepCount;
				phase = phaseMoving;
				break;
			case 4:
				moving = true;
				position.left = -targetOffsetX;
				position.top = -targetOffsetY;
				distanceX = Math.abs(position.left) + originX;
				distanceY = Math.abs(position.top) + originY;
				remainderX = distanceX % stepCount;
				remainderY = distanceY % stepCount;
				stepX = distanceX / stepCount;
				stepY = distanceY / stepCount;
				phase = phaseMoving;
				break;
			case 5:
				moving = true;
				position.left = startX;
				position.top = -targetOffsetY;
				distanceX = Math.abs(startX - originX);
				distanceY = Math.abs(position.top) + originY;
				remainderX = distanceX % stepCount;
				remainderY = distanceY % stepCount;
				stepX = distanceX / stepCount;
				stepY = distanceY / stepCount;
				phase = phaseMoving;
				break;
			case 6:
				moving = true;
				position.left = -targetOffsetX;
				position.top = startY;
				distanceX = Math.abs(position.left) + originX;
				distanceY = Math.abs(startY - originY);
				remainderX = distanceX % stepCount;
				remainderY = distanceY % stepCount;
				stepX = distanceX / stepCount;
				stepY = distanceY / stepCount;
				phase = phaseMoving;
				break;
			case 7:
				moving = true;
				position.left = startX;
				position.top = startY;
				distanceX = Math.abs(startX - originX);
				distanceY = Math.abs(startY - originY);
				remainderX = distanceX % stepCount;
				remainderY = distanceY % stepCount;
				stepX = distanceX / stepCount;
				stepY = distanceY / stepCount;
				phase = phaseMoving;
		}
	}

	public void stopMove(int key) {
		// Zeroing the remainders while a forward move is under way makes the return reverse only
		// the whole steps taken. For example, after two of six steps from -40 with stepX 10, left
		// is -20, and two reverse steps give back -40.
		if (moving && phase != 0 && key >= 0 && key <= 7) {
			// The forward move has not finished, so its remainder was never applied.
			remainderX = 0;
			remainderY = 0;
		}
		// Every key from 0 to 7 has the same effect here; any other key leaves moving and phase as
		// they were, so step() continues whatever motion was under way.
		switch (key) {
			case 0:
				moving = false;
				phase = phaseWaiting;
				break;

			case 1:
				moving = false;
				phase = phaseWaiting;
				break;

			case 2:
				moving = false;
				phase = phaseWaiting;
				break;

			case 3:
				moving = false;
				phase = phaseWaiting;
				break;
			case 6:
				moving = false;
				phase = phaseWaiting;
				break;
			case 4:
				moving = false;
				phase = phaseWaiting;
				break;
			case 5:
				moving = false;
				phase = phaseWaiting;
				break;
			case 7:
				moving = false;
				phase = phaseWaiting;
		}
	}

	/**
	 * Captures the rect's current left and top as the destination, and its width and height as the
	 * start distances, so position must already sit at its final place when the Mover is built.
	 * The same Rect object is kept and changed by every move.
	 */
	public Mover(GameView host, Rect position, int startX, int startY) {
		this.startX = 0;
		this.startY = 0;
		direction = -1;
		phase = 0;
		phaseMoving = 1;
		phaseWaiting = 2;
		phaseStepping = 3;
		// stepCount sets how many step() calls a move takes before its remainder call; it must
		// stay non-zero because startMove divides by it.
		stepCount = 6;
		stepsDone = 0;
		stepX = 0;
		stepY = 0;
		distanceX = 0;
		distanceY = 0;
		remainderX = 0;
		remainderY = 0;
		screen = host;
		this.position = position;
		this.startX = startX;
		this.startY = startY;
		originX = position.left;
		originY = position.top;
		targetOffsetX = position.width;
		targetOffsetY = position.height;
	}

	/**
	 * True before the first move, after a forward move has arrived and after a return has
	 * finished; false while either is in progress.
	 */
	public boolean isIdle() {
		return phase == 0;
	}

	private GameView screen;
	private int startX;
	private int startY;
	public Rect position;
	private int direction;
	/**
	 * phase is 0 when idle, otherwise one of the three constants below; phaseStepping marks a
	 * motion, forward or back, that has taken at least one step.
	 */
	private int phase;
	private int phaseMoving;
	private int phaseWaiting;
	private int phaseStepping;
	private boolean moving;
	private int stepCount;
	private int stepsDone;
	private int stepX;
	private int stepY;
	private int distanceX;
	private int distanceY;
	private int remainderX;
	private int remainderY;
	private int originX;
	public int originY;
	private int targetOffsetX;
	private int targetOffsetY;
}
