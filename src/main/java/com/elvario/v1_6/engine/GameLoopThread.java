/*
 * Drives GameEngine frames on a dedicated thread. start creates the thread and its gate. run holds
 * the gate and loops: it ticks both timers, steps the frame, then sleeps to fill frameTimeMillis.
 * stop clears the thread reference, which ends the loop, and waits on the gate. shutdown drops the
 * stepper and shuts the gate so that waiters return.
 */
package com.elvario.v1_6.engine;

public final class GameLoopThread
  implements Runnable
{
  private volatile Thread thread;
  private String threadName;
  private GameEngine world;
  private FrameStepper stepper;
  private long frameTimeMillis;
  private long sleepMillis;
  private long minSleepMillis = 1L;
  private FrameTimer frameTimer;
  private FrameTimer sleepTimer;
  private BinarySemaphore gate;
  private boolean suspended = false;
  private boolean resetRequested = false;

  public GameLoopThread(String name, GameEngine w, long frameTimeMillis) {
    init(new FrameStepper(), name, w, frameTimeMillis);
  }

  protected final void init(FrameStepper stepper, String name, GameEngine w, long frameTimeMillis) {
    this.threadName = name;
    this.stepper = stepper;
    this.world = w;
    setFrameTimeMillis(frameTimeMillis);

    this.frameTimer = new FrameTimer(w);
    this.sleepTimer = new FrameTimer(w);
  }

  public final FrameStepper getStepper() {
    return this.stepper;
  }

  public final void tickTimers()
  {
    this.frameTimer.tick(this.world);
    this.sleepTimer.tick(this.world);
  }

  /**
   * run holds this object's monitor for the whole loop, so a synchronized call such as start from
   * another thread waits until the loop ends.
   */
  public final synchronized void run()
  {
    this.gate.acquire();
    try
    {
      // Each call rechecks isRunning, so a stop in mid-frame skips the rest of the frame.
      while ((this.stepper != null) && (isRunning())) {
        if ((isRunning()) && (!this.suspended)) this.frameTimer.tick(this.world);
        if ((isRunning()) && (!this.suspended)) this.sleepTimer.tick(this.world);
        if ((isRunning()) && (!this.suspended)) this.stepper.step(this.world, this.frameTimer.getFrameDelta(), this.frameTimer.getFrameDeltaSeconds());
        if (isRunning()) sleepUntilNextFrame();

        // A reset clears the suspension and ticks both timers again before the next frame.
        if (this.resetRequested)
        {
          this.resetRequested = false;
          this.suspended = false;

          tickTimers();
        }
      }
    }
    catch (ThreadDeath death) {
      shutdown();

      throw death;
    }
    catch (Throwable e) {
    	com.elvario.v1_6.engine.EngineLog.reportException(e);
    }
    finally
    {
      shutdown();
    }
  }

  public final void setFrameTimeMillis(long millis) {
    this.frameTimeMillis = millis;
  }

  public final synchronized void start() {
    // Only the first call while no thread exists does anything. The gate is created before the
    // thread starts, because run acquires it first.
    if (this.thread == null) {
      this.thread = new Thread(this, this.threadName);
      this.gate = new BinarySemaphore();

      this.thread.setPriority(Thread.NORM_PRIORITY);
      this.thread.start();
    }
  }

  /**
   * Clearing thread makes the loop exit. The call then blocks until the loop has shut the gate;
   * when it wins the gate before the loop has started, it hands it back so the loop can exit.
   */
  final void stop() {
    if (this.thread != null) {
      this.thread = null;
      this.gate.acquire();
      this.gate.release();
    }
  }

  private final synchronized void shutdown() {
    this.stepper = null;
    this.gate.shutdown();
  }

  private final boolean isRunning() {
    if (this.thread != null) {
      return true;
    }
    return false;
  }

  /**
   * Example: with frameTimeMillis 16 and 10 ms elapsed, it sleeps 6 ms. With 20 ms elapsed the
   * result is -4, which is raised to minSleepMillis (1 ms), so the loop always sleeps.
   */
  private final void sleepUntilNextFrame()
  {
    this.sleepTimer.tick(this.world);

    this.sleepMillis = (this.frameTimeMillis - this.sleepTimer.getFrameDelta());

    if (this.sleepMillis < this.minSleepMillis)
    {
      this.sleepMillis = this.minSleepMillis;
    }
    try
    {
      Thread.sleep(this.sleepMillis);
    }
    catch (InterruptedException ie)
    {
    }
  }
}
