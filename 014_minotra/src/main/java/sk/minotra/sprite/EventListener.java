package sk.minotra.sprite;

/**
 * Receives widget events: event.getOffset() is the event type and event.getOwner() the widget
 * that sent it.
 */
public interface EventListener
{
	void handleEvent(SpriteStrip event);
}
