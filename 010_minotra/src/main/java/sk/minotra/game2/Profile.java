/*
 * Keeps the profile and a saved game in static fields and moves them through the single record
 * "rs:tt_profile". save writes a fixed run of ints and booleans: scores, open games, game-over
 * flag, step, game type, tutorials, achievements and music, then a game block. That block comes
 * from the live Game when Game.actualObject is set, and otherwise from the temporary copy held
 * here. load sets defaults and reads the game block into that copy, while loadPartial reads the
 * same run straight into Game and Resources.unlockedFlags. Since the record has no field markers,
 * all three must agree on order and counts.
 */
package sk.minotra.game2;

import engine.debug.TraceLog;
import framework.storage.RecordEntry;
import framework.storage.RecordStore;
import sk.minotra.tt.Game;
import sk.minotra.game.PlayObject;

// Persists the player profile and the saved game in the record store.
public final class Profile {
	/**
	 * Set from the stored game type by load and loadPartial; it stays -1 until a record has been
	 * read.
	 */
	public static int loadType = -1;

	/**
	 * Four scores, each written next to the mysticSeen flag with the same index.
	 */
	public static int[] levelScores = new int[4];

	private static boolean[] mysticSeen = new boolean[4];

	/**
	 * 21 tutorial flags, stored in index order.
	 */
	public static boolean[] tutorials = new boolean[21];

	/**
	 * load resets this so only entry 0 is true before reading, so with no record only the first
	 * entry is open.
	 */
	public static boolean[] openGame = new boolean[4];

	public static boolean musicEnabled;

	/**
	 * The constructor gives each of the 4 rows four flags, so 16 booleans are stored.
	 */
	public static boolean[][] achievements = new boolean[4][];

	public static boolean gameOver = false;

	public static int savedStep = 0;

	/**
	 * objActualMove, playArea and spaceObj, together with levelNumber and playerScore, hold the
	 * game block read by load(), so save() can write it back unchanged when no game is running.
	 */
	private static PlayObject objActualMove = new PlayObject();

	/**
	 * 36 entries, each stored as three ints (type, level, count), 108 ints in all.
	 */
	private static PlayObject[] playArea = new PlayObject[36];

	private static PlayObject spaceObj = new PlayObject();

	// saved copy of Resources.unlockedFlags
	private static boolean[][] aBooleanLevels = null;

	private static int levelNumber;

	private static int playerScore;

	static {
		// Creating one instance runs the private constructor once when the class loads, so the
		// arrays that save and load index into are filled before first use.
		new Profile();
	}

	private Profile() {
		for ( int i = 0; i < achievements.length; i++ ) {
			achievements[i] = new boolean[4];
		}

		for ( int i = 0; i < playArea.length; i++ ) {
			playArea[i] = new PlayObject();
		}

		// Row lengths 5, 6, 6 and 8 fix the 25 flags stored in the game block.
		aBooleanLevels = new boolean[4][];
		aBooleanLevels[0] = new boolean[5];
		aBooleanLevels[1] = new boolean[6];
		aBooleanLevels[2] = new boolean[6];
		aBooleanLevels[3] = new boolean[8];
	}

