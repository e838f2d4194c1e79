/*
 * Tracks held keys for a MIDP canvas in two small static tables, using -9999999 as the empty-slot
 * marker kept by TextTable. press stores the raw code and adds every action it maps to. release
 * empties that code's slots and rebuilds the action table from the keys still held, so an action
 * shared by two held keys survives releasing one of them. Actions 1 to 5 pair number keys with the
 * standard game actions UP, DOWN, LEFT, RIGHT and FIRE. reset must run first: the tables start as
 * zeros, which are not free slots, so press records nothing before it.
 */
package sk.minotra.game;

import javax.microedition.lcdui.Canvas;

public final class KeyInput
{
    public KeyInput()
    {
    }

    public static void reset()
    {
        TextTable.clearArray(keyStates);
        TextTable.clearArray(actionStates);
    }

    public static void press(int i)
    {
        TextTable.addToFreeSlot(keyStates, i);
        updateActions(i);
    }

    public static void release(int i)
    {
        int ai[] = keyStates;
        for(int i1 = 0; i1 < ai.length; i1++)
        {
            if(ai[i1] == i)
            {
                ai[i1] = -9999999;
            }
        }

        TextTable.clearArray(actionStates);
        for(int j = 0; j < keyStates.length; j++)
        {
            if(keyStates[j] != -9999999)
            {
                updateActions(keyStates[j]);
            }
        }

    }

    public static boolean isRightSoftHeld()
    {
        return TextTable.contains(keyStates, -7);
    }

    /** The left soft key or fire (the select key or 5). */
    public static boolean isFire(int i)
    {
        return isLeftSoftKey(i) || isMappedTo(5, i);
    }

    /** True while the key with this raw code is held. */
    public static boolean isKeyHeld(int i)
    {
        return TextTable.contains(keyStates, i);
    }

    public static boolean isActionHeld(int i)
    {
        return TextTable.contains(actionStates, i);
    }

    public static boolean isLeftSoftKey(int i)
    {
        if(Math.abs(i) == Math.abs(-6))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static boolean isRightSoftKey(int i)
    {
        if(Math.abs(i) == Math.abs(-7))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Soft keys skip getGameAction and leave k at -9999, which matches no game action. A corner
     * key such as 49 ('1') maps to both action 1 and action 3.
     */
    public static boolean isMappedTo(int i, int j)
    {
        int k = -9999;
        if(!isLeftSoftKey(j) && !isRightSoftKey(j))
        {
            k = canvas.getGameAction(j);
        }
        switch(i)
        {
        case 1: // '\001'
            if(j == 49 || j == 50 || j == 51 || k == 1)
            {
                return true;
            } else
            {
                return false;
            }

        case 2: // '\002'
            if(j == 55 || j == 56 || j == 57 || k == 6)
            {
                return true;
            } else
            {
                return false;
            }

        case 3: // '\003'
            if(j == 49 || j == 52 || j == 55 || k == 2)
            {
                return true;
            } else
            {
                return false;
            }

        case 4: // '\004'
            if(j == 51 || j == 54 || j == 57 || k == 5)
            {
                return true;
            } else
            {
                return false;
            }

        case 5: // '\005'
            if(j == 53 || k == 8)
            {
                return true;
            } else
            {
                return false;
            }
        }
        return false;
    }

    /**
     * Two held keys map to at most four actions, e.g. 49 gives 1 and 3 and 57 gives 2 and 4, which
     * fills all four slots of actionStates.
     */
    private static void updateActions(int i)
    {
        if(isMappedTo(1, i))
        {
            TextTable.addUnique(actionStates, 1);
        }
        if(isMappedTo(2, i))
        {
            TextTable.addUnique(actionStates, 2);
        }
        if(isMappedTo(3, i))
        {
            TextTable.addUnique(actionStates, 3);
        }
        if(isMappedTo(4, i))
        {
            TextTable.addUnique(actionStates, 4);
        }
        if(isMappedTo(5, i))
        {
            TextTable.addUnique(actionStates, 5);
        }
    }

    public static Canvas canvas;
    /**
     * Only two keys are tracked at once; a third press finds no free slot and is not recorded.
     */
    private static int keyStates[] = new int[2];
    private static int actionStates[] = new int[4];

}
