package com.elvario.v1_6.engine.bitmap;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.adaptors.EngineAdaptor;

/**
 * Applet host whose game is drawn through the bitmap engine.
 */
public abstract class AbstractScene extends EngineAdaptor
{
    /**
     * The applet's name titles the engine's thread and surface.
     */
    @Override
    protected final GameEngine createGame(final int width, final int height) {
        return new AppletCanvas(this, this.getName(), width, height);
    }
}
