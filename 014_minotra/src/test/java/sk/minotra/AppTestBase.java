package sk.minotra;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;

import sk.minotra.widget.CanvasInput;
import sk.minotra.widget.GameCanvas;

/**
 * Starts CurrencyConverter as the suite does (startApp, through the ad stand-in) on a fresh
 * record store, and skips the two splash screens with FIRE.
 */
public abstract class AppTestBase {
    protected CurrencyConverter app;
    protected GameCanvas canvas;

    @Before
    public void startApp() throws Exception {
        EmulatorBoot.boot();
        try {
            RecordStore.deleteRecordStore("app.conf");
        } catch (Exception e) {
        }
        ConverterController.screenState = 4;
        ConverterController.forwardDirection = true;
        ConverterController.firstUnitIndex = 11;
        ConverterController.secondUnitIndex = 11;
        ConverterController.inputBuffer = "";
        app = new CurrencyConverter();
        app.startApp();
        canvas = ConverterController.canvas;
        // the host's first paint gives the canvas its size and lets its loop start
        canvas.paint(Image.createImage(240, 320).getGraphics());
        Thread.sleep(200);
    }

    /** Fire leaves each splash; the tick also leaves one after 2 s, so fire is pressed only while a splash shows. */
    protected void skipSplash() throws Exception {
        for (int n = 0; n < 2 && ConverterController.screenState >= 4; n++) {
            key(-5);
        }
        CanvasInput.settle(canvas);
    }

    @After
    public void stopApp() {
        canvas.stopThread();
    }

    protected void key(int keyCode) throws Exception {
        CanvasInput.key(canvas, keyCode);
    }

    protected void keys(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    protected CurrencyItem item(int index) {
        return (CurrencyItem) canvas.getWidgetManager().getWidget(index);
    }
}
