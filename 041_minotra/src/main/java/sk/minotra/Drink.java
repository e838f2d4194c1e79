package sk.minotra;

import javax.microedition.lcdui.Image;

/**
 * One recipe: its name (shortName where the name is too wide for a list row), the string id of its
 * recipe text, its picture, the category string ids it belongs to and whether it is a favourite.
 */
public class Drink
{
	public String name;
	public String shortName;
	public int descriptionId;
	public String imagePath;
	public int[] sizeIds;
	public boolean selected;
	/** The picture, loaded on first use. */
	public Image image;

	public Drink(String name, int descriptionId, String imagePath, int[] sizeIds, boolean selected)
	{
		this(name, name, descriptionId, imagePath, sizeIds, selected);
	}

	public Drink(String name, String shortName, int descriptionId, String imagePath, int[] sizeIds, boolean selected)
	{
		this.name = name;
		this.shortName = shortName;
		this.descriptionId = descriptionId;
		this.imagePath = imagePath;
		this.sizeIds = sizeIds;
		this.selected = selected;
	}
}
