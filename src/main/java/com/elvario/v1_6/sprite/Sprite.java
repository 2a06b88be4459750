/*
 * Base for every drawable object. It holds a world position with a registration point, a z order,
 * visibility, fade and a packed color offset, and it turns these into floored screen coordinates
 * by subtracting the engine scroll. Changes that move a visible sprite's pixel edges, or that
 * change its fade, color, clip or z, go through markDirty, which records the previous screen
 * bounds once until clearDirty is called. Each sprite registers with the engine's sprite manager
 * under a unique name and carries triggers and behaviors, which destroy disables and disposes.
 * prepareDraw culls the sprite against the viewport and clip and sets the renderer state before
 * drawAt runs.
 */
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

public abstract class Sprite
  implements Prioritized
{
  /**
   * Shared by all sprites; each initialize call advances it, so default names run sprite_0,
   * sprite_1 and so on until resetNameCounter is called.
   */
  private static int nameCounter = 0;
  private double x;
  private double y;
  private double z;
  /**
   * Registration point: the offset of x,y from the left and top edges, so getLeft is x - regX; for
   * example, x 50 and regX 10 give a left edge of 40.
   */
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
  /**
   * Set by markDirty and cleared by clearDirty; while it is set, lastBounds holds the screen
   * bounds from before the first change.
   */
  private boolean dirty;
  private boolean pending;
  private boolean layoutEnabled;
  private Sprite next = null;
  private Sprite prev = null;
  /**
   * When false, the clip moves with the sprite in setX, setY, setRegX and setRegY; when true, it
   * stays put in world space.
   */
  private boolean clipAnchored;
  private Rect clip;
  
  public Sprite(EngineTask engine)
  {
    index = 0;
    this.engine = engine;
    // initialize is overridable and runs before any subclass constructor body, so subclass fields
    // it sets must not have field initializers.
    initialize("sprite_" + nameCounter);
    engine.getSpriteManager().add(this);
    pending = false;
    resumeUpdates();
  }
  
  protected void initialize(String name)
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
    setName(name);
  }
  
  public final void addBehavior(Behavior behavior)
  {
    behavior.attach(this);
    behaviors.put(behavior.getName(), behavior);
  }
  
  public final void setBounds(Rect bounds)
  {
    suspendUpdates();
    // Updates stay suspended afterwards; resumeUpdates turns them back on and marks the sprite
    // dirty.
    centerX(bounds.left, bounds.width);
    centerY(bounds.top, bounds.height);
  }
  
  public final void setBoundsCoords(int left, int top, int width, int height)
  {
    suspendUpdates();
    centerX(left, width);
    centerY(top, height);
  }
  
  public final void centerX(double left, double width)
  {
    // Sets x, not the left edge: a left of 0, a width of 100 and a sprite width of 30 give x 35,
    // so a non-zero regX shifts the sprite away from center.
    setX(left + (width - getWidth()) / 2.0D);
  }
  
  public final void centerY(double top, double height)
  {
    setY(top + (height - getHeight()) / 2.0D);
  }
  
  public boolean containsPoint(double worldX, double worldY, boolean screenCoordinate)
  {
    double left = screenCoordinate ? getScreenLeft() : getLeft();
    double right = screenCoordinate ? getScreenRight() : getRight();
    // Edges are half-open, with left and top inclusive and right and bottom exclusive; with a left
    // of 10 and a width of 5, x 15 is outside.
    if ((worldX >= left) && (worldX < right))
    {
      double top = screenCoordinate ? getScreenTop() : getTop();
      double bottom = screenCoordinate ? getScreenBottom() : getBottom();
      if ((worldY >= top) && (worldY < bottom)) {
        return true;
      }
    }
    return false;
  }
  
  public final boolean sameValueAs(ListNode node)
  {
    if (this == node) {
      return true;
    }
    return false;
  }
  
  public final ZipResourceLoader getPlayfield()
  {
    return getEngine().getManager();
  }
  
  public final Behavior getBehavior(String name)
  {
    return (Behavior)behaviors.get(name);
  }
  
  public double getBottom()
  {
    return getTop() + getHeight();
  }
  
  public final double getScreenBottom()
  {
    return getScreenTop() + getScreenHeight();
  }
  
  /**
   * Fills the given Rect with the floored screen left and top and the ceiled width and height, and
   * returns that same Rect.
   */
  public Rect fillBounds(Rect bounds)
  {
    bounds.left = getScreenLeft();
    bounds.top = getScreenTop();
    bounds.width = getScreenWidth();
    bounds.height = getScreenHeight();
    return bounds;
  }
  
  public Rect getClip()
  {
    return clip;
  }
  
  public final GameEngine getGame()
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
    // The left edge is floored after subtracting engine.getScrollX(). getScreenTop does the same with
    // engine.getScrollY().
    return TrigTable.floor(getLeft() - engine.getScrollX());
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
    return TrigTable.floor(getTop() - engine.getScrollY());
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
      // Each trigger is disabled before the table is cleared, and each behavior is disposed.
      Enumeration enumeration = triggers.elements();
      while (enumeration.hasMoreElements()) {
        ((SpriteTrigger)enumeration.nextElement()).setEnabled(false);
      }
      triggers.clear();
      enumeration = behaviors.elements();
      while (enumeration.hasMoreElements()) {
        ((Behavior)enumeration.nextElement()).dispose();
      }
      behaviors.clear();
    }
  }
  
  public final void insertBefore(Sprite sibling)
  {
    // Taking the sibling's z first lets setZ re-sort the sprite; the manager then places it
    // directly next to the sibling.
    setZ(sibling.getZOrder());
    engine.getSpriteManager().moveBefore(this, sibling);
  }
  
  public final void insertAfter(Sprite sibling)
  {
    setZ(sibling.getZOrder());
    engine.getSpriteManager().moveAfter(this, sibling);
  }
  
  public void draw(Renderer renderer)
  {
    if (prepareDraw(renderer)) {
      drawAt(renderer, (int)getScreenLeft(), (int)getScreenTop());
    }
  }
  
  public final void resumeUpdates()
  {
    markDirty();
    // Marking dirty before layout is enabled records the current bounds as an area to redraw.
    layoutEnabled = true;
  }
  
  public final void suspendUpdates()
  {
    layoutEnabled = false;
  }
  
  public void markDirty()
  {
    // Only the first call after clearDirty records bounds, so lastBounds keeps the area from
    // before the whole batch of changes; hidden sprites are never marked.
    if ((!dirty) && (visible))
    {
      fillBounds(lastBounds);
      dirty = true;
    }
  }
  
  public final void setClip(Rect bounds)
  {
    setClip(bounds, true);
  }
  
  public final void setClip(Rect bounds, boolean anchored)
  {
    setClip(bounds.leftInt(), bounds.topInt(), bounds.widthInt(), bounds.heightInt(), anchored);
  }
  
  public final void setClip(int left, int top, int width, int height)
  {
    setClip(left, top, width, height, true);
  }
  
  public void setClip(int left, int top, int width, int height, boolean anchored)
  {
    // The clip Rect is created on first use and reused after that.
    if (clip == null) {
      clip = new Rect();
    }
    markDirty();
    clip.setBounds(left, top, width, height);
    clipAnchored = anchored;
  }
  
  public void setFade(double value)
  {
    if (fade != value)
    {
      markDirty();
      fade = value;
    }
  }
  
  public void configure(StructValue config)
  {
    // Each key defaults to the current value, so missing keys change nothing. A clip struct must
    // give x, y, width and height, and visibility is applied last.
    setX(config.getDouble("x", getX()));
    setY(config.getDouble("y", getY()));
    setZ(config.getDouble("z", getZOrder()));
    setRegX(config.getDouble("regX", getRegX()));
    setRegY(config.getDouble("regY", getRegY()));
    setFade(config.getDouble("fade", getFade()));
    setName(config.getString("name", getName()));
    setHsb(config.getInt("hue", getHue()), config.getInt("sat", getSaturation()), config.getInt("bri", getBrightness()));
    StructValue clipConfig;
    if ((clipConfig = config.getStruct("clip", null)) != null)
    {
      boolean anchored = clipConfig.getBoolean("anchor", true);
      setClip(clipConfig.requireInt("x"), clipConfig.requireInt("y"), clipConfig.requireInt("width"), clipConfig.requireInt("height"), anchored);
    }
    setVisible(config.getBoolean("visible", isVisible()));
  }
  
  public final void setLeft(double left)
  {
    setX(left + regX);
  }
  
  public final void setName(String newName)
  {
    // A duplicate name is reported and the old name is kept. On success, the old name is freed
    // before the new one is registered. On the first call the name is still null, so equals
    // returns false.
    if (newName.equals(getName())) {
      return;
    }
    if (engine.getSprite(newName) == null)
    {
      if (name != null) {
        engine.removeSprite(name);
      }
      name = newName;
      engine.addSprite(this);
    }
    else
    {
      DebugAssert.reportError(new Exception("Sprite Name " + newName + " not unique"));
    }
  }
  
  public final void setNext(ListNode node)
  {
    next = ((Sprite)node);
  }
  
  public final void setPrev(ListNode node)
  {
    prev = ((Sprite)node);
  }
  
  public final void setRegPoint(double regX, double regY)
  {
    setRegX(regX);
    setRegY(regY);
  }
  
  public void setRegX(double value)
  {
    double oldLeft = getLeft();
    double newLeft = x - value;
    // The sprite is marked dirty only when the floored left edge changes; an unanchored clip
    // shifts by the same amount the left edge moves.
    if (TrigTable.floor(oldLeft) != TrigTable.floor(newLeft)) {
      markDirty();
    }
    Rect clipRect;
    if ((!clipAnchored) && ((clipRect = getClip()) != null)) {
      clipRect.left += regX - value;
    }
    regX = value;
  }
  
  public void setRegY(double value)
  {
    double oldTop = getTop();
    double newTop = y - value;
    if (TrigTable.floor(oldTop) != TrigTable.floor(newTop)) {
      markDirty();
    }
    Rect clipRect;
    if ((!clipAnchored) && ((clipRect = getClip()) != null)) {
      clipRect.top += regY - value;
    }
    regY = value;
  }
  
  public final void setTop(double top)
  {
    setY(top + regY);
  }
  
  public void setVisible(boolean value)
  {
    if (value != visible) {
      // Showing sets visible before calling markDirty, and hiding calls markDirty before clearing
      // visible, because markDirty does nothing for hidden sprites; both paths record the bounds.
      if (value)
      {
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
  
  public void setX(double value)
  {
    // Dirty marking happens only when floor(x) changes; an unanchored clip follows every move.
    if (TrigTable.floor(x) != TrigTable.floor(value))
    {
      markDirty();
    }
    Rect clipRect;
    if ((!clipAnchored) && ((clipRect = getClip()) != null)) {
      clipRect.left += value - x;
    }
    x = value;
  }
  
  public void setPosition(double x, double y)
  {
    setX(x);
    setY(y);
  }
  
  public void setY(double value)
  {
    // Same rule as setX: moving y from 10.2 to 10.9 keeps the floor at 10 and does not mark dirty,
    // though an unanchored clip still moves by 0.7.
    if (TrigTable.floor(y) != TrigTable.floor(value))
    {
      markDirty();
    }
    Rect clipRect;
    if ((!clipAnchored) && ((clipRect = getClip()) != null)) {
      clipRect.top += value - y;
    }
    y = value;
  }
  
  public void setZ(double value)
  {
    // Only a real change marks the sprite dirty and asks the sprite manager to re-sort it by its
    // new z.
    if (z != value)
    {
      markDirty();
      z = value;
      if (engine != null) {
        engine.getSpriteManager().reorder(this);
      }
    }
  }
  
  public final boolean belongsAfter(Prioritized other)
  {
    // Equal priorities count as belonging after.
    if (getPriority() >= other.getPriority()) {
      return true;
    }
    return false;
  }
  
  public final void refreshZ()
  {
    // After moving to the front, the sprite takes its new predecessor's z, so its z agrees with
    // its place in the list.
    engine.getSpriteManager().bringToFront(this);
    Sprite previous;
    if ((previous = (Sprite)getPrev()) != null) {
      setZ(previous.getZOrder());
    }
  }
  
  public final void moveX(double delta)
  {
    setX(x + delta);
  }
  
  public final void moveBy(double dx, double dy)
  {
    moveX(dx);
    moveY(dy);
  }
  
  public final void moveY(double delta)
  {
    setY(y + delta);
  }
  
  public final void moveZ(double delta)
  {
    setZ(z + delta);
  }
  
  public void removeFromEngine()
  {
    if ((engine != null) && (engine.getSpriteManager() != null)) {
      // Does nothing when there is no engine or no sprite manager.
      engine.getSpriteManager().remove(this);
    }
  }
  
  /**
   * Called by draw with the screen left and top, and only when prepareDraw reports the sprite in
   * view.
   */
  protected abstract void drawAt(Renderer renderer, int x, int y);
  
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    destroy();
  }
  
  // Checks the sprite against the viewport and clip, and sets up fade and color when it is visible
  protected final boolean prepareDraw(Renderer renderer)
  {
    boolean inView = true;
    Rect viewport = renderer.getViewport();
    Rect clipRect = getClip();
    double left = getScreenLeft();
    double top = getScreenTop();
    double width = getScreenWidth();
    double height = getScreenHeight();
    // The clip is moved into screen space for the test, then its saved fields are written back, so
    // the stored clip ends the call with its world-space values.
    if (clipRect != null)
    {
      double savedLeft = clipRect.left;
      double savedTop = clipRect.top;
      double savedWidth = clipRect.width;
      double savedHeight = clipRect.height;
      clipRect.left = TrigTable.floor(clipRect.left - engine.getScrollX());
      clipRect.top = TrigTable.floor(clipRect.top - engine.getScrollY());
      // With a clip, the sprite must overlap the clip and the clip must meet the viewport; without
      // a clip, the sprite only has to overlap the viewport.
      if (clipRect.intersectBounds(left, top, width, height))
      {
        if (!viewport.intersectWith(clipRect)) {
          inView = false;
        }
      }
      else {
        inView = false;
      }
      clipRect.setBounds(savedLeft, savedTop, savedWidth, savedHeight);
    }
    else if (!viewport.overlapsBounds(left, top, width, height))
    {
      inView = false;
    }
    if (inView)
    {
      renderer.setFade(getFade());
      if (colorHsb != 11822180) {
        // Offsets are scaled to renderer units: a hue of 90 gives 0.5 and a saturation of 50 gives
        // 0.5.
        renderer.setTint(getHue() / 180.0F, getSaturation() / 100.0F, getBrightness() / 100.0F);
      } else {
        renderer.setTint(0.0F, 0.0F, 0.0F);
      }
      renderer.setMode(getIndex());
    }
    return inView;
  }
  
  public final int getHue()
  {
    // The masks undo setHsb's offsets; for example, setHsb(30, -20, 10) stores 210, 80 and 110,
    // and these give back 30, -20 and 10.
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
    // Returns a shared buffer that each call overwrites, not a new Rect.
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
    // If pending is set, the sprite is marked dirty again at once with its current bounds.
    if (pending) {
      markDirty();
    }
  }
  
  public void setHsb(int hue, int saturation, int brightness)
  {
    // Offsets are stored shifted to non-negative values: hue in bits 16+, saturation in 8-15, brightness in 0-7
    int storedHue = (int)(hue + 180.0F);
    int storedSaturation = (int)(saturation + 100.0F);
    int storedBrightness = (int)(brightness + 100.0F);
    // Brightness and saturation must lie in -100 to 155 so that their stored values fit in 8 bits
    // and do not spill into the next field.
    int packed = storedBrightness | storedSaturation << 8 | storedHue << 16;
    if (packed != colorHsb)
    {
      markDirty();
      colorHsb = packed;
    }
  }
  
  public static final void resetNameCounter()
  {
    nameCounter = 0;
  }
  
  public String toString()
  {
    return "GBSprite{mName='" + name + "'" + "'" + "mX=" + x + ", mY=" + y + ", mZ=" + z + "width='" + getWidth() + "'" + "height='" + getHeight() + ", mVisible=" + visible + ", mFade=" + fade + "}";
  }
}
