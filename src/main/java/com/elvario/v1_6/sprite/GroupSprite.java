/*
 * Groups sprites with no drawing of their own, holding children in a hashtable under caller-chosen
 * keys and acting on them as one. Its bounds are the smallest box around all children, computed
 * fresh on every call. Moves, fades, depth, colour, visibility and dirtiness are passed to every
 * child. Position and depth are passed as the change from the group's old value, so children keep
 * their offsets. destroy and detachChild destroy the children they remove.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;

import java.util.Enumeration;
import java.util.Hashtable;

public class GroupSprite extends Sprite {

    /**
     * Created in initialize. It is a raw Hashtable, so any key type works and enumeration order is
     * unspecified, which the min and max scans do not depend on.
     */
    private Hashtable children;

    public GroupSprite(EngineTask engine) {
        super(engine);
    }

    @Override
    protected final void initialize(String name) {
        children = new Hashtable<>();
        super.initialize(name);
    }

    public final double getBottom() {
        // The first child seeds the maximum and later children can only raise it; with no children
        // the result is 0.
        double bottom = 0.0;
        int count = 0;
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            if (count == 0) {
                bottom = ((Sprite) enumeration.nextElement()).getBottom();
                count++;
                continue;
            }
            double value;
            if ((value = ((Sprite) enumeration.nextElement()).getBottom()) > bottom) {
                bottom = value;
            }
        }
        return bottom;
    }

    public final double getHeight() {
        // For example, children with tops 10 and 30 and bottoms 50 and 80 give 80 - 10 = 70.
        return getBottom() - getTop();
    }

    public final double getLeft() {
        // Uses the same scan as getBottom but keeps the minimum; an empty group again gives 0.
        double left = 0.0;
        int count = 0;
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            if (count == 0) {
                left = ((Sprite) enumeration.nextElement()).getLeft();
                count++;
                continue;
            }
            double value;
            if ((value = ((Sprite) enumeration.nextElement()).getLeft()) < left) {
                left = value;
            }
        }
        return left;
    }

    public final double getRight() {
        double right = 0.0;
        int count = 0;
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            if (count == 0) {
                right = ((Sprite) enumeration.nextElement()).getRight();
                count++;
                continue;
            }
            double value;
            if ((value = ((Sprite) enumeration.nextElement()).getRight()) > right) {
                right = value;
            }
        }
        return right;
    }

    public final double getTop() {
        double top = 0.0;
        int count = 0;
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            if (count == 0) {
                top = ((Sprite) enumeration.nextElement()).getTop();
                count++;
                continue;
            }
            double value;
            if ((value = ((Sprite) enumeration.nextElement()).getTop()) < top) {
                top = value;
            }
        }
        return top;
    }

    public final double getWidth() {
        return getRight() - getLeft();
    }

    public final boolean isDrawable() {
        // The group is drawable once initialize has created the child table.
        if (children != null) {
            return true;
        }
        return false;
    }

    @Override
    public final void destroy() {
        // Every child is destroyed before the table is cleared.
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            ((Sprite) enumeration.nextElement()).destroy();
        }
        children.clear();
        super.destroy();
    }

    public final void draw(Renderer g) {}

    public final void attachChild(Object key, Sprite child) {
        // The child takes the group's visibility and is placed at the group's position; putChild
        // alone does neither.
        putChild(key, child);
        child.setVisible(isVisible());
        child.setPosition(getX(), getY());
    }

    public final void putChild(Object key, Sprite child) {
        // Hashtable.put replaces an existing child under the same key without destroying it, and a
        // null key or child throws NullPointerException.
        children.put(key, child);
    }

    public final void detachChild(Object key) {
        Sprite removed;
        // Unknown keys are ignored; a removed child is destroyed, not just detached.
        if ((removed = (Sprite) children.remove(key)) != null) {
            removed.destroy();
        }
    }

    @Override
    public final void setHsb(int hue, int saturation, int brightness) {
        super.setHsb(hue, saturation, brightness);
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            ((Sprite) enumeration.nextElement()).setHsb(hue, saturation, brightness);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            ((Sprite) enumeration.nextElement()).setVisible(visible);
        }
    }

    @Override
    public final void setX(double x) {
        // Children are shifted by the difference before the group's own x changes, e.g. moving
        // from 10 to 25 moves each child by 15; an unchanged value skips the loop.
        if (super.getX() != x) {
            double delta = x - super.getX();
            Enumeration enumeration = children.elements();
            while (enumeration.hasMoreElements()) {
                ((Sprite) enumeration.nextElement()).moveX(delta);
            }
            super.setX(x);
        }
    }

    @Override
    public final void setY(double y) {
        // Follows the same delta rule as setX, on the vertical axis.
        if (super.getY() != y) {
            double delta = y - super.getY();
            Enumeration enumeration = children.elements();
            while (enumeration.hasMoreElements()) {
                ((Sprite) enumeration.nextElement()).moveY(delta);
            }
            super.setY(y);
        }
    }

    @Override
    public final void setFade(double opacity) {
        // Fade is set to the same absolute value on each child, not as a delta, and only when it
        // changes.
        if (super.getFade() != opacity) {
            super.setFade(opacity);
            Enumeration enumeration = children.elements();
            while (enumeration.hasMoreElements()) {
                ((Sprite) enumeration.nextElement()).setFade(opacity);
            }
        }
    }

    @Override
    public final void setZ(double depth) {
        // Depth is passed as a delta and, unlike setX and setY, is applied even when unchanged,
        // which gives a zero delta.
        double delta = depth - super.getZOrder();
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            ((Sprite) enumeration.nextElement()).moveZ(delta);
        }
        super.setZ(depth);
    }

    @Override
    public final void markDirty() {
        super.markDirty();
        Enumeration enumeration = children.elements();
        while (enumeration.hasMoreElements()) {
            ((Sprite) enumeration.nextElement()).markDirty();
        }
    }

    protected final void drawAt(Renderer g, int x, int y) {}

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        destroy();
    }
}