	public static void save() {
		TraceLog.enter( 100, "Profile", "save()" );

		RecordEntry pFile;
		RecordStore pStore = RecordStore.getInstance();

		// The old record is removed before opening for write, so each save rewrites it whole; when
		// the open returns null the method returns with nothing written.
		RecordStore.delete( "rs:tt_profile" );
		pFile = pStore.openForWrite( "rs:tt_profile" );
		if ( pFile == null ) {
			TraceLog.exit( 100, "Profile", "pFile is NULL" );

			return;
		}

		int i;
		TraceLog.info( 100, "Profile", "save saveLevelScore" );

		// levelScores and mysticSeen both have 4 entries, so they share one index.
		for ( i = 0; i < levelScores.length; i++ ) {
			pFile.writeInt( levelScores[i] );
			pFile.writeBoolean( mysticSeen[i] );
		}

		TraceLog.info( 100, "Profile", "save openGame" );

		for ( i = 0; i < openGame.length; i++ ) {
			pFile.writeBoolean( openGame[i] );
		}

		TraceLog.info( 100, "Profile", "save bGameOver" );

		pFile.writeBoolean( gameOver );
		pFile.writeInt( savedStep );
		// Read back into both loadType and Game.worldId.
		pFile.writeInt( Game.getGameType() );

		TraceLog.info( 100, "Profile", "save bTutorials" );

		for ( i = 0; i < tutorials.length; i++ ) {
			pFile.writeBoolean( tutorials[i] );
		}

		TraceLog.info( 100, "Profile", "save bAchievements" );

		for ( i = 0; i < achievements.length; i++ ) {
			for ( int y = 0; y < achievements[i].length; y++ ) {
				pFile.writeBoolean( achievements[i][y] );
			}
		}

		TraceLog.info( 100, "Profile", "save bMusic" );

		// musicEnabled is the last profile field; everything after it is the game block, which
		// load() sends to the temporary copy and loadPartial() into Game.
		pFile.writeBoolean( musicEnabled );

		// without a running game the temporary copy is saved, else the live game state

		if ( Game.actualObject == null ) {
			// With no live game, the copy last read by load() is written back, so a stored game
			// survives saves made while no game runs; if load() never found a record, these fields
			// hold what the constructor gave them.
			TraceLog.info( 100, "Profile", "saveGameFromTmp" );

			// Warning! The read order in load() must follow this write order
			// save PlayObject
			pFile.writeInt( objActualMove.getPosition() );
			pFile.writeInt( objActualMove.getType() );
			pFile.writeInt( objActualMove.getLevel() );
			// save Game.playArea

			for ( i = 0; i < playArea.length; i++ ) {
				pFile.writeInt( playArea[i].getType() );
				pFile.writeInt( playArea[i].getLevel() );
				pFile.writeInt( playArea[i].getCount() );
			}

			// save Resources.aBooleanLevels
			for ( int row = 0; row < 4; row++ ) {
				// The inner bound is the row's own length, so 5, 6, 6 and 8 flags (25 in total) are
				// written.
				for ( int y = 0; y < aBooleanLevels[row].length; y++ ) {
					pFile.writeBoolean( aBooleanLevels[row][y] );
				}
			}

			// save Game.spaceObj
			pFile.writeInt( spaceObj.getType() );
			pFile.writeInt( spaceObj.getLevel() );
			pFile.writeInt( spaceObj.getCount() );
			// A levelNumber of 10 is written as 9; any other value, e.g. 7, is written as is. load
			// reads the number back without change.
			if ( levelNumber == 10 ) {
				pFile.writeInt( levelNumber - 1 );
			}
			else {
				pFile.writeInt( levelNumber );
			}

			// save playerScore
			pFile.writeInt( playerScore );

			pFile.close();

			TraceLog.exit( 100, "Profile", "save()" );

			return;
		}

		TraceLog.info( 100, "Profile", "save Game.objActualMove" );

		// save Game.objActualMove
		pFile.writeInt( Game.actualObject.getPosition() );
		pFile.writeInt( Game.actualObject.getType() );
		pFile.writeInt( Game.actualObject.getLevel() );

		TraceLog.info( 100, "Profile", "save Game.playArea" );

		// save Game.playArea
		for ( i = 0; i < Game.playArea.length; i++ ) {
			pFile.writeInt( Game.playArea[i].getType() );
			pFile.writeInt( Game.playArea[i].getLevel() );
			pFile.writeInt( Game.playArea[i].getCount() );
		}

		TraceLog.info( 100, "Profile", "save Resources.aBooleanLevels" );

		for ( int row = 0; row < 4; row++ ) {
			// Each row is written whole (5, 6, 6 and 8 flags), as load() reads them. The record
			// stays aligned only while unlockedFlags has the rows of aBooleanLevels.
			for ( int y = 0; y < Resources.unlockedFlags[row].length; y++ ) {
				pFile.writeBoolean( Resources.unlockedFlags[row][y] );
			}
		}

		TraceLog.info( 100, "Profile", "save Game.spaceObj" );

		// save Game.spaceObj
		pFile.writeInt( Game.handObject.getType() );
		pFile.writeInt( Game.handObject.getLevel() );
		pFile.writeInt( Game.handObject.getCount() );
		// The live count follows the same rule: 10 is stored as 9, so loadPartial later puts 9
		// into Game.moveCount.
		if ( Game.moveCount == 10 ) {
			pFile.writeInt( Game.moveCount - 1 );
		}
		else {
			pFile.writeInt( Game.moveCount );
		}

		// save Game.playerScore
		TraceLog.info( 100, "Profile", "save Game.playerScore" );

		pFile.writeInt( Game.score );

		pFile.close();

		TraceLog.exit( 100, "Profile", "save()" );
	}

