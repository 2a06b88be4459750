/*
 * Base for indexed color tables: subclasses supply the colors and the transparent entry. equals
 * compares two palettes color by color, and toString lists every entry in hex. decodeColors turns
 * raw bytes into packed RGB ints for subclasses.
 */
package com.elvario.v1_6.engine;

import com.elvario.v1_6.util.ColorUtil;

public abstract class Palette {

    protected Palette() {

    }

    /**
     * Two palettes are equal when they have the same count and the same int at each index,
     * whatever their subclasses.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (o instanceof Palette) {
            Palette pal = (Palette) o;
            int colorCount = getColorCount();

            if (pal.getColorCount() != colorCount) {
                return false;
            }

            for (int i = 0; i < colorCount; i++) {
                if (getColor(i) != pal.getColor(i)) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public abstract int getColor(int i);

    public abstract int getColorCount();

    public abstract int getTransparentColor();

    public abstract int getTransparentIndex();

    public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("pallette:");
		sb.append("\n");
		sb.append("num colors = " + getColorCount());
		sb.append("\n");
		sb.append("trans index= " + getTransparentIndex());
		sb.append("\n");
		sb.append("trans color= " + getTransparentColor());
		sb.append("\n");

		for (int i = 0; i < getColorCount(); i++) {
			sb.append(i);
			sb.append(": ");
			sb.append(Integer.toHexString(getColor(i)));
			sb.append("\n");
		}

		return sb.toString();
	}

    /**
     * Skips the first 24 bytes, then reads one color from each 4-byte group, using its first three
     * bytes as red, green and blue. For example, a 32-byte input yields two colors, from bytes
     * 24..26 and 28..30, and the remaining 30 entries of dst stay 0. A group that starts within
     * two bytes of the end throws ArrayIndexOutOfBoundsException.
     */
    protected final int[] decodeColors(byte[] data) {
        int[] dst = new int[data.length];

        int j = 0;
        for (int i = 24; i < data.length; i += 4) {
            byte r = data[i];
            byte g = data[i + 1];
            byte b = data[i + 2];

            dst[j++] = ColorUtil.packRgb(r, g, b);
        }

        return dst;
    }

}
