/*
 * Keeps a fixed set of same-sized pixel buffers, each guarded by its own binary semaphore so one
 * holder at a time works on a buffer. Subclasses create the buffers in allocateBuffers during
 * construction. release shuts down each lock and releases each buffer before calling freeBuffers
 * for the subclass's own cleanup.
 */
package com.elvario.v1_6.engine;

public abstract class BufferPool {

	private String name;
	private PixelImage[] buffers;
	private int width;
	private int height;
	private BinarySemaphore[] locks;
	private boolean dirty = false;

	/**
	 * The lock array is sized from whatever allocateBuffers returns, so locks[i] always guards
	 * buffers[i].
	 */
	protected final void initialize(String name, int width, int height) {
		this.name = name;
		this.width = width;
		this.height = height;
		buffers = allocateBuffers(width, height);
		locks = new BinarySemaphore[buffers.length];

		for (int i = 0; i < locks.length; i++) {
			locks[i] = new BinarySemaphore(false);
		}
	}

	public final synchronized void release() {

		for (int i = 0; i < buffers.length; i++) {
			if (buffers[i] != null) {
				locks[i].shutdown();
				buffers[i].release();
				buffers[i] = null;
			}
		}

		freeBuffers();
	}

	/**
	 * Calls initialize, so allocateBuffers runs before any subclass constructor body and cannot
	 * rely on subclass fields assigned there.
	 */
	public BufferPool(String name, int w, int h) {
		initialize(name, w, h);
	}

	public abstract Renderer createRenderer(PixelImage image);

	public final int getHeight() {
		return height;
	}

	public final String getName() {
		return name;
	}

	public abstract Object getComponent();

	public final int getWidth() {
		return width;
	}

	public final PixelImage lockBuffer(int i) {
		locks[i].acquire();
		return buffers[i];
	}

	public final PixelImage lockDefaultBuffer() {
		return lockBuffer(0);
	}

	public final void unlockBuffer(int i) {
		locks[i].release();
	}

	public abstract void present(boolean fullRepaint, Object dirtyRects);

	protected abstract PixelImage[] allocateBuffers(int w, int h);

	protected abstract void freeBuffers();

	protected final boolean consumeDirty() {
		boolean out = this.dirty;
		dirty = false;
		return out;
	}

	public final void unlockDefault() {
		unlockBuffer(0);
	}

}
