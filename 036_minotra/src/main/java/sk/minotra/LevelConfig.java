/*
 * Holds the settings of the current level in static fields and fills them from two fixed tables.
 * loadLevel covers main level indexes 0 to 79 and loadBonusLevel covers bonus indexes 0 to 19.
 * Both first call reset, which zeroes every parameter, clears bonusEnabled and zeroes
 * GameView.frameCount; a switch then assigns the values for the chosen index. Any field a case
 * does not assign keeps its reset value, and an index with no case leaves everything zeroed. The
 * parameter fields are public, so other code can read them once a load has run.
 */
package sk.minotra;

/**
 * Every member is static, so there is a single shared configuration: each load overwrites the
 * values of the previously loaded level rather than creating a new object.
 */
public final class LevelConfig {
	// level targets
	public static int typeOne = 1;
	/**
	 * typeTwo, typeThree and typeSeven are private, so outside this class they can only be matched
	 * by their literal values 2, 3 and 7; typeOne, typeFour and typeFive are public.
	 */
	private static int typeTwo = 2;
	private static int typeThree = 3;
	public static int typeFour = 4;
	public static int typeFive = 5;
	private static int typeSeven = 7;

	// level parameters
	public static long timeLimit;
	/**
	 * moves is 0 in every typeOne and typeFour level, and each of those levels sets timeLimit to
	 * 60 instead; every typeSeven level sets both moves and a nonzero timeLimit.
	 */
	public static int moves;
	/**
	 * In every case of both tables threshold1 < threshold2 < threshold3; for example, main level 0
	 * uses 1500, 2500 and 3500.
	 */
	public static int threshold1;
	public static int threshold2;
	public static int threshold3;
	/**
	 * kind takes 0 or one of the type constants above, so the values used are 0, 1, 2, 3, 4, 5 and
	 * 7.
	 */
	public static int kind;
	/**
	 * difficulty ranges from 4 to 7 across both tables.
	 */
	public static int difficulty;
	/**
	 * subtype is assigned only when kind is typeFour or typeFive. In loadLevel the values 1 to 21
	 * each appear exactly once, and loadBonusLevel reuses 16 to 21.
	 */
	public static int subtype;
	/**
	 * bonusCount is nonzero only for typeThree levels, ranging from 1 (main levels 18 and 58) to
	 * 20 (main level 63 and bonus level 3).
	 */
	public static int bonusCount;

	/**
	 * Every typeTwo level sets quota, with values from 5 to 30; main level 15 also sets it, with
	 * kind 0.
	 */
	public static int quota;
	/**
	 * Only main levels 0, 2, 4, 12 and 22 set this true; every bonus-table level leaves it false.
	 */
	public static boolean bonusEnabled;

	/**
	 * Runs at the start of both loaders so that a value from the previously loaded level cannot
	 * carry into a level whose case does not assign it, such as moves in main level 29.
	 */
	private static void reset() {
		timeLimit = 0;
		moves = 0;
		threshold1 = 0;
		threshold2 = 0;
		threshold3 = 0;
		kind = 0;
		difficulty = 0;
		subtype = 0;
		bonusCount = 0;
		quota = 0;
		// Also zeroes the frame counter kept in GameView, so that count starts from zero on each
		// level load.
		GameView.frameCount = 0;

		bonusEnabled = false;
	}

