package sk.minotra.sounds;

/**
 * One row of the sound list: its label and the index of its sound in the player's table. The
 * constructor's other two values (the callers pass null and false) are not used by the list.
 */
public final class SoundItem {
  public String label;
  public int soundIndex;

  public SoundItem(String label, int soundIndex, Object data, boolean flag) {
    this.label = label;
    this.soundIndex = soundIndex;
  }
}
