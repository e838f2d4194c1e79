package sk.minotra.arcade;

/** A handle on one of Engine's record stores (0 sound, 1 scores, 2 stats, 3 saved game). */
public final class Store
{
	private final int id;

	Store(int id)
	{
		this.id = id;
	}

	/** True when the store holds a saved record. */
	public boolean exists() { return Engine.hasRecord(id); }

	public boolean hasData() { return exists(); }

	public boolean isLoaded() { return exists(); }

	public boolean isFinished() { return exists(); }

	public boolean isPlaying() { return exists(); }

	/** Writes the defaults (or the data in memory, for the sound choice) as the store's record. */
	public void create()
	{
		Engine.clearData(id);
		Engine.write(id);
	}

	/** Reads the store's record into memory; only a store without one gets the defaults written. */
	public void load() { if (!exists()) create(); }

	/** Deletes the record and resets the data in memory. */
	public void delete()
	{
		Engine.clearData(id);
		Engine.remove(id);
	}

	public void clear() { delete(); }

	public void reset() { delete(); }

	public void stop() { delete(); }

	/** Writes the data in memory as the store's record. */
	public void save() { Engine.write(id); }

	public void start() { save(); }
}
