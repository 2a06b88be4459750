/*
 * Routes queued GameEvents to the engine's EngineTasks. dispatchAll drains a queue and calls
 * dispatch for each event. dispatch walks the engine's object list from tail to head and stops at
 * the first task for which tryDeliver reports the event finished. deliver invokes the listeners
 * that the task keeps per event type. While a task holds the capture, only that task receives
 * events.
 */
package com.elvario.v1_6.engine;

public final class EventRouter
{
  private GameEngine owner;
  private EngineTask captured;

  public EventRouter(GameEngine w)
  {
    this.owner = w;
  }

  public final void dispatchAll(com.elvario.v1_6.util.ObjectQueue events)
  {
    // The queue's cursor is saved and restored around the drain, so iteration leaves it where it
    // was before the queue is cleared.
    com.elvario.v1_6.util.ListNode iter = events.getCursor();
    while (events.hasMore()) {
      com.elvario.v1_6.event.GameEvent ev = (com.elvario.v1_6.event.GameEvent)events.nextValue();
      dispatch(ev);
    }
    events.setCursor(iter);
    events.clear();
  }

  public final boolean hasCaptured() {
    if (this.captured != null) {
      return true;
    }
    return false;
  }

  public final boolean isCaptured(EngineTask ot) {
    if (this.captured == ot) {
      return true;
    }
    return false;
  }

  final void dispatch(com.elvario.v1_6.event.GameEvent ev) {
    com.elvario.v1_6.util.ObjectQueue objects = this.owner.getObjectList();
    // Walking from the tail with getPrev offers the event to tasks later in the list first.
    com.elvario.v1_6.util.ListNode iter = objects.getTail();

    boolean taskHandled = false;
    while (iter != null)
    {
      EngineTask et = (EngineTask)iter.getValue();
      taskHandled = tryDeliver(ev, et);
      if (taskHandled) {
        break;
      }
      iter = iter.getPrev();
    }

    // Each getObjectList is paired with releaseObjectList, even when the walk stops early. The
    // event is reset only after every delivery attempt.
    this.owner.releaseObjectList(objects);
    ev.reset();
  }

  /**
   * The capture is cleared only by the task that holds it; a call from any other task does
   * nothing.
   */
  final void release(EngineTask ot) {
    if (this.captured == ot)
      this.captured = null;
  }

  /**
   * Returns true if the capture was free or is already held by ot. It returns false while a
   * different task holds it.
   */
  final boolean capture(EngineTask ot)
  {
    if (this.captured == null) {
      this.captured = ot;
      return true;
    }
    if (this.captured == ot) {
      return true;
    }
    return false;
  }

  /**
   * Checked before each listener, so a listener that ends propagation or takes the capture stops
   * the remaining listeners. A task whose isAlive is false is offered only the event types in its
   * indices: with indices {0, 3}, a type 2 event is refused.
   */
  private final boolean accepts(com.elvario.v1_6.event.GameEvent ev, EngineTask et)
  {
    if (!ev.isHandled()) {
      return false;
    }
    if ((hasCaptured()) && (!isCaptured(et))) {
      return false;
    }
    if (!et.isAlive())
    {
      boolean isValid = false;

      int[] indices = et.getIndices();
      if (indices != null) {
        for (int i : indices) {
          if (i == ev.getType()) {
            isValid = true;
            break;
          }
        }

      }

      return isValid;
    }

    return true;
  }

  private final void deliver(com.elvario.v1_6.event.GameEvent ev, EngineTask et) {
    // The listener queue is chosen by event type, and its cursor is restored after delivery.
    com.elvario.v1_6.util.ObjectQueue queue = et.getEventQueue(ev.getType());
    com.elvario.v1_6.util.ListNode iter = queue.getCursor();
    // The event type selects the listener interface: 0 key, 1 motion, 2 button, 3 data. The action
    // then picks the callback; e.g. type 2 action 0 calls onButtonDown and action 1 calls
    // onButtonUp.
    switch (ev.getType())
    {
    case 0:
      com.elvario.v1_6.event.KeyInputEvent ke = (com.elvario.v1_6.event.KeyInputEvent)ev;
      switch (ev.getAction()) {
      case 0:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          com.elvario.v1_6.event.KeyEventListener listener = (com.elvario.v1_6.event.KeyEventListener)queue.nextValue();

          listener.onKey(ke);
        }
        break;
      case 1:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          queue.nextValue();
        }
        break;
      }

      break;
    case 1:
      com.elvario.v1_6.event.MouseMotionEvent me = (com.elvario.v1_6.event.MouseMotionEvent)ev;
      switch (ev.getAction()) {
      case 0:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          queue.nextValue();
        }
        break;
      case 2:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          queue.nextValue();
        }
        break;
      case 3:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          com.elvario.v1_6.event.MotionListener listener = (com.elvario.v1_6.event.MotionListener)queue.nextValue();

          listener.onMotion(me);
        }
        break;
      case 1:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          queue.nextValue();
        }
        break;
      }

      break;
    case 2:
      com.elvario.v1_6.event.MouseButtonEvent ae = (com.elvario.v1_6.event.MouseButtonEvent)ev;
      switch (ev.getAction()) {
      case 0:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          com.elvario.v1_6.event.ButtonListener listener = (com.elvario.v1_6.event.ButtonListener)queue.nextValue();

          listener.onButtonDown(ae);
        }
        break;
      case 1:
        while ((queue.hasMore()) && (accepts(ev, et))) {
          com.elvario.v1_6.event.ButtonListener listener = (com.elvario.v1_6.event.ButtonListener)queue.nextValue();

          listener.onButtonUp(ae);
        }
        break;
      }
      break;
    case 3:
      com.elvario.v1_6.event.DataEvent de = (com.elvario.v1_6.event.DataEvent)ev;
      while ((queue.hasMore()) && (accepts(ev, et))) {
        com.elvario.v1_6.event.DataListener listener = (com.elvario.v1_6.event.DataListener)queue.nextValue();

        listener.onData(de);
      }
      break;
    case 4:
      while ((queue.hasMore()) && (accepts(ev, et))) {
        queue.nextValue();
      }
      break;
    default:
      break;
    }
    queue.setCursor(iter);
  }

  /**
   * A true result stops dispatch's walk. While a capture exists, tasks other than the holder
   * return false, so the walk passes them by. The holder stops the walk if the event stops
   * reporting isHandled or the holder still has the capture afterwards. Without a capture, the
   * walk stops once isHandled turns false.
   */
  private final boolean tryDeliver(com.elvario.v1_6.event.GameEvent event, EngineTask et)
  {
    if (this.captured != null) {
      if (isCaptured(et)) {
        deliver(event, et);
        if (!event.isHandled()) return true;
        if (isCaptured(et)) return true;
      }

    }
    else
    {
      deliver(event, et);
      if (!event.isHandled()) return true;
    }

    return false;
  }
}
