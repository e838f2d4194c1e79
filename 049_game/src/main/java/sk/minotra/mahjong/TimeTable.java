package sk.minotra.mahjong;

/**
 * The 3 challenges: the boards of mahjong levels 47-49 against a shorter clock. Here the layer is
 * the stack row and the row the board's y (LevelTable's row and layer).
 */
public final class TimeTable {
	private static int board(int challenge) {
		return 47 + challenge;
	}

	public static int getTime(int challenge) {
		return 2 * LevelTable.getTileCount(board(challenge));
	}

	public static int getTileCount(int challenge) {
		return LevelTable.getTileCount(board(challenge));
	}

	public static byte getLayer(int challenge, int tile) {
		return LevelTable.getTileRow(board(challenge), tile);
	}

	public static byte getColumn(int challenge, int tile) {
		return LevelTable.getTileCol(board(challenge), tile);
	}

	public static byte getRow(int challenge, int tile) {
		return LevelTable.getTileLayer(board(challenge), tile);
	}

	public static byte[] getGroupCounts(int challenge) {
		return LevelTable.getKindCounts(board(challenge));
	}

	public static byte[] getCopiesPerGroup() {
		return LevelTable.getCopiesPerKind();
	}
}
