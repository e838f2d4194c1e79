package sk.minotra.game;

/**
 * Base of the widgets placed inside a screen (same as Widget).
 */
public abstract class BaseScreen extends Widget
{
}
