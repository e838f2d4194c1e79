package sk.minotra;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Keeps the statistics (AudioManager) in the record store "037stats": saved when play is left and
 * every AUTOSAVE play updates while playing.
 */
public final class SaveStore {
    static final String STORE = "037stats";
    private static final int AUTOSAVE = 250;
    private int frames;

    public void start() {
        frames = 0;
    }

    public void update() {
        if (++frames >= AUTOSAVE) {
            frames = 0;
            save(GameSettings.gameMode);
        }
    }

    /** mode is the mode being left; the counters of all three are saved together. */
    public void save(int mode) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int[] values = AudioManager.values();
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, data, 0, data.length);
                } else {
                    rs.addRecord(data, 0, data.length);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
