package com.elvario.v1_6.engine;

public abstract class TextureFormat {

	public TextureFormat(String format, int width, int height) {

	}

	public final boolean equals(Object obj) {
		if (obj instanceof TextureFormat) {
			TextureFormat other = (TextureFormat) obj;

			if (this.getWidth() == other.getWidth() && this.getHeight() == other.getHeight()
					&& this.getName().equals(other.getName())) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	public abstract int getBits();

	public abstract int getHeight();

	public abstract int getIndexOf(String x);

	public abstract String getName();

	public abstract Object getPayload();

	public abstract int getSize();

	public abstract int getWidth();

	protected final boolean isBitOneSet(int flags) {
		if ((flags & 1) == 1) {
			return true;
		} else {
			return false;
		}

	}

	protected final boolean isBit16Set(int flags) {
		if ((flags & 16) == 16) {
			return true;
		} else {
			return false;
		}

	}

	protected final boolean isZeroValue(int a) {
		if (a == 0) {
			return true;
		} else {
			return false;
		}
	}
}
