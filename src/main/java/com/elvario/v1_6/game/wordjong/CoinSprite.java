package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.AnimatedSprite;
import com.elvario.v1_6.sprite.behavior.PathFollowBehavior;
import com.elvario.v1_6.sprite.behavior.SeekBehavior;
import com.elvario.v1_6.util.Vec2;
import com.elvario.v1_6.util.paths.BezierPath;

/**
 * A coin that flies along a curve to its target. On arrival it hides, adds its points to the wild
 * score when toScore is set and to the game score otherwise, and plays "register".
 */
public final class CoinSprite extends AnimatedSprite
        implements ValueCombiner
{
    private SeekBehavior mover;
    private PathFollowBehavior pathMover;
    private Vec2 target;
    private int points;
    private boolean toScore;

    public CoinSprite(EngineTask parent, StructValue cfg)
    {
        super(parent);
        // Only this constructor registers the coin with the timer, and configure runs before init
        // here.
        configure(cfg);
        init();
        getTimer().registerAction(this);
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
        pathMover.setEvent("coin_to_score", this);
        addBehavior(pathMover);
        pathMover.setActive(false);
        target = new Vec2();
        toScore = false;
        points = 0;
    }

    public final void destroy()
    {
        getTimer().unregisterAction(this);
    }

    public final boolean isMoving()
    {
        return pathMover.isActive();
    }

    public final Object combine(Object o1, Object o2)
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

    public final String getName3()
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
        // Cubic Bezier points as x,y pairs: start, two control points, end. The controls sit one
        // sixth of the horizontal distance outside each end. They also sit one sixth of the
        // vertical distance above the smaller y of the two ends. For example, (0,300) to (600,0)
        // gives controls (-100,-50) and (700,-50).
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
        int pointCount = 0;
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

    public final void setToScore(boolean value)
    {
        toScore = value;
    }
}
