package sk.minotra.mahjong;

/** Colours of the panels and particles, and the number of frames of the selection sprite (5). */
public final class Config {
	public static final int LINE_COLOR = 0xFFFFFF;
	public static final int PANEL_COLOR = 0x55009B;
	public static final int COMBO_PARTICLE_COLOR = 0xFFD800;
	public static final int RESULT_PARTICLE_COLOR = 0xFF6A00;
	public static final int CURSOR_FRAMES = 4;
}
