/*
 * Holds the parameters of one stage in static fields that the rest of the game reads after a load.
 * load(id) covers ids 0 to 79 and loadAlt(id) covers ids 0 to 19. Both first call reset and then
 * assign only the fields a stage uses, so any field a case skips keeps its reset value. The fields
 * are global, so each call replaces the stage loaded before it, and an id with no case leaves
 * every field at its reset value.
 */
package sk.minotra;

public final class StageSettings {

	/*
	 * Hodnoty pre rewardType
	 */
	public static int startLevel = 1;
	/**
	 * Kinds stored in rewardType are startLevel 1, baseLevel 2, baseTier 3, midLevel 4, highLevel
	 * 5 and bonusTier 7, while the cases also assign a plain 0. They are not final, so load copies
	 * whatever value they hold at call time.
	 */
	private static int baseLevel = 2,
			baseTier = 3;
	public static int midLevel = 4,
			highLevel = 5;
	private static int bonusTier = 7;
	/**
	 * Non-zero only in timed stages: 90 in stage 39 and 60 in every other one.
	 */
	public static long timeLimit = 0;
	/**
	 * In both tables speedTier is 4 to 7 in every case, and every case sets all three targets,
	 * e.g. 1500, 2500 and 3500 in stage 0. In load, bonusId runs from 1 to 21 with each number
	 * used by exactly one stage.
	 */
	public static int lives = 0,
			easyTarget = 0,
			normalTarget = 0,
			hardTarget = 0,
			rewardType = 0,
			speedTier = 0,
			bonusId = 0,
			extraItems = 0,
			maxCombo = 0;
	/**
	 * Set to true only by stages 0, 2, 4, 12 and 22 of load; every other stage ends false,
	 * including 34 and 59, which rely on reset for it.
	 */
	public static boolean repeatable = false;

	/**
	 * Sets every stage field to 0 and repeatable to false, and also zeroes GameView.frameCount.
	 * Fields a case does not assign keep these values, and the tables rely on that, e.g. lives
	 * stays 0 in stages that set only timeLimit.
	 */
	private static void reset() {
		timeLimit = lives = easyTarget = normalTarget = hardTarget = rewardType = speedTier = bonusId = extraItems = maxCombo = GameView.frameCount = 0;
		repeatable = false;
	}

