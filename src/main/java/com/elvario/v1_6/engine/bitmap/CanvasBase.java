/*
 * Ties an applet scene to the bitmap back end. createSurface builds a Surface with this scene as
 * its host; the Surface's component calls back initialize, which moves keyboard focus to that
 * component. createResourceLoader supplies an ImageLoader over the scene's container.
 */
package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.BufferPool;
import com.elvario.v1_6.engine.GameContext;
import com.elvario.v1_6.engine.ZipResourceLoader;
import com.elvario.v1_6.engine.java.AppletScene;

import java.awt.Component;

public abstract class CanvasBase extends AppletScene
{
    public CanvasBase(final GameContext context, final String title, final int width, final int height) {
        super(context, title, width, height);
    }
    
    @Override
    public final void initialize() {
        ((Component)this.getSurface().getComponent()).requestFocus();
    }
    
    @Override
    protected final BufferPool createSurface() {
        return new Surface(this.getTitle() + "_surface", this.getWidth(), this.getHeight(), this);
    }
    
    @Override
    protected final ZipResourceLoader createResourceLoader() {
        return new ImageLoader(super.getContainer());
    }
}
