package com.elvario.v1_6.util;

import java.awt.Color;
import java.awt.image.DirectColorModel;

/**
 * Utilities for working with AWT colors packed into an integer
 * with bits <tt>0xAARRGGBB</tt>, using {@link java.awt.image.DirectColorModel}.
 */
public abstract class ColorUtil {
    /**
     * The zero alpha mask gives a model without alpha, so pixels read through it are opaque RGB.
     */
    public static final DirectColorModel argbModel = new DirectColorModel(32, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x00000000);

    public static final int alphaOf(int argb) {
        // >> copies the sign bit, so the mask is needed: 0x80FF0000 gives 128, not a negative
        // value.
        return argb >> 24 & 0xFF;
    }

    public static final int blueOf(int argb) {
        return argb & 0xFF;
    }
    /** Each component is masked to its low eight bits. */
    public static final int packRgb(int r, int g, int b) {
		// The result has alpha 0; packRgb(257, 0, 0) gives 0x00010000.
		return (r&0xFF)<<16 | (g&0xFF)<<8 | b&0xFF;
	}
    /** Scratch buffer reused by {@link #shiftHsb}. */
    private static float hsb[];
	/** Shift the hue, saturation and brightness components, clamping where
     * appropriate (retaining the alpha value).
     */
    public static final int shiftHsb(int originalARGB, float[] hsbShift) {
        final int alphaMask = 0xFF000000;
        // RGBtoHSB fills and returns the given array, allocating one when it is null, so the
        // buffer is created on first use.
        hsb= Color.RGBtoHSB((originalARGB & 0xFF0000) >> 16, (originalARGB & 0xFF00) >> 8, (originalARGB & 0xFF) >> 0, hsb);
        float hue=hsb[0], sat=hsb[1], bright=hsb[2];
        // A zero shift leaves that component untouched and unclamped. hsbShift needs at least
        // three entries.
        if (hsbShift[0] != 0) {
            hue += hsbShift[0];
            if (hue< 0) {
                hue = 0;
            } else if (hue > 360) {
                hue = 360;
            }
        }
        if (hsbShift[1] != 0) {
            sat += hsbShift[1];
            if (sat< 0) {
                sat = 0;
            } else if (sat > 1) {
                sat = 1;
            }
        }
        if (hsbShift[2] != 0) {
            bright += hsbShift[2];
            if (bright< 0) {
                bright = 0;
            } else if (bright > 1) {
                bright = 1;
            }
        }
        // HSBtoRGB sets alpha to 0xFF; masking it off and OR-ing in the original alpha keeps the
        // input's alpha.
        return (Color.HSBtoRGB(hue, sat, bright)&0x00FFFFFF) | (originalARGB & alphaMask);
    }


}
