/*
 * Marker type: a Renderer that adds no members of its own.
 */
package sk.minotra.a.ui;

import sk.minotra.ui.Renderer;

public interface SlideListener extends Renderer {
}
