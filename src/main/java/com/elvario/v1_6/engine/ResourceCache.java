/*
 * Loads playable resources by name from URLs built by the resolver and caches each result under
 * the requested name, so later plays reuse it. play loads a missing resource on demand when
 * autoLoad is set. It acts only while the subclass reports isReady and the cache is not suspended,
 * and clear stops and releases every cached entry.
 */
package com.elvario.v1_6.engine;

import com.elvario.v1_6.util.ArrayHashtable;
import java.net.URL;

public abstract class ResourceCache {

	protected boolean autoLoad = true;
	protected ArrayHashtable cache;
	protected UrlResolver urlResolver;
	private boolean suspended = false;
	/**
	 * Appended only when building the URL; the cache key stays the plain name, so load("hit") with
	 * suffix ".wav" fetches "hit.wav" but stores the result under "hit".
	 */
	private String suffix = null;

	public ResourceCache(UrlResolver resolver) {
		cache = new ArrayHashtable();
		this.urlResolver = resolver;
	}

	public void clear() {
		Object[] vec = cache.toArray();

		for (int i = 0; i < vec.length; i++) {
			GameStateListener sm = (GameStateListener) vec[i];
			sm.stop();
			sm.release();

		}

		cache.clear();

	}

	public final GameStateListener get(String name) {

		return (GameStateListener) cache.get(name);
	}

	public final GameStateListener load(String resource) {

		String actual = applySuffix(resource);
		GameStateListener out = null;
		URL url = null;

		if (urlResolver != null) {
			url = urlResolver.resolveBase(actual);
		} else {
			try {
				url = new URL(actual);
			} catch (Exception ex) {
				EngineLog.reportException(ex);
				return null;
			}
		}

		// A failed load returns null and is not cached, so the next play with autoLoad tries
		// again.
		if ((out = loadFromUrl(url)) != null)
			cache.put(resource, out);

		return out;
	}

	public final void play(String resource, boolean loop) {

		if (isReady()) {
			if (!suspended) {
				GameStateListener sm = get(resource);

				if (sm == null && autoLoad) {
					sm = load(resource);
				}

				if (sm != null) {
					if (loop) {
						sm.loop();
					} else {
						sm.play();
					}
				}
			}
		}

	}

	public final void setSuffix(String fileSuffix) {
		this.suffix = fileSuffix;
	}

	public final void stop(String resource) {
		if (isReady()) {
			GameStateListener sm = get(resource);

			if (sm != null) {
				sm.stop();
			}
		}

	}

	protected abstract GameStateListener loadFromUrl(URL url);

	protected abstract boolean isReady();

	private final String applySuffix(String name) {
		String out = name;
		if (suffix != null)
			out += suffix;
		return out;
	}
}
