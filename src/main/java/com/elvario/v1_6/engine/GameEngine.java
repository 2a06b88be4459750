/*
 * Holds the shared state of one game (host, resource loader, cache, surface, event dispatcher and
 * router, a queue of tasks, named actions and dirty rectangles) and builds most of it through
 * abstract factory methods that a platform subclass supplies. init wires the parts and starts the
 * loop thread, and dispose tears them down once. The task queue is guarded by a BinarySemaphore:
 * getObjectList acquires it and releaseObjectList releases it, so callers must pair the two. Tasks
 * handed to queueObject wait in a separate list until processPending removes and destroys them.
 * The redraw and update flags are set by requestUpdate and invalidate and are read and cleared by
 * the package-private consume methods.
 */
package com.elvario.v1_6.engine;

import java.net.URL;
import java.util.Enumeration;

public abstract class GameEngine
{
    private GameContext host;
    private ZipResourceLoader loader;
    private String title;
    private BufferPool surface;
    private ResourceCache cache;
    private EventDispatcher dispatcher;
    private EventRouter eventRouter;
    private GameLoopThread loopThread;
    private UrlResolver urlResolver;
    private com.elvario.v1_6.util.ObjectQueue objectQueue;
    /**
     * Set by init and cleared only by dispose; both it and isRunning are synchronized on the
     * engine.
     */
    private boolean running;
    /**
     * Both flags start true in init, so the first consumeRedraw and consumeUpdate calls each
     * return true.
     */
    private boolean redrawRequested;
    private boolean updatePending;
    private int width;
    private int height;
    private com.elvario.v1_6.util.RectMerger rectMerger;
    private com.elvario.v1_6.util.RandomRange random;
    /**
     * Tasks waiting for processPending to remove them from objectQueue and destroy them; this list
     * is used without the lock.
     */
    private com.elvario.v1_6.util.ObjectList pendingObjects;
    /**
     * Maps an action name to its ValueCombiner; names are unique because registerAction replaces
     * an earlier entry.
     */
    private com.elvario.v1_6.util.ArrayHashtable actions;
    /**
     * Guards objectQueue; dispose shuts it down instead of releasing it.
     */
    private BinarySemaphore lock;
    /**
     * Only created and cleared within this class.
     */
    private com.elvario.v1_6.util.ArrayHashtable scratchTable;

    protected GameEngine()
    {
        DebugLog.print("\n\nCreated with the Examplesoft gaming engine\nCopyright (c)2001-2005 Examplesoft Labs\nAll rights reserved\nwww.examplesoft.example\n\n");
    }

    /**
     * The parts are made in dependency order: cache needs urlResolver, and lock and the flags are
     * set before loopThread.start(). Subclass initialize() runs last, after the loop has started.
     */
    protected void init(GameContext host, String title, int width, int height)
    {
        this.host = host;
        this.title = title;
        this.width = width;
        this.height = height;
        running = true;
        scratchTable = new com.elvario.v1_6.util.ArrayHashtable();
        loader = createResourceLoader();
        random = createRandom();
        loopThread = createLoopThread();
        surface = createSurface();
        objectQueue = new com.elvario.v1_6.util.ObjectQueue();
        pendingObjects = new com.elvario.v1_6.util.ObjectList();
        rectMerger = new com.elvario.v1_6.util.RectMerger();
        actions = new com.elvario.v1_6.util.ArrayHashtable();
        dispatcher = createController();
        eventRouter = new EventRouter(this);
        urlResolver = createUrlResolver();
        cache = createCache(urlResolver);
        redrawRequested = true;
        updatePending = true;
        lock = new BinarySemaphore(false);
        loopThread.start();
        initialize();
    }

    /**
     * Always reports a missing action through DebugAssert.fail before returning null.
     */
    public final Object invokeAction(String name, Object data1, Object data2)
    {
        return(invokeAction(name, data1, data2, true));
    }

    public abstract ColorSource createColor(int rgb);

    public final Object invokeAction(String name, Object data1, Object data2, boolean debugLog)
    {
        // A missing name yields null, reported only when debugLog is true; otherwise both data
        // values go to perform unchanged and its result is returned.
        ValueCombiner action = (ValueCombiner)actions.get(name);

        if (action == null)
        {
            if (debugLog)
                DebugAssert.fail("Could not find action '" + name + "' - params(" + data1 + ")");
            return(null);
        }

        return(action.perform(data1, data2));
    }

    public abstract TextureFormat createFont(String name, int style, int size);

    public final void removeResource(String name)
    {
        loader.removeResource(name);
    }

    public final ZipResourceLoader getResourceLoader()
    {
        return(loader);
    }

    public final URL getBaseUrl()
    {
        return(host.getBaseUrl());
    }

    public final com.elvario.v1_6.util.RectMerger getDirtyRects()
    {
        return(rectMerger);
    }

    public final EventRouter getEventRouter()
    {
        return(eventRouter);
    }

