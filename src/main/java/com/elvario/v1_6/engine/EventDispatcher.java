/*
 * Collects game events from the subclass's input hooks into a pending queue, stamping each event
 * with the game's current time when it is enqueued. drainEvents swaps in a fresh queue under the
 * lock, so the caller owns the returned batch and new events go into the next one.
 */
package com.elvario.v1_6.engine;

import com.elvario.v1_6.event.GameEvent;
import com.elvario.v1_6.util.ObjectQueue;

public abstract class EventDispatcher {

	private ObjectQueue pendingEvents;
	private GameEngine game;

	public EventDispatcher(GameEngine game) {
		this.game = game;
		this.pendingEvents = new ObjectQueue();
	}

	public final synchronized void enqueue(GameEvent event) {
		event.markHandled(game.currentTime());
		pendingEvents.addNode(event);
	}

	public abstract void setKeyListening(boolean listening);

	public abstract void setMouseListening(boolean listening);

	public abstract void setMotionListening(boolean listening);

	public final synchronized void reset() {
		setKeyListening(false);
		setMouseListening(false);
		setMotionListening(false);
		pendingEvents.clear();
	}

	public final synchronized ObjectQueue drainEvents() {
		ObjectQueue out = pendingEvents;
		pendingEvents = new ObjectQueue();
		return out;
	}
}
