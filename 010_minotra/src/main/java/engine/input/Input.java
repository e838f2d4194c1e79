/*
 * Holds the one Keys table the host's canvas updates on each key.
 */
package engine.input;

public final class Input {
	private final Keys keys = new Keys();

	public Keys keys() {
		return keys;
	}
}
