/*
 * MIDlet entry point: the first start builds the controller, later starts show its screen again
 * and resume it, pauses go to the controller, and exit stops all sounds before notifying
 * destruction.
 */
package sk.minotra;

import javax.microedition.midlet.MIDlet;

public class FakeCall extends MIDlet {

    public FakeCall() {
		instance = this;
    }

    protected void startApp() {
    	if (controller == null) {
    		controller = new CallScreenController(this);
    	} else {
    		controller.showCurrent();
    		controller.resume();
    	}
    }

    protected void pauseApp() {
    	
    	controller.pause();
    }

    public void destroyApp(boolean unconditional) {
    	
    }
    
	public static void exit() {
		SoundSettings.player.stopAll();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
	
	private static CallScreenController controller = null;
	private static FakeCall instance = null;
}
