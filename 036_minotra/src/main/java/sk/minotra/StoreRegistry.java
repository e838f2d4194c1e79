package sk.minotra;

import sk.minotra.storage.NamedRecordStore;
import sk.minotra.scores.ScoreSerializer;

/**
 * Caches one NamedRecordStore per id; slot 0 holds local scores, slot 9 bonus scores, and slots
 * 1-8 the game configs.
 */
public final class StoreRegistry {
	public static NamedRecordStore[] stores = new NamedRecordStore[10];
	public static GameBoard configSerializer = new GameBoard();
	public static ScoreSerializer scoreSerializer = new ScoreSerializer();
	public static ScoreSerializer bonusSerializer = new ScoreSerializer();

	/**
	 * Opens a slot only once; any later call reuses the cached store. Ids outside 0-9 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void openStore(int recordId) {
		if (stores[recordId] != null) {
			return;
		}
		switch  (recordId) {

			case 0:		
				stores[recordId] = new NamedRecordStore("local.scores",scoreSerializer);
				break;
			case 9:		
				stores[recordId] = new NamedRecordStore("localBonus.scores",bonusSerializer);
				break;
			// All eight config stores share one GameBoard serializer.
			case 1:		
				stores[recordId] = new NamedRecordStore("game1.conf",configSerializer);
				break;
			case 2:		
				stores[recordId] = new NamedRecordStore("game2.conf",configSerializer);
				break;
			case 3:		
				stores[recordId] = new NamedRecordStore("game3.conf",configSerializer);
				break;
			case 4:		
				stores[recordId] = new NamedRecordStore("game4.conf",configSerializer);
				break;
			case 5:		
				stores[recordId] = new NamedRecordStore("game5.conf",configSerializer);
				break;
			case 6:		
				stores[recordId] = new NamedRecordStore("game6.conf",configSerializer);
				break;
			case 7:		
				stores[recordId] = new NamedRecordStore("game7.conf",configSerializer);
				break;
			case 8:		
				stores[recordId] = new NamedRecordStore("game8.conf",configSerializer);
				break;

		}
	}

	public static void releaseScores(int recordId) {
		stores[0] = null;
	}
}
