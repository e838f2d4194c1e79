/*
 * Runs the currency converter through key presses, screen taps and a local HTTP server, checking
 * the static controller state, the two amount widgets at indexes 3 and 4, the dialogs and the
 * saved record. AppTestBase starts each test at the first splash with both currencies at index 11
 * and an empty input, and most tests skip the splashes first. Tests that download rates change
 * static fields of CurrencyRates and ConverterController, so they restore the URL, the release
 * date and the rates array in finally blocks for the tests that follow.
 */
package sk.minotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import sk.minotra.keyboard.KeyboardScreen;
import sk.minotra.widget.CanvasInput;
import sk.minotra.widget.Dialog;
import sk.minotra.widget.DialogPanel;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Knob;
import sk.minotra.widget.Panel;
import sk.minotra.widget.TextItem;

public class ConverterJobsTest extends AppTestBase {

    @Test
    public void splashScreensLeadToTheMainScreen() throws Exception {
        // State 4 is the first splash, 5 the second and 0 the main screen; each FIRE moves one
        // step.
        assertEquals(4, ConverterController.screenState);
        key(-5);
        assertEquals(5, ConverterController.screenState);
        key(-5);
        assertEquals(0, ConverterController.screenState);
        assertEquals("EUR", CurrencyRates.codes[item(3).currencyIndex]);
    }

    @Test
    public void typedAmountIsConverted() throws Exception {
        skipSplash();
        key(-4); // RIGHT: upper currency EUR -> HUF
        keys("27");
        // The star key types the decimal point, so the buffer reads 27.5.
        key('*');
        keys("5");
        assertEquals("27.5", ConverterController.inputBuffer);
        assertEquals("27.50", item(3).getAmount().toRoundedString(2));
        // 27.5 HUF / 268.383 * 1.000 EUR
        assertEquals("0.10", item(4).getAmount().toRoundedString(2));
    }

    @Test
    public void largeAmountsAreConvertedAtTheFullRate() throws Exception {
        skipSplash();
        // Index 0 makes the next LEFT wrap around to the top index, 29.
        ConverterController.firstUnitIndex = 0;
        key(-3); // LEFT: upper currency wraps to USD
        keys("100000");
        // 100000 USD / 1.420 EUR
        assertEquals("70426.41", item(4).getAmount().toRoundedString(2));
        // DOWN moves editing to the lower amount, so the upper one is then computed from it.
        key(-2); // the lower amount, EUR, is edited
        keys("5000");
        key('*');
        keys("5");
        // 5000.5 EUR * 1.420 USD
        assertEquals("7100.32", item(3).getAmount().toRoundedString(2));
    }

    @Test
    public void clearKeyDeletesOneCharAndLeftSoftClears() throws Exception {
        skipSplash();
        keys("125");
        // Key -8 removes only the last character, so 125 becomes 12; with both currencies at index
        // 11, both amounts show 12.00.
        key(-8);
        assertEquals("12", ConverterController.inputBuffer);
        assertEquals("12.00", item(4).getAmount().toRoundedString(2));
        key(-6);
        // An empty buffer counts as an amount of 1, hence 1.00 in the upper widget.
        assertEquals("", ConverterController.inputBuffer);
        assertEquals("1.00", item(3).getAmount().toRoundedString(2));
    }

    @Test
    public void downSwitchesTheEditedAmount() throws Exception {
        skipSplash();
        key(-2);
        assertFalse(ConverterController.forwardDirection);
        // When DOWN switches the edited amount, widget 22 becomes selected and widget 1 loses its
        // selection; forwardDirection false marks the lower amount as edited.
        assertTrue(((ImageItem) canvas.getWidgetManager().getWidget(22)).isSelected());
        assertFalse(((ImageItem) canvas.getWidgetManager().getWidget(1)).isSelected());
        key(-3); // LEFT: lower currency EUR -> EEK
        keys("3");
        assertEquals("3.00", item(4).getAmount().toRoundedString(2));
        // 3 EEK / 15.647 EUR
        assertEquals("0.19", item(3).getAmount().toRoundedString(2));
    }

    @Test
    public void leftAndRightStepTheCurrencyWithWrap() throws Exception {
        skipSplash();
        keys("9");
        ConverterController.firstUnitIndex = 0;
        key(-3);
        assertEquals(29, item(3).currencyIndex);
        assertNotNull(item(3).flag);
        // The typed 9 is gone after the currency step, since the amount shown is 1.00.
        assertEquals("1.00", item(3).getAmount().toRoundedString(2));
        key(-4);
        assertEquals(0, item(3).currencyIndex);
    }

