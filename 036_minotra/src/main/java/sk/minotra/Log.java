/*
 * Wraps System.out.println and holds a set of public int state numbers.
 */
package sk.minotra;

public final class Log {
	public static final void log(final String string) {
		System.out.println(string);
	}

	public static int stateStart = 2;
	public static int stateGame = 4;
	public static int stateOver = 5;
	public static int stateWin = 6;
	public static int stateHelp = 11;
	public static int stateSound = 12;
	public static int stateExit = 14;

}
