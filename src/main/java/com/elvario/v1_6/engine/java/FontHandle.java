package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.TextureFormat;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

/**
 * <p><b>RND framework for font's by micro systems (JME or std. J2SE)</b></p>
 *
 * <p>Abstraction of font data in micro client environment.</p>
 * 
 */
public final class FontHandle
    extends TextureFormat
{

  // members
  private Font font;
  /**
   * measured on the component passed to the constructor, so every pixel value depends on that
   * component.
   */
  private FontMetrics metrics;

  /**
   * @return ascent of the font in pixels
   */
  public final int getAscent()
  {
    // the TextureFormat getters here report font measures: ascent, line height, name, point size,
    // style and text width.
    return metrics.getAscent();
  } // end getAscent

  /**
   * @return line height of the font in pixels
   */
  public final int getLineHeight()
  {
    return metrics.getHeight();
  } // end getLineHeight
  
  /**
   * @return name of the AWT font
   */
  public final String getName()
  {
    return font.getName();
  } // end getName

  /**
   * @return the AWT font object
   */
  public final Object getPayload()
  {
    return font;
  } // end getPayload

  /**
   * @return point size of the AWT font
   */
  public final int getPointSize()
  {
    return font.getSize();
  } // end getPointSize

  /**
   * @return style flags of the AWT font (0x10 italic, 1 bold)
   */
  public final int getStyle()
  {
    return toStyleFlags(font.getStyle());
  } // end getStyle

  /**
   * @return pixel width of the given text
   */
  public final int getTextWidth(String text)
  {
    // the width of the text in pixels under these metrics, not an index.
    return metrics.stringWidth(text);
  } // end getTextWidth


  /**
   * <p>maps style flags to an AWT font style</p>
   */
  private final int toFontStyle(int flags)
  {
    int style = Font.PLAIN;
    // a result of 0 equals Font.PLAIN.
    if(isZeroValue(flags))
      return Font.PLAIN;
    if(isBit16Set(flags)) 
      style = Font.ITALIC;
    // bold is ORed in, so italic and bold together give Font.ITALIC | Font.BOLD, which is 3.
    if(isBitOneSet(flags)) 
      style |= Font.BOLD;
    return style;
  } // end toFontStyle
  
  /**
   * <p>maps the style of the AWT font to style flags</p> 
   */
  private final int toStyleFlags(int style)
  {
    int flags = 0;
    // the same flags toFontStyle reads: plain 0, bold 1, italic 0x10, both 0x11.
    if(font.isPlain())
      return 0;
    if(font.isItalic())
      flags = 0x10;
    if(font.isBold())
      flags |= 1;
    return flags;
  } // end toStyleFlags

  /**
   * <p>creates the AWT font and its metrics</p>
   */  
  public FontHandle(String name, int style, int size, Component component)
  {
    super(name, style, size);
    font = new Font(name, toFontStyle(style), size);
    // component must be non-null, because the metrics are taken from it.
    metrics = component.getFontMetrics(font);
  } // end FontHandle

} // end FontHandle

/* -- EOF -- */
