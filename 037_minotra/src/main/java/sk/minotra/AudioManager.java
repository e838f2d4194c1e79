/*
 * Holds the play counters of the three modes as static fields. init fills them from record 1 of
 * the store named by SaveStore.STORE. values gives them in the order that SaveStore writes them.
 * The index order in values, in set and in the 16 reads of init must stay the same, or saved
 * counters land in the wrong fields. summaryAmount is not among them, so it lasts only for the
 * session.
 */
package sk.minotra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/**
 * The statistics of the three modes, shown by PayoutPanel and kept by SaveStore in the record
 * store "037stats". summaryAmount is what the current session has won or lost.
 */
public final class AudioManager {
    public static int summaryAmount;
    public static int firstGameRowOne, firstGameRowTwo, firstGameRowThree, firstGameBigWin, firstGameBigBet, firstGameTotal;
    public static int secondGameWins, secondGameBets, secondGameBigWin, secondGameBigBet, secondGameTotal;
    public static int thirdGameWins, thirdGameBets, thirdGameLosses, thirdGameExtras, thirdGameTotal;

    public static void init() {
        try {
            RecordStore rs = RecordStore.openRecordStore(SaveStore.STORE, true);
            try {
                // An empty store leaves every counter as it is.
                if (rs.getNumRecords() > 0) {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                    int[] values = new int[16];
                    for (int i = 0; i < values.length; i++) {
                        // The reads are big-endian ints, as DataOutputStream writes them. A record
                        // that is too short throws before set runs, so no counter changes. Any
                        // failure, including opening the store, is swallowed.
                        values[i] = in.readInt();
                    }
                    set(values);
                }
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    /** Starts a new session. */
    public static void reset() {
        // Only the session amount is cleared; the saved counters stay.
        summaryAmount = 0;
    }

    static int[] values() {
        return new int[] {firstGameRowOne, firstGameRowTwo, firstGameRowThree, firstGameBigWin, firstGameBigBet, firstGameTotal,
                secondGameWins, secondGameBets, secondGameBigWin, secondGameBigBet, secondGameTotal,
                thirdGameWins, thirdGameBets, thirdGameLosses, thirdGameExtras, thirdGameTotal};
    }

    private static void set(int[] v) {
        firstGameRowOne = v[0]; firstGameRowTwo = v[1]; firstGameRowThree = v[2]; firstGameBigWin = v[3]; firstGameBigBet = v[4]; firstGameTotal = v[5];
        secondGameWins = v[6]; secondGameBets = v[7]; secondGameBigWin = v[8]; secondGameBigBet = v[9]; secondGameTotal = v[10];
        thirdGameWins = v[11]; thirdGameBets = v[12]; thirdGameLosses = v[13]; thirdGameExtras = v[14]; thirdGameTotal = v[15];
    }
}
