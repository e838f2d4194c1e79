/*
 * Root screen whose left and right keys cycle the selected child through tabIds, while up and down
 * keys go to the child with id 0.
 */
package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Renderer;
import sk.minotra.ui.RootWidget;

public final class CycleKeyScreen extends RootWidget
{
  private int selectedIndex;
  /** Ids of the children that left and right cycle through (the local score tab, as in Solitaire's MenuScreen). */
  private int[] tabIds = { 503 };

  public CycleKeyScreen(Renderer styleProvider, Graphics g)
  {
    super(styleProvider, g);

    this.selectedIndex = 0;
  }

    /**
     * Action 1 is left unhandled. RIGHT or key 6 moves forward and LEFT or key 4 moves back,
     * wrapping at both ends, so with one id both always select 503. UP, DOWN, 2 or 8 select child
     * 0 and return its own answer.
     */
    public boolean handleKey(short action, int keyCode, int gameAction)
    {
        if (action == 1)
            return false;
        if (gameAction == 5 || keyCode == 54)
        {
            if (++this.selectedIndex >= this.tabIds.length)
                this.selectedIndex = 0;
            selectChild(findChildById(this.tabIds[this.selectedIndex]));
            return true;
        }
        if (gameAction == 2 || keyCode == 52)
        {
            if (--this.selectedIndex < 0)
                this.selectedIndex = (this.tabIds.length - 1);
            selectChild(findChildById(this.tabIds[this.selectedIndex]));
            return true;
        }
        if (gameAction == 1 || keyCode == 50 || gameAction == 6 || keyCode == 56)
        {
            selectChild(findChildById(0));
            return getActiveChild().handleKey(action, keyCode, gameAction);
        }
        return false;
    }
}