	/**
	 * Picks the main level settings by zero-based index, so the comment on case 0 calls index 0
	 * level 1. The switch has no default, so an index outside 0 to 79 leaves every field as reset
	 * left it, including kind 0, moves 0 and timeLimit 0.
	 */
	public static void loadLevel(int whichLevel) {

		reset();

		switch (whichLevel) {
		case 0:
			// this is the level 1
			difficulty = 4;
			threshold1 = 1500;
			threshold2 = 2500;
			threshold3 = 3500;
			moves = 15;
			kind = 0;
			difficulty = 4;
			// Level 0 is one of only five main levels that switch bonusEnabled on.
			bonusEnabled = true;
			break;

		case 1:
			difficulty = 5;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			moves = 20;
			kind = 0;
			bonusEnabled = false;
			break;

		case 2:
			difficulty = 5;
			threshold1 = 500;
			threshold2 = 1000;
			threshold3 = 1500;
			moves = 15;
			// Every typeFive level also carries a subtype; here it is 1, and the next typeFive
			// level uses 2.
			kind = typeFive;
			subtype = 1;
			bonusEnabled = true;
			break;

		case 3:
			difficulty = 6;
			threshold1 = 750;
			threshold2 = 1250;
			threshold3 = 1750;
			moves = 20;
			kind = typeFive;
			subtype = 2;
			bonusEnabled = false;
			break;

		case 4:
			// time 60s
			difficulty = 4;
			// moves is set to 0 explicitly here, although reset already did this; timed cases 29,
			// 34, 44, 54, 69 and 74 rely on reset alone for it.
			moves = 0;
			timeLimit = 60;
			threshold1 = 2500;
			threshold2 = 3000;
			threshold3 = 3500;
			kind = typeOne;
			bonusEnabled = true;
			break;

		case 5:
			difficulty = 5;
			moves = 25;
			threshold1 = 1250;
			threshold2 = 2000;
			threshold3 = 2750;
			kind = 0;
			bonusEnabled = false;
			break;

		case 6:
			difficulty = 6;
			moves = 15;
			threshold1 = 500;
			threshold2 = 1000;
			threshold3 = 1500;
			kind = 0;
			bonusEnabled = false;
			break;

		case 7:
			difficulty = 5;
			moves = 15;
			threshold1 = 750;
			threshold2 = 1250;
			threshold3 = 1750;
			kind = typeFive;
			subtype = 3;
			bonusEnabled = false;
			break;

		case 8:
			difficulty = 6;
			moves = 20;
			threshold1 = 750;
			threshold2 = 1250;
			threshold3 = 1750;
			kind = typeFive;
			subtype = 4;
			bonusEnabled = false;
			break;

		case 9:
			// timed 60s
			difficulty = 5;
			moves = 0;
			timeLimit = 60;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			// This typeFour level, like those at indexes 19, 29, 44, 54, 69 and 74, runs on a
			// timeLimit of 60 with moves at 0.
			kind = typeFour;
			subtype = 5;
			bonusEnabled = false;
			break;
		case 10:
			difficulty = 4;
			kind = 0;
			moves = 20;
			threshold1 = 2500;
			threshold2 = 4500;
			threshold3 = 6500;
			bonusEnabled = false;
			break;

		case 11:
			difficulty = 5;
			kind = 0;
			moves = 30;
			threshold1 = 2000;
			threshold2 = 3000;
			threshold3 = 4000;
			bonusEnabled = false;
			break;
		case 12:
			difficulty = 4;
			kind = typeThree;
			// Each typeThree level carries a bonusCount; here it is 5, and level 13 raises it to
			// 10 along with five more moves.
			bonusCount = 5;
			moves = 20;
			threshold1 = 4000;
			threshold2 = 5000;
			threshold3 = 6000;
			bonusEnabled = true;
			break;
		case 13:
			difficulty = 4;
			kind = typeThree;
			bonusCount = 10;
			moves = 25;
			threshold1 = 5000;
			threshold2 = 6500;
			threshold3 = 8000;
			bonusEnabled = false;

			break;
		case 14:
			difficulty = 5;
			moves = 0;
			timeLimit = 60;
			threshold1 = 1000;
			threshold2 = 1750;
			threshold3 = 2500;
			kind = typeOne;
			bonusEnabled = false;

			break;
		case 15:
			difficulty = 6;
			kind = 0;
			moves = 20;
			quota = 5;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			bonusEnabled = false;

			break;
		case 16:
			difficulty = 5;
			moves = 20;
			kind = typeFive;
			subtype = 6;
			threshold1 = 1000;
			threshold2 = 1250;
			threshold3 = 1500;
			bonusEnabled = false;

			break;
		case 17:
			difficulty = 5;
			kind = typeThree;
			moves = 15;
			threshold1 = 1500;
			threshold2 = 2000;
			threshold3 = 2500;
			bonusCount = 3;
			bonusEnabled = false;

			break;
		case 18:
			difficulty = 6;
			kind = typeThree;
			moves = 20;
			threshold1 = 1000;
			threshold2 = 1250;
			threshold3 = 1500;
			bonusCount = 1;
			bonusEnabled = false;

			break;
		case 19:
			// timed
			difficulty = 5;
			kind = typeFour;
			subtype = 7;
			moves = 0;
			timeLimit = 60;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			bonusEnabled = false;

			break;

		case 20:
			difficulty = 4;
			threshold1 = 4000;
			threshold2 = 6000;
			threshold3 = 8000;
			moves = 25;
			kind = 0;
			bonusEnabled = false;
			break;
		case 21:
			difficulty = 5;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			moves = 25;
			kind = typeFive;
			subtype = 8;
			bonusEnabled = false;

			break;

		case 22:
			difficulty = 5;
			// Each typeTwo level carries a quota. Here it is 5, and later typeTwo levels raise it
			// to as much as 30 at index 72.
			kind = typeTwo;
			quota = 5;
			moves = 15;
			threshold1 = 3500;
			threshold2 = 4500;
			threshold3 = 5500;
			bonusEnabled = true;

			break;

		case 23:
			difficulty = 5;
			kind = typeTwo;
			quota = 10;
			moves = 20;
			threshold1 = 4500;
			threshold2 = 6000;
			threshold3 = 7500;
			bonusEnabled = false;

			break;
		case 24:
			difficulty = 6;
			moves = 0;
			timeLimit = 60;
			threshold1 = 500;
			threshold2 = 1000;
			threshold3 = 1500;
			kind = typeOne;
			bonusEnabled = false;
			break;

		case 25:
			difficulty = 5;
			kind = 0;
			moves = 35;
			threshold1 = 2500;
			threshold2 = 3500;
			threshold3 = 4500;
			bonusEnabled = false;

			break;

		case 26:
			difficulty = 6;
			kind = typeTwo;
			quota = 10;
			moves = 20;
			threshold1 = 2500;
			threshold2 = 3000;
			threshold3 = 3500;
			bonusEnabled = false;

			break;

		case 27:
			difficulty = 6;
			kind = typeTwo;
			quota = 20;
			moves = 30;
			threshold1 = 7250;
			threshold2 = 8250;
			threshold3 = 9250;
			bonusEnabled = false;

			break;
		case 28:
			difficulty = 5;
			kind = typeThree;
			bonusCount = 5;
			moves = 20;
			threshold1 = 2500;
			threshold2 = 3000;
			threshold3 = 3500;
			bonusEnabled = false;

			break;
		case 29:
			// timed
			difficulty = 5;
			// Case 29 never assigns moves, so moves stays 0 from reset, which matches the other
			// timed typeFour levels.
			timeLimit = 60;
			kind = typeFour;
			subtype = 9;
			threshold1 = 750;
			threshold2 = 1250;
			threshold3 = 1750;
			bonusEnabled = false;
			break;

		case 30:
			difficulty = 4;
			threshold1 = 5000;
			threshold2 = 7000;
			threshold3 = 9000;
			moves = 30;
			kind = 0;
			bonusEnabled = false;
			break;
		case 31:
			difficulty = 5;
			kind = typeTwo;
			moves = 25;
			quota = 15;
			threshold1 = 7000;
			threshold2 = 8500;
			threshold3 = 10000;
			bonusEnabled = false;

			break;

		case 32:
			difficulty = 5;
			kind = typeTwo;
			moves = 30;
			quota = 20;
			threshold1 = 8500;
			threshold2 = 10000;
			threshold3 = 11500;
			bonusEnabled = false;

			break;

		case 33:
			difficulty = 6;
			moves = 30;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			kind = typeFive;
			subtype = 10;
			bonusEnabled = false;
			break;
		case 34:
			// timed
			difficulty = 7;
			// Cases 34 and 59 do not assign bonusEnabled, so it stays false from reset.
			kind = typeOne;
			timeLimit = 60;
			// These are the lowest thresholds in either table, 250, 500 and 750, and they are
			// paired with the top difficulty of 7.
			threshold1 = 250;
			threshold2 = 500;
			threshold3 = 750;

			break;
		case 35:
			difficulty = 6;
			kind = 0;
			moves = 25;
			threshold1 = 1250;
			threshold2 = 1750;
			threshold3 = 2250;
			bonusEnabled = false;
			break;

		case 36:
			difficulty = 7;
			kind = 0;
			moves = 15;
			threshold1 = 500;
			threshold2 = 750;
			threshold3 = 1000;
			bonusEnabled = false;
			break;

		case 37:
			difficulty = 6;
			kind = typeTwo;
			moves = 25;
			quota = 15;
			threshold1 = 5000;
			threshold2 = 6500;
			threshold3 = 8000;
			bonusEnabled = false;

			break;

		case 38:
			difficulty = 5;
			threshold1 = 2750;
			threshold2 = 3250;
			threshold3 = 3750;
			moves = 25;
			kind = typeThree;
			bonusCount = 7;
			bonusEnabled = false;
			break;

		case 39:
			difficulty = 5;
			kind = typeSeven;
			// This is the only level whose timeLimit is 90 rather than 60; like every typeSeven
			// level, it also sets moves, here 20.
			timeLimit = 90;
			moves = 20;
			threshold1 = 1500;
			threshold2 = 2000;
			threshold3 = 2500;
			bonusEnabled = false;
			break;

		case 40:
			difficulty = 4;
			kind = 0;
			moves = 35;
			threshold1 = 7000;
			threshold2 = 9000;
			threshold3 = 11000;
			bonusEnabled = false;

			break;

		case 41:
			difficulty = 5;
			kind = typeFive;
			subtype = 11;
			moves = 20;
			threshold1 = 1250;
			threshold2 = 1750;
			threshold3 = 2250;
			bonusEnabled = false;

			break;

		case 42:
			difficulty = 7;
			kind = typeTwo;
			moves = 15;
			quota = 5;
			threshold1 = 2500;
			threshold2 = 3750;
			threshold3 = 5000;
			bonusEnabled = false;

			break;

		case 43:
			difficulty = 6;
			kind = typeThree;
			bonusCount = 3;
			moves = 25;
			threshold1 = 1500;
			threshold2 = 2500;
			threshold3 = 3500;
			bonusEnabled = false;

			break;

		case 44:
			difficulty = 6;
			kind = typeFour;
			timeLimit = 60;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			subtype = 12;
			bonusEnabled = false;

			break;
		case 45:
			difficulty = 6;
			kind = 0;
			moves = 30;
			threshold1 = 1500;
			threshold2 = 2250;
			threshold3 = 3000;
			bonusEnabled = false;
			break;
		case 46:
			difficulty = 6;
			kind = typeFive;
			subtype = 13;
			moves = 25;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			bonusEnabled = false;
			break;
		case 47:
			difficulty = 7;
			kind = typeTwo;
			moves = 20;
			quota = 10;
			threshold1 = 4500;
			threshold2 = 5500;
			threshold3 = 6500;
			bonusEnabled = false;

			break;
		case 48:
			difficulty = 6;
			kind = typeThree;
			bonusCount = 5;
			moves = 30;
			threshold1 = 2000;
			threshold2 = 2500;
			threshold3 = 3000;
			bonusEnabled = false;

			break;
		case 49:
			difficulty = 6;
			kind = typeSeven;
			timeLimit = 60;
			moves = 20;
			threshold1 = 750;
			threshold2 = 1250;
			threshold3 = 1750;
			bonusEnabled = false;
			break;

		case 50:
			difficulty = 5;
			kind = 0;
			moves = 40;
			threshold1 = 3000;
			threshold2 = 4000;
			threshold3 = 5000;
			bonusEnabled = false;

			break;

		case 51:
			difficulty = 7;
			kind = 0;
			moves = 20;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			bonusEnabled = false;
			break;
		case 52:
			difficulty = 6;
			kind = typeTwo;
			moves = 35;
			quota = 25;
			threshold1 = 10000;
			threshold2 = 10500;
			threshold3 = 11000;
			bonusEnabled = false;

			break;

		case 53:
			difficulty = 7;
			kind = typeFive;
			moves = 25;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			subtype = 14;
			bonusEnabled = false;

			break;

		case 54:
			// timed
			difficulty = 6;
			timeLimit = 60;
			kind = typeFour;
			subtype = 15;
			threshold1 = 1000;
			threshold2 = 1250;
			threshold3 = 1500;
			bonusEnabled = false;

			break;

		case 55:
			difficulty = 6;
			kind = 0;
			moves = 35;
			threshold1 = 1750;
			threshold2 = 2500;
			threshold3 = 3250;
			bonusEnabled = false;
			break;

		case 56:
			difficulty = 7;
			kind = 0;
			moves = 25;
			threshold1 = 1000;
			threshold2 = 1250;
			threshold3 = 1500;
			bonusEnabled = false;

			break;

		case 57:
			difficulty = 7;
			kind = typeTwo;
			moves = 25;
			quota = 15;
			threshold1 = 5000;
			threshold2 = 6000;
			threshold3 = 7000;
			bonusEnabled = false;

			break;

		case 58:
			difficulty = 7;
			kind = typeThree;
			moves = 20;
			threshold1 = 500;
			threshold2 = 750;
			threshold3 = 1000;
			bonusCount = 1;
			bonusEnabled = false;
			break;
		case 59:
			// timed
			difficulty = 7;
			kind = typeSeven;
			timeLimit = 60;
			moves = 20;
			threshold1 = 500;
			threshold2 = 750;
			threshold3 = 1000;

			break;
		// Main levels 60 to 79 hold the same values as bonus levels 0 to 19, so main index n
		// matches bonus index n-60. Editing one table does not change the other.
		case 60:
			difficulty = 4;
			threshold1 = 3000;
			threshold2 = 4000;
			threshold3 = 5000;
			moves = 10;
			kind = 0;
			bonusEnabled = false;
			break;
		case 61:
			difficulty = 4;
			threshold1 = 4000;
			threshold2 = 6000;
			threshold3 = 8000;
			moves = 25;
			subtype = 16;
			kind = typeFive;
			bonusEnabled = false;
			break;
		case 62:
			difficulty = 4;
			threshold1 = 10000;
			threshold2 = 12000;
			threshold3 = 14000;
			moves = 20;
			quota = 20;
			kind = typeTwo;
			bonusEnabled = false;
			break;
		case 63:
			difficulty = 4;
			threshold1 = 7000;
			threshold2 = 9000;
			threshold3 = 11000;
			moves = 30;
			// At 20, this is the largest bonusCount in either table, and bonus level 3 uses the
			// same value.
			bonusCount = 20;
			kind = typeThree;
			bonusEnabled = false;
			break;
		case 64:
			difficulty = 4;
			moves = 25;
			timeLimit = 60;
			threshold1 = 1500;
			threshold2 = 2250;
			threshold3 = 3000;
			kind = typeSeven;
			bonusEnabled = false;
			break;
		case 65:
			difficulty = 5;
			moves = 15;
			threshold1 = 1500;
			threshold2 = 1750;
			threshold3 = 2000;
			kind = 0;
			bonusEnabled = false;
			break;
		case 66:
			difficulty = 5;
			moves = 25;
			threshold1 = 1250;
			threshold2 = 2000;
			threshold3 = 2750;
			kind = typeFive;
			bonusEnabled = false;
			subtype = 17;
			break;
		case 67:
			difficulty = 5;
			moves = 25;
			threshold1 = 7000;
			threshold2 = 8500;
			threshold3 = 10000;
			quota = 25;
			kind = typeTwo;
			bonusEnabled = false;
			break;
		case 68:
			difficulty = 5;
			moves = 30;
			threshold1 = 3500;
			threshold2 = 4000;
			threshold3 = 4500;
			bonusCount = 10;
			kind = typeThree;
			bonusEnabled = false;
			break;
		case 69:
			difficulty = 5;
			timeLimit = 60;
			threshold1 = 1500;
			threshold2 = 2250;
			threshold3 = 3000;
			kind = typeFour;
			subtype = 18;
			bonusEnabled = false;
			break;
		case 70:
			difficulty = 6;
			kind = 0;
			moves = 40;
			threshold1 = 2000;
			threshold2 = 2750;
			threshold3 = 3500;
			bonusEnabled = false;
			break;
		case 71:
			difficulty = 6;
			kind = typeFive;
			subtype = 19;
			moves = 25;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			bonusEnabled = false;
			break;
		case 72:
			difficulty = 6;
			quota = 30;
			kind = typeTwo;
			moves = 30;
			threshold1 = 7250;
			threshold2 = 8250;
			threshold3 = 9250;
			bonusEnabled = false;
			break;
		case 73:
			difficulty = 6;
			bonusCount = 7;
			kind = typeThree;
			moves = 35;
			threshold1 = 2500;
			threshold2 = 3000;
			threshold3 = 3500;
			bonusEnabled = false;
			break;
		case 74:
			difficulty = 6;
			timeLimit = 60;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			kind = typeFour;
			subtype = 20;
			bonusEnabled = false;
			break;
		case 75:
			difficulty = 7;
			kind = 0;
			moves = 30;
			threshold1 = 1250;
			threshold2 = 1500;
			threshold3 = 1750;
			bonusEnabled = false;
			break;
		case 76:
			difficulty = 7;
			kind = typeFive;
			subtype = 21;
			moves = 30;
			threshold1 = 1000;
			threshold2 = 1250;
			threshold3 = 1500;
			bonusEnabled = false;
			break;
		case 77:
			difficulty = 7;
			quota = 25;
			kind = typeTwo;
			moves = 30;
			threshold1 = 5500;
			threshold2 = 6500;
			threshold3 = 7500;
			bonusEnabled = false;
			break;
		case 78:
			difficulty = 7;
			kind = typeThree;
			moves = 25;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			bonusCount = 3;
			bonusEnabled = false;
			break;
		case 79:
			difficulty = 7;
			kind = typeSeven;
			moves = 25;
			threshold1 = 500;
			threshold2 = 750;
			threshold3 = 1000;
			timeLimit = 60;
			bonusEnabled = false;
			break;
		}
	}