    public final int getWidth()
    {
        return(width);
    }

    public final int getHeight()
    {
        return(height);
    }

    /**
     * Walks the task queue under the lock, so it blocks while another thread holds the list from
     * getObjectList.
     */
    public final EngineTask findComponent(String name)
    {
        EngineTask at;

        lock.acquire();
        for (com.elvario.v1_6.util.ListNode n = objectQueue.getHead(); n != null; n = n.getNext())
        {
            at = (EngineTask)n.getValue();

            // The match is decided by EngineTask.equals called with the name string.
            if (at.equals(name))
            {
                // Released before the early return so that a successful lookup does not leave the
                // lock held.
                lock.release();
                return at;
            }
        }
        lock.release();

        return(null);
    }

    public final String getTitle()
    {
        return(title);
    }

    public final UrlResolver getUrlResolver()
    {
        return(urlResolver);
    }

    public abstract int getPlatformMode();

    public final com.elvario.v1_6.util.RandomRange getRandom()
    {
        return(random);
    }

    public final GameContext getHost()
    {
        return(host);
    }

    public final ResourceCache getCache()
    {
        return(cache);
    }

    public final BufferPool getSurface()
    {
        return(surface);
    }

    public final long currentTime()
    {
        return(System.currentTimeMillis());
    }

    public final com.elvario.v1_6.task.TaskScheduler getTaskScheduler()
    {
        // The scheduler comes from the loop thread's stepper, so this works only after init has
        // created loopThread.
        return(loopThread.getStepper().getTimer());
    }

    public abstract void initialize();

    public final void clearDirtyRects()
    {
        rectMerger.clear();
    }

    /**
     * Sets only the redraw flag; invalidate sets both the redraw and the update flag.
     */
    public final void requestUpdate()
    {
        redrawRequested = true;
    }

    protected abstract BufferPool createSurface();

    protected abstract GameLoopThread createLoopThread();

    protected abstract EventDispatcher createController();

    protected final UrlResolver createUrlResolver()
    {
        return(new UrlResolver(this));
    }

    protected abstract com.elvario.v1_6.util.RandomRange createRandom();

    public final boolean hasAction(String name)
    {
        return actions.containsKey(name);
    }

    protected abstract ResourceCache createCache(UrlResolver resolver);

    public final synchronized boolean isRunning()
    {
        return running;
    }

    /**
     * Runs its body only once, because running is cleared first. The scheduler and loopThread are
     * stopped before shared state is cleared.
     */
    public final synchronized void dispose()
    {
        if (!running)
            return;

        running = false;

        com.elvario.v1_6.task.TaskScheduler timer;
        // The scheduler may be null, so it is only cleared when present.
        if ((timer = getTaskScheduler()) != null)
            timer.clear();

        loopThread.stop();
        surface.release();

        loader.clearResources();
        cache.clear();
        scratchTable.clear();
        // These three resets act on class-wide state, which would otherwise carry over to the next
        // engine in the same process.
        com.elvario.v1_6.util.ObjectList.releasePool();
        DebugAssert.resetErrors();
        com.elvario.v1_6.sprite.Sprite.resetNameCounter();

        dispatcher.reset();

        // Held for the rest of dispose and ended by shutdown rather than release.
        lock.acquire();

        com.elvario.v1_6.util.ListNode cursor;
        // The queue cursor is saved, the queue is walked with hasMore and nextValue, and the
        // cursor is put back after clear; tasks that report isStopping are skipped, and all others
        // are destroyed.
        cursor = objectQueue.getCursor();

        while (objectQueue.hasMore())
        {
            EngineTask at;
            if (!((at = (EngineTask)objectQueue.nextValue()).isStopping()))
                at.destroy();
        }

        objectQueue.clear();
        objectQueue.setCursor(cursor);
        lock.shutdown();

        pendingObjects.clear();
        actions.clear();
    }

    /**
     * This overload resolves the path with resolveLocal, while the two-argument one uses
     * resolveRemote with trimming and debug output turned off.
     */
    public final void loadAsset(String relativePath, EngineTask handler, boolean trimImages, boolean debugIt)
    {
        loadAssetsFrom(urlResolver.resolveLocal(relativePath), handler, trimImages, debugIt);
    }

    public final void loadAsset(String relativePath, EngineTask handler)
    {
        loadAssetsFrom(urlResolver.resolveRemote(relativePath), handler, false, false);
    }

