package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.ColorSource;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.engine.TextureFormat;
import com.elvario.v1_6.engine.java.JavaEnvironment;
import com.elvario.v1_6.script.StructValue;

/**
 * <p>
 * A font sprite.
 * </p>
 */
public class TextSprite 
extends Sprite {
    /**
     * A colored font to draw.
     */
    private ColorSource color;
    /**
     * A font format and textures.
     */
    private TextureFormat font;
    /**
     * A string to draw.
     */
    private String text;
    /**
     * Old text drawn, staged until the next draw.
     */
    private String oldText;
    /**
     * Pixel height for this font.
     */
    private double textHeight;
    /**
     * Pixel width for this string.
     */
    private double textWidth;
    /**
     * Rendering source area with font surfaces.
     */
    private Renderer cachedHandle;

    /**
     * <p>
     * Construct a sprite with a default font and color.
     * </p>
     * 
     * @param initialText text to draw
     * @param aGame a game engine
     */
    public TextSprite(final String initialText, final EngineTask aGame) {
        // Default font and color both come from the game engine.
        this(initialText, 
                aGame.getGame().createFont("SanSerif", 0, 12), //$NON-NLS-1$
                aGame.getGame().createColor(0), 
                aGame);
    }

    /**
     * <p>
     * Construct a sprite.
     * </p>
     * 
     * @param initialText text to draw
     * @param aFont a font format
     * @param aColor a color source
     * @param aGame a game engine
     */
    public TextSprite(final String initialText,
                      final TextureFormat aFont,
                      final ColorSource aColor, 
                      final EngineTask aGame) {
        super(aGame);
        text = initialText;
        font = aFont;
        color = aColor;
        // Metrics are computed immediately, so font must not be null here.
        updateMetrics();
    }

    /**
     * <p>
     * Get the font color.
     * </p>
     * 
     * @return font color
     */
    public final ColorSource getColor() {
        return color;
    }

    /**
     * <p>
     * Get the font format used to draw text.
     * </p>
     * 
     * @return a font format
     */
    public final TextureFormat getFont() {
        return font;
    }

    /**
     * <p>
     * Get the drawn height in pixels. 
     * </p>
     * 
     * @return pixel height of drawn text
     */
    public final double getHeight() {
        return textHeight;
    }

    /**
     * <p>
     * Get the drawn width in pixels. 
     * </p>
     * 
     * @return pixel width of drawn string
     */
    public final double getWidth() {
        return textWidth;
    }

    /**
     * <p>
     * Test for a character string to display.
     * </p>
     * 
     * @return true to draw font images
     */
    public final boolean isDrawable() {
        // Both null and empty text are treated as nothing to draw.
        return text != null && !"".equals(text);
    }

    /**
     * <p>
     * Detach font surfaces from their images.
     * </p>
     */
    public void destroy() {
        // Strings are handed to the cached renderer before the superclass is destroyed. Afterwards
        // text is null.
        releaseHandles(cachedHandle);
        text = null;
        super.destroy();
    }

    /**
     * <p>
     * Set up the renderer for this font and draw the text.
     * </p>
     * 
     * @param renderer setup for drawing
     */
    public final void draw(final Renderer renderer) {
        // The first renderer seen is cached. When a different one arrives, the previous renderer
        // gets the old and current strings passed to forgetText and forgets all its text before the cache
        // switches.
        if (cachedHandle == null) {
            cachedHandle = renderer;
        } else if (cachedHandle != renderer) {
            releaseHandles(cachedHandle);
            cachedHandle.forgetAllText();
            cachedHandle = renderer;
        }
        // Color and font are applied before super.draw so the text is drawn with this
        // sprite's settings.
        renderer.setColorSource(color);
        renderer.setFormat(font);
        // Text replaced by setText is passed to forgetText once, on the next draw, and then
        // forgotten.
        if (oldText != null) {
            renderer.forgetText(oldText);
            oldText = null;
        }
        super.draw(renderer);
    }

    /**
     * <p>
     * Set a color for all letters. 
     * </p>
     * 
     * @param value color for rendering
     */
    public final void setColor(final ColorSource value) {
        // The value must not be null. Dirty marking and metric updates happen only on a change.
        if (!value.equals(color)) {
            markDirty();
            color = value;
            updateMetrics();
        }
    }

    /**
     * <p>
     * Set a font.
     * </p>
     * 
     * @param value a font format
     */
    public void setFont(final TextureFormat value) {
        // The value must not be null. Dirty marking and metric updates happen only on a change.
        if (!value.equals(font)) {
            markDirty();
            font = value;
            updateMetrics();
        }
    }

    /**
     * <p>
     * Load a configuration file.
     * </p>
     * 
     * @param config script to read
     */
    public void configure(final StructValue config) {
        final String fontFace;
        final int color;
        // Current settings serve as defaults, so keys missing from the config keep the present
        // font and color.
        color = config.getInt("color", getColor().getRGB());//$NON-NLS-1$
        final int size = config.getInt("size", getFont().getPointSize());//$NON-NLS-1$
        fontFace = config.getString("name", getFont().getName());//$NON-NLS-1$
        int style;
        final String  styleName;
        styleName = config.getString("style", null);//$NON-NLS-1$
        style = getFont().getStyle();
        // Style resets to 0 once a name is given, so an unrecognized name gives 0. ITALIC_BOLD is
        // the sum of the BOLD and ITALIC values.
        if (styleName != null) {
            style = 0;
            if (styleName.equals("BOLD")) {//$NON-NLS-1$
                style = 1;
            } else if (styleName.equals("ITALIC")) {//$NON-NLS-1$
                style = 16;
            } else if (styleName.equals("PLAIN")) {//$NON-NLS-1$
                style = 0;
            } else if (styleName.equals("ITALIC_BOLD")) {//$NON-NLS-1$
                style = 17;
            }
        }
        // Font is set before color, and superclass configuration runs last.
        setFont(getGame().createFont(fontFace, style, size));
        setColor(getGame().createColor(color));
        super.configure(config);        
    }

    /**
     * <p>
     * Update the draw string and calculate drawing dimensions.
     * </p>
     * 
     * @param string to display
     */
    public void setText(final String string) {
        // The string must not be null. The previous text is staged in oldText so the next draw can
        // pass it to forgetText.
        if (!string.equals(text)) {
            markDirty();
            oldText = text;
            text = string;
            updateMetrics();
        }
    }

    /**
     * <p>
     * Get the string drawn to the screen.
     * </p>
     * 
     * @return text drawing
     */
    public final String toString() {
        return text;
    }

    /**
     * <p>
     * Draw the font image.
     * </p>
     * 
     * @param renderer setup for drawing
     * @param x left screen coordinate
     * @param y top screen coordinate
     */
    protected final void drawAt(final Renderer renderer, 
                                final int x, 
                                final int y) {
            renderer.drawText(text, x, y);
    }

    /**
     * <p>
     * Calculate the height and width of drawn text.
     * </p>
     */
    private final void updateMetrics() {
        // Empty text has zero size without consulting the font.
        if ("".equals(text)) {
            textHeight = textWidth = 0;
            return;
        }
        textWidth = font.getTextWidth(text);
        // One pixel is added to any nonzero width when isSunOrNewerJvm is true. For example, 40
        // becomes 41.
        if (textWidth > 0 && JavaEnvironment.isSunOrNewerJvm()) {
            textWidth = textWidth+1;
        } 
        // Height comes from the font alone, whatever the text.
        textHeight = font.getLineHeight();
    }

    /**
     * <p>
     * Release old and current text drawings.
     * </p>
     * 
     * @param terminateHandle free images
     */
    private final void releaseHandles(final Renderer terminateHandle) { 
        // The old string is cleared even when there is no renderer to pass it to; the current one
        // is kept.
        if (oldText != null) {
            if (terminateHandle != null) {
                terminateHandle.forgetText(oldText);
            }
            oldText = null;
        }
        if (text != null) {
            if (terminateHandle != null) {
                terminateHandle.forgetText(text);
            }
        }
    }
}