	/**
	 * Picks the bonus level settings by index 0 to 19, calling reset first just as loadLevel does.
	 * Each bonus index n holds exactly the values of main index n+60; for example, bonus 0 and
	 * main 60 both give difficulty 4, 10 moves and thresholds of 3000, 4000 and 5000. An index
	 * outside 0 to 19 leaves all fields at their reset values.
	 */
	public static void loadBonusLevel(int whichLevel) {

		reset();

		switch (whichLevel) {

		case 0:
			difficulty = 4;
			threshold1 = 3000;
			threshold2 = 4000;
			threshold3 = 5000;
			moves = 10;
			kind = 0;
			bonusEnabled = false;
			break;

		case 1:
			difficulty = 4;
			threshold1 = 4000;
			threshold2 = 6000;
			threshold3 = 8000;
			moves = 25;
			subtype = 16;
			kind = typeFive;
			bonusEnabled = false;
			break;

		case 2:
			difficulty = 4;
			threshold1 = 10000;
			threshold2 = 12000;
			threshold3 = 14000;
			moves = 20;
			quota = 20;
			kind = typeTwo;
			bonusEnabled = false;
			break;

		case 3:
			difficulty = 4;
			threshold1 = 7000;
			threshold2 = 9000;
			threshold3 = 11000;
			moves = 30;
			bonusCount = 20;
			kind = typeThree;
			bonusEnabled = false;
			break;
		// Like main level 64, this typeSeven bonus level combines 25 moves with a timeLimit of 60.
		case 4:
			difficulty = 4;
			moves = 25;
			timeLimit = 60;
			threshold1 = 1500;
			threshold2 = 2250;
			threshold3 = 3000;
			kind = typeSeven;
			bonusEnabled = false;
			break;
		case 5:
			difficulty = 5;
			moves = 15;
			threshold1 = 1500;
			threshold2 = 1750;
			threshold3 = 2000;
			kind = 0;
			bonusEnabled = false;
			break;

		case 6:
			difficulty = 5;
			moves = 25;
			threshold1 = 1250;
			threshold2 = 2000;
			threshold3 = 2750;
			kind = typeFive;
			bonusEnabled = false;
			subtype = 17;
			break;

		case 7:
			difficulty = 5;
			moves = 25;
			threshold1 = 7000;
			threshold2 = 8500;
			threshold3 = 10000;
			quota = 25;
			kind = typeTwo;
			bonusEnabled = false;
			break;

		case 8:
			difficulty = 5;
			moves = 30;
			threshold1 = 3500;
			threshold2 = 4000;
			threshold3 = 4500;
			bonusCount = 10;
			kind = typeThree;
			bonusEnabled = false;
			break;

		// This is a timed typeFour level, and moves is never assigned here, so it stays 0 from
		// reset.
		case 9:
			difficulty = 5;
			timeLimit = 60;
			threshold1 = 1500;
			threshold2 = 2250;
			threshold3 = 3000;
			kind = typeFour;
			subtype = 18;
			bonusEnabled = false;
			break;

		case 10:
			difficulty = 6;
			kind = 0;
			moves = 40;
			threshold1 = 2000;
			threshold2 = 2750;
			threshold3 = 3500;
			bonusEnabled = false;
			break;

		case 11:
			difficulty = 6;
			kind = typeFive;
			subtype = 19;
			moves = 25;
			threshold1 = 1000;
			threshold2 = 1500;
			threshold3 = 2000;
			bonusEnabled = false;
			break;
		case 12:
			difficulty = 6;
			quota = 30;
			kind = typeTwo;
			moves = 30;
			threshold1 = 7250;
			threshold2 = 8250;
			threshold3 = 9250;
			bonusEnabled = false;
			break;
		case 13:
			difficulty = 6;
			bonusCount = 7;
			kind = typeThree;
			moves = 35;
			threshold1 = 2500;
			threshold2 = 3000;
			threshold3 = 3500;
			bonusEnabled = false;
			break;
		case 14:
			difficulty = 6;
			timeLimit = 60;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			kind = typeFour;
			subtype = 20;
			bonusEnabled = false;
			break;
		case 15:
			difficulty = 7;
			kind = 0;
			moves = 30;
			threshold1 = 1250;
			threshold2 = 1500;
			threshold3 = 1750;
			bonusEnabled = false;
			break;
		case 16:
			difficulty = 7;
			kind = typeFive;
			subtype = 21;
			moves = 30;
			threshold1 = 1000;
			threshold2 = 1250;
			threshold3 = 1500;
			bonusEnabled = false;
			break;
		case 17:
			difficulty = 7;
			quota = 25;
			kind = typeTwo;
			moves = 30;
			threshold1 = 5500;
			threshold2 = 6500;
			threshold3 = 7500;
			bonusEnabled = false;
			break;
		case 18:
			difficulty = 7;
			kind = typeThree;
			moves = 25;
			threshold1 = 750;
			threshold2 = 1000;
			threshold3 = 1250;
			bonusCount = 3;
			bonusEnabled = false;
			break;
		// The last bonus level has difficulty 7 and the lowest thresholds of the bonus table, 500,
		// 750 and 1000.
		case 19:
			difficulty = 7;
			kind = typeSeven;
			moves = 25;
			threshold1 = 500;
			threshold2 = 750;
			threshold3 = 1000;
			timeLimit = 60;
			bonusEnabled = false;
			break;
		}

	}

}