	public static boolean load() {
		TraceLog.enter( 100, "Profile", "loadInit()" );

		int i;
		// Defaults are set before the record is opened. With no record the method returns false
		// with zero scores and only openGame[0] true, while tutorials, achievements and
		// musicEnabled keep their current values.
		for ( i = 0; i < 4; i++ ) {
			levelScores[i] = 0;
			mysticSeen[i] = false;
		}

		openGame[0] = true;
		for ( i = 1; i < openGame.length; i++ ) {
			openGame[i] = false;
		}

		// Accesing record store
		RecordEntry pFile;
		RecordStore storage;

		storage = RecordStore.getInstance();

		pFile = storage.openForRead( "rs:tt_profile" );
		if ( pFile == null ) {
			TraceLog.exit( 100, "Profile", "load() - false" );

			return false;
		}

		TraceLog.info( 100, "Profile", "loading variables start" );

		for ( i = 0; i < levelScores.length; i++ ) {
			levelScores[i] = pFile.readInt();
			mysticSeen[i] = pFile.readBoolean();
		}

		for ( i = 0; i < openGame.length; i++ ) {
			openGame[i] = pFile.readBoolean();
		}

		gameOver = pFile.readBoolean();
		savedStep = pFile.readInt();
		// One stored int feeds both loadType and Game.worldId.
		loadType = Game.worldId = pFile.readInt();
		for ( i = 0; i < tutorials.length; i++ ) {
			tutorials[i] = pFile.readBoolean();
		}

		for ( i = 0; i < achievements.length; i++ ) {
			for ( int y = 0; y < achievements[i].length; y++ ) {
				achievements[i][y] = pFile.readBoolean();
			}
		}

		musicEnabled = pFile.readBoolean();

		// the saved game goes into the temporary copy
		TraceLog.enter( 100, "Profile", "loadGameToTmp" );
		TraceLog.info( 100, "Profile", "objActualMove:"
				+ objActualMove );

		// load PlayObject
		objActualMove.setPosition( pFile.readInt() );
		objActualMove.setType( pFile.readInt() );
		objActualMove.setLevel( pFile.readInt() );
		// load Game.playArea
		TraceLog.info( 100, "Profile", "playArea:" + playArea );

		for ( i = 0; i < playArea.length; i++ ) {
			TraceLog.info( 100, "Profile", "playArea[" + i + "]:"
					+ playArea[i] );

			playArea[i].setType( pFile.readInt() );
			playArea[i].setLevel( pFile.readInt() );
			playArea[i].setCount( pFile.readInt() );
		}

		TraceLog.info( 100, "Profile", "playArea OK" );

		// load Resources.aBooleanLevels
		for ( int row = 0; row < 4; row++ ) {
			for ( int y = 0; y < aBooleanLevels[row].length; y++ ) {
				aBooleanLevels[row][y] = pFile.readBoolean();
			}
		}

		TraceLog.info( 100, "Profile", "aBooleanLevels OK" );

		// load spaceObj
		spaceObj.setType( pFile.readInt() );
		spaceObj.setLevel( pFile.readInt() );
		spaceObj.setCount( pFile.readInt() );

		// load score
		levelNumber = pFile.readInt();
		playerScore = pFile.readInt();

		// Close file
		TraceLog.exit( 100, "Profile", "loadGameToTmp" );

		pFile.close();

		TraceLog.exit( 100, "Profile", "loadInit() - true" );

		// Reached only after every field, down to playerScore, has been read.
		return true;
	}

