package sk.minotra.ui.event;

/**
 * Receives the commands a widget sends.
 */
public interface EventListener {
	void onEvent(CommandEvent e);
}
