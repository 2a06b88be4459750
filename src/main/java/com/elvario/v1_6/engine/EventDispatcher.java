package com.elvario.v1_6.engine;

import com.elvario.v1_6.event.GameEvent;
import com.elvario.v1_6.util.ObjectQueue;

public abstract class EventDispatcher {

	private ObjectQueue pendingEvents;
	private GameEngine game;

	public EventDispatcher(GameEngine gme) {
		this.game = gme;
		this.pendingEvents = new ObjectQueue();
	}

	public final synchronized void enqueue(GameEvent obj) {
		obj.markHandled(game.currentTime());
		pendingEvents.addNode(obj);
	}

	public abstract void applyEnabled(boolean enabled);

	public abstract void applyPaused(boolean paused);

	public abstract void applyVisible(boolean visible);

	public final synchronized void reset() {
		applyEnabled(false);
		applyPaused(false);
		applyVisible(false);
		pendingEvents.clear();
	}

	public final synchronized ObjectQueue drainEvents() {
		ObjectQueue out = pendingEvents;
		pendingEvents = new ObjectQueue();
		return out;
	}
}
