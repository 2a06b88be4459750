package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.engine.ZipResourceLoader;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.behavior.Behavior;
import com.elvario.v1_6.sprite.triggers.SpriteTrigger;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.MutableVector;
import com.elvario.v1_6.util.Prioritized;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.TrigTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Base sprite. x and y are the registration point, and the edges are x - regX and y - regY. Each
 * sprite is its own node in the engine list through next and prev.
 */
public abstract class Sprite
  implements Prioritized
{
  /**
   * Shared by all sprites and bumped in initialize, so default names run sprite_0, sprite_1 and so
   * on.
   */
  private static int nameCounter = 0;
  private double x;
  private double y;
  private double z;
  private double regX;
  private double regY;
  private boolean visible;
  private double fade;
  // Packed hue/saturation/brightness offsets; 11822180 means no color adjustment
  private int colorHsb = 11822180;
  private EngineTask engine;
  private String name;
  private MutableVector transform;
  private Hashtable triggers;
  private Hashtable behaviors;
  private int index;
  private Rect boundsBuffer;
  private Rect lastBounds;
  private boolean dirty;
  private boolean pending;
  private boolean layoutEnabled;
  private Sprite next = null;
  private Sprite prev = null;
  private boolean clipAnchored;
  private Rect clip;
  
  /**
   * The engine must be non-null. Subclass initialize overrides, getWidth and getHeight all run
   * here, before the subclass constructor body.
   */
  public Sprite(EngineTask paramEngineTask)
  {
    index = 0;
    engine = paramEngineTask;
    // The engine is assigned first because setName registers the sprite with it.
    initialize("sprite_" + nameCounter);
    engine.getSpriteManager().add(this);
    pending = false;
    resumeUpdates();
  }
  
  protected void initialize(String paramString)
  {
    nameCounter += 1;
    clipAnchored = true;
    boundsBuffer = new Rect();
    lastBounds = new Rect();
    triggers = new Hashtable();
    behaviors = new Hashtable();
    transform = new MutableVector();
    x = 0.0D;
    y = 0.0D;
    regX = 0.0D;
    regY = 0.0D;
    fade = 1.0D;
    visible = true;
    setName(paramString);
  }
  
  public final void addBehavior(Behavior paramBehavior)
  {
    // A behavior with the same name replaces the earlier table entry.
    paramBehavior.attach(this);
    behaviors.put(paramBehavior.getName(), paramBehavior);
  }
  
  public final void setBounds(Rect paramRect)
  {
    // Updates stay suspended afterwards; only resumeUpdates enables them.
    suspendUpdates();
    centerX(paramRect.left, paramRect.width);
    centerY(paramRect.top, paramRect.height);
  }
  
  public final void setBoundsCoords(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    suspendUpdates();
    centerX(paramInt1, paramInt3);
    centerY(paramInt2, paramInt4);
  }
  
  public final void centerX(double paramDouble1, double paramDouble2)
  {
    // This centers the registration point, not the left edge. Example: left 10, width 100 and
    // sprite width 40 give x = 40.
    setX(paramDouble1 + (paramDouble2 - getWidth()) / 2.0D);
  }
  
  public final void centerY(double paramDouble1, double paramDouble2)
  {
    setY(paramDouble1 + (paramDouble2 - getHeight()) / 2.0D);
  }
  
  public boolean containsPoint(double paramDouble1, double paramDouble2, boolean paramBoolean)
  {
    double d1 = paramBoolean ? getScreenLeft() : getLeft();
    double d2 = paramBoolean ? getScreenRight() : getRight();
    // The ranges are half-open, so the right and bottom edges lie outside. The screen flag uses
    // the floored position and rounded-up size.
    if ((paramDouble1 >= d1) && (paramDouble1 < d2))
    {
      double d3 = paramBoolean ? getScreenTop() : getTop();
      double d4 = paramBoolean ? getScreenBottom() : getBottom();
      if ((paramDouble2 >= d3) && (paramDouble2 < d4)) {
        return true;
      }
    }
    return false;
  }
  
  public final boolean sameValueAs(ListNode paramListNode)
  {
    // True only for the very same object.
    if (this == paramListNode) {
      return true;
    }
    return false;
  }
  
  public final ZipResourceLoader getPlayfield()
  {
    return getEngine().getManager();
  }
  
  public final Behavior getBehavior(String paramString)
  {
    return (Behavior)behaviors.get(paramString);
  }
  
  public double getBottom()
  {
    return getTop() + getHeight();
  }
  
  public final double getScreenBottom()
  {
    return getScreenTop() + getScreenHeight();
  }
  
  public Rect fillBounds(Rect paramRect)
  {
    paramRect.left = getScreenLeft();
    paramRect.top = getScreenTop();
    paramRect.width = getScreenWidth();
    paramRect.height = getScreenHeight();
    return paramRect;
  }
  
  public Rect getClip()
  {
    return clip;
  }
  
  public final GameEngine getTimer()
  {
    return getEngine().getGame();
  }
  
  public final double getFade()
  {
    return fade;
  }
  
  public abstract double getHeight();
  
  public final double getScreenHeight()
  {
    return TrigTable.ceil(getHeight());
  }
  
  public double getLeft()
  {
    return x - regX;
  }
  
  public final double getScreenLeft()
  {
    // The left edge is floored after subtracting engine.getRate(). getScreenTop does the same with
    // engine.getDeltaTime().
    return TrigTable.floor(getLeft() - engine.getRate());
  }
  
  public final EngineTask getEngine()
  {
    return engine;
  }
  
  public final String getName()
  {
    return name;
  }
  
  public final ListNode getNext()
  {
    return next;
  }
  
  public final Object getValue()
  {
    return this;
  }
  
  public final int getIndex()
  {
    return index;
  }
  
  public final ListNode getPrev()
  {
    return prev;
  }
  
  public final double getRegX()
  {
    return regX;
  }
  
  public final double getRegY()
  {
    return regY;
  }
  
  public double getRight()
  {
    return getLeft() + getWidth();
  }
  
  public final double getScreenRight()
  {
    return getScreenLeft() + getScreenWidth();
  }
  
  public final double getPriority()
  {
    return z;
  }
  
  public double getTop()
  {
    return y - regY;
  }
  
  public final double getScreenTop()
  {
    return TrigTable.floor(getTop() - engine.getDeltaTime());
  }
  
  public final MutableVector getTransform()
  {
    return transform;
  }
  
  public abstract double getWidth();
  
  public final double getScreenWidth()
  {
    return TrigTable.ceil(getWidth());
  }
  
  public final double getX()
  {
    return x;
  }
  
  public final double getY()
  {
    return y;
  }
  
  public final double getZOrder()
  {
    return z;
  }
  
  public abstract boolean isDrawable();
  
  public final boolean isVisible()
  {
    return visible;
  }
  
  public synchronized void destroy()
  {
    // The engine reference is kept, so a repeated call, as from finalize, issues the removal calls
    // again; the name is freed only while it still names this sprite.
    if (engine != null)
    {
      removeFromEngine();
      if (engine.getSprite(getName()) == this) {
        engine.removeSprite(getName());
      }
      Enumeration localEnumeration = triggers.elements();
      while (localEnumeration.hasMoreElements()) {
        ((SpriteTrigger)localEnumeration.nextElement()).setEnabled(false);
      }
      triggers.clear();
      localEnumeration = behaviors.elements();
      while (localEnumeration.hasMoreElements()) {
        ((Behavior)localEnumeration.nextElement()).restart();
      }
      behaviors.clear();
    }
  }
  
  public final void insertBefore(Sprite paramSprite)
  {
    // The sprite takes the neighbour's z so z order matches the new list position.
    setZ(paramSprite.getZOrder());
    engine.getSpriteManager().moveBefore(this, paramSprite);
  }
  
  public final void insertAfter(Sprite paramSprite)
  {
    setZ(paramSprite.getZOrder());
    engine.getSpriteManager().moveAfter(this, paramSprite);
  }
  
  public void draw(Renderer paramRenderer)
  {
    if (prepareDraw(paramRenderer)) {
      drawAt(paramRenderer, (int)getScreenLeft(), (int)getScreenTop());
    }
  }
  
  public final void resumeUpdates()
  {
    markDirty();
    layoutEnabled = true;
  }
  
  public final void suspendUpdates()
  {
    layoutEnabled = false;
  }
  
  public void markDirty()
  {
    // Only the first mark records bounds, so lastBounds holds the area before the first change.
    // Invisible sprites are not marked, so callers mark before changing position or size.
    if ((!dirty) && (visible))
    {
      fillBounds(lastBounds);
      dirty = true;
    }
  }
  
  public final void setClip(Rect paramRect)
  {
    setClip(paramRect, true);
  }
  
  public final void setClip(Rect paramRect, boolean paramBoolean)
  {
    setClip(paramRect.leftInt(), paramRect.topInt(), paramRect.widthInt(), paramRect.heightInt(), paramBoolean);
  }
  
  public final void setClip(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    setClip(paramInt1, paramInt2, paramInt3, paramInt4, true);
  }
  
  public void setClip(int paramInt1, int paramInt2, int paramInt3, int paramInt4, boolean paramBoolean)
  {
    if (clip == null) {
      clip = new Rect();
    }
    markDirty();
    clip.setBounds(paramInt1, paramInt2, paramInt3, paramInt4);
    // With anchor false, setX, setY, setRegX and setRegY shift the clip along with the sprite.
    clipAnchored = paramBoolean;
  }
  
  public void setFade(double paramDouble)
  {
    if (fade != paramDouble)
    {
      markDirty();
      fade = paramDouble;
    }
  }
  
  public void configure(StructValue paramStructValue)
  {
    setX(paramStructValue.getDouble("x", getX()));
    setY(paramStructValue.getDouble("y", getY()));
    setZ(paramStructValue.getDouble("z", getZOrder()));
    setRegX(paramStructValue.getDouble("regX", getRegX()));
    setRegY(paramStructValue.getDouble("regY", getRegY()));
    setFade(paramStructValue.getDouble("fade", getFade()));
    setName(paramStructValue.getString("name", getName()));
    setHsb(paramStructValue.getInt("hue", getHue()), paramStructValue.getInt("sat", getSaturation()), paramStructValue.getInt("bri", getBrightness()));
    Object localObject;
    if ((localObject = paramStructValue.getStruct("clip", null)) != null)
    {
      boolean bool = ((StructValue)localObject).getBoolean("anchor", true);
      setClip(((StructValue)localObject).requireInt("x"), ((StructValue)localObject).requireInt("y"), ((StructValue)localObject).requireInt("width"), ((StructValue)localObject).requireInt("height"), bool);
    }
    setVisible(paramStructValue.getBoolean("visible", isVisible()));
  }
  
  public final void shiftX(double paramDouble)
  {
    setX(paramDouble + regX);
  }
  
  public final void setName(String paramString)
  {
    // A null name throws here. Names must be unique in the engine; a taken name is reported and
    // the old name kept.
    if (paramString.equals(getName())) {
      return;
    }
    if (engine.getSprite(paramString) == null)
    {
      if (name != null) {
        engine.removeSprite(name);
      }
      name = paramString;
      engine.addSprite(this);
    }
    else
    {
      DebugAssert.reportError(new Exception("Sprite Name " + paramString + " not unique"));
    }
  }
  
  public final void setNext(ListNode paramListNode)
  {
    next = ((Sprite)paramListNode);
  }
  
  public final void setPrev(ListNode paramListNode)
  {
    prev = ((Sprite)paramListNode);
  }
  
  public final void setRegPoint(double paramDouble1, double paramDouble2)
  {
    setRegX(paramDouble1);
    setRegY(paramDouble2);
  }
  
  public void setRegX(double paramDouble)
  {
    // x stays and the left edge moves. Example: x 50 with regX going from 0 to 10 moves left from
    // 50 to 40, and an unanchored clip's left by -10.
    double d1 = getLeft();
    double d2 = x - paramDouble;
    if (TrigTable.floor(d1) != TrigTable.floor(d2)) {
      markDirty();
    }
    Rect localRect;
    if ((!clipAnchored) && ((localRect = getClip()) != null)) {
      localRect.left += regX - paramDouble;
    }
    regX = paramDouble;
  }
  
  public void setRegY(double paramDouble)
  {
    double d1 = getTop();
    double d2 = y - paramDouble;
    if (TrigTable.floor(d1) != TrigTable.floor(d2)) {
      markDirty();
    }
    Rect localRect;
    if ((!clipAnchored) && ((localRect = getClip()) != null)) {
      localRect.top += regY - paramDouble;
    }
    regY = paramDouble;
  }
  
  public final void positionByRegY(double paramDouble)
  {
    setY(paramDouble + regY);
  }
  
  public void setVisible(boolean paramBoolean)
  {
    if (paramBoolean != visible) {
      if (paramBoolean)
      {
        // Showing sets visible first so markDirty is not skipped. Hiding marks while still
        // visible.
        visible = true;
        markDirty();
      }
      else
      {
        markDirty();
        visible = false;
      }
    }
  }
  
  public void setX(double paramDouble)
  {
    // Dirty marking happens only when floor(x) changes; an unanchored clip follows every move.
    if (TrigTable.floor(x) != TrigTable.floor(paramDouble))
    {
      markDirty();
    }
    Rect localRect;
    if ((!clipAnchored) && ((localRect = getClip()) != null)) {
      localRect.left += paramDouble - x;
    }
    x = paramDouble;
  }
  
  public void setPosition(double paramDouble1, double paramDouble2)
  {
    setX(paramDouble1);
    setY(paramDouble2);
  }
  
  public void setY(double paramDouble)
  {
    if (TrigTable.floor(y) != TrigTable.floor(paramDouble))
    {
      markDirty();
    }
    Rect localRect;
    if ((!clipAnchored) && ((localRect = getClip()) != null)) {
      localRect.top += paramDouble - y;
    }
    y = paramDouble;
  }
  
  public void setZ(double paramDouble)
  {
    if (z != paramDouble)
    {
      markDirty();
      z = paramDouble;
      if (engine != null) {
        engine.getSpriteManager().removeRegion(this);
      }
    }
  }
  
  public final boolean onMotion(Prioritized paramPrioritized)
  {
    // Equal priorities count as true.
    if (getPriority() >= paramPrioritized.getPriority()) {
      return true;
    }
    return false;
  }
  
  public final void refreshZ()
  {
    // After moving to the front, the sprite takes the z of the sprite now before it.
    engine.getSpriteManager().bringToFront(this);
    Sprite localSprite;
    if ((localSprite = (Sprite)getPrev()) != null) {
      setZ(localSprite.getZOrder());
    }
  }
  
  public final void moveX(double paramDouble)
  {
    setX(x + paramDouble);
  }
  
  public final void moveBy(double paramDouble1, double paramDouble2)
  {
    moveX(paramDouble1);
    moveY(paramDouble2);
  }
  
  public final void moveY(double paramDouble)
  {
    setY(y + paramDouble);
  }
  
  public final void moveZ(double paramDouble)
  {
    setZ(z + paramDouble);
  }
  
  public void removeFromEngine()
  {
    if ((engine != null) && (engine.getSpriteManager() != null)) {
      engine.getSpriteManager().remove(this);
    }
  }
  
  protected abstract void drawAt(Renderer paramRenderer, int paramInt1, int paramInt2);
  
  protected void finalize()
    throws Throwable
  {
    // Finalization destroys too, so destroy may run twice.
    super.finalize();
    destroy();
  }
  
  // Checks the sprite against the viewport and clip, and sets up fade and color when it is visible
  protected final boolean prepareDraw(Renderer paramRenderer)
  {
    boolean bool = true;
    Rect localRect1 = paramRenderer.getViewport();
    Rect localRect2 = getClip();
    double d1 = getScreenLeft();
    double d2 = getScreenTop();
    double d3 = getScreenWidth();
    double d4 = getScreenHeight();
    if (localRect2 != null)
    {
      double d5 = localRect2.left;
      double d6 = localRect2.top;
      double d7 = localRect2.width;
      double d8 = localRect2.height;
      // The clip is offset and floored like getScreenLeft and getScreenTop for the test, then
      // restored to its stored values.
      localRect2.left = TrigTable.floor(localRect2.left - engine.getRate());
      localRect2.top = TrigTable.floor(localRect2.top - engine.getDeltaTime());
      // The sprite is skipped when it misses the clip or the clip misses the viewport. Without a
      // clip only the viewport is tested.
      if (localRect2.intersectBounds(d1, d2, d3, d4))
      {
        if (!localRect1.intersectWith(localRect2)) {
          bool = false;
        }
      }
      else {
        bool = false;
      }
      localRect2.setBounds(d5, d6, d7, d8);
    }
    else if (!localRect1.overlapsBounds(d1, d2, d3, d4))
    {
      bool = false;
    }
    if (bool)
    {
      paramRenderer.setScale(getFade());
      if (colorHsb != 11822180) {
        // Hue is divided by 180, and saturation and brightness by 100. Example: hue 90 gives 0.5.
        paramRenderer.setClearColor((float)getHue() / 180.0F, getSaturation() / 100.0F, (float)getBrightness() / 100.0F);
      } else {
        paramRenderer.setClearColor(0.0F, 0.0F, 0.0F);
      }
      paramRenderer.setMode(getIndex());
    }
    return bool;
  }
  
  public final int getHue()
  {
    // Each field is stored with its offset added, and subtracting the offset gives back the signed
    // value.
    return ((colorHsb & 0xFFF0000) >> 16) - 180;
  }
  
  public final int getBrightness()
  {
    return (colorHsb & 0xFF) - 100;
  }
  
  public final int getSaturation()
  {
    return ((colorHsb & 0xFF00) >> 8) - 100;
  }
  
  final Rect getBoundsCopy()
  {
    // Returns a shared buffer that the next call overwrites.
    fillBounds(boundsBuffer);
    boundsBuffer.snapToPixels();
    return boundsBuffer;
  }
  
  final Rect getCachedBounds()
  {
    return lastBounds;
  }
  
  final boolean isLayoutEnabled()
  {
    return layoutEnabled;
  }
  
  final boolean isDirty()
  {
    return dirty;
  }
  
  final void clearDirty()
  {
    dirty = false;
    // A pending sprite is marked again, so it stays dirty for the next pass.
    if (pending) {
      markDirty();
    }
  }
  
  public void setHsb(int paramInt1, int paramInt2, int paramInt3)
  {
    // Offsets are stored shifted to non-negative values: hue in bits 16+, saturation in 8-15, brightness in 0-7
    int i = (int)(paramInt1 + 180.0F);
    int j = (int)(paramInt2 + 100.0F);
    int k = (int)(paramInt3 + 100.0F);
    // Example: setHsb(0, 0, 0) packs 100 | 100 << 8 | 180 << 16 = 11822180. Saturation and
    // brightness must stay within -100..155 to fit 8 bits, or they spill into the next field.
    int m = k | j << 8 | i << 16;
    if (m != colorHsb)
    {
      markDirty();
      colorHsb = m;
    }
  }
  
  public static final void resetNameCounter()
  {
    // Later default names can then repeat names of live sprites, which setName rejects.
    nameCounter = 0;
  }
  
  public String toString()
  {
    return "GBSprite{mName='" + name + "'" + "'" + "mX=" + x + ", mY=" + y + ", mZ=" + z + "width='" + getWidth() + "'" + "height='" + getHeight() + ", mVisible=" + visible + ", mFade=" + fade + "}";
  }
}