	/**
	 * The cases follow a five-stage rhythm: every id divisible by 5 uses rewardType 0, and every
	 * id ending in 4 or 9 sets timeLimit.
	 */
	public static void load(int id) {
		// Runs before the switch so that no value from the previous stage, such as bonusId or
		// extraItems, leaks into a stage whose case leaves it out.
		reset();
		switch (id) {
			// Stage 0 is repeatable and uses no special rule fields: rewardType 0 with bonusId,
			// extraItems, maxCombo and timeLimit left at 0.
			case 0:
				speedTier = 4;
				easyTarget = 1500;
				normalTarget = 2500;
				hardTarget = 3500;
				lives = 15;
				rewardType = 0;
				speedTier = 4;
				repeatable = true;
				break;
			// Stage 1 lowers the targets below stage 0's (easy 1000 against 1500) but raises lives
			// to 20 and speedTier to 5.
			case 1:
				speedTier = 5;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				lives = 20;
				rewardType = 0;
				repeatable = false;
				break;
			// First stage with rewardType highLevel (5); every highLevel case in both tables also
			// sets bonusId, here 1.
			case 2:
				speedTier = 5;
				easyTarget = 500;
				normalTarget = 1000;
				hardTarget = 1500;
				lives = 15;
				rewardType = StageSettings.highLevel;
				bonusId = 1;
				repeatable = true;
				break;
			case 3:
				speedTier = 6;
				easyTarget = 750;
				normalTarget = 1250;
				hardTarget = 1750;
				lives = 20;
				rewardType = StageSettings.highLevel;
				bonusId = 2;
				repeatable = false;
				break;
			// First timed stage, with timeLimit 60, lives explicitly 0 and rewardType startLevel
			// (1); the timed stages 14, 24 and 34 share that reward.
			case 4:
				speedTier = 4;
				lives = 0;
				timeLimit = 60;
				easyTarget = 2500;
				normalTarget = 3000;
				hardTarget = 3500;
				rewardType = StageSettings.startLevel;
				repeatable = true;
				break;
			case 5:
				speedTier = 5;
				lives = 25;
				easyTarget = 1250;
				normalTarget = 2000;
				hardTarget = 2750;
				rewardType = 0;
				repeatable = false;
				break;
			case 6:
				speedTier = 6;
				lives = 15;
				easyTarget = 500;
				normalTarget = 1000;
				hardTarget = 1500;
				rewardType = 0;
				repeatable = false;
				break;
			// A highLevel stage with bonusId 3, the third use of that reward in load after stages
			// 2 and 3.
			case 7:
				speedTier = 5;
				lives = 15;
				easyTarget = 750;
				normalTarget = 1250;
				hardTarget = 1750;
				rewardType = StageSettings.highLevel;
				bonusId = 3;
				repeatable = false;
				break;
			case 8:
				speedTier = 6;
				lives = 20;
				easyTarget = 750;
				normalTarget = 1250;
				hardTarget = 1750;
				rewardType = StageSettings.highLevel;
				bonusId = 4;
				repeatable = false;
				break;
			// Timed stages with midLevel (4), here and at 19, 29, 44, 54, 69 and 74, each also set
			// a bonusId, here 5.
			case 9:
				speedTier = 5;
				lives = 0;
				timeLimit = 60;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				rewardType = StageSettings.midLevel;
				bonusId = 5;
				repeatable = false;
				break;
			// Targets 2500, 4500 and 6500 rise by 2000 per difficulty, against steps of 500 in
			// stage 9 and 1000 in stage 11.
			case 10:
				speedTier = 4;
				rewardType = 0;
				lives = 20;
				easyTarget = 2500;
				normalTarget = 4500;
				hardTarget = 6500;
				repeatable = false;
				break;
			case 11:
				speedTier = 5;
				rewardType = 0;
				lives = 30;
				easyTarget = 2000;
				normalTarget = 3000;
				hardTarget = 4000;
				repeatable = false;
				break;
			// Each baseTier (3) stage sets extraItems, with values from 1 up to 20; here 5.
			case 12:
				speedTier = 4;
				rewardType = StageSettings.baseTier;
				extraItems = 5;
				lives = 20;
				easyTarget = 4000;
				normalTarget = 5000;
				hardTarget = 6000;
				repeatable = true;
				break;
			case 13:
				speedTier = 4;
				rewardType = StageSettings.baseTier;
				extraItems = 10;
				lives = 25;
				easyTarget = 5000;
				normalTarget = 6500;
				hardTarget = 8000;
				repeatable = false;
				break;
			case 14:
				speedTier = 5;
				lives = 0;
				timeLimit = 60;
				easyTarget = 1000;
				normalTarget = 1750;
				hardTarget = 2500;
				rewardType = StageSettings.startLevel;
				repeatable = false;
				break;
			// maxCombo is set here together with rewardType 0, the one stage in load where
			// maxCombo appears without baseLevel.
			case 15:
				speedTier = 6;
				rewardType = 0;
				lives = 20;
				maxCombo = 5;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				repeatable = false;
				break;
			case 16:
				speedTier = 5;
				lives = 20;
				rewardType = StageSettings.highLevel;
				bonusId = 6;
				easyTarget = 1000;
				normalTarget = 1250;
				hardTarget = 1500;
				repeatable = false;
				break;
			case 17:
				speedTier = 5;
				rewardType = StageSettings.baseTier;
				lives = 15;
				easyTarget = 1500;
				normalTarget = 2000;
				hardTarget = 2500;
				extraItems = 3;
				repeatable = false;
				break;
			// extraItems is 1 here, the smallest non-zero value, which stage 58 also uses.
			case 18:
				speedTier = 6;
				rewardType = StageSettings.baseTier;
				lives = 20;
				easyTarget = 1000;
				normalTarget = 1250;
				hardTarget = 1500;
				extraItems = 1;
				repeatable = false;
				break;
			case 19:
				speedTier = 5;
				rewardType = StageSettings.midLevel;
				bonusId = 7;
				lives = 0;
				timeLimit = 60;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				repeatable = false;
				break;
			case 20:
				speedTier = 4;
				easyTarget = 4000;
				normalTarget = 6000;
				hardTarget = 8000;
				lives = 25;
				rewardType = 0;
				repeatable = false;
				break;
			case 21:
				speedTier = 5;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				lives = 25;
				rewardType = StageSettings.highLevel;
				bonusId = 8;
				repeatable = false;
				break;
			// First baseLevel (2) stage; from here every baseLevel stage sets maxCombo, 5 to 30
			// across the tables, and this one is also repeatable.
			case 22:
				speedTier = 5;
				rewardType = StageSettings.baseLevel;
				maxCombo = 5;
				lives = 15;
				easyTarget = 3500;
				normalTarget = 4500;
				hardTarget = 5500;
				repeatable = true;
				break;
			case 23:
				speedTier = 5;
				rewardType = StageSettings.baseLevel;
				maxCombo = 10;
				lives = 20;
				easyTarget = 4500;
				normalTarget = 6000;
				hardTarget = 7500;
				repeatable = false;
				break;
			case 24:
				speedTier = 6;
				lives = 0;
				timeLimit = 60;
				easyTarget = 500;
				normalTarget = 1000;
				hardTarget = 1500;
				rewardType = StageSettings.startLevel;
				repeatable = false;
				break;
			case 25:
				speedTier = 5;
				rewardType = 0;
				lives = 35;
				easyTarget = 2500;
				normalTarget = 3500;
				hardTarget = 4500;
				repeatable = false;
				break;
			case 26:
				speedTier = 6;
				rewardType = StageSettings.baseLevel;
				maxCombo = 10;
				lives = 20;
				easyTarget = 2500;
				normalTarget = 3000;
				hardTarget = 3500;
				repeatable = false;
				break;
			case 27:
				speedTier = 6;
				rewardType = StageSettings.baseLevel;
				maxCombo = 20;
				lives = 30;
				easyTarget = 7250;
				normalTarget = 8250;
				hardTarget = 9250;
				repeatable = false;
				break;
			case 28:
				speedTier = 5;
				rewardType = StageSettings.baseTier;
				extraItems = 5;
				lives = 20;
				easyTarget = 2500;
				normalTarget = 3000;
				hardTarget = 3500;
				repeatable = false;
				break;
			case 29:
				speedTier = 5;
				timeLimit = 60;
				rewardType = StageSettings.midLevel;
				bonusId = 9;
				easyTarget = 750;
				normalTarget = 1250;
				hardTarget = 1750;
				repeatable = false;
				break;
			case 30:
				speedTier = 4;
				easyTarget = 5000;
				normalTarget = 7000;
				hardTarget = 9000;
				lives = 30;
				rewardType = 0;
				repeatable = false;
				break;
			// A baseLevel stage where easyTarget 7000 rises to hardTarget 10000 in steps of 1500,
			// with maxCombo 15.
			case 31:
				speedTier = 5;
				rewardType = StageSettings.baseLevel;
				lives = 25;
				maxCombo = 15;
				easyTarget = 7000;
				normalTarget = 8500;
				hardTarget = 10000;
				repeatable = false;
				break;
			case 32:
				speedTier = 5;
				rewardType = StageSettings.baseLevel;
				lives = 30;
				maxCombo = 20;
				easyTarget = 8500;
				normalTarget = 10000;
				hardTarget = 11500;
				repeatable = false;
				break;
			case 33:
				speedTier = 6;
				lives = 30;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				rewardType = StageSettings.highLevel;
				bonusId = 10;
				repeatable = false;
				break;
			// No repeatable assignment here, because reset already leaves it false; this is also
			// the first stage with speedTier 7.
			case 34:
				speedTier = 7;
				rewardType = StageSettings.startLevel;
				timeLimit = 60;
				easyTarget = 250;
				normalTarget = 500;
				hardTarget = 750;
				break;
			case 35:
				speedTier = 6;
				rewardType = 0;
				lives = 25;
				easyTarget = 1250;
				normalTarget = 1750;
				hardTarget = 2250;
				repeatable = false;
				break;
			case 36:
				speedTier = 7;
				rewardType = 0;
				lives = 15;
				easyTarget = 500;
				normalTarget = 750;
				hardTarget = 1000;
				repeatable = false;
				break;
			case 37:
				speedTier = 6;
				rewardType = StageSettings.baseLevel;
				lives = 25;
				maxCombo = 15;
				easyTarget = 5000;
				normalTarget = 6500;
				hardTarget = 8000;
				repeatable = false;
				break;
			case 38:
				speedTier = 5;
				easyTarget = 2750;
				normalTarget = 3250;
				hardTarget = 3750;
				lives = 25;
				rewardType = StageSettings.baseTier;
				extraItems = 7;
				repeatable = false;
				break;
			// The only stage with timeLimit 90 and the first bonusTier (7) stage; like every
			// bonusTier stage (49, 59, 64 and 79) it sets lives as well as a timer.
			case 39:
				speedTier = 5;
				rewardType = StageSettings.bonusTier;
				timeLimit = 90;
				lives = 20;
				easyTarget = 1500;
				normalTarget = 2000;
				hardTarget = 2500;
				repeatable = false;
				break;
			case 40:
				speedTier = 4;
				rewardType = 0;
				lives = 35;
				easyTarget = 7000;
				normalTarget = 9000;
				hardTarget = 11000;
				repeatable = false;
				break;
			case 41:
				speedTier = 5;
				rewardType = StageSettings.highLevel;
				bonusId = 11;
				lives = 20;
				easyTarget = 1250;
				normalTarget = 1750;
				hardTarget = 2250;
				repeatable = false;
				break;
			case 42:
				speedTier = 7;
				rewardType = StageSettings.baseLevel;
				lives = 15;
				maxCombo = 5;
				easyTarget = 2500;
				normalTarget = 3750;
				hardTarget = 5000;
				repeatable = false;
				break;
			case 43:
				speedTier = 6;
				rewardType = StageSettings.baseTier;
				extraItems = 3;
				lives = 25;
				easyTarget = 1500;
				normalTarget = 2500;
				hardTarget = 3500;
				repeatable = false;
				break;
			case 44:
				speedTier = 6;
				rewardType = StageSettings.midLevel;
				timeLimit = 60;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				bonusId = 12;
				repeatable = false;
				break;
			case 45:
				speedTier = 6;
				rewardType = 0;
				lives = 30;
				easyTarget = 1500;
				normalTarget = 2250;
				hardTarget = 3000;
				repeatable = false;
				break;
			case 46:
				speedTier = 6;
				rewardType = StageSettings.highLevel;
				bonusId = 13;
				lives = 25;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				repeatable = false;
				break;
			case 47:
				speedTier = 7;
				rewardType = StageSettings.baseLevel;
				lives = 20;
				maxCombo = 10;
				easyTarget = 4500;
				normalTarget = 5500;
				hardTarget = 6500;
				repeatable = false;
				break;
			case 48:
				speedTier = 6;
				rewardType = StageSettings.baseTier;
				extraItems = 5;
				lives = 30;
				easyTarget = 2000;
				normalTarget = 2500;
				hardTarget = 3000;
				repeatable = false;
				break;
			// A bonusTier stage at speedTier 6, timed at 60 with lives 20; no bonusTier stage in
			// either table sets bonusId.
			case 49:
				speedTier = 6;
				rewardType = StageSettings.bonusTier;
				timeLimit = 60;
				lives = 20;
				easyTarget = 750;
				normalTarget = 1250;
				hardTarget = 1750;
				repeatable = false;
				break;
			case 50:
				speedTier = 5;
				rewardType = 0;
				lives = 40;
				easyTarget = 3000;
				normalTarget = 4000;
				hardTarget = 5000;
				repeatable = false;
				break;
			case 51:
				speedTier = 7;
				rewardType = 0;
				lives = 20;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				repeatable = false;
				break;
			// Targets only 500 apart (10000, 10500 and 11000), against 1000 apart in stage 0.
			case 52:
				speedTier = 6;
				rewardType = StageSettings.baseLevel;
				lives = 35;
				maxCombo = 25;
				easyTarget = 10000;
				normalTarget = 10500;
				hardTarget = 11000;
				repeatable = false;
				break;
			case 53:
				speedTier = 7;
				rewardType = StageSettings.highLevel;
				lives = 25;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				bonusId = 14;
				repeatable = false;
				break;
			case 54:
				speedTier = 6;
				timeLimit = 60;
				rewardType = StageSettings.midLevel;
				bonusId = 15;
				easyTarget = 1000;
				normalTarget = 1250;
				hardTarget = 1500;
				repeatable = false;
				break;
			case 55:
				speedTier = 6;
				rewardType = 0;
				lives = 35;
				easyTarget = 1750;
				normalTarget = 2500;
				hardTarget = 3250;
				repeatable = false;
				break;
			case 56:
				speedTier = 7;
				rewardType = 0;
				lives = 25;
				easyTarget = 1000;
				normalTarget = 1250;
				hardTarget = 1500;
				repeatable = false;
				break;
			case 57:
				speedTier = 7;
				rewardType = StageSettings.baseLevel;
				lives = 25;
				maxCombo = 15;
				easyTarget = 5000;
				normalTarget = 6000;
				hardTarget = 7000;
				repeatable = false;
				break;
			case 58:
				speedTier = 7;
				rewardType = StageSettings.baseTier;
				lives = 20;
				easyTarget = 500;
				normalTarget = 750;
				hardTarget = 1000;
				extraItems = 1;
				repeatable = false;
				break;
			// Like stage 34, this case leaves repeatable to reset.
			case 59:
				speedTier = 7;
				rewardType = StageSettings.bonusTier;
				timeLimit = 60;
				lives = 20;
				easyTarget = 500;
				normalTarget = 750;
				hardTarget = 1000;
				break;
			// Stages 60 to 79 carry the same values as loadAlt 0 to 19 in the same order, so
			// editing one table alone makes the two differ.
			case 60:
				speedTier = 4;
				easyTarget = 3000;
				normalTarget = 4000;
				hardTarget = 5000;
				lives = 10;
				rewardType = 0;
				repeatable = false;
				break;
			case 61:
				speedTier = 4;
				easyTarget = 4000;
				normalTarget = 6000;
				hardTarget = 8000;
				lives = 25;
				bonusId = 16;
				rewardType = StageSettings.highLevel;
				repeatable = false;
				break;
			case 62:
				speedTier = 4;
				easyTarget = 10000;
				normalTarget = 12000;
				hardTarget = 14000;
				lives = 20;
				maxCombo = 20;
				rewardType = StageSettings.baseLevel;
				repeatable = false;
				break;
			case 63:
				speedTier = 4;
				easyTarget = 7000;
				normalTarget = 9000;
				hardTarget = 11000;
				lives = 30;
				extraItems = 20;
				rewardType = StageSettings.baseTier;
				repeatable = false;
				break;
			// A timed bonusTier stage at speedTier 4, with timeLimit 60 and lives 25, matching
			// loadAlt case 4.
			case 64:
				speedTier = 4;
				lives = 25;
				timeLimit = 60;
				easyTarget = 1500;
				normalTarget = 2250;
				hardTarget = 3000;
				rewardType = StageSettings.bonusTier;
				repeatable = false;
				break;
			case 65:
				speedTier = 5;
				lives = 15;
				easyTarget = 1500;
				normalTarget = 1750;
				hardTarget = 2000;
				rewardType = 0;
				repeatable = false;
				break;
			case 66:
				speedTier = 5;
				lives = 25;
				easyTarget = 1250;
				normalTarget = 2000;
				hardTarget = 2750;
				rewardType = StageSettings.highLevel;
				bonusId = 17;
				repeatable = false;
				break;
			case 67:
				speedTier = 5;
				lives = 25;
				easyTarget = 7000;
				normalTarget = 8500;
				hardTarget = 10000;
				maxCombo = 25;
				rewardType = StageSettings.baseLevel;
				repeatable = false;
				break;
			case 68:
				speedTier = 5;
				lives = 30;
				easyTarget = 3500;
				normalTarget = 4000;
				hardTarget = 4500;
				extraItems = 10;
				rewardType = StageSettings.baseTier;
				repeatable = false;
				break;
			case 69:
				speedTier = 5;
				timeLimit = 60;
				easyTarget = 1500;
				normalTarget = 2250;
				hardTarget = 3000;
				rewardType = StageSettings.midLevel;
				bonusId = 18;
				repeatable = false;
				break;
			case 70:
				speedTier = 6;
				rewardType = 0;
				lives = 40;
				easyTarget = 2000;
				normalTarget = 2750;
				hardTarget = 3500;
				repeatable = false;
				break;
			// Sets bonusId 19 with highLevel; loadAlt case 11 repeats these exact values.
			case 71:
				speedTier = 6;
				rewardType = StageSettings.highLevel;
				bonusId = 19;
				lives = 25;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				repeatable = false;
				break;
			case 72:
				speedTier = 6;
				maxCombo = 30;
				rewardType = StageSettings.baseLevel;
				lives = 30;
				easyTarget = 7250;
				normalTarget = 8250;
				hardTarget = 9250;
				repeatable = false;
				break;
			case 73:
				speedTier = 6;
				extraItems = 7;
				rewardType = StageSettings.baseTier;
				lives = 35;
				easyTarget = 2500;
				normalTarget = 3000;
				hardTarget = 3500;
				repeatable = false;
				break;
			case 74:
				speedTier = 6;
				timeLimit = 60;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				rewardType = StageSettings.midLevel;
				bonusId = 20;
				repeatable = false;
				break;
			case 75:
				speedTier = 7;
				rewardType = 0;
				lives = 30;
				easyTarget = 1250;
				normalTarget = 1500;
				hardTarget = 1750;
				repeatable = false;
				break;
			// Uses bonusId 21, the highest value in load.
			case 76:
				speedTier = 7;
				rewardType = StageSettings.highLevel;
				bonusId = 21;
				lives = 30;
				easyTarget = 1000;
				normalTarget = 1250;
				hardTarget = 1500;
				repeatable = false;
				break;
			case 77:
				speedTier = 7;
				maxCombo = 25;
				rewardType = StageSettings.baseLevel;
				lives = 30;
				easyTarget = 5500;
				normalTarget = 6500;
				hardTarget = 7500;
				repeatable = false;
				break;
			case 78:
				speedTier = 7;
				rewardType = StageSettings.baseTier;
				lives = 25;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				extraItems = 3;
				repeatable = false;
				break;
			// This is the last case, so an id of 80 or more matches nothing and leaves every field
			// as reset set it.
			case 79:
				speedTier = 7;
				rewardType = StageSettings.bonusTier;
				lives = 25;
				easyTarget = 500;
				normalTarget = 750;
				hardTarget = 1000;
				timeLimit = 60;
				repeatable = false;
				break;
		}
	}

