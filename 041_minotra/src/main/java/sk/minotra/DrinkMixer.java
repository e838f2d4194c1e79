package sk.minotra;

import javax.microedition.midlet.MIDlet;

/**
 * The cocktail recipe browser. DrinkMenu builds its screens and makes its display current.
 */
public class DrinkMixer extends MIDlet
{
	private static DrinkMixer instance;
	private DrinkMenu menu;

	public DrinkMixer()
	{
		instance = this;
	}

	protected void startApp()
	{
		if (menu == null)
			menu = new DrinkMenu(this);
		else
			menu.showMenu();
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	public static void exit()
	{
		instance.notifyDestroyed();
	}
}
