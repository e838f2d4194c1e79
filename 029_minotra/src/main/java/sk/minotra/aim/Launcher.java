/*
 * Runs an aiming round in which a red arrow turns around the screen centre by 5 per update. The
 * player must fire while its tip box overlaps a ball placed on a circle at angle phaseOffset +
 * swing. Each hit flips the arrow's direction, gives the ball a new random offset and counts down
 * shotsLeft, which starts at GameSettings.difficulty. Reaching zero raises and saves the
 * difficulty and sets the menu screen to substate 4. Firing away from the ball, or letting the tip
 * pass the ball without firing, finishes the round and sets substate 3. render has to run between
 * updates, since it rebuilds the hit boxes that update tests.
 */
package sk.minotra.aim;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.lock.GameSettings;
import sk.minotra.lock.MenuScreen;
import sk.minotra.ui.Rect;
import sk.minotra.util.FixedMath;
import sk.minotra.util.RandomUtil;

public final class Launcher {
	private MenuScreen gameScreen;

	private Image baseImage;

	private Image ballImage;


	private int originX;
	private int originY;

	private int baseWidth;

	/**
	 * Starting arrow angle, restored by init and reset.
	 */
	private int initialAngle = 270;

	private Rect arrowBox;
	private Rect ballBox;

	private int angle = 0;

	/**
	 * Set by launch and cleared when the round finishes; while true the arrow turns and both hit
	 * boxes are rebuilt on each draw.
	 */
	private boolean launched;

	private boolean fireRequested;

	/**
	 * Becomes true while the tip overlaps the ball; if it is still true once they stop
	 * overlapping, the round ends as a miss.
	 */
	private boolean missed;

	private boolean finished;

	/**
	 * Added to phaseOffset to place the ball; starts at 90, and after each hit becomes 15 +
	 * nextIndex(45), negated when the arrow turns back.
	 */
	private int swing;
	private boolean reversed;
	private int ballWidth;
	private int ballHeight;
	private int curX;
	private int curY;
	private int radius;
	private int phaseOffset;

	/**
	 * Hits still needed; also the number drawn at the centre.
	 */
	private int shotsLeft;

	public Launcher(MenuScreen gameScreen) {
		this.gameScreen = gameScreen;
	}

	public void init() {
		baseImage = sk.minotra.lock.ResourceLoader.images[3];
		ballImage = sk.minotra.lock.ResourceLoader.images[7];
		phaseOffset = 200 + RandomUtil.nextIndex(90);
		swing = 90;
		angle = initialAngle;

		int baseHeight = baseImage.getHeight();
		baseWidth = baseImage.getWidth();
		originX = gameScreen.centerX;
		originY = gameScreen.centerY;

		ballHeight = ballImage.getHeight();
		ballWidth = ballImage.getWidth();

		curX = originX;
		curY = originY;

		// Ball orbit radius is half the base width minus 7/8 of the ball width, built from shifts;
		// e.g. base 100 and ball 16 give 50-8-4-2 = 36.
		radius = (baseWidth >> 1) - (ballWidth >> 1)
				- (ballWidth >> 2) - (ballWidth >> 3);

		shotsLeft = GameSettings.difficulty;
	}

	public void render(final Graphics g) {
		// With no shots left the ball is hidden, but the arrow and count still draw.
		if (shotsLeft != 0) {
			drawBall(g);
		}
		drawAim(g, angle);
		// Substate 3 draws the count with rightSet, substates 1, 2 and 4 with leftSet, and any
		// other substate draws no count.
		switch (gameScreen.subState) {
		case 1:{
			drawScore(g, true);
			break;
		}
			
		case 2:{
			drawScore(g, true);
			break;
		}
		case 3:{
			drawScore(g, false);
			break;
		}
		case 4:{
			drawScore(g, true);
			break;
		}
		}

		
	}

	public void reset() {
		angle = initialAngle;
		reversed = false;
		swing = 90;
		fireRequested = false;
		missed = false;
		finished = false;
		shotsLeft = GameSettings.difficulty;
		phaseOffset = 200 + RandomUtil.nextIndex(90);
	}

	public void launch() {
		launched = true;
	}

	public void update() {
		switch (gameScreen.subState) {
		case 1: {
			if (!finished && launched) {
				if (!reversed) {
					// Turning happens only in substate 1 while launched and not finished; reversed
					// picks the direction.
					angle += 5;
				} else {
					angle -= 5;
				}
			}
			if (arrowBox != null) {
				// Arrow tip overlaps the ball
				if (ballBox != null
						&& arrowBox.getBottom() > ballBox.y
						&& arrowBox.y < ballBox.getBottom()
						&& arrowBox.getRight() > ballBox.x
						&& arrowBox.x < ballBox.getRight()) {
					// Marked before the fire check so that, if the tip leaves the ball without a
					// fire, the next update ends the round.
					missed = true;
					if (fireRequested) {
						// A hit reverses the turn and gives the ball a fresh offset, negative once
						// the arrow turns backwards; e.g. nextIndex(45) of 10 gives swing -25
						// after reversing.
						if (reversed) {
							reversed = false;
							swing = 15 + RandomUtil.nextIndex(45);
						} else {
							reversed = true;
							swing = -(15 + RandomUtil.nextIndex(45));
						}
						fireRequested = false;
						missed = false;
						shotsLeft--;
						// After the last needed hit the difficulty rises by one and is saved, so
						// the next round needs one more hit.
						if (shotsLeft == 0) {
							GameSettings.difficulty++;
							GameSettings.save();
							gameScreen
							.setState(
									1,
									4);
						}
						return;
					}
					// Overlapping without a fire request just waits for the next update.
					break;
				}
			}
			// Reached only when not overlapping: a pending fire means a shot outside the ball, and
			// a set missed flag means the tip has passed the ball.
			if (fireRequested || missed) {
				finished = true;
				launched = false;
				gameScreen.setState(1,
						3);
			}
			break;
		}
		}
	}

