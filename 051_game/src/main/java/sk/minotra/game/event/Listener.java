package sk.minotra.game.event;

/**
 * Receives the events a widget fires (timer ticks, keys, buttons, screen lifecycle).
 */
public interface Listener
{
	void onTimer(Event e);
}