    public final void loadAssetsFrom(URL url, EngineTask handler, boolean trimImages, boolean debugIt)
    {
        // Checked before and again after the load, because dispose can run while the load is under
        // way; after it, nothing is merged and the handler is not called.
        if (!isRunning())
            return;

        ZipResourceLoader resourceLoader;
        // Each call loads into a fresh loader, so its keys can be listed apart from what the main
        // loader already holds.
        resourceLoader = createResourceLoader();
        resourceLoader.setDebugEnabled(debugIt);

        if (!resourceLoader.load(url))
        {
            // On failure the handler is never called, so it cannot tell a failed load from one
            // still running.
            DebugAssert.reportError(new Throwable("trouble loading assets: " + url.toString()));
            return;
        }

        if (!isRunning())
            return;

        if (trimImages)
            resourceLoader.trimImages();

        // Merges into the main loader and yields only the keys from this load, which go to the
        // handler when one is given.
        com.elvario.v1_6.util.ObjectArrayList stringList = loadAssets(resourceLoader);

        if (handler != null)
            handler.addLoadedResources(stringList);
    }

    /**
     * Returns with the lock held; the caller must call releaseObjectList when done, or every other
     * queue operation blocks.
     */
    public final com.elvario.v1_6.util.ObjectQueue getObjectList()
    {
        lock.acquire();
        return(objectQueue);
    }

    public final synchronized void addEvent(com.elvario.v1_6.event.GameEvent event)
    {
        dispatcher.enqueue(event);
    }

    /**
     * A duplicate name is reported, yet the put still happens and replaces the earlier action.
     */
    public final void registerAction(ValueCombiner action)
    {
        String key = action.getActionName();
        if (actions.containsKey(key))
            DebugAssert.fail("duplicate action registration - " + key);

        actions.put(key, action);
    }

    public final void invalidate()
    {
        updatePending = true;
        requestUpdate();
    }

    public final void addObject(EngineTask component)
    {
        lock.acquire();
        // Adding a task already in the queue does nothing.
        if (!((objectQueue.containsValue(component))))
            objectQueue.addNode(component);
        lock.release();
    }

    final boolean consumeRedraw()
    {
        // Read and clear in one call; a request made between another thread's read and clear is
        // lost because the pair is not synchronized.
        boolean result = redrawRequested;
        redrawRequested = false;
        return(result);
    }

    final boolean consumeUpdate()
    {
        boolean result = updatePending;
        updatePending = false;
        return(result);
    }

    final void processPending()
    {
        // The lock is held only around each removal, so destroy runs without it and may itself
        // take the lock.
        while (!(pendingObjects.isEmpty()))
        {
            EngineTask task = (EngineTask)pendingObjects.removeFirst();
            lock.acquire();
            objectQueue.removeValue(task);
            lock.release();
            task.destroy();
        }
    }

    final void dispatchEvents()
    {
        // Drains every queued event from the dispatcher and hands the batch to the router.
        eventRouter.dispatchAll(dispatcher.drainEvents());
    }

    final void queueObject(EngineTask task)
    {
        pendingObjects.addNode(task);
    }

    public final void removeObject(EngineTask component)
    {
        lock.acquire();
        com.elvario.v1_6.util.ListNode node;
        if ((node = objectQueue.findNode(component)) != null)
            objectQueue.removeNode(node);
        lock.release();
    }

    public final void releaseObjectList(com.elvario.v1_6.util.ObjectQueue queue)
    {
        // The queue argument is not used; this only releases the lock taken by getObjectList.
        lock.release();
    }

    public final void unregisterAction(ValueCombiner action)
    {
        // Removes by name, so whatever action is registered under that name goes, even if it is a
        // different instance.
        actions.remove(action.getActionName());
    }

    protected abstract ZipResourceLoader createResourceLoader();

    /**
     * Merges the loaded resources into the loader and returns the loaded keys.
     */
    private final com.elvario.v1_6.util.ObjectArrayList loadAssets(ZipResourceLoader load)
    {
        loader.mergeFrom(load);
        // Starts with room for 10 keys and is trimmed to the exact count after filling.
        com.elvario.v1_6.util.ObjectArrayList stringList = new com.elvario.v1_6.util.ObjectArrayList(10);

        for (Enumeration e = load.getResources().keys(); e.hasMoreElements();)
            stringList.add(e.nextElement());

        stringList.trimToSize();

        return stringList;
    }

    // Collects the parameters p1, p2, ... : null if none, the value itself if one, else an array.
    public static final Object collectArgs(com.elvario.v1_6.script.StructValue params)
    {
        com.elvario.v1_6.util.ObjectArrayList values = new com.elvario.v1_6.util.ObjectArrayList(1);

        // Scanning stops at the first missing name: with p1, p2 and p4 present the result is an
        // array of the p1 and p2 values, and p4 is ignored.
        int i = 1;

        String name = "p" + i;

        while(params.containsKey(name))
        {
            values.add(params.requireElement(name));
            name = "p" + (++i);
        }

        i = values.size();

        if (i == 0)
            return null;

        if (i == 1)
            return values.get(0);

        // Only the array case casts to ScriptValue; a single value is returned without a cast.
        com.elvario.v1_6.script.ScriptValue[] d = new com.elvario.v1_6.script.ScriptValue[i];

        for (int ii = 0; ii < i; ii++)
            d[ii] = (com.elvario.v1_6.script.ScriptValue)values.get(ii);

        return d;
    }
}
