/*
 * Contract for lifecycle hooks, updating, painting onto an LCDUI Graphics, and integer state.
 */
package sk.minotra.render;

import javax.microedition.lcdui.Graphics;

public interface Renderable {
	public void init();
	public void show();
	public void release();
	
	public void update();
	public void paint(Graphics g);
	
	public void setState(int state);
}
