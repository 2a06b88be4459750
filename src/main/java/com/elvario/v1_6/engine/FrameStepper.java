/*
 * Runs one frame of the engine when step is called. Elapsed time is cut into fixed substeps if
 * stepMillis is positive. Each advance processes pending work and events, activates started tasks,
 * invalidates and runs the timer. Sprites are then painted against the dirty rectangles and
 * rendered into the surface's locked buffer, which is presented. Every use of the engine's object
 * list is bracketed by getObjectList and releaseObjectList.
 */
package com.elvario.v1_6.engine;

public final class FrameStepper
{
  private com.elvario.v1_6.task.TaskScheduler timer;
  private long stepMillis = 0L;
  private double stepSeconds = 0.0D;
  /**
   * -1 means no pending value; any other value is reapplied through setStepMillis at the start of
   * each step.
   */
  private long pendingStepMillis = -1L;

  public FrameStepper()
  {
    this.timer = createTimer();
  }

  public final com.elvario.v1_6.task.TaskScheduler getTimer()
  {
    return this.timer;
  }

  public final void step(GameEngine w, long deltaMillis, double deltaSeconds)
  {
    if (this.pendingStepMillis != -1L) setStepMillis(this.pendingStepMillis);

    // Example: with stepMillis 20 and a delta of 50, the loop advances 20 twice, leaving 10, which
    // then advances with 0.01 seconds. A delta of 40 leaves a final 20, so the remainder always
    // lies in (0, stepMillis].
    if (this.stepMillis > 0L) {
      while (deltaMillis > this.stepMillis) {
        deltaMillis -= this.stepMillis;
        advance(w, this.stepMillis, this.stepSeconds);
      }
      deltaSeconds = deltaMillis / 1000.0D;
    }

    // A zero or negative delta skips advancing, but the frame is still painted and presented.
    if (deltaMillis > 0L) {
      advance(w, deltaMillis, deltaSeconds);
    }

    renderSprites(w);

    applyUpdates(w);
  }

  /**
   * A non-positive value turns fixed substeps off, and step then advances by the raw delta.
   */
  public final void setStepMillis(long millis)
  {
    this.stepMillis = millis;
    if (millis <= 0L)
      this.stepSeconds = 0.0D;
    else
      this.stepSeconds = (millis / 1000.0D);
  }

  /**
   * Dirty rectangles are cleared first; then each active and running task paints within 0..width
   * by 0..height, head to tail.
   */
  protected final void renderSprites(GameEngine w)
  {
    int x0 = 0;
    int y0 = 0;
    int x1 = w.getWidth();
    int y1 = w.getHeight();

    w.clearDirtyRects();

    com.elvario.v1_6.util.ObjectQueue objectList = w.getObjectList();

    com.elvario.v1_6.util.ListNode iter = objectList.getHead();

    while (iter != null) {
      EngineTask o = (EngineTask)iter.getValue();
      if ((o.isActive()) && (o.isRunning()))
      {
        o.spriteManager.paint(w.getDirtyRects(), x0, y0, x1, y1);
      }
      iter = iter.getNext();
    }

    w.releaseObjectList(objectList);
  }

  protected final com.elvario.v1_6.task.TaskScheduler createTimer() {
    return new com.elvario.v1_6.task.TaskScheduler();
  }

  protected final void endFrame(GameEngine w) {
    w.invalidate();
  }

  /**
   * Tasks whose isStarted is true are activated. The list cursor is restored afterwards for the
   * next user.
   */
  protected final void updateObjects(GameEngine w)
  {
    com.elvario.v1_6.util.ObjectQueue objects = w.getObjectList();

    com.elvario.v1_6.util.ListNode iter = objects.getCursor();
    while (objects.hasMore())
    {
      EngineTask ot = (EngineTask)objects.nextValue();
      if (ot.isStarted() == true) {
        ot.activate();
      }

    }

    objects.setCursor(iter);
    w.releaseObjectList(objects);
  }

  /**
   * Order: pending work, queued events, activate started tasks, invalidate, then advance the timer.
   */
  protected final void advance(GameEngine w, long deltaMillis, double deltaSeconds) {
    prepare(w);
    updateObjects(w);
    endFrame(w);
    tick(deltaMillis, deltaSeconds);
  }

  protected final void applyUpdates(GameEngine w)
  {
    // If no buffer can be locked, the lock is still undone, and the frame renders and presents
    // nothing.
    PixelImage nextFrame = w.getSurface().lockDefaultBuffer();

    if (nextFrame == null)
    {
      w.getSurface().unlockDefault();
      return;
    }

    com.elvario.v1_6.util.ObjectQueue objects = w.getObjectList();

    // A pending update makes each visible task suspend its sprite manager before rendering.
    boolean resetSprites = w.consumeUpdate();

    com.elvario.v1_6.util.ListNode iter = objects.getCursor();
    while (objects.hasMore()) {
      EngineTask ot = (EngineTask)objects.nextValue();
      if (ot.isActive() && ot.isRunning())
      {
        if (resetSprites) {
          ot.getSpriteManager().suspend();
        }

        ot.getSpriteManager().render(nextFrame, w.getDirtyRects());
      }
    }
    objects.setCursor(iter);
    w.releaseObjectList(objects);

    w.getSurface().unlockDefault();

    boolean fullRepaint = w.consumeRedraw();

    // The surface receives its own copy of the dirty rectangles, taken after rendering.
    com.elvario.v1_6.util.RectMerger dirtyRects = w.getDirtyRects().copyTo(new com.elvario.v1_6.util.RectMerger());

    w.getSurface().present(fullRepaint, dirtyRects);
  }

  protected final void prepare(GameEngine w)
  {
    w.processPending();
    w.dispatchEvents();
  }

  protected final void tick(long deltaMillis, double deltaSeconds)
  {
    this.timer.runTasks(deltaMillis, deltaSeconds);
  }
}
