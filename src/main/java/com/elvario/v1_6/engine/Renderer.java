/*
 * Base for drawing onto one destination image. It holds state that subclass draw calls read: a
 * viewport that starts as the full image, a fade factor, a tint, a text format, a color source and
 * a mode. saveViewport and restoreViewport keep a single saved copy, so a nested save overwrites
 * the earlier one.
 */
package com.elvario.v1_6.engine;

import com.elvario.v1_6.util.Rect;

public abstract class Renderer {
	protected PixelImage surface;
	protected ColorSource colorSource;
	protected double fade = 1.0;
	protected Rect viewport = new Rect();
	protected Rect savedViewport = new Rect();
	protected TextureFormat format;
	/**
	 * Red, green and blue tint components; getTint returns this same array, so a caller that
	 * changes it changes the renderer's tint.
	 */
	protected float[] tint = {0, 0, 0};

	protected int mode = 0;

	/**
	 * The viewport's left and top keep the Rect defaults; only its size comes from the image.
	 */
	public Renderer(PixelImage dest) {
		surface = dest;
		viewport.width = surface.getWidth();
		viewport.height = surface.getHeight();
	}

	public abstract void forgetText(String text);

	public abstract void forgetAllText();

	public abstract void drawImage(PixelImage src, int x, int y);

	public abstract void drawText(String text, int x, int y);

	public final Rect getViewport() {
		return viewport;
	}

	public final double getFade() {
		return fade;
	}

	public final TextureFormat getFormat() {
		return format;
	}

	public final float[] getTint() {
		return tint;
	}

	public final void saveViewport() {
		savedViewport.copyFrom(viewport);
	}

	public final void setViewport(int left, int top, int width, int height) {
		viewport.left = left;
		viewport.top = top;
		viewport.width = width;
		viewport.height = height;
	}

	public final void setColorSource(ColorSource cs) {
		colorSource = cs;
	}

	public final void setFade(double fade) {
		this.fade = fade;
	}

	public final void setFormat(TextureFormat format) {
		this.format = format;
	}

	public final void setTint(float r, float g, float b) {
		this.tint[0] = r;
		this.tint[1] = g;
		this.tint[2] = b;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void restoreViewport() {
		viewport.copyFrom(savedViewport);
	}

}
