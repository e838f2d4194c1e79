/*
 * Holds a fixed list of image names with one checked flag per name, all starting false. Saving and
 * loading move exactly one boolean per name in index order, so load needs the same name count that
 * save used; saveCleared writes that layout with every flag false.
 */
package sk.minotra.a.ui;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import sk.minotra.storage.Persistable;

public final class ImageList implements Persistable {
	private String[] names;
	private boolean[] checked;

	public ImageList(String[] names) {
		this.names = names;
		checked = new boolean[this.names.length];
		for (int x = 0; x < this.names.length; x++) {
			checked[x] = false;
		}
	}

	public boolean isChecked(int id) {
		return checked[id];
	}

	public int getCount() {
		return names.length;
	}

	public void setChecked(int id, boolean b) {
		checked[id] = b;
	}

	public String getName(int id) {
		return names[id];
	}

	public void save(DataOutputStream out) throws IOException {
		for (int x = 0; x < names.length; x++) {
			out.writeBoolean(checked[x]);
		}
	}

	public void load(DataInputStream in) throws IOException {
		for (int x = 0; x < names.length; x++) {
			checked[x] = in.readBoolean();
		}
	}

	public void saveCleared(DataOutputStream out) throws IOException {
		for (int x = 0; x < names.length; x++) {
			out.writeBoolean(false);
		}
	}
}
