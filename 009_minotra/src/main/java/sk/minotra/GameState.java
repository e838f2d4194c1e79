package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

/**
 * The rules of the fruit machine; amounts are in pence. A spin costs 20 and turns the reels that
 * are not held. Three equal fruits on the centre line pay from PAYS; three bars also start gold
 * fever, three sevens are a lucky seven. Coins on the centre line fill the wagons; nine wagons start
 * the trail. A win may be gambled (double or nothing), or collected. After a losing spin the
 * machine may offer holds for the next spin, or nudges that must be used before the next spin.
 *
 * The trail has 14 fields (see SlotGame.showOutcome): 0 +2 pounds, 1 strike, 2 and 9 mystery, 3 +1
 * pound, 4 reverse, 5 +2 nudges, 6 +5 pounds, 7 bank robbery (lose), 8 gold fever, 10 use nudges,
 * 11 gold rush, 12 hi-lo, 13 +1 nudge. Its winnings go into a pot that Collect banks; a lost feature
 * (bust) loses the pot and ends the trail.
 */
public final class GameState implements Persistable {
	/** Gold rush: the pot is multiplied by one of these. */
	public static int[] multipliers = {2, 3, 5};
	/** Strike: one of these is added to the pot; -1 loses. */
	public static int[] strikePrizes = {100, 200, -1, 500, 300, -1};
	/** Hi-lo: each right guess adds the stake to the pot. */
	public static int[] hiLoStakes = {100, 200, 500};
	/** Mystery: -1 nothing, 13 one nudge, else the result of that trail field. */
	public static int[] mysteryPrizes = {-1, 0, 3, 5, 6, 7, 13, -1, 0, 3};

	static final int SPIN_COST = 20;
	static final int START_CREDIT = 2000;
	static final int MAX_CREDIT = 9999900;
	/** Largest win that may still be gambled. */
	static final int GAMBLE_LIMIT = 2000;
	/** Pay for three of fruit 0 (cherry) .. 8 (seven); 7 is the gold bar. */
	static final int[] PAYS = {40, 60, 80, 100, 160, 200, 300, 400, 1000};
	static final int BAR = 7;
	static final int SEVEN = 8;
	static final int FEVER_SPINS = 5;
	static final int TRAIL_FIELDS = 14;

	/** The reel strips: a fruit per stop, and a coin frame (-1 none) per stop. */
	static final int[][] STRIPS = {
		{0, 1, 2, 3, 0, 4, 5, 1, 6, 2, 0, 7, 3, 1, 8, 4, 0, 2, 5, 6},
		{1, 0, 3, 2, 4, 0, 6, 5, 1, 7, 2, 0, 8, 3, 4, 1, 5, 0, 2, 6},
		{2, 3, 0, 1, 5, 4, 0, 6, 2, 1, 7, 3, 0, 4, 8, 5, 1, 0, 6, 2}};
	static final int[][] COINS = {
		{-1, 0, -1, -1, 1, -1, -1, 0, -1, -1, 2, -1, -1, 0, -1, -1, 1, -1, -1, 0},
		{0, -1, -1, 1, -1, -1, 0, -1, -1, -1, 2, -1, -1, 0, -1, 1, -1, -1, 0, -1},
		{-1, -1, 0, -1, -1, 1, -1, -1, 0, -1, -1, 2, -1, -1, 0, -1, -1, 1, -1, -1}};

	private final SlotGame game;

	private int credit;
	private int nudges;
	private int[] stops = new int[3];
	private boolean[] held = new boolean[3];
	private boolean holdsOffered;
	private int pendingWin;
	private boolean win;
	private boolean heldWin;
	private boolean luckySeven;
	private boolean goldFever;
	private boolean gambleLow;
	private int wagons;

	private boolean trailActive;
	private int trailPosition;
	private int trailDirection = 1;
	private int trailPot;
	private int feverCount;
	private int multiplier;
	private int strikePrize;
	private int mysteryPrize = -1;
	private int hiLoStake;
	private int hiLoCard;
	private int revealedCard;
	private boolean higher;

	public GameState(SlotGame game) {
		this.game = game;
		reset();
	}

	private int random(int bound) {
		return game.randomInt(bound, true);
	}

	/** A new game: full start credit, reels at their first stops, nothing pending. */
	public void reset() {
		credit = START_CREDIT;
		nudges = 0;
		for (int i = 0; i < 3; i++) {
			stops[i] = i * 3;
			held[i] = false;
		}
		holdsOffered = false;
		pendingWin = 0;
		win = heldWin = luckySeven = goldFever = false;
		gambleLow = false;
		wagons = 0;
		trailActive = false;
		trailPosition = 0;
		trailDirection = 1;
		trailPot = 0;
		feverCount = 0;
		mysteryPrize = -1;
	}

