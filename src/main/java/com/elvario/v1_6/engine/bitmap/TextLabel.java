package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.TextureFormat;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * A string drawn opaque white on black in its font, for FadeToColorPainter: white pixels are ink,
 * black ones background, and the blue byte of any other pixel is its coverage.
 */
public final class TextLabel extends RgbImage
{
    private TextureFormat format;
    
    public TextLabel(final String text, final TextureFormat format) {
        // One pixel wider than the text, as TextSprite measures it, and one line high.
        super(text, format.getTextWidth(text) + 1, format.getLineHeight());
        this.format = format;
        final BufferedImage img = new BufferedImage(this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
        final Graphics g = img.getGraphics();
        g.setColor(Color.white);
        g.setFont((Font)format.getPayload());
        g.drawString(text, 0, format.getAscent());
        g.dispose();
        img.getRGB(0, 0, this.getWidth(), this.getHeight(), (int[])this.getData(), 0, this.getWidth());
    }
    
    public final TextureFormat getFormat() {
        return this.format;
    }
    
    /**
     * The ink color.
     */
    public final int getInkColor() {
        return 0xFFFFFFFF;
    }
    
    /**
     * The background color.
     */
    public final int getBackgroundColor() {
        return 0xFF000000;
    }
}
