package sk.minotra;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import sk.minotra.cards.Cards;
import sk.minotra.storage.Persistable;
import sk.minotra.ui.event.CommandEvent;
import sk.minotra.ui.event.EventListener;

/**
 * Klondike rules and state. Card codes as in Cards. Zones: 0 stock, 1 waste, 2-5 foundations, 6-12
 * tableau columns. waste[0] is the waste's top card; a column is filled from index 0, face-down
 * cards first. foundations[i] is the top card of foundation i (the pile below it follows from it).
 *
 * select() at the cursor draws from the stock, turns a column's face-down top card, picks up cards
 * into held, or drops the held cards there; an illegal drop puts them back where they came from.
 * While cards are held, heldSource and heldIndex say where they are drawn: the cursor's zone and, in
 * a column, the face-up position they would take.
 *
 * Levels: 0 draws one card with unlimited passes, 1 draws three (the last drawn fan out), 2 draws one
 * card in a single pass through the stock. Score: +10 a card to a foundation, +5 waste to column, +5
 * a card turned, -15 foundation to column, -100 turning the waste back over; never below 0.
 */
public final class GameState implements EventListener, Persistable {
	/** Ticks in a second: one tick each 100 ms. */
	private static final int TICKS_PER_SECOND = 10;
	private static final int UNDO_DEPTH = 50;
	private static final int SNAPSHOT_SIZE = 4 + 24 + 24 + 7 * 19 + 2;

	public int[] foundations = new int[4];
	public int[] waste = new int[24];
	public int[][] tableau = new int[7][19];
	public int[] held = new int[19];
	public int heldSource;
	public int heldIndex;

	private int[] stock = new int[24];
	private int level;
	private int mode;
	private int score;
	private int ticks;
	private int fanned;

	private int cursorZone;
	private int cursorPos;
	/** Zone the held cards were taken from, and the state before they were. */
	private int origin;
	private int[] pending;

	private Vector undoStack = new Vector();
	private Random random = new Random();

	public GameState() {
		newGame(0);
	}

	/** The board sends no commands that change the game. */
	public void onEvent(CommandEvent e) {
	}

	// ------------------------------------------------------------
	// game

	public void newGame(int level) {
		this.level = level;
		mode = level;
		int[] deck = new int[52];
		for (int i = 0; i < 52; i++) {
			deck[i] = i + 1;
		}
		for (int i = 51; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = deck[i];
			deck[i] = deck[j];
			deck[j] = t;
		}
		clear(foundations);
		clear(waste);
		clear(stock);
		clear(held);
		int k = 0;
		for (int c = 0; c < 7; c++) {
			clear(tableau[c]);
			for (int r = 0; r <= c; r++) {
				tableau[c][r] = r == c ? deck[k] : -deck[k];
				k++;
			}
		}
		for (int i = 0; k < 52; i++, k++) {
			stock[i] = deck[k];
		}
		score = 0;
		ticks = 0;
		fanned = 0;
		undoStack.removeAllElements();
		pending = null;
		cursorZone = 0;
		cursorPos = 0;
		heldSource = 0;
		heldIndex = 0;
	}

	public int getLevel() {
		return level;
	}

	public int getMode() {
		return mode;
	}

	public int getScore() {
		return score;
	}

	/** Seconds played. */
	public int getTime() {
		return ticks / TICKS_PER_SECOND;
	}

	/** Counts playing time until the game is finished. */
	public void tick() {
		if (!isFinished()) {
			ticks++;
		}
	}

	public boolean hasStock() {
		return stock[0] != Cards.EMPTY;
	}

	/** Waste cards fanned out: the ones the last draw turned that are still there. */
	public int getFannedCount() {
		return Math.min(fanned, Cards.stackOffset(waste));
	}

	public int getHeldCount() {
		return Cards.stackOffset(held);
	}

	/** All four foundations reach the king. */
	public boolean isFinished() {
		for (int i = 0; i < 4; i++) {
			if (foundations[i] == Cards.EMPTY || rank(foundations[i]) != 12) {
				return false;
			}
		}
		return true;
	}

