/*
 * MIDlet entry point: startApp creates the one GameController on its first call and afterwards
 * restores the display and resumes. pauseApp pauses through the controller. destroyApp disposes
 * the canvas and drops the controller, and exitApp and openUrl stop music and destroy before
 * notifying the platform.
 */
package sk.minotra;

import javax.microedition.midlet.MIDlet;

public class Solitaire extends MIDlet {

	public static Solitaire instance = null;

	public static GameController controller = null;

	public Solitaire() {
		instance = this;
	}

	protected void startApp() {
		if (controller == null) {
			controller = new GameController(this);
		} else {
			controller.restoreDisplay();
			controller.resumeGame();
		}
	}

	protected void pauseApp() {
		controller.pauseGame();
	}

	public void destroyApp(boolean unconditional) {
		controller.getCanvas().dispose();
		controller = null;
		System.gc();
	}
	
    /**
     * Opens the specified URL via platformRequest and terminates the game
     */
    public final void openUrl( String url ) {
		GameController.stopMusic();
		instance.destroyApp( true );
		// Any exception from platformRequest is ignored, and the app is still shut down.
		try { 
			platformRequest( url );
		} catch( Exception e ) {
			
		}
		instance.notifyDestroyed();
    }	

    /**
     * Terminates the game
     */
	public static void exitApp() {
		GameController.stopMusic();
		instance.destroyApp( true );
		instance.notifyDestroyed();
	}
}