	private static int wrap(int i, int n) {
		return ((i % n) + n) % n;
	}

	/** The fruits of reel i shown from the top: above the line, on it, below it. */
	public int[] getReelFruits(int i) {
		int[] strip = STRIPS[i];
		int n = strip.length;
		return new int[] {strip[wrap(stops[i] - 1, n)], strip[stops[i]], strip[wrap(stops[i] + 1, n)]};
	}

	public int[] getReelCoins(int i) {
		int[] strip = COINS[i];
		int n = strip.length;
		return new int[] {strip[wrap(stops[i] - 1, n)], strip[stops[i]], strip[wrap(stops[i] + 1, n)]};
	}

	public int getCredit() {
		return credit;
	}

	public int getNudges() {
		return nudges;
	}

	/**
	 * Takes the stake and turns the reels that are not held, then scores the line. Coins on the line
	 * fill wagons. A losing spin without holds may offer holds (1 in 3) or nudges (1 in 5).
	 */
	public void spin() {
		credit -= SPIN_COST;
		boolean usedHolds = false;
		for (int i = 0; i < 3; i++) {
			if (held[i]) {
				usedHolds = true;
			} else {
				stops[i] = random(STRIPS[i].length);
			}
			held[i] = false;
		}
		holdsOffered = false;
		checkWin();
		heldWin = win && usedHolds;
		for (int i = 0; i < 3; i++) {
			int c = COINS[i][stops[i]];
			if (c >= 0) {
				wagons += c + 1;
			}
		}
		if (wagons >= 9 && !trailActive) {
			wagons = 0;
			startTrail(0);
		}
		if (!win && !trailActive && !usedHolds) {
			if (random(3) == 0) {
				holdsOffered = true;
			} else if (random(5) == 0) {
				nudges += random(3) + 1;
			}
		}
	}

	/**
	 * Scores the centre line: three equal fruits win their pay (the pending win). Three bars start
	 * gold fever on the trail; three sevens are a lucky seven.
	 */
	public void checkWin() {
		int a = STRIPS[0][stops[0]];
		int b = STRIPS[1][stops[1]];
		int c = STRIPS[2][stops[2]];
		win = a == b && b == c;
		pendingWin = win ? PAYS[a] : 0;
		luckySeven = win && a == SEVEN;
		goldFever = win && a == BAR;
		if (goldFever) {
			startTrail(8);
		}
	}

	private void startTrail(int position) {
		if (!trailActive) {
			trailPot = 0;
			trailDirection = 1;
		}
		trailActive = true;
		trailPosition = position;
		feverCount = 0;
	}

	public boolean hasWin() {
		return pendingWin > 0;
	}

	public int getPendingWin() {
		return pendingWin;
	}

	public void collectWin() {
		credit += pendingWin;
		pendingWin = 0;
		win = false;
	}

	public boolean canGamble() {
		return pendingWin > 0 && pendingWin <= GAMBLE_LIMIT;
	}

	/**
	 * Double or nothing: the arrow showing when spin is pressed decides, up doubles the win, down
	 * loses it. SlotGame shows the arrow for the flag's value before each flip, so down is showing
	 * while the flag is false. The reels that are not held turn for show.
	 */
	public void gamble() {
		for (int i = 0; i < 3; i++) {
			if (!held[i]) {
				stops[i] = random(STRIPS[i].length);
			}
		}
		if (!gambleLow) {
			pendingWin = 0;
			win = false;
		} else {
			pendingWin *= 2;
		}
	}

	public boolean isGambleLow() {
		return gambleLow;
	}

	public void setGambleLow(boolean b) {
		gambleLow = b;
	}

	public boolean isHeld(int i) {
		return held[i];
	}

	public void setHeld(int i, boolean b) {
		held[i] = b;
	}

	public boolean canHold() {
		return holdsOffered && !trailActive;
	}

	public boolean isNudging() {
		return nudges > 0 && !trailActive;
	}

	/** Moves reel i down by one stop. */
	public void nudge(int i) {
		if (nudges <= 0) {
			return;
		}
		nudges--;
		stops[i] = wrap(stops[i] - 1, STRIPS[i].length);
	}

	public boolean isHeldWin() {
		return heldWin;
	}

	public boolean isLuckySeven() {
		return luckySeven;
	}

	public boolean isGoldFever() {
		return goldFever;
	}

	public int getFeverCount() {
		return feverCount;
	}

	public int getWagonCount() {
		return wagons;
	}

	public boolean isTrailActive() {
		return trailActive;
	}

	public int getTrailPosition() {
		return trailPosition;
	}

	/** One step along the trail, backwards after a reverse; landing on gold fever starts its count. */
	public void moveTrail() {
		trailPosition = wrap(trailPosition + trailDirection, TRAIL_FIELDS);
		if (trailPosition == 8) {
			feverCount = 0;
		}
	}

