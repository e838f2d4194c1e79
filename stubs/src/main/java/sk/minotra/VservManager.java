/*
 * Stand-in for the Vserv ad SDK's VservManager that wraps FruitMachineGold (the SDK itself can't be
 * had here). It shows no ad: showAtStart marks the main app as started, runs the MIDlet's
 * constructorMainApp and starts it at once; showAtEnd ends the MIDlet.
 */
package sk.minotra;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    /** True once the start ad has handed on to the main app. */
    public static boolean startMainApp = false;

    private final MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        FruitMachineGold app = (FruitMachineGold) midlet;
        startMainApp = true;
        app.constructorMainApp();
        app.startApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
