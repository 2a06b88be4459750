/*
 * Lines child sprites up left to right, each starting at the right edge of the previous one, and
 * aligns each child vertically by verticalAlign. The width grows by each child's width, and the
 * height grows to that of the tallest child.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.util.ListNode;

public final class VerticalBox
  extends ParentSprite
{
  private byte verticalAlign;
  
  public VerticalBox(EngineTask paramEngineTask)
  {
    super(paramEngineTask);
    verticalAlign = 0;
  }
  
  public final void addChild(Sprite paramSprite)
  {
    markDirty();
    double d4 = 0.0D;
    ListNode localListNode;
    if ((localListNode = getChildList().getTail()) != null)
    {
      Sprite localSprite;
      d4 = (localSprite = (Sprite)localListNode.getValue()).getRight();
    }
    else
    {
      d4 = getLeft();
    }
    double d1 = getWidth() + paramSprite.getWidth();
    setWidth(d1);
    double d3 = paramSprite.getHeight();
    boolean bool = false;
    // A negative height is also taken while the box height is still 0, since the tallest-child
    // test alone would skip it.
    if ((getHeight() == 0.0D) && (d3 < 0.0D))
    {
      setHeight(d3);
      bool = true;
    }
    else if (d3 > getHeight())
    {
      setHeight(d3);
      bool = true;
    }
    super.addChild(paramSprite);
    paramSprite.setX(d4);
    if (bool) {
      applyToChildren();
    } else {
      layoutChild(paramSprite);
    }
  }
  
  protected final void layoutChild(Sprite paramSprite)
  {
    switch (verticalAlign)
    {
    case 0: 
      paramSprite.setY(getTop());
      break;
    case 1: 
      double d1;
      double d2 = (d1 = getHeight() - paramSprite.getHeight()) / 2.0D;
      paramSprite.setY(getTop() + d2);
      break;
    case 2: 
      // Example: a height of 50, a child of 20 and bottom alignment give top + 30.
      double d3 = getHeight() - paramSprite.getHeight();
      paramSprite.setY(getTop() + d3);
    }
  }
}
