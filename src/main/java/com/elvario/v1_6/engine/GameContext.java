package com.elvario.v1_6.engine;

import java.net.URL;

/**
* Game interface used by the engine.
 */
public abstract interface GameContext {
	/**
	 * Creates a task bound to the given engine.
	 */
	public abstract EngineTask createRenderer(GameEngine w);

	/**
	 * Returns the name of the Game instance.
	 */
	public abstract String getName();

	/**
	 * Returns the file path for the argument.
	 */
	public abstract String resolvePath(String file);

	/**
	 * Returns the base URL of the Game.
	 */
	public abstract URL getBaseUrl();

	/**
	 * Sets a UrlResolver listener.
	 */
	public abstract void setListener(UrlResolver loader);
}
