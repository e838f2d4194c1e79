/*
 * Starts the app: startApp builds the GameController once and on later starts only reshows its
 * screen. The constructor saves the instance so the static quit can end it.
 */
package sk.minotra.sounds;

import javax.microedition.midlet.MIDlet;

public class HumanSounds extends MIDlet {

	private static HumanSounds instance = null;
	private static GameController controller = null;

	public HumanSounds() {
		instance = this;
	}

	protected void startApp() {
		if (controller == null)
			controller = new GameController(this);
		else
			controller.showMenu();
	}

	protected void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

}
