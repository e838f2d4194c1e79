/*
 * Keeps a checked flag for each name in a fixed array, all starting unchecked, and persists only
 * the flags, one boolean per name in index order. The stream holds no count or names, so load
 * needs data written for the same number of names.
 */
package sk.minotra.checklist;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class CheckList implements Persistable
{
    /**
     * The array is kept as passed in, and its length fixes the size for the object's lifetime.
     */
    public CheckList(String[] names)
    {
        this.names = names;
        checked = new boolean[this.names.length];
        for(int i = 0; i < this.names.length; i++)
        {
            checked[i] = false;
        }
    }
    public final boolean isChecked(int index)
    {
        return checked[index];
    }

    public final int getSize()
    {
        return names.length;
    }

    public final void setChecked(int index, boolean value)
    {
        checked[index] = value;
    }

    public final String getName(int index)
    {
        return names[index];
    }

    public final void save(DataOutputStream out)
        throws IOException
    {
        for(int i = 0; i < names.length; i++)
            out.writeBoolean(checked[i]);

    }

    /**
     * Reads exactly getSize() booleans; a short stream fails partway, leaving earlier flags
     * already overwritten.
     */
    public final void load(DataInputStream in)
        throws IOException
    {
        for(int i = 0; i < names.length; i++)
            checked[i] = in.readBoolean();

    }

    // Writes the stored form of a list with no entry checked.
    public final void saveCleared(DataOutputStream out)
        throws IOException
    {
        for(int i = 0; i < names.length; i++)
            out.writeBoolean(false);

    }

    private String names[];
    private boolean checked[];
}
