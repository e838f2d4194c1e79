package sk.minotra.gui.util;

/**
 * Splits a string into the tokens between delimiter characters; empty tokens are skipped.
 */
public final class StringTokenizer {
	private String str;
	private String delims;
	private int pos;

	public StringTokenizer(String str, String delims) {
		this.str = str == null ? "" : str;
		this.delims = delims;
		pos = 0;
		skipDelims();
	}

	private void skipDelims() {
		while (pos < str.length() && delims.indexOf(str.charAt(pos)) >= 0) {
			pos++;
		}
	}

	public boolean hasMoreTokens() {
		return pos < str.length();
	}

	public String nextToken() {
		int start = pos;
		while (pos < str.length() && delims.indexOf(str.charAt(pos)) < 0) {
			pos++;
		}
		String token = str.substring(start, pos);
		skipDelims();
		return token;
	}
}