    @Test
    public void rightSoftKeyOpensAndClosesTheMenu() throws Exception {
        skipSplash();
        key(-7);
        // State 1 holds while the menu shows; the menu panel has index 13, and its entry at index
        // 12 carries resource text 12.
        assertEquals(1, ConverterController.screenState);
        DialogPanel menu = canvas.getTopScreen();
        assertEquals(13, menu.getIndex());
        assertEquals(ConverterController.resourceFile.get(12),
                ((KeyControl) menu.findByIndex(12)).getPayload());
        key(-7);
        CanvasInput.settle(canvas);
        assertEquals(0, ConverterController.screenState);
        assertNull(canvas.getTopScreen());
    }

    @Test
    public void aboutShowsTheReleaseDate() throws Exception {
        skipSplash();
        openMenuEntry(0);
        assertTrue(textOf((Dialog) canvas.getTopScreen().findByIndex(14)).endsWith(": 28.01.2010"));
        key(-5);
        CanvasInput.settle(canvas);
        assertNull(canvas.getTopScreen());
        assertEquals(0, ConverterController.screenState);
    }

    @Test
    public void updateReadsTheRatesAndSavesThem() throws Exception {
        FixedDecimal[] saved = new FixedDecimal[CurrencyRates.rates.length];
        System.arraycopy(CurrencyRates.rates, 0, saved, 0, saved.length);
        // The body holds a comment line, a known code, an unknown code and a closing date line;
        // the assertions expect the known code's rate and the date to be taken, and the result
        // dialog with resource text 19 rather than an error.
        HttpServer server = serve("# rates\nUSD 2.000\nXYZ 9.0\n01.02.2010\n");
        try {
            CurrencyRates.ratesUrl = "http://localhost:" + server.getAddress().getPort() + "/rates.txt";
            skipSplash();
            key(-4); // upper currency HUF
            openMenuEntry(1);
            CanvasInput.settle(canvas);
            assertEquals(ConverterController.resourceFile.get(19),
                    ((KeyControl) canvas.getTopScreen().findByIndex(18)).getPayload());
            assertEquals("2.0000", CurrencyRates.rates[29].toString());
            assertEquals("01.02.2010", ConverterController.releaseDate);

            // The record starts with 30 eight-byte rates, so skipping 29*8 bytes lands on rate 29,
            // and the int after the rates is the upper currency index, 12 after one RIGHT from 11.
            RecordStore store = RecordStore.openRecordStore("app.conf", false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
            in.skip(29 * 8);
            assertEquals(CurrencyRates.rates[29].getRaw(), in.readLong());
            assertEquals(12, in.readInt());
        } finally {
            server.stop(0);
            CurrencyRates.ratesUrl = null;
            ConverterController.releaseDate = "28.01.2010";
            System.arraycopy(saved, 0, CurrencyRates.rates, 0, saved.length);
        }
    }

    @Test
    public void aBadRatesLineShowsAnErrorAndKeepsTheRates() throws Exception {
        FixedDecimal[] saved = new FixedDecimal[CurrencyRates.rates.length];
        System.arraycopy(CurrencyRates.rates, 0, saved, 0, saved.length);
        // The "HU" line carries no rate; although the USD line comes before it, rate 29 must keep
        // its old value, so a bad line leaves every rate unchanged.
        HttpServer server = serve("USD 2.000\nHU\n01.02.2010\n");
        try {
            CurrencyRates.ratesUrl = "http://localhost:" + server.getAddress().getPort() + "/rates.txt";
            skipSplash();
            openMenuEntry(1);
            CanvasInput.settle(canvas);
            // the progress dialog is gone and the error text shows in its place
            assertTrue(canvas.getTopScreen().findByIndex(14) instanceof Dialog);
            assertEquals(saved[29].toString(), CurrencyRates.rates[29].toString());
            assertEquals("28.01.2010", ConverterController.releaseDate);
        } finally {
            server.stop(0);
            CurrencyRates.ratesUrl = null;
            ConverterController.releaseDate = "28.01.2010";
            System.arraycopy(saved, 0, CurrencyRates.rates, 0, saved.length);
        }
    }

    @Test
    public void helpShowsItsTextAndScrolls() throws Exception {
        skipSplash();
        openMenuEntry(2);
        DialogPanel help = canvas.getTopScreen();
        Dialog text = (Dialog) help.findByIndex(14);
        assertTrue(textOf(text).startsWith("Type an amount"));
        // The first text knob's top y is kept so that scrolling shows: DOWN must move it up.
        int top = ((Knob) text.getFirst()).getBounds().y;
        key(-2);
        assertTrue(((Knob) text.getFirst()).getBounds().y < top);
        key(-5);
        CanvasInput.settle(canvas);
        assertNull(canvas.getTopScreen());
    }

    @Test
    public void exitAsksThenSavesAndEnds() throws Exception {
        skipSplash();
        openMenuEntry(3);
        assertEquals(3, ConverterController.screenState);
        // State 3 holds while the exit question shows.
        key(-7); // right soft: no
        CanvasInput.settle(canvas);
        assertEquals(0, ConverterController.screenState);
        key(-4); // upper currency HUF
        openMenuEntry(3);
        key(-6); // left soft: yes
        RecordStore store = RecordStore.openRecordStore("app.conf", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        // All 30 rates of 8 bytes are skipped to reach the saved upper currency index.
        in.skip(30 * 8);
        assertEquals(12, in.readInt());
    }

    @Test
    public void savedSettingsAreLoadedAtTheNextStart() throws Exception {
        skipSplash();
        // RIGHT sets the upper currency to 12, DOWN switches to the lower amount and LEFT steps
        // the lower one from 11 to 10; these are the values the new instance must load.
        key(-4);
        key(-2);
        key(-3);
        openMenuEntry(3);
        key(-6); // saves at exit
        // The static indexes and state are reset to their start values, so only the saved record
        // can bring back 12 and 10.
        ConverterController.firstUnitIndex = 11;
        ConverterController.secondUnitIndex = 11;
        ConverterController.screenState = 4;
        app = new CurrencyConverter();
        app.startApp();
        canvas = ConverterController.canvas;
        skipSplash();
        assertEquals(12, item(3).currencyIndex);
        assertEquals(10, item(4).currencyIndex);
    }

    @Test
    public void resumeRebuildsTheMainScreenOnce() throws Exception {
        skipSplash();
        // pauseApp then startApp must reuse the main screen rather than add its widgets again, so
        // the root's child count stays the same.
        int widgets = canvas.getRootScreen().getChildren().size();
        app.pauseApp();
        app.startApp();
        assertEquals(widgets, canvas.getRootScreen().getChildren().size());
        keys("5");
        assertEquals("5", ConverterController.inputBuffer);
    }

    @Test
    public void onScreenKeyboardDeliversTheTypedAmount() throws Exception {
        skipSplash();
        // A tap at (120,140) opens the on-screen keyboard as the top screen.
        CanvasInput.tap(canvas, 120, 140);
        KeyboardScreen keyboard = (KeyboardScreen) canvas.getTopScreen();
        tapKey(keyboard, "4");
        tapKey(keyboard, "2");
        tapKey(keyboard, "OK");
        assertNull(canvas.getTopScreen());
        assertEquals("42.00", item(3).getAmount().toRoundedString(2));
        // The keyboard delivers 42 to the edited upper amount, and with both currencies equal the
        // lower one shows 42.00 too.
        assertEquals("42.00", item(4).getAmount().toRoundedString(2));
    }

    private void tapKey(KeyboardScreen keyboard, String label) throws Exception {
        // The keyboard screen's second child is the panel of key controls; a label that no key
        // carries returns without tapping.
        Panel keys = (Panel) keyboard.getChildren().elementAt(1);
        for (int k = 0; k < keys.getChildren().size(); k++) {
            KeyControl key = (KeyControl) keys.getChildren().elementAt(k);
            if (label.equals(key.getPayload())) {
                // a key acts on a press that follows a release on it
                CanvasInput.tap(canvas, key.getBounds().getCenterX(), key.getBounds().getCenterY());
                CanvasInput.tap(canvas, key.getBounds().getCenterX(), key.getBounds().getCenterY());
                CanvasInput.settle(canvas);
                return;
            }
        }
    }

    /**
     * Right soft opens the menu, each DOWN moves one entry down and FIRE opens the chosen one.
     */
    private void openMenuEntry(int entry) throws Exception {
        key(-7);
        for (int i = 0; i < entry; i++) {
            key(-2);
        }
        key(-5);
        CanvasInput.settle(canvas);
    }

    /**
     * Texts of TextItem children are joined with single spaces and the trailing space is trimmed;
     * other children are skipped.
     */
    private static String textOf(Dialog dialog) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < dialog.getChildren().size(); i++) {
            Object data = ((Knob) dialog.getChildren().elementAt(i)).getData();
            if (data instanceof TextItem) {
                text.append(((TextItem) data).getText()).append(' ');
            }
        }
        return text.toString().trim();
    }

    private static HttpServer serve(final String body) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back through getAddress;
        // every path returns the same body with its exact byte length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        return server;
    }
}
