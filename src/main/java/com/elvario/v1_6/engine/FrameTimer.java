/*
 * Measures the milliseconds between successive tick calls using the game's clock. It also counts
 * frames, and that count restarts each time about one second of frame time has built up.
 */
package com.elvario.v1_6.engine;

public final class FrameTimer {

	private long lastTime, currentTime;
	/**
	 * Defaults to 33 ms (0.033 s) until the first tick replaces it with a measured delta.
	 */
	private long frameDelta = 33;
	private double frameDeltaSeconds = frameDelta / 1000.0;

	private int framesThisSecond;
	private long accumulatedMillis;

	public FrameTimer(GameEngine game) {
		reset(game);
	}

	public final long getFrameDelta() {
		return frameDelta;
	}

	public final double getFrameDeltaSeconds() {
		return frameDeltaSeconds;
	}

	public final void reset(GameEngine game) {
		currentTime = lastTime = game.currentTime();
		framesThisSecond = 0;
		accumulatedMillis = 0;
	}

	public final void tick(GameEngine game) {
		lastTime = currentTime;
		currentTime = game.currentTime();
		frameDelta = currentTime - lastTime;
		frameDeltaSeconds = frameDelta / 1000.0;
		framesThisSecond++;

		accumulatedMillis += frameDelta;

		if (accumulatedMillis >= 1000) {
			framesThisSecond = 0;
			accumulatedMillis = 0;
		}
	}

}
