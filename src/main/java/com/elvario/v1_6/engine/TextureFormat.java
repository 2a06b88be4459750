/*
 * Describes a text font by name, style and point size; subclasses supply the metrics and the
 * underlying payload. Two formats are equal when those three values match, whatever their classes.
 * The constructor does not store its arguments, so subclasses must return them from the getters.
 */
package com.elvario.v1_6.engine;

public abstract class TextureFormat {

	public TextureFormat(String name, int style, int size) {

	}

	public final boolean equals(Object obj) {
		if (obj instanceof TextureFormat) {
			TextureFormat other = (TextureFormat) obj;

			if (this.getPointSize() == other.getPointSize() && this.getStyle() == other.getStyle()
					&& this.getName().equals(other.getName())) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}
	}

	public abstract int getAscent();

	public abstract int getStyle();

	public abstract int getTextWidth(String text);

	public abstract String getName();

	public abstract Object getPayload();

	public abstract int getLineHeight();

	public abstract int getPointSize();

	/**
	 * Tests bit value 1 of the flags; for example, flags of 17 give true both here and in
	 * isBit16Set.
	 */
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
