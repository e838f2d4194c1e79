/*
 * Breaks text into lines that fit a pixel width using a bitmap font, and offers static helpers for
 * int arrays used as slot sets, where -9999999 marks a free slot. wrap splits the input on
 * newlines and then wrapLine fills the lines vector greedily, word by word. The getters read that
 * vector, so wrap must run before them.
 */
package sk.minotra.util;

import java.util.Vector;

import sk.minotra.text.BitmapFont;
import sk.minotra.text.Tokenizer;

public final class TextWrapper {

	private Vector lines;

	private BitmapFont font;

	{
		lines = null;
		font = null;
	}

	// -9999999 marks an empty slot
	public static void clearSlots(int[] slots) {
		for (int i = 0; i < slots.length; i++)
			slots[i] = -9999999;
	}

	public static boolean contains(int[] slots, int key) {
		int searchIndex = -1;
		for (int k = 0; k < slots.length; k++)
			if (slots[k] == key) {
				searchIndex = k;
				break;
			}

		if (searchIndex != -1)
			return true;
		return false;
	}

	public static void addIfAbsent(int[] slots, int key) {
		if (!contains(slots, key))
			addSlot(slots, key);
	}

	/**
	 * Fills the first free slot; on a full array the key is not stored.
	 */
	public static void addSlot(int[] slots, int key) {
		for (int k = 0; k < slots.length; k++)
			if (slots[k] == -9999999) {
				slots[k] = key;
				break;
			}

	}

	public TextWrapper() {
		lines = null;
		font = null;
	}

	public TextWrapper(BitmapFont f) {
		lines = null;
		font = null;
		font = f;
	}

	private void wrapLine(Vector vec, String input, int maxWidth) {
		String out = "";
		String temp = "";
		int width = 0;

		// Greedy fill: if each character measured 10 pixels and maxWidth were 50, "aa bb cc" gives
		// "aa bb", which fits at 50, and then "cc", because the full 80 overflows.
		Tokenizer tok = new Tokenizer(input, " ");
		while (tok.hasMoreTokens()) {
			String current = tok.nextToken();

			temp += (temp == "") ? "" : " ";
			temp += current;

			// Without a font the width stays 0, so every word fits and each input line stays
			// whole.
			if (font != null)
				width = font.measureText(temp.toCharArray());

			if (width <= maxWidth) {
				out = new String(temp);
				continue;
			}

			// A first word wider than maxWidth leaves out empty: no blank line goes before it.
			if (out.length() > 0)
				vec.addElement(new String(out));

			// The overflowing word starts the next line even when it alone is wider than maxWidth.
			out = temp = current;
		}

		vec.addElement(new String(out));
	}

	public final void wrap(String input, int width) {
		Vector rawLines = new Vector();
		Tokenizer linesTok = new Tokenizer(input, "\n");

		while (linesTok.hasMoreTokens()) {
			String l = linesTok.nextToken();
			rawLines.addElement(l);
		}

		lines = new Vector();

		int size = rawLines.size();

		for (int i = 0; i < size; i++)
			wrapLine(lines, (String) rawLines.elementAt(i), width);
	}

	public final int getTextHeight() {
		int ht = 0;

		if (font != null)
			ht = font.getHeight();

		// Gives 0 when there is no font.
		return lines.size() * ht;
	}

	public final String getLine(int index) {
		return lines.elementAt(index).toString();
	}

	public final void setLine(int index, String line) {
		lines.setElementAt(line, index);
	}

	public final void insertLine(int index, String line) {
		lines.insertElementAt(line, index);
	}
}