	/**
	 * A second table for ids 0 to 19 with the same reset-then-assign steps. loadAlt(n) sets the
	 * same values as load(n + 60), e.g. loadAlt(4) gives speedTier 4, lives 25, timeLimit 60,
	 * targets 1500, 2250 and 3000, and rewardType bonusTier.
	 */
	public static void loadAlt(int id) {
		// Without this reset, extraItems 20 from loadAlt(3) would, for example, remain set after
		// loadAlt(4), which does not assign it.
		reset();
		switch (id) {
			// 10 lives with rewardType 0; no other stage in either table except load(60) uses that
			// lives value.
			case 0:
				speedTier = 4;
				easyTarget = 3000;
				normalTarget = 4000;
				hardTarget = 5000;
				lives = 10;
				rewardType = 0;
				repeatable = false;
				break;
			case 1:
				speedTier = 4;
				easyTarget = 4000;
				normalTarget = 6000;
				hardTarget = 8000;
				lives = 25;
				bonusId = 16;
				rewardType = StageSettings.highLevel;
				repeatable = false;
				break;
			case 2:
				speedTier = 4;
				easyTarget = 10000;
				normalTarget = 12000;
				hardTarget = 14000;
				lives = 20;
				maxCombo = 20;
				rewardType = StageSettings.baseLevel;
				repeatable = false;
				break;
			// The largest extraItems value, 20, paired with rewardType baseTier (3).
			case 3:
				speedTier = 4;
				easyTarget = 7000;
				normalTarget = 9000;
				hardTarget = 11000;
				lives = 30;
				extraItems = 20;
				rewardType = StageSettings.baseTier;
				repeatable = false;
				break;
			// Timed but also given 25 lives, as every bonusTier stage is.
			case 4:
				speedTier = 4;
				lives = 25;
				timeLimit = 60;
				easyTarget = 1500;
				normalTarget = 2250;
				hardTarget = 3000;
				rewardType = StageSettings.bonusTier;
				repeatable = false;
				break;
			case 5:
				speedTier = 5;
				lives = 15;
				easyTarget = 1500;
				normalTarget = 1750;
				hardTarget = 2000;
				rewardType = 0;
				repeatable = false;
				break;
			case 6:
				speedTier = 5;
				lives = 25;
				easyTarget = 1250;
				normalTarget = 2000;
				hardTarget = 2750;
				rewardType = StageSettings.highLevel;
				bonusId = 17;
				repeatable = false;
				break;
			case 7:
				speedTier = 5;
				lives = 25;
				easyTarget = 7000;
				normalTarget = 8500;
				hardTarget = 10000;
				maxCombo = 25;
				rewardType = StageSettings.baseLevel;
				repeatable = false;
				break;
			case 8:
				speedTier = 5;
				lives = 30;
				easyTarget = 3500;
				normalTarget = 4000;
				hardTarget = 4500;
				extraItems = 10;
				rewardType = StageSettings.baseTier;
				repeatable = false;
				break;
			case 9:
				speedTier = 5;
				timeLimit = 60;
				easyTarget = 1500;
				normalTarget = 2250;
				hardTarget = 3000;
				rewardType = StageSettings.midLevel;
				bonusId = 18;
				repeatable = false;
				break;
			case 10:
				speedTier = 6;
				rewardType = 0;
				lives = 40;
				easyTarget = 2000;
				normalTarget = 2750;
				hardTarget = 3500;
				repeatable = false;
				break;
			case 11:
				speedTier = 6;
				rewardType = StageSettings.highLevel;
				bonusId = 19;
				lives = 25;
				easyTarget = 1000;
				normalTarget = 1500;
				hardTarget = 2000;
				repeatable = false;
				break;
			// maxCombo 30 is the highest in both tables, here with baseLevel and targets 7250,
			// 8250 and 9250.
			case 12:
				speedTier = 6;
				maxCombo = 30;
				rewardType = StageSettings.baseLevel;
				lives = 30;
				easyTarget = 7250;
				normalTarget = 8250;
				hardTarget = 9250;
				repeatable = false;
				break;
			case 13:
				speedTier = 6;
				extraItems = 7;
				rewardType = StageSettings.baseTier;
				lives = 35;
				easyTarget = 2500;
				normalTarget = 3000;
				hardTarget = 3500;
				repeatable = false;
				break;
			case 14:
				speedTier = 6;
				timeLimit = 60;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				rewardType = StageSettings.midLevel;
				bonusId = 20;
				repeatable = false;
				break;
			case 15:
				speedTier = 7;
				rewardType = 0;
				lives = 30;
				easyTarget = 1250;
				normalTarget = 1500;
				hardTarget = 1750;
				repeatable = false;
				break;
			case 16:
				speedTier = 7;
				rewardType = StageSettings.highLevel;
				bonusId = 21;
				lives = 30;
				easyTarget = 1000;
				normalTarget = 1250;
				hardTarget = 1500;
				repeatable = false;
				break;
			case 17:
				speedTier = 7;
				maxCombo = 25;
				rewardType = StageSettings.baseLevel;
				lives = 30;
				easyTarget = 5500;
				normalTarget = 6500;
				hardTarget = 7500;
				repeatable = false;
				break;
			case 18:
				speedTier = 7;
				rewardType = StageSettings.baseTier;
				lives = 25;
				easyTarget = 750;
				normalTarget = 1000;
				hardTarget = 1250;
				extraItems = 3;
				repeatable = false;
				break;
			// This is the final case, so ids 20 and above leave the reset values.
			case 19:
				speedTier = 7;
				rewardType = StageSettings.bonusTier;
				lives = 25;
				easyTarget = 500;
				normalTarget = 750;
				hardTarget = 1000;
				timeLimit = 60;
				repeatable = false;
				break;
		}
	}
}
