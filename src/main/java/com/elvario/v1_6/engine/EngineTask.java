/*
 * A game task that does its setup on a dedicated thread. attach registers it with the engine and
 * starts the thread; run creates a suspended scheduler Task, loads and applies scripts, then sets
 * started so activate can later set active and start the worker. The updating, active and enabled
 * flags together decide whether the worker runs, and stop hands the task back to the engine
 * through queueObject. Listener queues, a name-keyed sprite table and loaded resource names are
 * held until destroy clears them and removes each resource from the engine.
 */
package com.elvario.v1_6.engine;

import com.elvario.v1_6.event.ButtonListener;
import com.elvario.v1_6.event.DataListener;
import com.elvario.v1_6.event.KeyEventListener;
import com.elvario.v1_6.event.MotionListener;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.sprite.SpriteRenderer;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.task.TaskListener;
import com.elvario.v1_6.task.TaskScheduler;
import com.elvario.v1_6.util.ArrayHashtable;
import com.elvario.v1_6.util.ObjectArrayList;
import com.elvario.v1_6.util.ObjectQueue;

public abstract class EngineTask implements Runnable, TaskListener {

	/**
	 * Set only by activate and cleared by destroy; isRunning needs both this and enabled.
	 */
	private boolean active = false;
	private boolean enabled = true;

	protected final GameEngine game;
	protected final ZipResourceLoader manager;
	/**
	 * Requested update state; the worker starts only when this and active are both true, and
	 * canUpdate also requires that no other task holds the event router capture.
	 */
	private boolean updating;
	protected final TaskScheduler taskQueue;

	private boolean alive = true;

	private ObjectArrayList loadedResources;

	private ArrayHashtable spriteMap;
	private String name;
	private boolean destroyed = false;
	private Thread thread = null;
	private Task worker = null;
	private boolean started = false;
	/**
	 * Listener queues indexed by event type: 0 key, 1 motion, 2 button, 3 data; none of the
	 * addEventHandler overloads use index 4. destroy sets this to null.
	 */
	private ObjectQueue[] eventQueues;
	private int[] indices = null;
	protected final SpriteRenderer spriteManager;
	private double scrollX = 0;
	private double scrollY = 0;
	private boolean stopping = false;

	private boolean muted = false;

	public EngineTask(String name, GameEngine engine) {
		updating = false;
		this.name = name;
		this.game = engine;
		spriteManager = new SpriteRenderer(this.game);
		taskQueue = this.game.getTaskScheduler();
		manager = this.game.getResourceLoader();
		loadedResources = new ObjectArrayList(1);
		spriteMap = new ArrayHashtable();

		// getEventQueue indexes this array directly with the event type, so a type outside 0..4
		// throws ArrayIndexOutOfBoundsException.
		eventQueues = new ObjectQueue[5];
		for (int i = 0; i < eventQueues.length; i++) {
			eventQueues[i] = new ObjectQueue();
		}

	}

	public abstract void loadScript();

	public abstract void applyScripts();

	public final synchronized void addEventHandler(DataListener l) {
		// A listener that is already queued is not added again, so it appears in the queue only
		// once.
		if (eventQueues[3].findNode(l) == null)
			eventQueues[3].addNode(l);
	}

	public final synchronized void addEventHandler(KeyEventListener l) {
		if (eventQueues[0].findNode(l) == null)
			eventQueues[0].addNode(l);
	}

	public final synchronized void addEventHandler(ButtonListener l) {
		if (eventQueues[2].findNode(l) == null)
			eventQueues[2].addNode(l);
	}

	public final synchronized void addEventHandler(MotionListener l) {
		if (eventQueues[1].findNode(l) == null)
			eventQueues[1].addNode(l);
	}

	public final void addSprite(Sprite sprite) {

		spriteMap.put(sprite.getName(), sprite);
	}

	public final void addLoadedResources(ObjectArrayList names) {
		loadedResources.addAll(names);
	}