	// Loads the profile and restores the saved game directly into the
	// running GameScreen

	public static boolean loadPartial() {
		// Unlike load, no defaults are set first, so the fields keep their old values when no
		// record exists.
		TraceLog.enter( 100, "Profile", "loadInit()" );

		RecordEntry pFile;
		RecordStore storage;

		storage = RecordStore.getInstance();

		pFile = storage.openForRead( "rs:tt_profile" );
		if ( pFile == null ) {
			TraceLog.exit( 100, "Profile", "load() - false" );

			return false;
		}

		// load saveLevelScore,saveMysticSeen,openGame
		TraceLog.info( 100, "Profile", "saveLevelScore, saveMysticSeen OK" );

		int i;
		for ( i = 0; i < levelScores.length; i++ ) {
			levelScores[i] = pFile.readInt();
			mysticSeen[i] = pFile.readBoolean();
		}

		for ( i = 0; i < openGame.length; i++ ) {
			openGame[i] = pFile.readBoolean();
		}

		// load bGameOver, iLevel
		gameOver = pFile.readBoolean();
		savedStep = pFile.readInt();
		loadType = Game.worldId = pFile.readInt();

		for ( i = 0; i < tutorials.length; i++ ) {
			tutorials[i] = pFile.readBoolean();
		}

		for ( i = 0; i < achievements.length; i++ ) {
			for ( int y = 0; y < achievements[i].length; y++ ) {
				achievements[i][y] = pFile.readBoolean();
			}
		}

		musicEnabled = pFile.readBoolean();

		// When this check fails the profile fields above are already overwritten; only the game
		// block is skipped, and the record is closed before returning.
		if ( Game.actualObject == null || Game.playArea == null ) {
			TraceLog.exit( 100, "Profile",
					"load() - false - haven't initial variables" );

			pFile.close();

			return false;
		}

		// objActualMove
		Game.actualObject.setPosition( pFile.readInt() );// pozicia
		Game.actualObject.setType( pFile.readInt() );
		Game.actualObject.setLevel( pFile.readInt() );
		// playArea

		for ( i = 0; i < Game.playArea.length; i++ ) {
			// Game.playArea must have the 36 entries that save writes, or every read after this
			// loop falls out of step.
			Game.playArea[i].setType( pFile.readInt() );
			Game.playArea[i].setLevel( pFile.readInt() );
			Game.playArea[i].setCount( pFile.readInt() );
		}

		TraceLog.info( 100, "Profile", "playArea OK" );

		for ( int row = 0; row < 4; row++ ) {
			// Reads each row whole (5, 6, 6 and 8 flags), matching what save() writes from a live
			// game.
			for ( int y = 0; y < Resources.unlockedFlags[row].length; y++ ) {
				// Reads go straight into the live flags, replacing them row by row.
				Resources.unlockedFlags[row][y] = pFile.readBoolean();
			}
		}

		TraceLog.info( 100, "Profile", "aBooleanLevels OK" );

		// spaceObj
		Game.handObject.setType( pFile.readInt() );
		Game.handObject.setLevel( pFile.readInt() );
		Game.handObject.setCount( pFile.readInt() );
		// Read as stored, so a count saved as 10 comes back as 9.
		Game.moveCount = pFile.readInt();
		Game.score = pFile.readInt();

		// Close file
		TraceLog.info( 100, "Profile", "loading variables end" );

		pFile.close();

		TraceLog.exit( 100, "Profile", "load() - true" );

		return true;
	}

