/*
 * Stores the progress as a 24-byte record: 4 bytes of coins, 1 of sound, 3 and 4 booleans for
 * vehicles and stages, and 12 for the three best distances. load reads in exactly the order save
 * writes, so a field added or moved in one must change in the other. All values are static and
 * shared by the whole game.
 */
package sk.minotra.traffic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved progress of the traffic game, one record in the record store "traffic": coins, the
 * sound switch, the vehicles and stages owned and each vehicle's best distance (-1 = none yet).
 * Vehicle 0 and stage 0 are owned from the start.
 */
public final class Flags {
    public static int coins;
    public static boolean soundOn = true;
    public static boolean[] ownedVehicles = { true, false, false };
    public static boolean[] ownedStages = { true, false, false, false };
    public static int[] bestDistances = { -1, -1, -1 };

    /**
     * Creates the store if missing; with no record the initial values stay. Any exception is
     * dropped, so fields read before a failure keep the new values and the rest keep their old
     * ones.
     */
    public static void load() {
        try {
            RecordStore rs = RecordStore.openRecordStore("traffic", true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                coins = in.readInt();
                soundOn = in.readBoolean();
                for (int i = 0; i < ownedVehicles.length; i++)
                    ownedVehicles[i] = in.readBoolean();
                for (int i = 0; i < ownedStages.length; i++)
                    ownedStages[i] = in.readBoolean();
                for (int i = 0; i < bestDistances.length; i++)
                    bestDistances[i] = in.readInt();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(coins);
            out.writeBoolean(soundOn);
            for (int i = 0; i < ownedVehicles.length; i++)
                out.writeBoolean(ownedVehicles[i]);
            for (int i = 0; i < ownedStages.length; i++)
                out.writeBoolean(ownedStages[i]);
            for (int i = 0; i < bestDistances.length; i++)
                out.writeInt(bestDistances[i]);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("traffic", true);
            try {
                // The first record added to a new store gets id 1, so later saves overwrite it in
                // place.
                if (rs.getNumRecords() > 0)
                    rs.setRecord(1, data, 0, data.length);
                else
                    rs.addRecord(data, 0, data.length);
            } finally {
                // Closed even when writing the record fails; the exception is then dropped by the
                // outer catch.
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
