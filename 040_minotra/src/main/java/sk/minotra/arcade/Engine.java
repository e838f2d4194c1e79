/*
 * Keeps the game's saved data in four record stores, each holding one record in the same layout:
 * an int count, that many ints, an int name count, then that many UTF strings. open decodes a
 * store into static fields once per run, and write encodes those fields back at once. clearData
 * and setData map each store number to its fields: 0 the sound flag, 1 scoreTable, 2 stats, 3
 * game. The extra opening and closing methods only delegate to open or close.
 */
package sk.minotra.arcade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The game's saved data: store n is the record store "arcade" + n with one record. open reads a
 * store into memory once (AudioState.enabled, scoreTable, stats, game); a handle in stores[n]
 * writes or deletes it.
 */
public final class Engine
{
	/**
	 * players, tasks and records are this same array, so all four names hand out the same handles.
	 */
	public static final Store[] stores = { new Store(0), new Store(1), new Store(2), new Store(3) };
	public static final Store[] players = stores;
	public static final Store[] tasks = stores;
	public static final Store[] records = stores;

	public static ScoreTable scoreTable = new ScoreTable();
	public static Stats stats = new Stats();
	/** The saved game of GameScreen3 (its own layout), store 3. */
	public static int[] game = new int[0];

	/**
	 * read marks stores already loaded this run; present records whether a record was found or
	 * written.
	 */
	private static final boolean[] read = new boolean[4];
	private static final boolean[] present = new boolean[4];

	/** Reads store n into memory, the first time only. */
	public static void open(int n)
	{
		// Later calls return here, so a store is decoded at most once and memory stays the source
		// afterwards.
		if (read[n])
		{
			return;
		}
		// Set before loading, so a store whose load fails is not retried.
		read[n] = true;
		present[n] = false;
		// Defaults come first, so an empty store keeps them; store 0 has no case, so
		// AudioState.enabled keeps its current value.
		clearData(n);
		try
		{
			RecordStore rs = RecordStore.openRecordStore("arcade" + n, true);
			try
			{
				if (rs.getNumRecords() > 0)
				{
					DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
					int count = in.readInt();
					int[] values = new int[count];
					for (int i = 0; i < count; i++)
					{
						values[i] = in.readInt();
					}
					String[] names = new String[in.readInt()];
					for (int i = 0; i < names.length; i++)
					{
						names[i] = in.readUTF();
					}
					setData(n, values, names);
					present[n] = true;
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
			// A failed decode drops any partly loaded data back to the defaults.
			clearData(n);
			present[n] = false;
		}
	}

	public static void select(int n) { open(n); }

	public static void load(int n) { open(n); }

	public static void openStore(int n) { open(n); }

	/** The data stays in memory; each write goes to the store at once, so closing has nothing left to do. */
	public static void close(int n)
	{
	}

	public static void release(int n) { close(n); }

	public static void save(int n) { close(n); }

	public static void closeStore(int n) { close(n); }

	public static void activate(int n) { close(n); }

	static boolean hasRecord(int n)
	{
		open(n);
		return present[n];
	}

	static void clearData(int n)
	{
		switch (n)
		{
			case 1:
				scoreTable.entries.removeAllElements();
				break;
			case 2:
				stats.fromArray(new int[10]);
				break;
			case 3:
				game = new int[0];
				break;
		}
	}

	private static void setData(int n, int[] values, String[] names)
	{
		switch (n)
		{
			case 0:
				AudioState.enabled = values[0] != 0;
				break;
			case 1:
				// Store 1 packs two ints per name. For two entries values has length 4, and entry
				// 1's mode is values[2] and its score values[3].
				for (int i = 0; i < names.length; i++)
				{
					Record r = new Record();
					r.mode = values[i * 2];
					r.score = values[i * 2 + 1];
					r.name = names[i];
					scoreTable.entries.addElement(r);
				}
				break;
			case 2:
				stats.fromArray(values);
				break;
			case 3:
				game = values;
				break;
		}
	}

	static void write(int n)
	{
		int[] values;
		String[] names = new String[0];
		switch (n)
		{
			case 0:
				values = new int[] { AudioState.enabled ? 1 : 0 };
				break;
			case 1:
				names = new String[scoreTable.entries.size()];
				values = new int[names.length * 2];
				for (int i = 0; i < names.length; i++)
				{
					Record r = (Record) scoreTable.entries.elementAt(i);
					values[i * 2] = r.mode;
					values[i * 2 + 1] = r.score;
					names[i] = r.name;
				}
				break;
			case 2:
				values = stats.toArray();
				break;
			// Store 3 and any other number write the game array.
			default:
				values = game;
		}
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.length);
			for (int i = 0; i < values.length; i++)
			{
				out.writeInt(values[i]);
			}
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++)
			{
				out.writeUTF(names[i]);
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("arcade" + n, true);
			try
			{
				// Record 1 is replaced when it exists, so the store keeps a single record.
				if (rs.getNumRecords() > 0)
				{
					rs.setRecord(1, data, 0, data.length);
				}
				else
				{
					rs.addRecord(data, 0, data.length);
				}
			}
			finally
			{
				rs.closeRecordStore();
			}
			// Reached only after the record is stored; any failure is swallowed and leaves present
			// unchanged.
			present[n] = true;
		}
		catch (Exception e)
		{
		}
	}

	static void remove(int n)
	{
		try
		{
			RecordStore.deleteRecordStore("arcade" + n);
		}
		catch (Exception e)
		{
		}
		// Cleared even if the delete failed; read stays set, so the in-memory data is kept.
		present[n] = false;
	}
}
