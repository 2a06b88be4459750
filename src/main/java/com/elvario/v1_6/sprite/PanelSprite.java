/*
 * Flows child sprites into rows and starts a new row when a sprite would push the current row past
 * the panel width; the rows are stacked vertically. Each row is a VerticalBox that lines its
 * sprites up left to right. Rows are added through the inherited stacking addChild and aligned
 * horizontally by horizontalAlign, while layoutRows places the whole block of rows by
 * verticalAlign. setSize pulls every sprite out of the rows and re-adds them, so the flow matches
 * the new width. A keyed "back" sprite is drawn behind the rows.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.NodeList;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.TrigTable;

public class PanelSprite
  extends HorizontalBox
{
  /**
   * getClip returns this Rect instead of the base clip, so prepareDraw and the move methods use
   * it. It is created in initialize, which the base constructor calls, and it has no field
   * initializer that would overwrite it afterwards.
   */
  private Rect layoutBounds;
  private byte verticalAlign;
  
  public PanelSprite(EngineTask paramEngineTask)
  {
    super(paramEngineTask);
    initSize(0, 0);
  }
  
  protected void initialize(String paramString)
  {
    layoutBounds = new Rect();
    super.initialize(paramString);
  }
  
  public final void clearChildren()
  {
    // Width and height are saved around the base clear and put back, so emptying the panel keeps
    // its size.
    double d1 = getWidth();
    double d2 = getHeight();
    super.clearChildren();
    super.setWidth(d1);
    super.setHeight(d2);
  }
  
  public final Rect getClip()
  {
    return layoutBounds;
  }
  
  public final void draw(Renderer paramRenderer)
  {
    // The viewport is restored even when prepareDraw reports the panel out of view.
    paramRenderer.saveViewport();
    if (prepareDraw(paramRenderer))
    {
      RepeatingSprite localRepeatingSprite;
      if ((localRepeatingSprite = getBackground()) != null) {
        localRepeatingSprite.draw(paramRenderer);
      }
      super.draw(paramRenderer);
    }
    paramRenderer.restoreViewport();
  }
  
  public final void addChild(Sprite paramSprite)
  {
    markDirty();
    int i = 0;
    double d1;
    Object localObject3;
    // The first sprite creates the first row and forces all rows to be placed again.
    if (childCount() == 0)
    {
      addNewRow();
      i = 1;
    }
    ListNode localListNode = getChildList().getTail();
    localObject3 = (VerticalBox)localListNode.getValue();
    d1 = paramSprite.getWidth();
    double d3;
    // Start a new row when the sprite does not fit into a non-empty last row
    if ((d3 = ((VerticalBox)localObject3).getWidth()) + d1 > getWidth())
    {
      double d4;
      // Example: a panel width of 100, a row width of 70 and a sprite width of 40 give 110 > 100,
      // so a new row starts. An empty row takes the sprite anyway, so a sprite wider than the
      // panel sits alone in its row.
      if ((d4 = ((VerticalBox)localObject3).childCount()) != 0.0D)
      {
        addNewRow();
        localListNode = getChildList().getTail();
        localObject3 = (VerticalBox)localListNode.getValue();
        i = 1;
      }
    }
    ((VerticalBox)localObject3).addChild(paramSprite);
    // Re-aligns the row horizontally inside the panel now that its width has changed.
    layoutChild((Sprite)localObject3);
    if (i != 0) {
      layoutRows();
    }
  }
  
  /**
   * Puts a zero-width spacer of the given height in a row of its own, then opens a further row so
   * that following sprites start below it.
   */
  public final void addSpacer(int paramInt)
  {
    addNewRow();
    addChild(new Spacer(0, paramInt, getEngine()));
    addNewRow();
  }
  
  public final void setSize(int paramInt1, int paramInt2)
  {
    if ((paramInt1 != getWidth()) || (paramInt2 != getHeight()))
    {
      markDirty();
      // The rows are copied before they are emptied, and all sprites are gathered in order before
      // clearChildren drops the rows.
      NodeList localObject1 = getChildList().copyTo(new ObjectList());
      Object localObject2 = new ObjectList();
      for (ListNode localListNode = localObject1.getHead(); localListNode != null; localListNode = localListNode.getNext())
      {
        VerticalBox localVerticalBox = (VerticalBox)localListNode.getValue();
        ((ObjectList)localObject2).addAll(localVerticalBox.getChildList());
        localVerticalBox.getChildList().clear();
      }
      clearChildren();
      super.setWidth(paramInt1);
      super.setHeight(paramInt2);
      for (ListNode localListNode = ((ObjectList)localObject2).getHead(); localListNode != null; localListNode = localListNode.getNext())
      {
        Sprite localSprite = (Sprite)localListNode.getValue();
        // Spacers again get rows of their own, as addSpacer gives them.
        if ((localSprite instanceof Spacer))
        {
          addNewRow();
          addChild(localSprite);
          addNewRow();
        }
        else
        {
          addChild(localSprite);
        }
      }
      layoutRows();
    }
  }
  
  public final void setBackground(RepeatingSprite paramRepeatingSprite)
  {
    Sprite localSprite;
    if ((localSprite = getBackground()) != null)
    {
      localSprite.destroy();
      clearKeyed();
    }
    if (paramRepeatingSprite != null)
    {
      // The background repeats over a very large area starting from position 0,0.
      paramRepeatingSprite.setRepeat(100000, 100000);
      paramRepeatingSprite.setPosition(0.0D, 0.0D);
      super.addKeyed("back", paramRepeatingSprite);
    }
  }
  
  public final void configure(StructValue paramStructValue)
  {
    super.configure(paramStructValue);
    Object localObject;
    if ((localObject = paramStructValue.getStruct("backSprite", null)) != null)
    {
      ImageSprite localImageSprite;
      (localImageSprite = new ImageSprite(getEngine())).configure((StructValue)localObject);
      setBackground(localImageSprite);
    }
    // backImage is read after backSprite, so it replaces that background when both are given.
    if ((localObject = paramStructValue.getString("backImage", null)) != null) {
      setBackground(new ImageSprite((String)localObject, getEngine()));
    }
    if (paramStructValue.containsKey("width")) {
      super.setWidth(paramStructValue.requireDouble("width"));
    }
    if (paramStructValue.containsKey("height")) {
      super.setHeight(paramStructValue.requireDouble("height"));
    }
    // Later flags win: RIGHT beats CENTER and LEFT, and BOTTOM beats CENTER and TOP.
    if (paramStructValue.getBoolean("H_ALIGN_LEFT", false)) {
      setHorizontalAlign((byte)0);
    }
    if (paramStructValue.getBoolean("H_ALIGN_CENTER", false)) {
      setHorizontalAlign((byte)1);
    }
    if (paramStructValue.getBoolean("H_ALIGN_RIGHT", false)) {
      setHorizontalAlign((byte)2);
    }
    if (paramStructValue.getBoolean("V_ALIGN_TOP", false)) {
      setVerticalAlign((byte)0);
    }
    if (paramStructValue.getBoolean("V_ALIGN_CENTER", false)) {
      setVerticalAlign((byte)1);
    }
    if (paramStructValue.getBoolean("V_ALIGN_BOTTOM", false)) {
      setVerticalAlign((byte)2);
    }
  }
  
  public final void setVerticalAlign(byte paramByte)
  {
    if (verticalAlign != paramByte)
    {
      verticalAlign = paramByte;
      layoutRows();
    }
  }
  
  public final void fitToContent()
  {
    // Sizes the panel to the widest row and the summed row heights, both rounded up, which also
    // reflows the content.
    setSize(TrigTable.ceil(maxChildWidth()), TrigTable.ceil(totalHeight()));
  }
  
  // Sets the width and lets the height follow the laid-out rows
  public final void resizeToWidth(int paramInt)
  {
    // The height of 0 serves only for the reflow; the height is then set from the laid-out rows.
    setSize(paramInt, 0);
    totalHeight();
    super.setHeight(totalHeight());
  }
  
  protected final void initSize(int paramInt1, int paramInt2)
  {
    verticalAlign = 0;
    super.setWidth(paramInt1);
    super.setHeight(paramInt2);
    // The false flag makes the clip returned by getClip follow later moves of the panel.
    setClip(TrigTable.floor(getX()), TrigTable.floor(getY()), paramInt1, paramInt2, false);
  }
  
  protected final void addNewRow()
  {
    // Rows go through the inherited addChild, which stacks each row below the last one and grows
    // the panel height by the row's height.
    super.addChild(new VerticalBox(getEngine()));
  }
  
  private final void layoutRows()
  {
    // Example: a panel height of 200, rows totaling 120 and centered alignment put the first row
    // at getTop() + 40, and each later row starts at the bottom of the row before it.
    double d = totalHeight();
    Object localObject1 = null;
    Object localObject2 = getChildList().getHead();
    while (localObject2 != null)
    {
      VerticalBox localVerticalBox = (VerticalBox)((ListNode)localObject2).getValue();
      placeRow(localVerticalBox, (VerticalBox)localObject1, d);
      localObject2 = ((ListNode)localObject2).getNext();
      localObject1 = localVerticalBox;
    }
  }
  
  private final RepeatingSprite getBackground()
  {
    RepeatingSprite localRepeatingSprite;
    return localRepeatingSprite = (RepeatingSprite)getKeyed("back");
  }
  
  private final double totalHeight()
  {
    double d = 0.0D;
    for (ListNode localListNode = getChildList().getHead(); localListNode != null; localListNode = localListNode.getNext()) {
      d += ((Sprite)localListNode.getValue()).getHeight();
    }
    return d;
  }
  
  private final double maxChildWidth()
  {
    // With no rows, the result stays Double.MIN_VALUE.
    double d2 = Double.MIN_VALUE;
    for (ListNode localListNode = getChildList().getHead(); localListNode != null; localListNode = localListNode.getNext())
    {
      double d3;
      if ((d3 = ((Sprite)localListNode.getValue()).getWidth()) > d2) {
        d2 = d3;
      }
    }
    return d2;
  }
  
  private final void placeRow(VerticalBox paramVerticalBox, VerticalBox paramVerticalBox1, double paramDouble)
  {
    if (paramVerticalBox1 == null) {
      switch (verticalAlign)
      {
      case 0: 
        paramVerticalBox.setY(getTop());
        break;
      case 1: 
        double d1;
        double d2 = (d1 = getHeight() - paramDouble) / 2.0D;
        paramVerticalBox.setY(getTop() + d2);
        break;
      case 2: 
        double d3 = getHeight() - paramDouble;
        paramVerticalBox.setY(getTop() + d3);
      }
    } else {
      paramVerticalBox.setY(paramVerticalBox1.getBottom());
    }
  }
  
  // Empty sprite that keeps a gap of its own size between rows
  private static final class Spacer
    extends Sprite
  {
    private final double width;
    private final double height;
    
    Spacer(int paramInt1, int paramInt2, EngineTask paramEngineTask)
    {
      super(paramEngineTask);
      width = paramInt1;
      height = paramInt2;
    }
    
    public double getWidth()
    {
      return width;
    }
    
    public double getHeight()
    {
      return height;
    }
    
    /**
     * Not drawable and draws nothing; a spacer only takes up height in the layout.
     */
    public boolean isDrawable()
    {
      return false;
    }
    
    protected void drawAt(Renderer paramRenderer, int paramInt1, int paramInt2) {}
  }
}
