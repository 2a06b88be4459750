package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.GameContext;
import com.elvario.v1_6.engine.ResourceCache;
import com.elvario.v1_6.engine.UrlResolver;
import com.elvario.v1_6.engine.java.AppletBridge;

import java.applet.Applet;

/**
 * The engine an applet runs: a CanvasBase whose sounds come through the applet.
 */
public final class AppletCanvas extends CanvasBase
{
    public AppletCanvas(final GameContext context, final String title, final int width, final int height) {
        super(context, title, width, height);
    }
    
    @Override
    protected final ResourceCache createCache(final UrlResolver resolver) {
        return new AppletBridge(resolver, (Applet)this.getHost());
    }
    
    /**
     * A platform mode code rather than a rate: callers test it against 0 and 3. 0 is the plain
     * applet: the silent sound loop plays and no script is read ahead.
     */
    @Override
    public final int getPlatformMode() {
        return 0;
    }
}
