package sk.minotra;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.a.GameScreen;

/**
 * The three-chest bonus of the slot machine. GameScreen runs its phases (-1 wait, 0 choose,
 * 1 the chosen chest opens, 2 all open, 3 the panel slides out); a chest holds free games
 * (kind 1), coins (kind 2) or nothing (kind 0).
 */
public final class Pet {
	private static final Random random = new Random();
	public boolean bonusOn, bonusReady, bonusHold;
	public int bonusPhase = -1, bonusSlot, phaseTimer;
	public int[] slotTicks = new int[3], slotHits = new int[3], slotKind = new int[3], slotValue = new int[3];
	public boolean[] slotDone = new boolean[3];

	public final void init() {
		bonusOn = false;
		bonusReady = false;
		bonusHold = false;
		bonusPhase = -1;
		bonusSlot = 0;
		for (int i = 0; i < 3; i++) {
			slotTicks[i] = 0;
			slotHits[i] = 0;
			slotDone[i] = false;
		}
	}

	/** Fills the chests (one free games, one coins worth 10 to 50 times the total bet, one empty) and waits a second. */
	public final void start() {
		init();
		int free = random.nextInt(3);
		int coins = (free + 1 + random.nextInt(2)) % 3;
		for (int i = 0; i < 3; i++) {
			slotKind[i] = i == free ? 1 : i == coins ? 2 : 0;
			slotValue[i] = i == free ? 5 : i == coins ? GameScreen.character.cellCount * (10 + random.nextInt(5) * 10) : 0;
		}
		bonusOn = true;
		phaseTimer = 1000;
	}

	public final void move(int step) {
		bonusSlot = Math.max(0, Math.min(2, bonusSlot + step));
	}

	/** Ends the bonus; the base game goes on. */
	public static void finish() {
		GameScreen.character.mode = 0;
		GameScreen.character.subMode = -1;
		GameScreen.pet.bonusPhase = -1;
		GameScreen.resetBonus();
	}

	public final void draw(Graphics g) {
		int cx = GameScreen.slideOffset + (GameDisplay.width >> 1);
		int cy = GameDisplay.height >> 1;
		GameScreen.drawCaption(g, cx, cy, false, false, GameScreen.shopFooter);
		Sprite chest = GameScreen.tickSprite;
		int step = GameScreen.layoutWidthB / 3;
		for (int i = 0; i < 3; i++) {
			int x = cx - step + i * step - (chest.getWidth() >> 1);
			int y = cy - (chest.getHeight() >> 1);
			if (slotDone[i] && bonusPhase > 0) {
				GameScreen.ringSprite.setFrame(slotKind[i] + 1);
				GameScreen.ringSprite.setPosition(x, y);
				GameScreen.ringSprite.paint(g);
				String value = slotKind[i] == 0 ? "-" : String.valueOf(slotValue[i]);
				GameScreen.fontMain.drawText(g, value.toCharArray(), x + (chest.getWidth() >> 1), y + chest.getHeight() + 2, 17);
			} else {
				chest.setFrame(bonusPhase > 0 ? slotTicks[i] : 0);
				chest.setPosition(x, y);
				chest.paint(g);
			}
			if (i == bonusSlot && bonusPhase == 0) {
				GameScreen.dotSprite.setFrame(GameScreen.blinkState);
				GameScreen.dotSprite.setPosition(x + (chest.getWidth() - GameScreen.dotSprite.getWidth() >> 1), y + (chest.getHeight() - GameScreen.dotSprite.getHeight() >> 1));
				GameScreen.dotSprite.paint(g);
			}
		}
	}
}