	public boolean isGameWon() {
		return isFinished();
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	/** Puts back cards being held, then takes back the last move. */
	public void undo() {
		cancel();
		if (!undoStack.isEmpty()) {
			restore((int[]) undoStack.lastElement());
			undoStack.removeElementAt(undoStack.size() - 1);
		}
	}

	// ------------------------------------------------------------
	// cursor

	/** dir 0 left, 1 right, 2 up, 3 down. */
	public void moveCursor(short dir) {
		boolean top = cursorZone < 6;
		boolean holding = getHeldCount() > 0;
		switch (dir) {
		case 0:
			cursorZone = top ? (cursorZone == 0 ? 5 : cursorZone - 1) : (cursorZone == 6 ? 12 : cursorZone - 1);
			cursorPos = lastFaceUp(cursorZone);
			break;
		case 1:
			cursorZone = top ? (cursorZone == 5 ? 0 : cursorZone + 1) : (cursorZone == 12 ? 6 : cursorZone + 1);
			cursorPos = lastFaceUp(cursorZone);
			break;
		case 2:
			if (!top && !holding && cursorPos > 0) {
				cursorPos--;
			} else if (!top) {
				int c = cursorZone - 6;
				cursorZone = c < 2 ? c : c - 1;
				cursorPos = 0;
			}
			break;
		case 3:
			if (top) {
				cursorZone = cursorZone < 2 ? 6 + cursorZone : 7 + cursorZone;
				cursorPos = lastFaceUp(cursorZone);
			} else if (!holding && cursorPos < lastFaceUp(cursorZone)) {
				cursorPos++;
			}
			break;
		}
		follow();
	}

	public void setCursor(int zone, int pos) {
		cursorZone = zone;
		cursorPos = pos;
		follow();
	}

	/** Held cards are drawn at the cursor. */
	private void follow() {
		if (getHeldCount() > 0) {
			heldSource = cursorZone;
			heldIndex = cursorZone >= 6 ? faceUpCount(tableau[cursorZone - 6]) : 0;
		}
	}

	private int lastFaceUp(int zone) {
		return zone >= 6 ? Math.max(0, faceUpCount(tableau[zone - 6]) - 1) : 0;
	}

	// ------------------------------------------------------------
	// moves

	/** Picks up or drops cards at the cursor (see the class comment). */
	public void select() {
		if (getHeldCount() > 0) {
			drop(cursorZone);
			return;
		}
		if (cursorZone == 0) {
			drawStock();
		} else if (cursorZone == 1) {
			if (waste[0] != Cards.EMPTY) {
				pending = snapshot();
				held[0] = removeTop(waste);
				if (fanned > 0) {
					fanned--;
				}
				pick(1, 0);
			}
		} else if (cursorZone <= 5) {
			int f = cursorZone - 2;
			if (foundations[f] != Cards.EMPTY) {
				pending = snapshot();
				held[0] = foundations[f];
				foundations[f] = rank(held[0]) == 0 ? Cards.EMPTY : held[0] - 1;
				pick(cursorZone, 0);
			}
		} else {
			int[] col = tableau[cursorZone - 6];
			int n = Cards.stackOffset(col);
			if (n == 0) {
				return;
			}
			int first = n - faceUpCount(col);
			if (first == n) {
				// only face-down cards: the top one is turned
				undoStack.addElement(snapshot());
				trimUndo();
				col[n - 1] = -col[n - 1];
				addScore(5);
				return;
			}
			int from = first + cursorPos;
			if (from < first || from >= n) {
				return;
			}
			pending = snapshot();
			for (int i = from; i < n; i++) {
				held[i - from] = col[i];
				col[i] = Cards.EMPTY;
			}
			pick(cursorZone, cursorPos);
		}
	}

	private void pick(int zone, int index) {
		origin = zone;
		heldSource = zone;
		heldIndex = index;
	}

	/** Moves the one held card to a foundation that takes it, else puts it back. */
	public void autoMove() {
		if (getHeldCount() == 1) {
			for (int f = 0; f < 4; f++) {
				if (fitsFoundation(held[0], f)) {
					drop(2 + f);
					return;
				}
			}
		}
		cancel();
	}

	private void drop(int zone) {
		int n = getHeldCount();
		if (zone == origin || n == 0) {
			cancel();
			return;
		}
		if (zone >= 2 && zone <= 5 && n == 1 && fitsFoundation(held[0], zone - 2)) {
			foundations[zone - 2] = held[0];
			addScore(origin >= 2 && origin <= 5 ? 0 : 10);
		} else if (zone >= 6 && fitsColumn(held[0], tableau[zone - 6])) {
			int[] col = tableau[zone - 6];
			int top = Cards.stackOffset(col);
			for (int i = 0; i < n; i++) {
				col[top + i] = held[i];
			}
			addScore(origin == 1 ? 5 : (origin >= 2 && origin <= 5 ? -15 : 0));
		} else {
			cancel();
			return;
		}
		clear(held);
		undoStack.addElement(pending);
		trimUndo();
		pending = null;
	}

	/** Puts the held cards back where they came from. */
	private void cancel() {
		int n = getHeldCount();
		if (n == 0) {
			return;
		}
		if (origin == 1) {
			addTop(waste, held[0]);
			fanned++;
		} else if (origin >= 2 && origin <= 5) {
			foundations[origin - 2] = held[0];
		} else if (origin >= 6) {
			int[] col = tableau[origin - 6];
			int top = Cards.stackOffset(col);
			for (int i = 0; i < n; i++) {
				col[top + i] = held[i];
			}
		}
		clear(held);
		pending = null;
		heldSource = origin;
	}

	/** Turns the next card(s) of the stock onto the waste, or the waste back over when it is empty. */
	private void drawStock() {
		if (hasStock()) {
			undoStack.addElement(snapshot());
			trimUndo();
			int count = mode == 1 ? 3 : 1;
			fanned = 0;
			for (int i = 0; i < count && hasStock(); i++) {
				addTop(waste, removeTop(stock));
				fanned++;
			}
		} else if (mode != 2 && waste[0] != Cards.EMPTY) {
			undoStack.addElement(snapshot());
			trimUndo();
			int n = Cards.stackOffset(waste);
			for (int i = 0; i < n; i++) {
				stock[i] = waste[n - 1 - i];
			}
			clear(waste);
			fanned = 0;
			addScore(-100);
		}
	}

	private boolean fitsFoundation(int card, int f) {
		if (foundations[f] == Cards.EMPTY) {
			return rank(card) == 0;
		}
		return suit(card) == suit(foundations[f]) && rank(card) == rank(foundations[f]) + 1;
	}

	private static boolean fitsColumn(int card, int[] col) {
		int n = Cards.stackOffset(col);
		if (n == 0) {
			return rank(card) == 12;
		}
		int top = col[n - 1];
		return top > 0 && red(top) != red(card) && rank(top) == rank(card) + 1;
	}

	private void addScore(int points) {
		score = Math.max(0, score + points);
	}

	// ------------------------------------------------------------
	// cards and piles

	private static int rank(int card) {
		return (Math.abs(card) - 1) % 13;
	}

	private static int suit(int card) {
		return (Math.abs(card) - 1) / 13;
	}

	private static boolean red(int card) {
		int s = suit(card);
		return s == 1 || s == 2;
	}

	private static int faceUpCount(int[] col) {
		int n = 0;
		for (int i = Cards.stackOffset(col) - 1; i >= 0 && col[i] > 0; i--) {
			n++;
		}
		return n;
	}

	private static void clear(int[] pile) {
		for (int i = 0; i < pile.length; i++) {
			pile[i] = Cards.EMPTY;
		}
	}

	/** Puts a card on top of a pile whose top is index 0. */
	private static void addTop(int[] pile, int card) {
		System.arraycopy(pile, 0, pile, 1, pile.length - 1);
		pile[0] = card;
	}

	private static int removeTop(int[] pile) {
		int card = pile[0];
		System.arraycopy(pile, 1, pile, 0, pile.length - 1);
		pile[pile.length - 1] = Cards.EMPTY;
		return card;
	}

	// ------------------------------------------------------------
	// undo and storage

	private int[] snapshot() {
		int[] s = new int[SNAPSHOT_SIZE];
		System.arraycopy(foundations, 0, s, 0, 4);
		System.arraycopy(waste, 0, s, 4, 24);
		System.arraycopy(stock, 0, s, 28, 24);
		for (int c = 0; c < 7; c++) {
			System.arraycopy(tableau[c], 0, s, 52 + c * 19, 19);
		}
		s[SNAPSHOT_SIZE - 2] = score;
		s[SNAPSHOT_SIZE - 1] = fanned;
		return s;
	}

	private void restore(int[] s) {
		System.arraycopy(s, 0, foundations, 0, 4);
		System.arraycopy(s, 4, waste, 0, 24);
		System.arraycopy(s, 28, stock, 0, 24);
		for (int c = 0; c < 7; c++) {
			System.arraycopy(s, 52 + c * 19, tableau[c], 0, 19);
		}
		score = s[SNAPSHOT_SIZE - 2];
		fanned = s[SNAPSHOT_SIZE - 1];
		clear(held);
	}

	private void trimUndo() {
		if (undoStack.size() > UNDO_DEPTH) {
			undoStack.removeElementAt(0);
		}
	}

	/** Held cards are put back first; the undo history is not kept. */
	public void save(DataOutputStream out) throws IOException {
		cancel();
		out.writeInt(level);
		out.writeInt(ticks);
		int[] s = snapshot();
		for (int i = 0; i < s.length; i++) {
			out.writeInt(s[i]);
		}
	}

	/** Writes the state of a new, untouched object. */
	public void saveCleared(DataOutputStream out) throws IOException {
		new GameState().save(out);
	}

	public void load(DataInputStream in) throws IOException {
		int[] s = new int[SNAPSHOT_SIZE];
		int lv = in.readInt();
		int t = in.readInt();
		for (int i = 0; i < s.length; i++) {
			s[i] = in.readInt();
		}
		level = lv;
		mode = lv;
		ticks = t;
		restore(s);
		undoStack.removeAllElements();
		pending = null;
		cursorZone = 0;
		cursorPos = 0;
	}
}
