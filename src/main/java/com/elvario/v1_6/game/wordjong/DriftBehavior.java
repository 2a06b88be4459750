/*
 * Per-frame behaviour that moves a position by velocity times the frame's seconds, scaled by rate,
 * and redraws its sprite with a scaled copy of its image. When either travelled or elapsed reaches
 * its limit, it deactivates and fires its event instead of redrawing. All instances share one
 * ImageScaler.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.behavior.Behavior;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.ImageScaler;

public final class DriftBehavior extends Behavior
{
    private double positionX;
    private double positionY;
    private double velocityX;
    private double velocityY;
    private double maxElapsed;
    private double maxTravel;
    private double elapsed;
    private double travelled;
    private double rate;
    private PixelImage image;
    static private ImageScaler scaler;

    public final void onRun(Task task)
    {
        double dx = velocityX * task.getElapsedSeconds();
        double dy = velocityY * task.getElapsedSeconds();
        travelled += dx;
        elapsed += dx;
        positionX += rate * dx;
        positionY += rate * dy;
        // Both limits are checked before the redraw, so the step that reaches a limit shows no new
        // frame.
        if(travelled >= maxTravel)
        {
            finish();
            return;
        }
        if(elapsed >= maxElapsed)
        {
            finish();
            return;
        }
        ((ImageSprite)getSprite()).setFrame(scaler.scale(image, (int)positionY, (int)positionX));
    }

    public final void dispose()
    {
        super.dispose();
    }

    private void finish()
    {
        // Deactivating before firing lets listeners see isActive as false; FortuneBanner.perform
        // relies on this to call checkSymbolFade.
        setActive(false);
        fireEvent();
    }

    public DriftBehavior(String s)
    {
        super(s);
        // Only the first constructor creates the shared scaler.
        if(scaler == null)
            scaler = new ImageScaler();
    }
}
