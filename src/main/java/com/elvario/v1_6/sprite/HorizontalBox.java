/*
 * Stacks child sprites top to bottom, placing each at the bottom of the previous one, and aligns
 * each child horizontally inside the box by horizontalAlign. The box's height grows by each
 * child's height, and its width widens to match the widest child.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.util.ListNode;

public class HorizontalBox
  extends ParentSprite
{
  /**
   * 0 aligns children to the left edge, 1 centers them and 2 aligns them to the right edge; any
   * other value leaves a child's x unchanged.
   */
  private byte horizontalAlign;
  
  public HorizontalBox(EngineTask paramEngineTask)
  {
    super(paramEngineTask);
    horizontalAlign = 0;
  }
  
  public void addChild(Sprite paramSprite)
  {
    markDirty();
    double d3 = 0.0D;
    ListNode localListNode;
    if ((localListNode = getChildList().getTail()) != null)
    {
      Sprite localSprite;
      d3 = (localSprite = (Sprite)localListNode.getValue()).getBottom();
    }
    else
    {
      d3 = getTop();
    }
    double d1 = getHeight() + paramSprite.getHeight();
    setHeight(d1);
    double d2 = paramSprite.getWidth();
    boolean bool = false;
    // A wider child widens the box, so every child is re-aligned through applyToChildren instead
    // of only the new one.
    if (d2 > getWidth())
    {
      setWidth(d2);
      bool = true;
    }
    super.addChild(paramSprite);
    paramSprite.setY(d3);
    if (bool) {
      applyToChildren();
    } else {
      layoutChild(paramSprite);
    }
  }
  
  public final void setHorizontalAlign(byte paramByte)
  {
    if (horizontalAlign != paramByte)
    {
      horizontalAlign = paramByte;
      applyToChildren();
    }
  }
  
  protected final void layoutChild(Sprite paramSprite)
  {
    switch (horizontalAlign)
    {
    case 0: 
      paramSprite.setX(getLeft());
      break;
    case 1: 
      double d1;
      double d2 = (d1 = getWidth() - paramSprite.getWidth()) / 2.0D;
      paramSprite.setX(getLeft() + d2);
      break;
    case 2: 
      double d3 = getWidth() - paramSprite.getWidth();
      paramSprite.setX(getLeft() + d3);
    }
  }
}
