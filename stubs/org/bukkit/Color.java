// Stand-in for the Bukkit API (stubs/): an RGB colour.
package org.bukkit;

public final class Color {
	public static final Color RED = new Color(0xFF0000);
	public static final Color BLUE = new Color(0x0000FF);
	public static final Color LIME = new Color(0x00FF00);
	public static final Color YELLOW = new Color(0xFFFF00);
	private final int rgb;

	private Color(int rgb) {
		this.rgb = rgb;
	}
}
