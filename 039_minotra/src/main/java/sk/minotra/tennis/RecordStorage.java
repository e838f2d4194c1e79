/*
 * Saves and restores game progress as one record of big-endian ints in a MIDP record store. save
 * deletes the named store, serialises GameState fields and ArenaScene.DIFFICULTY_B through
 * writeState into a byte array, and adds that array as the store's record. load opens the store,
 * reads the first record and passes the stream to readState, which must read the fields in exactly
 * the order writeState wrote them. hasStore lets callers check for a non-empty store before
 * loading. All three share the static store handle, and every exception is caught without being
 * reported.
 */
package sk.minotra.tennis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

// saving the game states/progress

public final class RecordStorage {

    /**
     * Handle shared by save, load and hasStore; each closes it on the way out, but only hasStore
     * sets it back to null.
     */
    private static RecordStore store = null;

    // writes all game data into stream
    private static void writeState(DataOutputStream dos) {
        // write everything needed into the data stream
        try {
            // The ten fixed ints come first, and readState takes them in the same order; adding or
            // moving a field here needs the same change there, or existing saves load shifted
            // values.
            dos.writeInt(GameState.level);
            dos.writeInt(GameState.lives);
            dos.writeInt(GameState.bestScore0);
            dos.writeInt(GameState.bestScore1);
            dos.writeInt(GameState.bestScore2);
            dos.writeInt(GameState.bestScore3);

            dos.writeInt(GameState.savedStars);
            dos.writeInt(GameState.savedKeys);
            dos.writeInt(GameState.savedMedals);
            dos.writeInt(GameState.difficulty);

            // Rows 0 and 1 are interleaved per column, so a ranking with three columns writes six
            // ints as r0[0], r1[0], r0[1] and so on; the count comes from row 0 only.
            for (int k = 0; k < GameState.ranking[0].length; k++) {
                dos.writeInt(GameState.ranking[0][k]);
                dos.writeInt(GameState.ranking[1][k]);
            }

            for (int k = 0; k < GameState.bracket[0].length; k++) {
                dos.writeInt(GameState.bracket[0][k]);
                dos.writeInt(GameState.bracket[1][k]);
            }

            // Each difficulty row gives four ints; an exception anywhere stops the writes, and the
            // bytes written before it are still stored.
            for (int i1 = 0; i1 < ArenaScene.DIFFICULTY_B.length; i1++) {
                dos.writeInt(ArenaScene.DIFFICULTY_B[i1][0]);
                dos.writeInt(ArenaScene.DIFFICULTY_B[i1][1]);
                dos.writeInt(ArenaScene.DIFFICULTY_B[i1][2]);
                dos.writeInt(ArenaScene.DIFFICULTY_B[i1][3]);
            }
        } catch (Exception e) {
        }

    }

    // saves the game state under specified name
    public final void save(String name) {
        // Dropping the old store first leaves a single record, which load relies on when it reads
        // only the first enumerated id.
        deleteStore(name);

        try {
            store = RecordStore.openRecordStore(name, true);

            ByteArrayOutputStream s;
            DataOutputStream dos;

            // first generate the data stream
            s = new ByteArrayOutputStream();
            dos = new DataOutputStream(s);

            // write the game state data
            if (name == "B") {
                // For any other name nothing is written, and a zero-length record is added.
                writeState(dos);
            }

            // ... then store it in the record store
            store.addRecord(s.toByteArray(), 0, s.toByteArray().length);

            store.closeRecordStore();
        } catch (Exception exception) {
            deleteStore(name);
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }
    }

    // deletes save data with specified name
    private static void deleteStore(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception exception) {
        }
    }

    // reads the data from data stream and stores it in the actual game state
    private static void readState(DataInputStream dis) {
        // Read the game state from load data stream...
        try {
            // Reads mirror writeState field for field; a short record fails at the first missing
            // int, so earlier fields take the loaded values and later ones keep their current
            // values.
            GameState.level = dis.readInt();
            GameState.lives = dis.readInt();
            GameState.bestScore0 = dis.readInt();
            GameState.bestScore1 = dis.readInt();
            GameState.bestScore2 = dis.readInt();
            GameState.bestScore3 = dis.readInt();

            GameState.savedStars = dis.readInt();
            GameState.savedKeys = dis.readInt();
            GameState.savedMedals = dis.readInt();
            GameState.difficulty = dis.readInt();

            for (int k = 0; k < GameState.ranking[0].length; k++) {
                GameState.ranking[0][k] = dis.readInt();
                GameState.ranking[1][k] = dis.readInt();
            }

            for (int k = 0; k < GameState.bracket[0].length; k++) {
                GameState.bracket[0][k] = dis.readInt();
                GameState.bracket[1][k] = dis.readInt();
            }

            for (int i1 = 0; i1 < ArenaScene.DIFFICULTY_B.length; i1++) {
                ArenaScene.DIFFICULTY_B[i1][0] = dis.readInt();
                ArenaScene.DIFFICULTY_B[i1][1] = dis.readInt();
                ArenaScene.DIFFICULTY_B[i1][2] = dis.readInt();
                ArenaScene.DIFFICULTY_B[i1][3] = dis.readInt();
            }
        } catch (Exception e) {
        }

    }

    // loads game state stored under specified name
    public final void load(String name) {
        try {
            RecordEnumeration re;
            ByteArrayInputStream ba;
            DataInputStream dis;

            // Opening without create throws when no save exists, and the catch then leaves
            // GameState unchanged.
            store = RecordStore.openRecordStore(name, false);
            re = store.enumerateRecords(null, null, false);

            // data encapsulate it in the data stream
            byte[] record = store.getRecord(re.nextRecordId());
            ba = new ByteArrayInputStream(record);
            dis = new DataInputStream(ba);

            // load requested state
            if (name == "B") {
                readState(dis);
            }

            store.closeRecordStore();
        } catch (Exception exception) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
        }

    }

    // checks if there exists a save record with specified name
    public static boolean hasStore(String name) {
        boolean exists = false;

        try {
            RecordEnumeration re = null;
            store = RecordStore.openRecordStore(name, false);
            re = store.enumerateRecords(null, null, false);
            // A store that exists but holds no records counts as no save.
            exists = re.numRecords() > 0;
            store.closeRecordStore();
            store = null;

            System.gc();
        } catch (Exception exception) {
            exists = false;
        }

        // Closes the handle when the try block failed before it could set the handle to null.
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }

        store = null;
        System.gc();

        return exists;
    }
}