	/**
	 * Logs only the profile part and reads no Game state, so it works without a running game.
	 */
	public static void printData() {
		TraceLog.enter( 100, "Profile", "printData()" );

		for ( int i = 0; i < levelScores.length; i++ ) {
			TraceLog.info( 100, "Profile",
					"[saveLevelScore,saveMysticSeen]:[" + levelScores[i]
							+ "," + mysticSeen[i] + "]" );
		}

		for ( int i = 0; i < openGame.length; i++ ) {
			TraceLog.info( 100, "Profile", "[openGame[" + i + "]]:["
					+ openGame[i] + "]" );
		}

		TraceLog.info( 100, "Profile",
				"[bGameOver]:[" + gameOver + "]" );
		TraceLog.info( 100, "Profile",
				"[loadType]:[" + loadType + "]" );

		for ( int i = 0; i < tutorials.length; i++ ) {
			TraceLog.info( 100, "Profile", "[bTutorials[" + i + "]]:["
					+ tutorials[i] + "]" );
		}
	}

	/**
	 * Also logs Game.actualObject, Resources.unlockedFlags and Game.handObject, so those must be
	 * set before it is called.
	 */
	public static void printFullData() {
		TraceLog.enter( 100, "Profile", "printData()" );

		for ( int i = 0; i < levelScores.length; i++ ) {
			TraceLog.info( 100, "Profile",
					"[saveLevelScore,saveMysticSeen]:[" + levelScores[i]
							+ "," + mysticSeen[i] + "]" );
		}

		for ( int i = 0; i < openGame.length; i++ ) {
			TraceLog.info( 100, "Profile", "[openGame[" + i + "]]:["
					+ openGame[i] + "]" );
		}

		TraceLog.info( 100, "Profile",
				"[bGameOver]:[" + gameOver + "]" );
		TraceLog.info( 100, "Profile",
				"[loadType]:[" + loadType + "]" );

		for ( int i = 0; i < tutorials.length; i++ ) {
			TraceLog.info( 100, "Profile", "[bTutorials[" + i + "]]:["
					+ tutorials[i] + "]" );
		}

		TraceLog.info( 100, "Profile",
				"[Game.objActualMove.getPosition()]:["
						+ Game.actualObject.getPosition() + "]" );
		TraceLog.info( 100, "Profile",
				"[Game.objActualMove.getX(),getY()]:["
						+ Game.actualObject.getX() + ","
						+ Game.actualObject.getY() + "]" );
		TraceLog.info( 100, "Profile",
				"[Game.objActualMove.getType()]:["
						+ Game.actualObject.getType() + "]" );
		TraceLog.info( 100, "Profile",
				"[Game.objActualMove.getLevel()]:["
						+ Game.actualObject.getLevel() + "]" );

		for ( int row = 0; row < 4; row++ ) {
			for ( int y = 0; y < Resources.unlockedFlags.length; y++ ) {
				TraceLog.info( 100, "Profile", "[Resources.aBooleanLevels["
						+ row + "][" + y + "]]:["
						+ Resources.unlockedFlags[row][y] + "]" );
			}
		}

		TraceLog.info( 100, "Profile",
				"[Game.spaceObj.getType()]:["
						+ Game.handObject.getType() + "]" );
		TraceLog.info( 100, "Profile",
				"[Game.spaceObj.getLevel()]:["
						+ Game.handObject.getLevel() + "]" );
		TraceLog.info( 100, "Profile",
				"[Game.spaceObj.getCount()]:["
						+ Game.handObject.getCount() + "]" );
		TraceLog.info( 100, "Profile",
				"[Game.iActMoveBack]:[" + Game.moveCount + "]" );
		TraceLog.exit( 100, "Profile", "printData()" );
	}
}
