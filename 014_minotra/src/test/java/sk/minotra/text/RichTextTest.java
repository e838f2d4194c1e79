/*
 * Checks that RichText.layoutText turns tagged text into child Knobs of a Dialog: a font tag sets
 * the face of the text that follows it, and an image tag registered through addImage places that
 * image before its line. Each test calls EmulatorBoot.boot before building any widget.
 */
package sk.minotra.text;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.paint.ContentRenderer;
import sk.minotra.widget.Dialog;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Knob;
import sk.minotra.widget.Rect;
import sk.minotra.widget.TextItem;

public class RichTextTest {

    @Test
    public void fontTagChoosesTheNamedFace() {
        EmulatorBoot.boot();
        Dialog dialog = new Dialog(new ContentRenderer(), null);
        dialog.setBounds(new Rect(0, 0, 200, 100));
        // The newline splits the text into two lines, so children 0 and 1 hold "one" and "two".
        new RichText().layoutText(dialog, "[f,PROPORTIONAL,SMALL]one\n[f,MONOSPACE]two", 200, 0);
        assertEquals(Font.FACE_PROPORTIONAL, fontOf(dialog, 0).getFace());
        assertEquals(Font.FACE_MONOSPACE, fontOf(dialog, 1).getFace());
    }

    @Test
    public void imageTagShowsTheAddedImageBeforeItsLine() {
        EmulatorBoot.boot();
        Dialog dialog = new Dialog(new ContentRenderer(), null);
        dialog.setBounds(new Rect(0, 0, 200, 100));
        Image logo = Image.createImage(30, 20);
        RichText text = new RichText();
        text.addImage("i1", logo);
        text.layoutText(dialog, "[f,PLAIN,SMALL][i1]hello", 200, 0);
        Knob image = (Knob) dialog.getChildren().elementAt(0);
        assertEquals(logo, ((KeyControl) image.getData()).getPayload());
        // The text starts at x 30, the width of the 30x20 image, so it sits just to the right of
        // the image.
        assertEquals(30, ((Knob) dialog.getChildren().elementAt(1)).getBounds().x);
        assertEquals("hello", ((TextItem) ((Knob) dialog.getChildren().elementAt(1)).getData()).getText());
    }

    /**
     * Child i must be a Knob holding a TextItem, or the cast throws ClassCastException.
     */
    private static Font fontOf(Dialog dialog, int i) {
        return ((TextItem) ((Knob) dialog.getChildren().elementAt(i)).getData()).getFont();
    }
}