	/**
	 * A task equals only itself among tasks, but it also equals a String that matches its name: a
	 * task named "menu" equals "menu", yet "menu".equals(task) is false, so the match works only
	 * with the task as receiver.
	 */
	public final boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (obj instanceof EngineTask) {
			if (this == obj) {
				return true;
			} else {
				return false;
			}
		} else if (obj instanceof String) {
			String name = (String) obj;
			return name.equals(this.getName());
		} else {
			return false;
		}
	}

	public void onRun(Task task) {

	}

	public final GameEngine getGame() {
		return this.game;
	}

	public final ZipResourceLoader getManager() {
		return this.manager;
	}

	public final SpriteRenderer getSpriteManager() {
		return this.spriteManager;
	}

	public final synchronized ObjectQueue getEventQueue(short eventType) {
		return eventQueues[eventType];
	}

	public final String getName() {
		return this.name;
	}

	public final int[] getIndices() {
		return indices;
	}

	public final Sprite getSprite(String name) {
		return (Sprite) spriteMap.get(name);
	}

	public final TaskScheduler getTaskQueue() {
		return this.taskQueue;
	}

	public final double getScrollX() {
		return this.scrollX;
	}

	public final double getScrollY() {
		return this.scrollY;
	}

	public final boolean isStopping() {

		return this.stopping;
	}

	public final boolean isAlive() {

		return this.alive;
	}

	public final boolean isActive() {

		return this.active;
	}

	public final boolean isRegistered() {
		return this.game.getEventRouter().isCaptured(this);
	}

	public final boolean isRunning() {

		if (enabled && this.isActive()) {
			return true;
		} else
			return false;
	}

	public final boolean canUpdate() {

		// Busy means some other task holds the event router capture; this task then may not update
		// even when updating is set.
		boolean busy = this.game.getEventRouter().hasCaptured()
				&& !this.game.getEventRouter().isCaptured(this);

		if (updating && !busy) {
			return true;
		} else
			return false;
	}

	/**
	 * Marks the task as stopping, pauses the worker through setUpdating(false), and drops the
	 * thread reference so a later startThread creates a new thread. It then passes the task to
	 * game.queueObject, and any failure there is reported instead of thrown.
	 */
	public void stop() {
		this.stopping = true;
		this.setAlive(false);
		this.setUpdating(false);
		indices = null;
		try {
			thread = null;
			game.queueObject(this);
		} catch (Throwable e) {
			DebugAssert.reportError(e);
		}

	}

	public void setAlive(boolean alive) {

		this.alive = alive;
	}

	public final void attach() {

		game.addObject(this);
		this.startThread();
	}

	public final void launchAndWait(boolean join) {

		this.attach();
		// With join true, this returns only after run has finished setup or stopped early.
		if (join) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public final void playSound(String soundKey, boolean loop) {

		if (!muted) {
			game.getCache().play(soundKey, loop);
		}

	}

	public final synchronized void removeEventHandler(KeyEventListener l) {

		if (eventQueues != null) {
			eventQueues[0].removeValue(l);
		}
	}

	public final synchronized void removeEventHandler(ButtonListener l) {

		if (eventQueues != null) {
			eventQueues[2].removeValue(l);
		}
	}

	public final synchronized void removeEventHandler(MotionListener l) {

		if (eventQueues != null) {
			eventQueues[1].removeValue(l);
		}
	}

	public final Sprite removeSprite(String name) {

		return (Sprite) spriteMap.remove(name);
	}

	/**
	 * Runs once on the setup thread. The worker Task is created under the game's monitor and left
	 * suspended until activate or setUpdating starts it. Each stage returns early once isInvalid
	 * reports that the engine has stopped. The thread != null checks skip loading and applying
	 * scripts if stop has cleared the thread in the meantime.
	 */
	public final void run() {
		try {

			if (thread != null) {
				synchronized (game) {
					if (this.isInvalid()) {
						return;
					}
					worker = new Task(this, this);

					worker.setPriority(1000.0);
					worker.setAutoDispose(false);
					worker.suspend();
				}
			}

			if (this.isInvalid()) {
				return;
			}

			if (this.isInvalid()) {
				return;
			}

			if (thread != null) {
				this.loadScript();
			}

			if (this.isInvalid()) {
				return;
			}

			if (thread != null) {
				this.applyScripts();
			}

			if (!isInvalid()) {
				started = true;
			}

		} catch (ThreadDeath td) {
			throw td;
		} catch (Throwable t) {
			DebugAssert.reportError(t);
		}
	}

	public final boolean isInvalid() {

		if (game == null)
			return true;

		if (!game.isRunning())
			return true;
		return false;
	}

	/**
	 * Starts the worker only when the task is already active, so a call before activate just
	 * stores the flag and activate starts the worker later. Turning updating off, or any call
	 * while inactive, pauses the worker.
	 */
	public final void setUpdating(boolean updating) {
		this.updating = updating;

		if (this.updating && this.isActive()) {
			if (worker != null) {
				worker.start();
			}
		} else {
			if (worker != null) {
				worker.pause();
			}
		}
	}

	public final boolean updateRegistration(boolean state) {

		if (state) {
			return game.getEventRouter().capture(this);
		} else {
			game.getEventRouter().release(this);
			return false;
		}

	}

	public final void setLifecycle(boolean open) {

		if (open) {
			this.setUpdating(true);
			this.setAlive(true);
			this.setEnabled(true);
		} else {
			this.setUpdating(false);
			this.setAlive(false);
			this.setEnabled(false);
		}
	}

	public final void setIndices(int[] indices) {
		this.indices = indices;
	}

	/**
	 * Invalidates the game only when the value actually changes.
	 */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			game.invalidate();
		}
	}

	/**
	 * Creates a thread only while the field is null; after stop clears it, the next call starts a
	 * fresh thread.
	 */
	public final void startThread() {

		try {

			if (thread == null) {

				thread = new Thread(this, this.toString() + "_thread");
				thread.start();
			}
		} catch (Throwable e) {
			DebugAssert.reportError(e);
		}
	}

	public final void stopSound(String soundKey) {

		game.getCache().stop(soundKey);
	}

	/**
	 * A second call raises an assertion report, but teardown still proceeds. Resource names are
	 * removed from the engine last-added first. The worker is disposed, each sprite is destroyed,
	 * and all flags are cleared, so isRunning and canUpdate return false afterwards.
	 */
	protected void destroy() {

		DebugAssert.assertTrue(!this.destroyed,
				(this.getName() + " " + this.toString() + " already destroyed"));

		this.stopping = true;
		this.destroyed = true;
		while (!loadedResources.isEmpty()) {
			String name = (String) loadedResources.removeLast();
			game.removeResource(name);
		}
		if (worker != null) {
			worker.dispose();
		}
		Object[] vec = spriteMap.toArray();

		for (int i = 0; i < vec.length; i++) {
			Sprite sprite = (Sprite) vec[i];
			sprite.destroy();
		}
		spriteMap.clear();
		this.active = false;
		enabled = false;
		alive = false;
		updating = false;
		this.spriteManager.clear();
		if (eventQueues != null) {
			for (int i = 0; i < eventQueues.length; i++) {
				ObjectQueue eq = eventQueues[i];

				if (eq != null)
					eq.clear();
			}
		}
		eventQueues = null;
		game.invalidate();
	}

	final boolean isStarted() {
		return started;
	}

	/**
	 * Consumes the started flag. The first call after a successful run sets active and starts the
	 * worker if updating was already requested; later calls do nothing until started is set again.
	 * If stop has cleared the thread, active stays false but started is still consumed.
	 */
	final void activate() {

		if (started) {
			if (thread != null) {
				active = true;

				if (updating) {
					worker.start();
				}
			}
			started = false;
		}
	}

	final ArrayHashtable getSpriteMap() {

		return spriteMap;
	}
}
