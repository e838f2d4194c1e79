package sk.minotra.game.event;

/**
 * An event fired by a widget: its type (see GameView for the numbers), its source and, for key
 * events, the key code and game action.
 */
public final class Event
{
	private final short type;
	private final Object source;
	private final int keyCode;
	private final int gameAction;

	public Event(short type_, Object source_, int keyCode_, int gameAction_)
	{
		type = type_;
		source = source_;
		keyCode = keyCode_;
		gameAction = gameAction_;
	}

	public short getType()
	{
		return type;
	}

	public Object getSource()
	{
		return source;
	}

	public int getKeyCode()
	{
		return keyCode;
	}

	public int getGameAction()
	{
		return gameAction;
	}
}