	public void fire() {
		fireRequested = true;
	}
	public void drawAim(Graphics g, int angle) {
		g.setColor(0xff0000);
		int angle0 = angle - 2;
		int angle1 = angle + 2;
		// Inner and outer radii of the arrow; e.g. base 100 and ball 16 give inner 50-4-16-1 = 29
		// and outer 50-4-1 = 45.
		int arrowLenght = (baseWidth >> 1) - (ballWidth >> 2)
				- ballWidth - (ballWidth >> 4);
		// Points a and b lie at the inner radius and d and e at the outer, 2 either side of angle,
		// forming a thin quadrilateral.
		int ax = originX
				+ ((arrowLenght * FixedMath.cos(angle0)) >> 8);
		int ay = originY
				+ ((arrowLenght * FixedMath.sin(angle0)) >> 8);
		int bx = originX
				+ ((arrowLenght * FixedMath.cos(angle1)) >> 8);
		int by = originY
				+ ((arrowLenght * FixedMath.sin(angle1)) >> 8);
		int arrowWidth = (baseWidth >> 1) - (ballWidth >> 2)
				- (ballWidth >> 4);
		int dx = (originX)
				+ ((arrowWidth * FixedMath.cos(angle0))>> 8);
		int dy = (originY)
				+ ((arrowWidth * FixedMath.sin(angle0))>> 8);
		int ex = (originX)
				+ ((arrowWidth * FixedMath.cos(angle1))>> 8);
		int ey = (originY)
				+ ((arrowWidth * FixedMath.sin(angle1))>> 8);
		// Point j sits half a ball width inside the outer end along angle (37 in the example),
		// where the tip hit box is anchored.
		int jx = (originX)
				+ (((arrowWidth - (ballWidth >> 1)) * FixedMath.cos(angle))>> 8);
		int jy = (originY)
				+ (((arrowWidth - (ballWidth >> 1)) * FixedMath.sin(angle))>> 8);
		if (launched) {
			// Four overlapping triangles over a, b, d and e fill the quadrilateral whatever its
			// winding.
			g.fillTriangle(ax, ay, dx, dy, bx, by);
			g.fillTriangle(ex, ey, dx, dy, bx, by);
			g.fillTriangle(bx, by, ex, ey, ax, ay);
			g.fillTriangle(dx, dy, ex, ey, ax, ay);
			// Hit box near the arrow tip
			arrowBox = new Rect(jx, jy, ballWidth >> 2, ballHeight >> 3);
		} else if (!finished && !launched) {
			// Before launch only a small bar at point d is drawn.
			g.fillRect(dx, dy, ballWidth >> 2, ballHeight);
		} else if (finished) {
			g.fillTriangle(ax, ay, dx, dy, bx, by);
			g.fillTriangle(ex, ey, dx, dy, bx, by);
			g.fillTriangle(bx, by, ex, ey, ax, ay);
			g.fillTriangle(dx, dy, ex, ey, ax, ay);
		}
	}

	public void drawBall(Graphics g) {
		if (launched) {
			g.drawImage(ballImage, curX
					+ ((radius * FixedMath.cos(phaseOffset + swing))>> 8), curY
					+ ((radius * FixedMath.sin(phaseOffset + swing))>> 8),
					Graphics.VCENTER | Graphics.HCENTER);
			// The ball box is centred on the drawn ball and refreshed only while launched, so the
			// hit test follows the ball's current place.
			ballBox = new Rect(curX
					+ ((radius * FixedMath.cos(phaseOffset + swing))>> 8)- (ballWidth >> 1),
					curY
					+ ((radius * FixedMath.sin(phaseOffset + swing))>> 8)- (ballHeight >> 1),
					ballWidth, ballHeight);
		} else if (!finished && !launched) {
			g.drawImage(ballImage, curX
					+ ((radius * FixedMath.cos(phaseOffset + swing))>> 8), curY
					+ ((radius * FixedMath.sin(phaseOffset + swing))>> 8),
					Graphics.VCENTER | Graphics.HCENTER);
		} else if (finished) {
			g.drawImage(ballImage, curX
					+ ((radius * FixedMath.cos(phaseOffset + swing))>> 8), curY
					+ ((radius * FixedMath.sin(phaseOffset + swing))>> 8),
					Graphics.VCENTER | Graphics.HCENTER);
		}
	}

	private void drawScore(Graphics g, boolean largeFont) {
		if (GameSettings.difficulty >= 0) {
			// shotsLeft is rendered as text through the chosen character set, centred on the
			// origin.
			String font = shotsLeft + "";
			if (largeFont)
				gameScreen.leftSet.drawChars(g, font.toCharArray(), originX, originY, Graphics.HCENTER | Graphics.VCENTER);
			else 
				gameScreen.rightSet.drawChars(g, font.toCharArray(), originX, originY, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
	public boolean isFinished() {
		return finished;
	}

}
