/*
 * MIDlet entry point that shows a VSERV_BCI_CLASS_000 screen on start and drives the
 * ConverterController's lifecycle. VSERV_BCI_orgApp_Start_001 builds the controller on the first
 * start. Once pauseApp has set the paused flag and stopped the canvas thread, the next start
 * refreshes the screen and returns to the main menu instead of building a new controller.
 */
package sk.minotra;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class CurrencyConverter extends MIDlet {
	private static CurrencyConverter instance = null;
	private static ConverterController game = null;
	private static boolean paused = false;
	static Hashtable vservConfigHashTable;
	protected void VSERV_BCI_orgApp_Start_001()
	{
		if ( paused )
		{
		    ConverterController.refreshScreen();
			paused = false;
			game.showMainMenu();
		}else
		{
		    game = new ConverterController(this);
		}
	}

	protected void pauseApp() {
		paused = true;
	    ConverterController.canvas.stopThread();
	}

	/**
	 * From MIDlet: calls to this method are ignored
	 */
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Dereferences instance, so VSERV_BCI_orgApp_Start_000 must have run first. The shared
	 * vservConfigHashTable is rebuilt here with the end-screen keys.
	 */
	public static void showEndAd()
	{
        instance.destroyApp(true);
		vservConfigHashTable = new Hashtable();
		vservConfigHashTable.put("appId_end", "YOUR_APP_ID");
		vservConfigHashTable.put("showAt", "both");
		vservConfigHashTable.put("categoryId", "33");
		vservConfigHashTable.put("viewMandatory_end", "true");
		new VSERV_BCI_CLASS_000(instance,vservConfigHashTable).showAtEnd();
	}

    public void VSERV_BCI_orgApp_Start_000() {

    	instance = this;

    }
    protected void startApp() {
	vservConfigHashTable = new Hashtable();
	vservConfigHashTable.put("showAt", "both");
	vservConfigHashTable.put("appId_start", "YOUR_APP_ID");
	vservConfigHashTable.put("categoryId", "33");
	vservConfigHashTable.put("viewMandatory_start", "true");
	new VSERV_BCI_CLASS_000(this, vservConfigHashTable).showAtStart();
    }
}
