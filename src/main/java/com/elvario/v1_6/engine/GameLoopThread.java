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
  private FrameTimer primaryBuffer;
  private FrameTimer secondaryBuffer;
  private BinarySemaphore gate;
  private boolean suspended = false;
  private boolean resetRequested = false;

  public GameLoopThread(String name, GameEngine w, long frameTimeMillis) {
    FrameStepper st = new FrameStepper();
    init(st, name, w, frameTimeMillis);
  }

  protected final void init(FrameStepper stepper, String name, GameEngine w, long frameTimeMillis) {
    this.threadName = name;
    this.stepper = stepper;
    this.world = w;
    setFrameTimeMillis(frameTimeMillis);

    this.primaryBuffer = new FrameTimer(w);
    this.secondaryBuffer = new FrameTimer(w);
  }

  public final FrameStepper getStepper() {
    return this.stepper;
  }

  public final void refreshBuffers()
  {
    this.primaryBuffer.tick(this.world);
    this.secondaryBuffer.tick(this.world);
  }

  public final synchronized void run()
  {
    // The loop thread holds the gate while it runs. stop() blocks on it until shutdown() on exit
    // lets acquire return.
    this.gate.acquire();
    try
    {
      while ((this.stepper != null) && (isRunning())) {
        // isRunning is rechecked before each stage, so a stop takes effect mid-frame.
        if ((isRunning()) && (!this.suspended)) this.primaryBuffer.tick(this.world);
        if ((isRunning()) && (!this.suspended)) this.secondaryBuffer.tick(this.world);
        if ((isRunning()) && (!this.suspended)) this.stepper.step(this.world, this.primaryBuffer.getFrameDelta(), this.primaryBuffer.getFrameDeltaSeconds());
        if (isRunning()) sleepUntilNextFrame();

        // Both timers are re-ticked before stepping resumes.
        if (this.resetRequested)
        {
          this.resetRequested = false;
          this.suspended = false;

          refreshBuffers();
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
    if (this.thread == null) {
      this.thread = new Thread(this, this.threadName);
      this.gate = new BinarySemaphore();

      this.thread.setPriority(5);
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
   * Sleeps for the rest of the frame. With a frame time of 33 and 25 elapsed, it sleeps 8 ms. With
   * 40 elapsed, it is clamped to 1 ms, so the loop always yields. Interrupts are ignored.
   */
  private final void sleepUntilNextFrame()
  {
    this.secondaryBuffer.tick(this.world);

    this.sleepMillis = (this.frameTimeMillis - this.secondaryBuffer.getFrameDelta());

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
