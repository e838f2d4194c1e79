/*
 * Holds a background Rect and fifteen public arrays of Rect regions.
 */
package sk.minotra;

import sk.minotra.ui.Rect;

public final class RegionSet {

	public Rect background;

	public Rect[] glyphRegions;

	public Rect[] iconRegions;

	public Rect[] textRegions;

	public Rect[] buttonRegions;

	public Rect[] cursorRegions;

	public Rect[] panelRegions;

	public Rect[] arrowRegions;

	public Rect[] markerRegions;

	public Rect[] soundRegions;

	public Rect[] frameRegions;

	public Rect[] flashRegions;

	public Rect[] barRegions;

	public Rect[] boxRegions;

	public Rect[] cornerRegions;

	public Rect[] edgeRegions;

	{
		// The instance initializer only sizes each array, so its entries and background stay null
		// until assigned.
		glyphRegions = new Rect[37];
		iconRegions = new Rect[24];
		textRegions = new Rect[33];
		buttonRegions = new Rect[12];
		cursorRegions = new Rect[12];
		panelRegions = new Rect[22];
		arrowRegions = new Rect[11];
		markerRegions = new Rect[11];
		soundRegions = new Rect[2];
		frameRegions = new Rect[2];
		flashRegions = new Rect[2];
		barRegions = new Rect[2];
		boxRegions = new Rect[2];
		cornerRegions = new Rect[3];
		edgeRegions = new Rect[3];
	}
}
