/*
 * Stand-in for the Vserv ad SDK class that wraps CurrencyConverter (the SDK itself can't be had
 * here). It shows no ad: showAtStart hands on at once to the MIDlet's renamed start methods, and
 * showAtEnd ends the MIDlet.
 */
package sk.minotra;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VSERV_BCI_CLASS_000 {
    private final MIDlet midlet;

    public VSERV_BCI_CLASS_000(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        CurrencyConverter app = (CurrencyConverter) midlet;
        app.VSERV_BCI_orgApp_Start_000();
        app.VSERV_BCI_orgApp_Start_001();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
