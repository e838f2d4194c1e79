/*
 * Carries a key event from a source widget. The source is fixed at construction, while type, index
 * and code are read and written through accessors. Type starts at 0, and index and code keep the
 * int default of 0 until set.
 */
package sk.minotra.event;

import sk.minotra.widget.Widget;

public final class KeyEvent
{
    private Widget source;
    private int index;
    private short type;
    private int code;

    public KeyEvent(  Widget source,short type)
    {
        this.source = source;
        // the given type is not used, every event starts with type 0
        this.type = 0;
    }

    public final short getType() {
        return type;
    }
    
    public final Widget getSource() {
      return source;
    }
    
    public final int getIndex() {
    	return index;
    }
    
    public final int getCode() {
    	return code;
    }
    
    
    public final void setType( short type) {
    	this.type = type;
    }

	public final void setIndex(int index) {
		this.index = index;
	}

	public final void setCode(int code) {
		this.code = code;
	}

}
