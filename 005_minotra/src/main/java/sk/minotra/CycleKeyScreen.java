package sk.minotra;

import javax.microedition.lcdui.Graphics;

import sk.minotra.ui.Container;
import sk.minotra.ui.Renderer;

public final class CycleKeyScreen extends Container
{
  private int selectedIndex;

  public CycleKeyScreen(Renderer styleProvider, Graphics g)
  {
    super(styleProvider, g);

    this.selectedIndex = 0;
  }

    /**
     * Action 1 is ignored. Right (or key 6) and left (or key 4) cycle focus with wraparound.
     */
    public boolean handleKey(short action, int keyCode, int gameAction)
    {
        if (action == 1)
            return false;
        if (gameAction == 5 || keyCode == 54)
        {
            if (++this.selectedIndex >= ((Object[]) null).length)
                this.selectedIndex = 0;
            setFocused(getChild(((int[]) null)[this.selectedIndex]));
            return true;
        }
        if (gameAction == 2 || keyCode == 52)
        {
            if (--this.selectedIndex < 0)
                this.selectedIndex = (((Object[]) null).length - 1);
            setFocused(getChild(((int[]) null)[this.selectedIndex]));
            return true;
        }
        if (gameAction == 1 || keyCode == 50 || gameAction == 6 || keyCode == 56)
        {
            // Up or down (keys 2 and 8) focus child 0 and pass the key on to it.
            setFocused(getChild(0));
            return getFocused().handleKey(action, keyCode, gameAction);
        }
        return false;
    }
}
