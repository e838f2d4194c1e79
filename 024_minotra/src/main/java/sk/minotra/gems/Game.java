package sk.minotra.gems;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import sk.minotra.storage.LevelLoader;
import sk.minotra.storage.Persistable;

/**
 * The game's two saved states: slot 0 the progress (levels won, record store gems0), slot 1 the
 * board (gems1). enter keeps a slot's store open until the matching leave.
 */
public final class Game {
    public static final Progress progress = new Progress();
    public static final GameBoard board = new GameBoard();
    public static final Slot[] states = {new Slot("gems0", progress), new Slot("gems1", board)};

    public static void enter(int slot) {
        states[slot].enter();
    }

    public static void leave(int slot) {
        states[slot].leave();
    }

    public static void save(int slot) {
        states[slot].activate();
    }

    /** Levels won; the level played is level % 9 + 1. */
    public static final class Progress implements Persistable {
        public int level;

        public void load(DataInputStream in) throws IOException {
            this.level = in.readInt();
        }

        public void save(DataOutputStream out) throws IOException {
            out.writeInt(this.level);
        }

        public void saveCleared(DataOutputStream out) {
        }
    }

    /**
     * One state and its record. load reads the record into the state (ready when it held one),
     * start begins a new game (the record holds nothing), activate writes the state.
     */
    public static final class Slot {
        private String name;
        private LevelLoader store;
        private RecordStore open;
        private int entered;
        private boolean loaded;
        private boolean ready;

        Slot(String name, Persistable state) {
            this.name = name;
            this.store = new LevelLoader(name, state);
        }

        void enter() {
            if (this.entered++ == 0) {
                try {
                    this.open = RecordStore.openRecordStore(this.name, true);
                } catch (RecordStoreException e) {
                }
            }
        }

        void leave() {
            if (this.entered > 0 && --this.entered == 0 && this.open != null) {
                try {
                    this.open.closeRecordStore();
                } catch (RecordStoreException e) {
                }
                this.open = null;
            }
        }

        public boolean isLoaded() {
            return this.loaded;
        }

        public boolean isReady() {
            return this.ready;
        }

        public void load() {
            this.loaded = true;
            this.ready = this.store.load();
        }

        public void start() {
            this.store.create();
            this.ready = true;
        }

        public void activate() {
            this.store.save();
            this.ready = true;
        }
    }
}
