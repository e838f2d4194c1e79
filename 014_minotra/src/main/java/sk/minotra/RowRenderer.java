/*
 * Shared LineStyle that paints a CurrencyItem: its flag at the top-left, then the currency code in
 * bigFont and the label in mainFont at x + 45. It then hands the amount text to the item's
 * KeyControl.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.Rect;
import sk.minotra.widget.Widget;

public final class RowRenderer implements LineStyle {
    private static RowRenderer instance;
    public static RowRenderer getInstance() {
	if (instance == null)
	    instance = new RowRenderer();
	return instance;
    }
    
    public Rect getBounds(Widget widget) { return widget.getBounds(); }
    public Rect getPreferredSize(Widget widget) { return new Rect(0, 0, 0, 0); }
    public void paint(Graphics graphics, Rect clip, Widget widget) {
        CurrencyItem item = (CurrencyItem)widget;
        
        graphics.setClip(clip.x, clip.y, clip.width, clip.height);
        // CurrencyRates.loadLabels must have filled labels before the first paint.
        graphics.drawImage(item.flag, item.getBounds().x, item.getBounds().y, Graphics.TOP|Graphics.LEFT);
        
        // The label sits one glyph height above the row's bottom edge, and the code starts at its
        // top.
        Resources.mainFont.drawText(graphics, CurrencyRates.labels[item.currencyIndex].toCharArray(), item.getBounds().x+45, item.getBounds().getBottom()-Resources.mainFont.getGlyphHeight(), Graphics.TOP|Graphics.LEFT);
        
        Resources.bigFont.drawText(graphics, CurrencyRates.codes[item.currencyIndex].toCharArray(), item.getBounds().x+45, item.getBounds().y, Graphics.TOP|Graphics.LEFT);
        
        // While showsInput is set, the typed input is shown in place of its amount. Otherwise the
        // amount is rounded to two places.
        String value = item.showsInput ? ConverterController.inputBuffer : item.getAmount().toRoundedString(2);
        // The text is pushed and the label invalidated on every paint, so the KeyControl shows the
        // current value.
        item.label.setPayload(value);
        item.label.invalidate();
    }
}
