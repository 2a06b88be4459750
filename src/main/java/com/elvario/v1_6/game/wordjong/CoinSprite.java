/*
 * Flies a coin along a cubic curve from its current position to a stored target, then banks its
 * points. launch builds the curve and starts pathMover, whose "coin_to_score" event is routed to
 * perform. perform hides the coin, adds its points to the wild score when toScore is set or to the
 * game score otherwise, and plays a sound. moveTo instead seeks a point with mover, and setScale
 * resizes the animation frames.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.AnimatedSprite;
import com.elvario.v1_6.sprite.behavior.PathFollowBehavior;
import com.elvario.v1_6.sprite.behavior.SeekBehavior;
import com.elvario.v1_6.sprite.behavior.animation.Sequence;
import com.elvario.v1_6.util.ImageScaler;
import com.elvario.v1_6.util.Vec2;
import com.elvario.v1_6.util.paths.BezierPath;

public final class CoinSprite extends AnimatedSprite
        implements ValueCombiner
{
    private SeekBehavior mover;
    private PathFollowBehavior pathMover;
    private Vec2 target;
    private int points;
    private boolean toScore;
    /**
     * Original frames of the "default" sequence, captured on the first setScale call and kept so
     * that later scales start from them.
     */
    private PixelImage[] unscaled;
    private static final ImageScaler scaler = new ImageScaler();

    public CoinSprite(EngineTask parent, StructValue cfg)
    {
        super(parent);
        configure(cfg);
        init();
        // Only this constructor registers the coin as a named action; destroy unregisters it
        // whichever constructor was used.
        getGame().registerAction(this);
    }

    public CoinSprite(EngineTask parent)
    {
        super(parent);
        init();
    }

    public final void init()
    {
        mover = new SeekBehavior("mMover");
        addBehavior(mover);
        mover.setActive(false);
        pathMover = new PathFollowBehavior("mPathMover");
        // The event name matches getActionName, so this behavior's event is handled by perform.
        pathMover.setEvent("coin_to_score", this);
        addBehavior(pathMover);
        pathMover.setActive(false);
        target = new Vec2();
        toScore = false;
        points = 0;
    }

    public final void destroy()
    {
        getGame().unregisterAction(this);
        super.destroy();
    }

    public final boolean isMoving()
    {
        return pathMover.isActive();
    }

    /**
     * Acts on the coin passed as o1, not necessarily this instance, and reads that coin's own
     * toScore flag and points.
     */
    public final Object perform(Object o1, Object o2)
    {
        CoinSprite coin = (CoinSprite)o1;
        coin.setVisible(false);
        if (coin.toScore)
        {
            ((WordJongGame)getEngine()).addWildScore(coin.getPoints());
        }
        else
        {
            ((WordJongGame)getEngine()).addGameScore(coin.getPoints());
        }
        getEngine().playSound("register", false);
        return null;
    }

    public final String getActionName()
    {
        return "coin_to_score";
    }

    public final void moveTo(double posX, double posY)
    {
        mover.setTarget(posX, posY, 450D);
        mover.setActive(true);
    }

    public final void stop()
    {
        mover.setActive(false);
        pathMover.setActive(false);
    }

    public final void launch()
    {
        // Layout is start x,y, first control x,y, second control x,y, end x,y. The first control
        // point lies offsetX left of the start, the second offsetX right of the end, and both lie
        // offsetY below the smaller of the two y values, so the curve bulges past both ends. For
        // example, start (100, 400) and target (700, 100) give offsets 100 and 50 and control
        // points (0, 50) and (800, 50).
        double points[] = new double[8];
        points[0] = getX();
        points[1] = getY();
        points[6] = (int)target.x;
        points[7] = (int)target.y;
        double offsetX = Math.abs(points[6] - points[0]) / 6D;
        double offsetY = Math.abs(points[7] - points[1]) / 6D;
        points[2] = points[0] - offsetX;
        points[3] = Math.min(points[1], points[7]) - offsetY;
        points[4] = points[6] + offsetX;
        points[5] = points[3];
        BezierPath curve = new BezierPath();
        curve.appendCubic(points, 450D, 100);
        pathMover.setPath(curve);
        pathMover.setActive(true);
        playAnim("default", true);
        setVisible(true);
    }

    public final int getPoints()
    {
        return points;
    }

    public final void setTarget(int x, int y)
    {
        target.setXY(x, y);
    }

    public final void setPoints(int n)
    {
        points = n;
    }

    /**
     * Draws every frame of the "default" sequence at the given scale of its original size; 1
     * restores the originals.
     */
    public final void setScale(double scale)
    {
        Sequence seq = getSequence("default");
        // Frames are captured only while unscaled is null, so every call scales from the
        // originals: 0.5 followed by 2 yields frames twice the original size, not the original
        // size.
        if (unscaled == null)
        {
            unscaled = new PixelImage[seq.getFrameCount()];
            for (int i = 0; i < unscaled.length; i++)
                unscaled[i] = (PixelImage)seq.getFrame(i).getImage();
        }
        for (int i = 0; i < unscaled.length; i++)
        {
            PixelImage img = unscaled[i];
            if (scale != 1.0D)
                img = scaler.scale(img, (int)(img.getWidth() * scale), (int)(img.getHeight() * scale));
            seq.getFrame(i).setImage(img);
        }
        setFrame((PixelImage)getAnimation().getCurrentFrame().getImage());
    }

    public final void setToScore(boolean value)
    {
        toScore = value;
    }
}
