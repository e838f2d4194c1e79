/*
 * Exercises SkinBackground and TextLayout directly on a 240×320 mutable image, reading painted
 * pixels and laid-out bounds. SkinBackground is checked in its colour mode, where focus picks the
 * fill, and in its sprite mode, where a frame grid insets the content and the focused frame paints
 * the widget. TextLayout is checked for word flow, gaps, line breaks, input with no words and
 * image tags.
 */
package sk.minotra.backdrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Before;
import org.junit.Test;

import sk.minotra.EmulatorBoot;
import sk.minotra.text.ContentRenderer;
import sk.minotra.textflow.TextLayout;
import sk.minotra.ui.Button;
import sk.minotra.ui.Rect;
import sk.minotra.ui.WidgetGroup;

/**
 * The skin background and the rich-text layouter, used through 034's widgets as a screen uses them.
 */
public class SkinAndTextLayoutTest {
    private Image screen;

    @Before
    public void boot() {
        EmulatorBoot.boot();
        screen = Image.createImage(240, 320);
    }

    private int pixel(int x, int y) {
        int[] px = new int[1];
        screen.getRGB(px, 0, 1, x, y, 1, 1);
        // The alpha byte is masked off so colours compare as plain 0xRRGGBB values.
        return px[0] & 0xffffff;
    }

    /** Two buttons in a group: the first one added is the active (focused) one. */
    private Button[] buttons(SkinBackground skin) {
        WidgetGroup group = new WidgetGroup(skin, screen.getGraphics());
        Button focused = new Button(skin, true);
        Button other = new Button(skin, true);
        group.addChild(focused);
        group.addChild(other);
        focused.setBounds(new Rect(0, 0, 20, 20));
        other.setBounds(new Rect(30, 0, 20, 20));
        return new Button[] { focused, other };
    }

    @Test
    public void colourFillFollowsFocusAndMinusOneFillsNothing() {
        SkinBackground skin = new SkinBackground();
        // The first colour fills unfocused widgets and the second the focused one, as the pixels
        // at (10,10) inside b[0] and (40,10) inside b[1] show.
        skin.setColors(0x0000ff, 0x00ff00);
        Button[] b = buttons(skin);
        Graphics g = screen.getGraphics();
        skin.paint(g, new Rect(0, 0, 240, 320), b[0]);
        skin.paint(g, new Rect(0, 0, 240, 320), b[1]);
        assertEquals(0x00ff00, pixel(10, 10));
        assertEquals(0x0000ff, pixel(40, 10));
        // With -1 for both colours paint draws nothing, so the white fill made just before it
        // stays.
        skin.setColors(-1, -1);
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        skin.paint(g, new Rect(0, 0, 240, 320), b[1]);
        assertEquals(0xffffff, pixel(40, 10));
    }

    @Test
    public void nineSliceInsetsTheContentAndTilesTheFocusedPart() {
        Image red = Image.createImage(24, 18);
        Graphics rg = red.getGraphics();
        rg.setColor(0xff0000);
        rg.fillRect(0, 0, 24, 18);
        // Both images are 24×18 cut into 8×6 frames, a 3×3 grid; only the focused one is red, and
        // the normal one keeps the white of a new mutable image.
        Sprite normal = new Sprite(Image.createImage(24, 18), 8, 6);
        Sprite focused = new Sprite(red, 8, 6);
        SkinBackground skin = new SkinBackground();
        skin.setSprites(normal, focused);
        skin.setModes(5, 5);
        assertSame(focused, skin.getPart(true));
        assertSame(normal, skin.getPart(false));
        Button[] b = buttons(skin);
        b[0].setBounds(new Rect(10, 20, 100, 40));
        // The inner rectangle drops one frame on each side: x 10+8=18, y 20+6=26, width
        // 100-2*8=84, height 40-2*6=28; the outer bounds are the two side frames together, 16 by
        // 12.
        Rect inner = skin.getInnerBounds(b[0]);
        assertEquals(18, inner.x);
        assertEquals(26, inner.y);
        assertEquals(84, inner.width);
        assertEquals(28, inner.height);
        assertEquals(16, skin.getOuterBounds(b[0]).width);
        assertEquals(12, skin.getOuterBounds(b[0]).height);
        skin.paint(screen.getGraphics(), new Rect(0, 0, 240, 320), b[0]);
        // The centre (60,40) and a point just inside the top-left corner (11,21) are both red, so
        // the focused sprite covers the whole button, while (60,61) lies below the button's last
        // row at y=59 and stays white.
        assertEquals(0xff0000, pixel(60, 40));
        assertEquals(0xff0000, pixel(11, 21));
        assertEquals(0xffffff, pixel(60, 61));
    }

    @Test
    public void layoutFlowsTaggedWordsAndWrapsBelowTheLowestItem() {
        ContentRenderer style = new ContentRenderer();
        style.setFont(Font.getDefaultFont());
        TextLayout layout = new TextLayout();
        layout.registerStyle("r1", style);
        // Neighbouring words on a row are placed 4 pixels apart, which the check on the second
        // word's x relies on.
        layout.setGap(4);
        // A style tag with no words yields null, not an empty vector.
        assertNull(layout.layout("[r1]", new Rect(0, 0, 100, 0)));
        Vector items = layout.layout("[r1]one two three four five six\nseven", new Rect(5, 10, 100, 0));
        assertEquals(7, items.size());
        Button one = (Button) items.elementAt(0);
        Button two = (Button) items.elementAt(1);
        Button seven = (Button) items.elementAt(6);
        assertEquals("one", one.getContent());
        assertSame(style, one.getSurface());
        assertEquals(5, one.getBounds().x);
        assertEquals(10, one.getBounds().y);
        assertEquals(one.getBounds().getRight() + 4, two.getBounds().x);
        assertEquals(one.getBounds().y, two.getBounds().y);
        // Only each word's start is checked against the right edge, 5+100=105.
        for (int i = 0; i < items.size(); i++) {
            assertEquals(true, ((Button) items.elementAt(i)).getBounds().x < 105);
        }
        // the next source line starts a new row at the left edge
        assertEquals(5, seven.getBounds().x);
        assertEquals(true, seven.getBounds().y > ((Button) items.elementAt(5)).getBounds().y);
    }

    @Test
    public void imageTagPlacesTheRegisteredImage() {
        ContentRenderer style = new ContentRenderer();
        style.setFont(Font.getDefaultFont());
        Image logo = Image.createImage(30, 20);
        TextLayout layout = new TextLayout();
        layout.registerStyle("r1", style);
        layout.registerImage("logo", logo);
        Vector items = layout.layout("[r1][I=logo]", new Rect(0, 0, 200, 0));
        Button image = (Button) items.elementAt(0);
        assertSame(logo, image.getContent());
        // The button may be wider than the 30-pixel image, so only a lower bound is checked.
        assertEquals(true, image.getBounds().width >= 30);
    }
}
