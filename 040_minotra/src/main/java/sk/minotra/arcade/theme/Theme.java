/*
 * Holds shared constant tables and a plain record of game values with no methods. The static int
 * palettes each have six entries. The two byte tables list frame ids. The instance fields are
 * public arrays and scalars that other code reads and writes directly, and they start at zero
 * until it does.
 */
package sk.minotra.arcade.theme;

public final class Theme {

	/**
	 * Every palette repeats each colour in pairs, so indices 0-1, 2-3 and 4-5 share a shade. Some
	 * palettes use one colour in all six slots.
	 */
	public static final int[] dangerColors = {0xff0000, 0xff0000, 0xd1002e, 0xd1002e, 0xb50040, 0xb50040};
	public static final int[] safeColors = {0x74522d, 0x74522d, 0x9b6d3c, 0x9b6d3c, 0xca8f4f, 0xca8f4f};
	public static final int[] amberColors = {0xff7800, 0xff7800, 0xff570a, 0xff570a, 0xff3b0a, 0xff3b0a};
	public static final int[] goldColors = {0xffe600, 0xffe600, 0xf0bf00, 0xf0bf00, 0xe8ab00, 0xe8ab00};
	public static final int[] lightColors = {0xffffff, 0xffffff, 0x9c9e9f, 0x9c9e9f, 0x707173, 0x707173};
	public static final int[] alertColors = {0xff0000, 0xff0000, 0xff7800, 0xff7800, 0xffe600, 0xffe600};
	public static final int[] shadowColors = {0x118c50, 0x118c50, 0x299971, 0x299971, 0x4bab8d, 0x4bab8d};
	public static final int[] crimsonColors = {0xff2e00, 0xff2e00, 0xff2e00, 0xff2e00, 0xff2e00, 0xff2e00};
	public static final int[] silverColors = {0xe2c19d, 0xe2c19d, 0xe2c19d, 0xe2c19d, 0xe2c19d, 0xe2c19d};
	public static final int[] brickColors = {0xc90000, 0xc90000, 0xc90000, 0xc90000, 0xc90000, 0xc90000};
	public static final int[] snowColors = {0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff};
	public static final int[] mixedColors = {0x9c9e9f, 0x9c9e9f, 0xffffff, 0xffffff, 0xffffff, 0xffffff};
	public static final int[] paleColors = {0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff};
	public static final int[] steelColors = {0xaae6e1, 0xaae6e1, 0xaae6e1, 0xaae6e1, 0xaae6e1, 0xaae6e1};
	/**
	 * Both tables hold seven consecutive ids, and B starts where A ends. All values stay below
	 * 127, so they fit in bytes.
	 */
	public static final byte[] frameIdsA = {56, 57, 58, 59, 60, 61, 62};
	public static final byte[] frameIdsB = {63, 64, 65, 66, 67, 68, 69};
	/**
	 * These twelve arrays each hold six ints, the same count as a palette.
	 */
	public int[] levels = new int[6];
	public int[] scores = new int[6];
	public int[] startX = new int[6];
	public int[] startY = new int[6];
	public int[] targetX = new int[6];
	public int[] targetY = new int[6];
	public int[] speeds = new int[6];
	public int[] delays = new int[6];
	public int[] hits = new int[6];
	public int[] ranks = new int[6];
	public int[] flags = new int[6];
	public int[] bonuses = new int[6];
	/**
	 * pairA and pairB each hold two ints.
	 */
	public int[] pairA = new int[2];
	public int[] pairB = new int[2];
	/**
	 * mode and state are bytes, so they range from -128 to 127.
	 */
	public byte mode;
	public int score;
	public int lives;
	public int timer;
	/**
	 * counts, offsets and lengths each have five slots.
	 */
	public int[] counts = new int[5];
	public int[] offsets = new int[5];
	public int[] lengths = new int[5];
	public byte state;
	public int width;
	public int height;
	public int x;
	public int y;
	public int row;
	public int slot;
}
