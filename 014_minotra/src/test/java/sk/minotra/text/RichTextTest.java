package sk.minotra.text;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.paint.ContentRenderer;
import sk.minotra.widget.Dialog;
import sk.minotra.widget.Knob;
import sk.minotra.widget.Rect;
import sk.minotra.widget.TextItem;

public class RichTextTest {

    @Test
    public void fontTagChoosesTheNamedFace() {
        EmulatorBoot.boot();
        Dialog dialog = new Dialog(new ContentRenderer(), null);
        dialog.setBounds(new Rect(0, 0, 200, 100));
        new RichText().layoutText(dialog, "[f,PROPORTIONAL,SMALL]one\n[f,MONOSPACE]two", 200, 0);
        assertEquals(Font.FACE_PROPORTIONAL, fontOf(dialog, 0).getFace());
        assertEquals(Font.FACE_MONOSPACE, fontOf(dialog, 1).getFace());
    }

    private static Font fontOf(Dialog dialog, int i) {
        return ((TextItem) ((Knob) dialog.getChildren().elementAt(i)).getData()).getFont();
    }
}
