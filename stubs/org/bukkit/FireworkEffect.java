// Stand-in for the Bukkit API (stubs/): a firework effect and its builder.
package org.bukkit;

public final class FireworkEffect {
	public enum Type {
		BALL, BALL_LARGE, STAR, BURST, CREEPER
	}

	private final Type type;
	private final Color color;
	private final Color fade;

	private FireworkEffect(Type type, Color color, Color fade) {
		this.type = type;
		this.color = color;
		this.fade = fade;
	}

	public static Builder builder() {
		return new Builder();
	}

	public Type getType() {
		return type;
	}

	public Color getColor() {
		return color;
	}

	public static final class Builder {
		private Type type = Type.BALL;
		private Color color;
		private Color fade;

		public Builder with(Type type) {
			this.type = type;
			return this;
		}

		public Builder withColor(Color color) {
			this.color = color;
			return this;
		}

		public Builder withFade(Color fade) {
			this.fade = fade;
			return this;
		}

		/**
		 * Builds without any colour, where Bukkit throws. Bukkit's withColor also adds each colour
		 * instead of replacing the last one.
		 */
		public FireworkEffect build() {
			return new FireworkEffect(type, color, fade);
		}
	}
}
