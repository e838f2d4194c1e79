/*
 * Opens each storage slot lazily and keeps it. The first openStore for an id builds a LevelLoader
 * with that slot's name and serializer and loads it; later calls return at once without reloading.
 * Slots 1 to 8 all share the one configSerializer instance.
 */
package sk.minotra;

import sk.minotra.storage.LevelLoader;
import sk.minotra.scores.ScoreSerializer;

/**
 * Caches one LevelLoader per id; slot 0 holds local scores, slot 9 bonus scores, and slots
 * 1-8 the game configs.
 */
public final class StoreRegistry {
	public static LevelLoader[] stores = new LevelLoader[10];
	public static GameBoard configSerializer = new GameBoard();
	public static ScoreSerializer scoreSerializer = new ScoreSerializer();
	public static ScoreSerializer bonusSerializer = new ScoreSerializer();

	public static void openStore(int recordId) {
		// An id outside 0-9 throws ArrayIndexOutOfBoundsException here.
		if (stores[recordId] != null) {
			return;
		}
		switch  (recordId) {

			case 0:		
				stores[recordId] = new LevelLoader("local.scores",scoreSerializer);
				break;
			case 9:		
				stores[recordId] = new LevelLoader("localBonus.scores",bonusSerializer);
				break;
			case 1:		
				stores[recordId] = new LevelLoader("game1.conf",configSerializer);
				break;
			case 2:		
				stores[recordId] = new LevelLoader("game2.conf",configSerializer);
				break;
			case 3:		
				stores[recordId] = new LevelLoader("game3.conf",configSerializer);
				break;
			case 4:		
				stores[recordId] = new LevelLoader("game4.conf",configSerializer);
				break;
			case 5:		
				stores[recordId] = new LevelLoader("game5.conf",configSerializer);
				break;
			case 6:		
				stores[recordId] = new LevelLoader("game6.conf",configSerializer);
				break;
			case 7:		
				stores[recordId] = new LevelLoader("game7.conf",configSerializer);
				break;
			case 8:		
				stores[recordId] = new LevelLoader("game8.conf",configSerializer);
				break;

		}
		stores[recordId].load();
	}

	public static void releaseScores(int recordId) {
		// Only slot 0 is cleared, whatever id is passed; the next openStore(0) creates and loads a
		// new loader.
		stores[0] = null;
	}
}
