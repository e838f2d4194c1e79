/*
 * Builds a VirtualKeyboard the way a caller does, on a 240 by 320 off-screen image, and drives it
 * by tapping key rects or sending it events directly. It then checks the key counts of each mode,
 * the text that taps produce, the events that reach this test as the listener, and where the
 * layout places the rows. Each tap is a release followed by a press at the centre of the key that
 * carries the given label.
 */
package sk.minotra.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.keyboard.skin.KeyboardSkin;
import sk.minotra.sprite.EventListener;
import sk.minotra.sprite.SpriteStrip;
import sk.minotra.widget.GameCanvas;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Panel;
import sk.minotra.widget.Rect;

/**
 * Builds the keyboard as a caller does (screen size, skin, graphics, mode, listener) and taps its keys.
 */
public class VirtualKeyboardTest implements EventListener {
    /**
     * Each handled event is stored as an Object[] pair: the event's owner and its offset wrapped
     * in an Integer.
     */
    private final Vector events = new Vector();
    private Image screen;
    private KeyboardSkin skin;

    @Before
    public void boot() {
        EmulatorBoot.boot();
        // The keyboard lays itself out from these static screen sizes, so they are set before any
        // keyboard is built.
        GameCanvas.screenWidth = 240;
        GameCanvas.screenHeight = 320;
        screen = Image.createImage(240, 320);
        skin = new KeyboardSkin();
    }

    public void handleEvent(SpriteStrip event) {
        // Records what the keyboard passes on to its listener, in arrival order, for the event
        // test.
        events.addElement(new Object[] {event.getOwner(), new Integer(event.getOffset())});
    }

    private VirtualKeyboard keyboard(int mode) {
        // The graphics come from the off-screen image, and the mode is cast to short. Modes 0, 1
        // and 3 give 33, 14 and 15 keys.
        VirtualKeyboard kb = new VirtualKeyboard(skin, screen.getGraphics(), 0, (short) mode);
        kb.setListener(this);
        return kb;
    }

    private static Panel keys(VirtualKeyboard kb) {
        // Child 1 is the panel of keys. Child 0 is the text field, which the layout test reads.
        return (Panel) kb.getChildren().elementAt(1);
    }

    private static KeyControl key(VirtualKeyboard kb, String label) {
        Vector keys = keys(kb).getChildren();
        for (int i = 0; i < keys.size(); i++) {
            KeyControl key = (KeyControl) keys.elementAt(i);
            // The match is on the payload, which is the key's label. A label that no key carries
            // returns null, and the next getBounds call then throws.
            if (label.equals(key.getPayload())) {
                return key;
            }
        }
        return null;
    }

    /** A key acts on a press that follows a release on it (the toolkit's tap). */
    private static void tap(VirtualKeyboard kb, String label) throws Exception {
        Rect r = key(kb, label).getBounds();
        kb.onRelease(r.getCenterX(), r.getCenterY());
        kb.onPress(r.getCenterX(), r.getCenterY());
        Thread.sleep(60);
    }

    @Test
    public void eachModeBuildsItsKeysOnce() {
        // Mode 0 has 26 letter keys plus 7 others, such as shift, charset, del, the arrows and OK.
        assertEquals(26 + 7, keys(keyboard(0)).getChildren().size());
        assertEquals(10 + 4, keys(keyboard(1)).getChildren().size());
        VirtualKeyboard dotted = keyboard(3);
        assertEquals(10 + 5, keys(dotted).getChildren().size());
        // In mode 3 the extra fifth key is "." at index 11.
        assertEquals(11, key(dotted, ".").getIndex());
    }

