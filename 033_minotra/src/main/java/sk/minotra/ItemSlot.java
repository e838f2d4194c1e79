/*
 * Holds a slot's index, numeric state, four flags and a size, plus static helpers that treat an
 * int array as a fixed-capacity set. fillEmpty prepares the array, and addUnique calls contains
 * before insertAt writes the value into the first free entry.
 */
package sk.minotra;

public final class ItemSlot {
   public int index;
   public int state;
   public boolean enabled;
   public boolean visible;
   public boolean dragging;
   public boolean pressed;
   public boolean released;
   public boolean locked;
   public int width;
   public int height;

   public ItemSlot(int width, int height) {
      this.width = width;
      this.height = height;
      // Only this constructor calls reset. The no-arg constructor leaves index at 0 and every flag
      // false, which are the Java defaults.
      this.reset();
   }

   public final void reset() {
      this.index = -1;
      this.state = 0;
      this.enabled = true;
      this.visible = true;
      this.pressed = false;
      this.released = false;
      this.dragging = false;
      this.locked = false;
   }

   public final void select(int newIndex) {
      this.index = newIndex;
      this.enabled = false;
      this.visible = false;
      this.state = 1;
   }

   public ItemSlot() {
   }

   // -9999999 marks an empty array slot
   public static void fillEmpty(int[] values) {
      int i = 0;

      for(int length = values.length; i < length; ++i) {
         values[i] = -9999999;
      }

   }

   public static boolean contains(int[] values, int value) {
      int found = -1;
      int[] array = values;
      int i = 0;

      for(int length = values.length; i < length; ++i) {
         if (array[i] == value) {
            found = i;
            break;
         }
      }

      return found != -1;
   }

   public static void addUnique(int[] values, int value) {
      // A duplicate is ignored. If no entry is free, insertAt changes nothing, so the value is
      // dropped.
      if (!contains(values, value)) {
         insertAt(values, value);
      }

   }

   // stores the value in the first empty slot, if any
   public static void insertAt(int[] values, int value) {
      int i = 0;

      for(int length = values.length; i < length; ++i) {
         if (values[i] == -9999999) {
            values[i] = value;
            break;
         }
      }

   }
}
