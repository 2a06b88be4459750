package com.elvario.v1_6.engine.java;

import com.elvario.v1_6.engine.ColorSource;

import java.awt.Color;

/**
 * <p><b>Pure RND framework for std. Java SE or Android color</b></p>
 *
 * <p>Color that keeps its own alpha value</p>
 * 
 */
public final class AlphaColor
    extends Color
    implements ColorSource
{

  // members
  private int alpha;

  /**
   * @return alpha value of this color
   */
  public final int getAlpha()
  { 
    // overrides Color.getAlpha; the alpha kept by Color itself stays 255, because the one-argument
    // super constructor is used.
    return alpha;
  } // end getAlpha
  
  /**
   * <p>creates an opaque color</p>
   *
   * @param rgb 24 bit RGB value
   */
  public AlphaColor(int rgb)
  {
    super(rgb);
    alpha = 255;
  } // end AlphaColor

  /**
   * <p>creates a color with alpha taken from the upper 8 bits if requested</p>
   * 
   * @param rgb 24 or 32 bit color value
   * @param hasAlpha true to read alpha from bits 24 to 31
   */
  public AlphaColor(int rgb, boolean hasAlpha)
  {
    super(rgb);
    if(hasAlpha)
      alpha = (rgb & ~0xffffff) >>> 24;
    else
      alpha = 255;
  } // end AlphaColor
  
} // end AlphaColor

/* -- EOF -- */