    @Test
    public void typesShiftsSpacesDeletesAndMovesTheCaret() throws Exception {
        VirtualKeyboard kb = keyboard(0);
        tap(kb, "h");
        // Shift keeps the letter labels lowercase and only renames itself to "ABC". The next
        // letter is typed uppercase, and tapping "ABC" turns it off.
        tap(kb, "abc");
        assertEquals("ABC", key(kb, "ABC").getPayload());
        assertEquals("h", key(kb, "h").getPayload());
        tap(kb, "i");
        tap(kb, "ABC");
        // Space is sent as the event of the key with index 4 rather than tapped. Trace: "hI " plus
        // o gives "hI o"; del gives "hI "; two left moves put the caret at 1; x gives "hxI ";
        // right moves the caret to 3; y gives "hxIy ".
        kb.handleEvent(spaceEvent(kb));
        tap(kb, "o");
        tap(kb, "del");
        tap(kb, "<-");
        tap(kb, "<-");
        tap(kb, "x");
        tap(kb, "->");
        tap(kb, "y");
        assertEquals("hxIy ", kb.getText());
        kb.setText("12");
        // After setText the caret is at the end of the new text, so "z" is appended.
        tap(kb, "z");
        assertEquals("12z", kb.getText());
    }

    private static SpriteStrip spaceEvent(VirtualKeyboard kb) {
        Vector keys = keys(kb).getChildren();
        for (int i = 0; i < keys.size(); i++) {
            if (((KeyControl) keys.elementAt(i)).getIndex() == 4) {
                return new SpriteStrip((KeyControl) keys.elementAt(i));
            }
        }
        return null;
    }

    @Test
    public void charsetKeyCyclesLettersSymbolsDigits() throws Exception {
        VirtualKeyboard kb = keyboard(0);
        // The charset key goes from letters to symbols, then to digits (17 keys here), then back
        // to letters. One character is typed on each page.
        tap(kb, ".,@");
        tap(kb, "@");
        tap(kb, ".,@");
        tap(kb, "7");
        assertEquals(10 + 7, keys(kb).getChildren().size());
        tap(kb, ".,@");
        tap(kb, "q");
        assertEquals("@7q", kb.getText());
    }

    @Test
    public void okReachesTheListenerAndOtherEventsPassUnchanged() throws Exception {
        VirtualKeyboard kb = keyboard(1);
        tap(kb, "4");
        tap(kb, "2");
        tap(kb, "OK");
        SpriteStrip other = new SpriteStrip(kb);
        other.setOffset((short) 13);
        kb.handleEvent(other);
        // each tap's release (24) is passed on, then OK fires 0 from the keyboard
        assertEquals(5, events.size());
        // Events 0 to 2 are the releases of "4", "2" and "OK". Event 3 is OK's own event from the
        // keyboard, and event 4 is the foreign offset 13, forwarded unchanged.
        assertEquals(new Integer(24), ((Object[]) events.elementAt(0))[1]);
        assertSame(kb, ((Object[]) events.elementAt(3))[0]);
        assertEquals(new Integer(0), ((Object[]) events.elementAt(3))[1]);
        assertEquals(new Integer(13), ((Object[]) events.elementAt(4))[1]);
        assertEquals("42", kb.getText());
    }

    @Test
    public void layoutAnchorsTheRowsAtTheScreenBottomAndTheSkinPaintsThem() {
        VirtualKeyboard kb = keyboard(0);
        int h = key(kb, "q").getBounds().height;
        assertEquals(320, kb.getBounds().getBottom());
        Rect q = key(kb, "q").getBounds();
        Rect a = key(kb, "a").getBounds();
        Rect ok = key(kb, "OK").getBounds();
        // With a 240-pixel screen, a key is 24 wide (10 across). The "a" row starts half a key in,
        // at 12, and sits one key height below the "q" row.
        assertEquals(24, q.width);
        assertEquals(12, a.x);
        assertEquals(a.y - h, q.y);
        assertEquals(192, ok.x);
        assertEquals(320, ok.getBottom());
        assertEquals(180, key(kb, "<-").getBounds().x);
        Rect field = ((sk.minotra.widget.Widget) kb.getChildren().elementAt(0)).getBounds();
        // The text field ends where the top letter row starts.
        assertEquals(q.y, field.getBottom());
        // the text renderer clears the field to black
        screen.getGraphics().setColor(0xffffff);
        kb.setText("w");
        skin.paint(screen.getGraphics(), field, (sk.minotra.widget.Widget) kb.getChildren().elementAt(0));
        int[] px = new int[1];
        // Reads a pixel just inside the field's bottom-right corner. After painting "w" it must be
        // black.
        screen.getRGB(px, 0, 1, field.getRight() - 2, field.getBottom() - 2, 1, 1);
        assertEquals(0, px[0] & 0xffffff);
    }
}
