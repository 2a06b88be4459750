/*
 * Presents an RGB back buffer on an AWT component. The constructor builds that component. Its
 * paint unlocks the default buffer and repaints everything. It calls the host engine's initialize
 * when added to a parent, and also on the first paint when isSunOrNewerJvm is true. paintRegions
 * locks the default buffer and reuses a Graphics from the component until consumeDirty reports a
 * change. It turns the buffer into an AWT image for the full area or for each dirty rectangle, and
 * it calls unlockDefault on every return path.
 */
package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.BufferPool;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.engine.java.JavaEnvironment;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.RectMerger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

public final class Surface extends BufferPool
{
    /**
     * This is the anonymous component built in the constructor; getComponent hands it out and
     * paintRegions draws on it.
     */
    private Component canvas;
    /**
     * Cached between draws; it is disposed when consumeDirty is true or freeBuffers runs.
     */
    private Graphics graphics;
    /**
     * Set only while one region is drawn, then flushed and cleared at once.
     */
    private Image buffer;
    
    public Surface(final String name, int width, int height, final GameEngine host) {
        super(name, width, height);
        this.canvas = new Component() {
            private Surface surface;
            private GameEngine engine;
            // True only until the first paint has called initialize.
            private boolean needsFocus;
            
            {
                this.surface = Surface.this;
                this.engine = host;
                this.needsFocus = JavaEnvironment.isSunOrNewerJvm();
            }
            
            @Override
            public final void update(final Graphics g) {
                this.paint(g);
            }
            
            @Override
            public final synchronized void paint(final Graphics g) {
                Surface.this.unlockDefault();
                this.surface.present(true, null);
                if (this.needsFocus) {
                    this.engine.initialize();
                    this.needsFocus = false;
                }
            }
            
            @Override
            public final boolean imageUpdate(final Image img, final int infoflags, final int x, final int y, final int width, final int height) {
                return true;
            }
            
            @Override
            public final void addNotify() {
                super.addNotify();
                // Runs after super.addNotify, so the component is displayable when initialize
                // requests focus on it.
                this.engine.initialize();
            }
        };
    }
    
    @Override
    public final Renderer createRenderer(final PixelImage image) {
        return new SpriteRenderer(image, this);
    }
    
    public final Object getComponent() {
        return this.canvas;
    }
    
    public final void present(final boolean fullRepaint, final Object dirtyRects) {
        this.paintRegions(fullRepaint, dirtyRects);
    }
    
    @Override
    protected final PixelImage[] allocateBuffers(final int w, final int h) {
        // Allocates a single RgbImage, which is what makes the RgbImage cast in paintRegions hold.
        return new RgbImage[] { new RgbImage(this.getName() + "_buffer0", w, h) };
    }
    
    @Override
    protected final void freeBuffers() {
        if (this.graphics != null) {
            this.graphics.dispose();
            this.graphics = null;
        }
        if (this.buffer != null) {
            this.buffer.flush();
            this.buffer = null;
        }
    }
    
    /**
     * With fullRepaint false, dirtyRects must be a RectMerger whose list nodes hold Rect values.
     */
    protected final void paintRegions(final boolean fullRepaint, final Object dirtyRects) {
        final RgbImage pixels = (RgbImage)this.lockDefaultBuffer();
        if (pixels == null) {
            this.unlockDefault();
            return;
        }
        synchronized (pixels) {
            // A dirty state drops the cached Graphics, so a fresh one is taken from the component
            // below.
            if (this.consumeDirty() && this.graphics != null) {
                this.graphics.dispose();
                this.graphics = null;
            }
            if (this.graphics == null) {
                this.graphics = this.canvas.getGraphics();
            }
            // getGraphics returns null while the component is not displayable; nothing is drawn
            // then, but the lock is still released.
            if (this.graphics == null) {
                this.unlockDefault();
                return;
            }
            if (fullRepaint) {
                // Sets the buffer's bounds to the whole surface before the buffer is given to
                // createImage as the image source.
                pixels.setBounds(0, 0, this.getWidth(), this.getHeight());
                this.buffer = this.canvas.createImage(pixels);
                this.graphics.setClip(0, 0, this.getWidth(), this.getHeight());
                this.graphics.drawImage(this.buffer, 0, 0, null);
                this.buffer.flush();
                this.buffer = null;
            }
            else {
                // only the dirty rectangles are pushed to the screen
                final RectMerger merger = (RectMerger)dirtyRects;
                // Each merged rect is drawn on its own: the buffer bounds and the clip are set to
                // the rect, and the image is drawn at its top-left corner.
                for (ListNode rect = merger.getRects().getHead(); rect != null; rect = rect.getNext()) {
                    final Rect bounds = (Rect)rect.getValue();
                    final int leftInt = bounds.leftInt();
                    final int topInt = bounds.topInt();
                    final int widthInt = bounds.widthInt();
                    final int heightInt = bounds.heightInt();
                    pixels.setBounds(leftInt, topInt, widthInt, heightInt);
                    this.buffer = this.canvas.createImage(pixels);
                    this.graphics.setClip(leftInt, topInt, widthInt, heightInt);
                    this.graphics.drawImage(this.buffer, leftInt, topInt, null);
                    this.buffer.flush();
                    this.buffer = null;
                }
            }
        }
        this.unlockDefault();
    }
}
