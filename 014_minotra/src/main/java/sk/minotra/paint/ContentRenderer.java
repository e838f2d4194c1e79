/*
 * Paints three kinds of widgets: a Panel is filled with one configurable color, a widget whose
 * data is a TextItem gets that item's text at its top-left corner in the item's own color and
 * font, and a widget whose data is a KeyControl gets that control's payload drawn as an image.
 */
package sk.minotra.paint;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.widget.LineStyle;
import sk.minotra.widget.KeyControl;
import sk.minotra.widget.Panel;
import sk.minotra.widget.Rect;
import sk.minotra.widget.TextItem;
import sk.minotra.widget.Widget;

public final class ContentRenderer implements LineStyle{

    public Rect getBounds(Widget componentPaint){
        return new Rect(componentPaint.getBounds());
    }

    /**
     * Always an empty 0 by 0 rect, whatever the widget.
     */
    public Rect getPreferredSize(Widget componentPaint){
        return new Rect(0,0,0,0);
    }

    public void paint(Graphics g, Rect clipRect, Widget panel){
        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
        
        if(panel instanceof Panel){
            g.setColor(color);
            g.fillRect(panel.getBounds().x, panel.getBounds().y, panel.getBounds().width, panel.getBounds().height);
        }
        else if(panel.getData() instanceof TextItem){
            TextItem t = (TextItem)panel.getData();
            g.setColor(t.getColor());
            g.setFont(t.getFont());
            g.drawString(t.getText(), panel.getBounds().x, panel.getBounds().y, Graphics.LEFT|Graphics.TOP);
        }
        else if(panel.getData() instanceof KeyControl){
            // The payload must be an Image here or the cast throws ClassCastException; a widget
            // matching none of the three cases gets nothing painted beyond the clip being set.
            g.drawImage((Image)((KeyControl)panel.getData()).getPayload(), panel.getBounds().x, panel.getBounds().y, Graphics.LEFT|Graphics.TOP);
        }
    }

    private int color=0x00000000;

    public void setColor(int color) {
        this.color = color;
    }
    
    
    
}
