/*
 * Entry MIDlet that puts an ad in front of the game at both ends of a run. startApp hands the
 * MIDlet to VservManager.showAtStart until VservManager.startMainApp is set, and after that starts
 * or resumes the game through GameFlowController. exitApp goes through showEndAd, which builds a
 * similar ad table for showAtEnd. Static flags keep each ad request to one per run, and the static
 * instance has to be set by constructorMainApp before an exit.
 */
package sk.minotra;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class FruitMachineGold extends MIDlet{

    /**
     * Set only by constructorMainApp and read by showEndAd, so constructorMainApp must run before
     * any exit.
     */
    static private FruitMachineGold instance = null;
    private static GameFlowController controller = null;
    /**
     * Shared by both ad paths, and each path fills a new table before passing it to VservManager.
     */
    static Hashtable configHashTable;
    static MIDlet vservMidlet;
    /**
     * Once set true, neither flag is cleared here, so a repeated startApp or exit adds no second
     * ad request.
     */
    static boolean isStartInstanceRunning = false;
    static boolean isEndInstanceRunning = false;

    protected void startMainApp() {

        // The first call builds the controller, which already makes its canvas current; later
        // calls, such as a resume after a pause, only show the canvas again.
        if(controller == null){//for the first time the app runs
            controller = new GameFlowController(this);
            return;
        }

        controller.showCanvas();
    }

    protected void pauseMainApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public static void showEndAd(){
        instance.destroyApp(true);
        vservMidlet = instance;
        if(isEndInstanceRunning){

        } else {
            isEndInstanceRunning = true;
            configHashTable = new Hashtable();
            configHashTable.put("staticAdOnlyOnFailure", "false");
            configHashTable.put("zoneId", "13807");
            configHashTable.put("viewMandatory", "true");
            configHashTable.put("staticAdResource", "Your_Resource_Name.Extention");
            configHashTable.put("supportedScreens", "352x288|300x250|216x162|168x126|120x90");
            configHashTable.put("staticAdPosition", "0");
            configHashTable.put("staticAdTemplate", "staticAd_end.txt");
            configHashTable.put("showAds", "true");
            VservManager _vservManager = new VservManager(vservMidlet, configHashTable);
            _vservManager.showAtEnd();
        }
    }

    /** Leaves the game through the end ad (GameMenu's exit dialog). */
    public static void exitApp() {
        showEndAd();
    }

    protected void pauseApp() {
        // Pauses before VservManager flags the game start, for example while the start ad shows,
        // are ignored.
        if (! VservManager.startMainApp){
            return;
        }
        pauseMainApp();
    }

    public void constructorMainApp() {
        instance = this;
    }

    protected void startApp() {
        // The flag is read on every startApp, so the ad is requested while it is false and the
        // game starts once it is true.
        if( VservManager.startMainApp ){
            startMainApp();
        } else {
            if(isStartInstanceRunning){
                
            } else {
                isStartInstanceRunning = true;
                configHashTable = new Hashtable();
                configHashTable.put("staticAdOnlyOnFailure","false");
                configHashTable.put("staticAdTemplate","staticAd_start.txt")  ;
                configHashTable.put("zoneId","13807");
                configHashTable.put("viewMandatory" ,"true");
                configHashTable.put("staticAdPosition", "0");
                configHashTable.put("staticAdResource","Your_Resource_Name.Extention") ;
                configHashTable.put("supportedScreens","352x288|300x250|216x162|168x126|120x90");
                configHashTable.put("showAds","true");
                VservManager _vservManager = new VservManager(this, configHashTable);
                _vservManager.showAtStart();
            }
        }
    }
}
