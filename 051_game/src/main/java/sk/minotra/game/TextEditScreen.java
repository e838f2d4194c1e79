/*
 * Edits one line of text inside an owner screen. Key presses insert printable ASCII at a cursor,
 * move the cursor, delete before it, or move focus within the owner, and paint draws the text with
 * a blinking cursor line. Timer events of type 7 toggle the blink, and each edit resets the cursor
 * to visible so it stays shown while typing. Timer events and the confirm key are forwarded to the
 * listener set through setListener.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sk.minotra.game.event.Event;
import sk.minotra.game.event.Listener;

public final class TextEditScreen extends BaseScreen implements Listener
{
	private StringBuffer str;
	/**
	 * Insertions are refused once the length reaches this value. The constructor does not
	 * truncate, so initial text may already be longer.
	 */
	private int maxLength;

	public TextEditScreen(String text, int maxLength_)
	{
		str = new StringBuffer(text);
		// The cursor starts after the last character and stays within 0 to the text length.
		cursor = str.length();
		maxLength = maxLength_;
	}

	public String getText()
	{
		return str.toString();
	}
    /**
     * Current character position of text cursor in entered text.
     */
    private int cursor;
    
    private long lastBlinkTime = 0;
    private boolean cursorVisible = false;
    public boolean isFocusable()
    {
    	return true;
    }
    private Listener listener;
    public void resize(Rect pos)
    {
    	super.resize(pos);
    }

    public void setListener(Listener l_)
    {
    	listener = l_;
    }
    /**
     * Visibility flips only when the stored blink time is earlier than the current time. Every
     * timer event, of any type, is then passed on to the listener.
     */
    public void onTimer(Event e)
    {
		switch (e.getType())
		{
			case 7 :
				// toggles the cursor blink
				if (lastBlinkTime < System.currentTimeMillis()) {
					lastBlinkTime = System.currentTimeMillis(); 
					cursorVisible = !cursorVisible;
					invalidate();
				}
				long t = System.currentTimeMillis();
				break;
		}
		fireEvent(listener, e.getType());
    }
	/**
	 * Handles a key event; key releases are ignored.
	 */
    public boolean handleKey(short type, int views_id, int views_key)
    {
    	if (type == 1) return false;
    	boolean changed = false;
        // Codes 33 to 126 are inserted as characters. With text "ab", cursor 2 and maxLength 3,
        // pressing 'c' (99) gives "abc" with cursor 3.
        if (views_id >= 33 && views_id <= 126)
        {
        	char ch = (char)views_id;
	        if (str.length() < maxLength)
	        {
	            str.insert(cursor, ch);
	            cursor++;
	            resetCursorBlink();
	            invalidate();
	        }
	        // The key counts as consumed even when the text is full and nothing was inserted.
	        changed = true;
        }
        else if (views_id == GameView.fireKey)
        {
        	backspace();
        	changed = true;
        }
        else if (views_key == GameCanvas.DOWN)
        {
           getOwner().focusNext();
           changed = true;
        }
        else if (views_key == GameCanvas.UP)
        {
			getOwner().focusPrevious();
			changed = true;
        }
        else if (views_key == GameCanvas.LEFT)
        {
        	// Left and right moves are clamped, so the cursor cannot go below 0 or past the text
        	// length.
        	if (cursor >= 1) cursor--;
        	resetCursorBlink();
        	invalidate();
        	changed = true;
        }
        else if (views_key == GameCanvas.RIGHT)
        {
        	if (cursor < str.length()) cursor++;
        	resetCursorBlink();
        	invalidate();
        	changed = true;
        }
        else if (views_key == GameCanvas.FIRE || views_id == GameView.keyCodeSelect)
        {
        	// changed stays false here, so the key is reported as unhandled after the listener
        	// gets event 0.
        	fireEvent(listener, (short) 0);
        }
        else if (views_id == '#')
        {
        	upperCase = !upperCase;
        	for (int i = 0; i < buttons.length; ++i) 
        	{
        		buttons[i] = upperCase ? buttons[i].toUpperCase() : buttons[i].toLowerCase();
        	}
        }
        if (changed) 
        {
        	resetCursorBlink();
            invalidate();
        }
        return changed;
    }
    private void resetCursorBlink()
    {
    	lastBlinkTime = System.currentTimeMillis();
    	cursorVisible = true;
    }
    /**
     * A frame round the text, blue while focused, and the cursor line while it is visible.
     */
    public void paint(Graphics g, Rect clip)
    {
    	// Clearing dirty marks the widget as repainted.
    	dirty = false;
    	Rect r = getBounds();
    	Font f = Font.getDefaultFont();
    	boolean focused = getOwner() != null && getOwner().getFocused() == this;
    	g.setClip(clip.left, clip.top, clip.width, clip.height);
    	g.setColor(0xffffff);
    	g.fillRect(r.left, r.top, r.width, r.height);
    	g.setColor(focused ? 0x0000ff : 0x808080);
    	g.drawRect(r.left, r.top, r.width-1, r.height-1);
    	g.setColor(0);
    	g.setFont(f);
    	g.drawString(str.toString(), r.left+2, r.top+2, Graphics.TOP|Graphics.LEFT);
    	if (focused && cursorVisible)
    	{
    		// The x position is the pixel width of the text before the cursor; with cursor 0 the
    		// line sits at r.left+2.
    		int x = r.left+2+f.substringWidth(str.toString(), 0, cursor);
    		g.drawLine(x, r.top+2, x, r.top+1+f.getHeight());
    	}
    }
    private boolean upperCase = false;
    private String[] buttons;
    
    public void backspace()
    {
        // At cursor 0 nothing is deleted, but the blink is still reset and the widget is
        // repainted.
        if (cursor >= 1)
        {
        	cursor--;
            str.deleteCharAt(cursor);
        }
        resetCursorBlink();
        invalidate();
    }
}
