/*
 * Carries the frame's Canvas from HostCanvas.paint to GameHost.paint.
 */
package engine.graphics;

public final class PaintEvent {
	private final Canvas canvas;

	public PaintEvent(Canvas canvas) {
		this.canvas = canvas;
	}

	public Canvas getCanvas() {
		return canvas;
	}
}
