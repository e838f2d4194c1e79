/*
 * Looks up strings by key in a binary resource of key/value records and caches each result in a
 * Hashtable. Every cache miss reopens the resource and scans it from the first record. Numeric ids
 * are keyed by their decimal text.
 */
package sk.minotra.text;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import sk.minotra.ui.gfx.ImageUtil;

public final class ResourceStrings
{
	private String resourcePath;
	private Hashtable cache = null;
	private MIDlet midlet;
	
	public ResourceStrings(MIDlet target, String loadPath)
	{
		resourcePath = loadPath;
		midlet = target;
		cache = new Hashtable();
	}

	/**
	 * Example: get(7) looks up key "7", and later calls with 7 return the cached value without
	 * reading the resource.
	 */
	public final String get(int id)
	{
		String key = String.valueOf(id);
		String value = null;

		if(cache.containsKey(key))
		{
			value = (String)cache.get(key);
		}
		else
		{
			value = loadString(key);
			cache.put(key, value);
		}
		
		return value;
	}
	
	public final String getString(int id) { return get(id); }

	public final String getText(int id) { return get(id); }

	public final Image loadImage(int id) { return ImageUtil.loadImage(get(id)); }

	/** A string by its name (the tennis game's (039) tables are keyed by names), cached as get is. */
	public final String getString(String key)
	{
		if(!cache.containsKey(key))
		{
			String value = loadString(key);
			// A name missing from the resource caches and returns the name itself.
			cache.put(key, value == null ? key : value);
		}
		
		return (String)cache.get(key);
	}
	
	/**
	 * The layout is an int record count followed by that many pairs of UTF strings (key, then
	 * value). Returns the first matching value trimmed, or null when no key matches or reading
	 * fails.
	 */
	private String loadString(String key)
	{
		InputStream is = null;
		
		try
		{
			is = midlet.getClass().getResourceAsStream(resourcePath);
			DataInputStream dis = new DataInputStream(is);
			int numRecords = dis.readInt();
			
			while(numRecords > 0)
			{
				String testKey = dis.readUTF();
				String value = dis.readUTF();
				
				if(testKey.equals(key))
				{
					return value.trim();					
				}
				
				numRecords --;
			}
		}
		catch(Throwable e)
		{
			//Just return null...
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(Exception e)
				{
				}
			}
		}
		
		return null;
	}
}
