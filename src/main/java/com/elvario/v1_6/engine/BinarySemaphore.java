/*
 * Works as a mutual-exclusion gate. acquire blocks while another thread owns the gate, and returns
 * at once when the owner calls it again. After shutdown, every acquire returns immediately without
 * taking ownership.
 */
package com.elvario.v1_6.engine;

/**
 * Lock owned by at most one thread until released or shut down.
 */
public final class BinarySemaphore
{
  private Thread owner = null;
  private boolean available = true;

  public BinarySemaphore() {
  }
  public BinarySemaphore(boolean taken) {
  }

  public final synchronized void shutdown() {
    this.available = false;
    this.owner = null;
    notifyAll();
  }

  public final synchronized void acquire()
  {
    if ((this.available) && (this.owner == Thread.currentThread()))
    {
      return;
    }

    // Interrupts are swallowed and the wait resumes, so only release or shutdown ends it.
    while ((this.available) && (this.owner != null)) try {
        wait();
      }
      catch (InterruptedException ie)
      {
      }
    if (this.available)
      this.owner = Thread.currentThread();
  }

  public final synchronized void release()
  {
    this.owner = null;

    notify();
  }
}
