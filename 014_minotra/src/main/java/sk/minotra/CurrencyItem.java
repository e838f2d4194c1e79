/*
 * One currency row that holds its amount, its currency index and that currency's flag image. It is
 * painted by the shared RowRenderer, which writes the amount text into the given KeyControl label.
 */
package sk.minotra;

import javax.microedition.lcdui.Image;

import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Widget;

public final class CurrencyItem extends Widget {
    private FixedDecimal amount = new FixedDecimal("0");
    public boolean showsInput = false;
    public KeyControl label;
    public int currencyIndex;
    public Image flag;
    
    public CurrencyItem(KeyControl l) {
        super(RowRenderer.getInstance());
        label = l;
        
        setCurrencyIndex(0);
    }
    
    /**
     * Both accessors copy the raw value, so a caller never shares the stored FixedDecimal.
     */
    public FixedDecimal getAmount() {return FixedDecimal.fromRaw(amount.getRaw());}
    public void setAmount(FixedDecimal value) {amount.setRaw(value.getRaw());}
    public boolean handleKey(short type, int key, int repeat) {
        return false;
    }
    public boolean isSelectable() { return false; }
    
    /**
     * Resources.loadFlag returns null when the flag file is missing, so flag may end up null here.
     */
    public void setCurrencyIndex(int index) {
        currencyIndex = index;
        flag = Resources.loadFlag(index);
        System.gc();
        invalidate();
    }
}