	/** Strike, gold fever, gold rush and hi-lo wait for hold 1 to be taken. */
	public boolean isFeatureOffered() {
		return trailActive && (trailPosition == 1 || trailPosition == 8 || trailPosition == 11 || trailPosition == 12);
	}

	/** Banks the trail pot and ends the trail. */
	public void endTrail() {
		credit += trailPot;
		trailPot = 0;
		trailActive = false;
		goldFever = false;
	}

	public int getTrailPot() {
		return trailPot;
	}

	/**
	 * Settles the field the marker is on and returns true when it is lost; a loss empties the pot
	 * and ends the trail.
	 */
	public boolean checkBust() {
		boolean lost = settle(trailPosition);
		if (lost) {
			trailPot = 0;
			trailActive = false;
			goldFever = false;
		}
		if (credit + trailPot > MAX_CREDIT) {
			trailPot = MAX_CREDIT - credit;
		}
		return lost;
	}

	private boolean settle(int field) {
		switch (field) {
		case 0:
			trailPot += 200;
			return false;
		case 1:
			if (strikePrize < 0) {
				return true;
			}
			trailPot += strikePrize;
			return false;
		case 2:
		case 9:
			int prize = mysteryPrize;
			mysteryPrize = -1;
			if (prize == -1) {
				return false;
			}
			return settle(prize);
		case 3:
			trailPot += 100;
			return false;
		case 4:
			trailDirection = -trailDirection;
			return false;
		case 5:
			nudges += 2;
			return false;
		case 6:
			trailPot += 500;
			return false;
		case 7:
			return true;
		case 8:
			// a free spin of all reels; a line win goes into the pot
			for (int i = 0; i < 3; i++) {
				held[i] = false;
				stops[i] = random(STRIPS[i].length);
			}
			feverCount++;
			int a = STRIPS[0][stops[0]];
			if (a == STRIPS[1][stops[1]] && a == STRIPS[2][stops[2]]) {
				trailPot += PAYS[a];
			} else {
				trailPot += 20;
			}
			return false;
		case 10:
			nudges += 3;
			endTrail();
			return false;
		case 11:
			trailPot *= multiplier;
			return false;
		case 12:
			boolean right = higher ? revealedCard > hiLoCard : revealedCard < hiLoCard;
			hiLoCard = revealedCard;
			if (!right) {
				return true;
			}
			trailPot += hiLoStake;
			return false;
		case 13:
			nudges += 1;
			return false;
		}
		return false;
	}

	public void setMultiplier(int m) {
		multiplier = m;
	}

	public void setStrikePrize(int p) {
		strikePrize = p;
	}

	public void setHiLoStake(int s) {
		hiLoStake = s;
	}

	public void setHiLoCard(int c) {
		hiLoCard = c;
	}

	public int getHiLoCard() {
		return hiLoCard;
	}

	/** The card drawn against the current one; the last one drawn before settling counts. */
	public void revealHiLoCard(int c) {
		revealedCard = c;
	}

	public void setHigher(boolean b) {
		higher = b;
	}

	public void setMysteryPrize(int p) {
		mysteryPrize = p;
	}

	public void save(DataOutputStream out) throws IOException {
		out.writeInt(credit);
		out.writeInt(nudges);
		for (int i = 0; i < 3; i++) {
			out.writeInt(stops[i]);
			out.writeBoolean(held[i]);
		}
		out.writeBoolean(holdsOffered);
		out.writeInt(pendingWin);
		out.writeInt(wagons);
		out.writeBoolean(trailActive);
		out.writeInt(trailPosition);
		out.writeInt(trailDirection);
		out.writeInt(trailPot);
		out.writeInt(feverCount);
		out.writeInt(multiplier);
		out.writeInt(strikePrize);
		out.writeInt(mysteryPrize);
		out.writeInt(hiLoStake);
		out.writeInt(hiLoCard);
		out.writeBoolean(higher);
	}

	public void load(DataInputStream in) throws IOException {
		credit = in.readInt();
		nudges = in.readInt();
		for (int i = 0; i < 3; i++) {
			stops[i] = in.readInt();
			held[i] = in.readBoolean();
		}
		holdsOffered = in.readBoolean();
		pendingWin = in.readInt();
		win = pendingWin > 0;
		wagons = in.readInt();
		trailActive = in.readBoolean();
		trailPosition = in.readInt();
		trailDirection = in.readInt();
		trailPot = in.readInt();
		feverCount = in.readInt();
		multiplier = in.readInt();
		strikePrize = in.readInt();
		mysteryPrize = in.readInt();
		hiLoStake = in.readInt();
		hiLoCard = in.readInt();
		higher = in.readBoolean();
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		new GameState(game).save(out);
	}
}
