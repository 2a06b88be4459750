package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.engine.gbt.painters.AlphaPainter;
import com.elvario.v1_6.engine.gbt.painters.FadeInPainter;
import com.elvario.v1_6.engine.gbt.painters.FadeToColorPainter;
import com.elvario.v1_6.engine.gbt.painters.Painter;
import com.elvario.v1_6.engine.gbt.painters.SolidPainter;

import java.util.Hashtable;

/**
 * Draws images and text into the surface image through the painters, clipped to the viewport,
 * at the sprite's fade and tinted by its tint.
 */
public final class SpriteRenderer extends Renderer
{
    private SolidPainter solidPainter = new SolidPainter();
    private FadeInPainter fadeInPainter = new FadeInPainter();
    private AlphaPainter alphaPainter = new AlphaPainter();
    private FadeToColorPainter textPainter = new FadeToColorPainter();
    /**
     * TextLabels by their text.
     */
    private Hashtable labels = new Hashtable();
    
    public SpriteRenderer(final PixelImage dest, final Surface pool) {
        super(dest);
    }
    
    /**
     * Images with per-pixel alpha blend through it; the others skip their key color, blended when
     * faded.
     */
    @Override
    public final void drawImage(final PixelImage src, final int x, final int y) {
        if (src.hasAlpha()) {
            this.paint(this.alphaPainter, src, x, y);
        }
        else if (this.fade < 1.0) {
            this.paint(this.fadeInPainter, src, x, y);
        }
        else {
            this.paint(this.solidPainter, src, x, y);
        }
    }
    
    /**
     * Draws text in the color source's color with the format's font, (x, y) being its top left.
     */
    @Override
    public final void drawText(final String text, final int x, final int y) {
        TextLabel label = (TextLabel)this.labels.get(text);
        if (label == null || !label.getFormat().equals(this.format)) {
            label = new TextLabel(text, this.format);
            this.labels.put(text, label);
        }
        this.textPainter.setFadeTarget(this.colorSource.getRGB());
        this.paint(this.textPainter, label, x, y);
    }
    
    /**
     * Forgets the label of the given text.
     */
    @Override
    public final void forgetText(final String text) {
        this.labels.remove(text);
    }
    
    /**
     * Forgets every label; the renderer stays usable.
     */
    @Override
    public final void forgetAllText() {
        this.labels.clear();
    }
    
    private final void paint(final Painter painter, final PixelImage src, final int x, final int y) {
        // A sprite faded out draws nothing.
        if (this.fade <= 0.0) {
            return;
        }
        painter.setOpacity(this.fade);
        painter.setTint(this.tint);
        painter.init(this.surface, this.viewport, src, x, y);
        painter.paintRows();
    }
}
