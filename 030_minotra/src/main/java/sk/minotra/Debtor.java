package sk.minotra;

import javax.microedition.midlet.MIDlet;

/**
 * The debt-list application: its controller builds the screens and shows the canvas.
 */
public final class Debtor extends MIDlet {
	private static Debtor instance;
	private DebtorController controller;

	public Debtor() {
		instance = this;
	}

	protected void startApp() {
		if (controller == null) {
			controller = new DebtorController(this);
		} else {
			controller.show();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static void quit() {
		instance.notifyDestroyed();
	}
}
