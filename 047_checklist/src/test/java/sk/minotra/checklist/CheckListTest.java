/*
 * Round-trips a CheckList through save and load on byte-array streams. Three items take three
 * bytes, one per item, and a freshly built list gets each checked state back.
 */
package sk.minotra.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class CheckListTest
{
    @Test
    public void savedAndLoadedListKeepsEachCheckedState() throws Exception
    {
        CheckList list = new CheckList(new String[] {"a", "b", "c"});
        list.setChecked(0, true);
        list.setChecked(2, true);
        // Checking then unchecking item 2 must leave it saved as unchecked.
        list.setChecked(2, false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        list.save(new DataOutputStream(bytes));
        assertEquals(3, bytes.size());

        CheckList loaded = new CheckList(new String[] {"a", "b", "c"});
        loaded.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(loaded.isChecked(0));
        assertFalse(loaded.isChecked(1));
        assertFalse(loaded.isChecked(2));
    }
}
