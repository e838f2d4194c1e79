package sk.minotra.game;

import sk.minotra.storage.Persistable;

/**
 * A game whose whole state a record-store helper saves and loads (save, load, saveCleared).
 */
public interface Game extends Persistable {
}
