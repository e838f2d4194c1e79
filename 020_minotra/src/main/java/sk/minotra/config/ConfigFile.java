package sk.minotra.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import sk.minotra.Options;

/**
 * A named store of int values kept in the record store of the same name (the profile,
 * profileRoulettePro.conf, keeps the roulette credits). It is read once when made; save writes
 * it back as one record: the count, then each name and value.
 */
public final class ConfigFile
{
	private String name;
	private Hashtable values = new Hashtable();

	/** options are the settings the profile belongs to (ProfileCache hands its shared Options). */
	public ConfigFile(String name, Options options)
	{
		this.name = name;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				for (int count = in.readInt(); count > 0; count--)
					values.put(in.readUTF(), new Integer(in.readInt()));
			}
			rs.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	public int getInt(String key, int fallback)
	{
		Integer value = (Integer) values.get(key);
		return value == null ? fallback : value.intValue();
	}

	public void setInt(String key, int value)
	{
		values.put(key, new Integer(value));
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(values.size());
			for (Enumeration keys = values.keys(); keys.hasMoreElements();)
			{
				String key = (String) keys.nextElement();
				out.writeUTF(key);
				out.writeInt(((Integer) values.get(key)).intValue());
			}
			byte[] data = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try
			{
				if (rs.getNumRecords() > 0)
					rs.setRecord(1, data, 0, data.length);
				else
					rs.addRecord(data, 0, data.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{
		}
	}
}
