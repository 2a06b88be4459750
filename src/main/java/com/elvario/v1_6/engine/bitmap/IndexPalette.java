package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.Palette;

import java.awt.image.IndexColorModel;

/**
 * Palette of 0x00RRGGBB colors with an optional transparent index, -1 for none.
 */
public final class IndexPalette extends Palette
{
    private int[] colors;
    private int transparentIndex;
    
    public IndexPalette(final int[] colors, final int transparentIndex) {
        this.colors = colors;
        this.transparentIndex = transparentIndex;
    }
    
    public IndexPalette(final IndexPalette palette) {
        this(palette.colors.clone(), palette.transparentIndex);
    }
    
    public IndexPalette(final IndexColorModel colorModel) {
        this(new int[colorModel.getMapSize()], colorModel.getTransparentPixel());
        for (int i = 0; i < this.colors.length; ++i) {
            this.colors[i] = colorModel.getRGB(i) & 0xFFFFFF;
        }
        // Alpha 1 sets the transparent entry apart from an opaque entry of the same RGB, so only
        // transparent pixels match the key color.
        if (this.transparentIndex >= 0) {
            this.colors[this.transparentIndex] |= 0x1000000;
        }
    }
    
    @Override
    public final int getColor(final int i) {
        return this.colors[i];
    }
    
    @Override
    public final int getColorCount() {
        return this.colors.length;
    }
    
    @Override
    public final int getTransparentIndex() {
        return this.transparentIndex;
    }
    
    /**
     * Without a transparent index this is -1, which no 0x00RRGGBB pixel equals.
     */
    @Override
    public final int getTransparentColor() {
        return (this.transparentIndex < 0) ? -1 : this.colors[this.transparentIndex];
    }
}
