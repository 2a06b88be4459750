package com.elvario.v1_6.util;

import com.elvario.v1_6.script.StructValue;

/**
 * Specifies a floating point rectangle within
 * a screen coordinate space.
 */

public final class Rect {

    //
    //	Public Members
    //

    public double    left;
    public double    top;
    public double    width;
    public double    height;

    //
    //	Constructors
    //

    public Rect () {
        this(0, 0, 0, 0);
    }

    public Rect (double left, double top, double width, double height) {
        // No check is made; zero or negative sizes are stored as given and count as empty.
        this.setBounds(left, top, width, height);
    }

    public Rect (Rect original) {
        this.setBounds(original.left, original.top, original.width, original.height);
    }

    //
    //	Public Methods
    //

    /**
     * If this rectangle is non-empty, then the bounds of
     * <b>this</b> are expanded to include <b>other</b> as well.
     * However, if this rectangle was empty, then <b>this</b>
     * becomes an exact copy of <b>other</b>.
     */

    public final void includeRect (Rect other) {
        double left;
        double top;
        double right;
        double bottom;

        // An empty rectangle is replaced, not unioned, so an empty (0,0,0,0) does not stretch the
        // result to the origin: adding (10,10,5,5) gives (10,10,5,5), not (0,0,15,15). Whether
        // other is empty is not checked.
        if (!this.isEmpty()) {
            left = Math.min(this.left, other.left);
            top = Math.min(this.top, other.top);
            right = Math.max(this.right(), other.right());
            bottom = Math.max(this.bottom(), other.bottom());
            this.setBounds(left, top, right - left, bottom - top);
        } else {
            this.copyFrom(other);
        }
    }

    /**
     * Checks whether a given point falls within the bounds of this
     * rectangle.  A small fuzz factor is employed to make sure
     * that two points on the border of this rectangle still are counted
     * as within the rectangle.  Since a rectangle is really a set of
     * areas, a point on the edge is a member as well as if the point
     * were just slightly inside the rectangle.
     *
     * @param	x				screen x coordinate.
     * @param	y				screen y coordinate.
     * @return  <b>true</b> if point was in rectangle.
     */
    public final boolean containsPoint (double x, double y) {
        // The 0.001f literal is a float widened to double. Left and top tests are inclusive, right
        // and bottom strict but pushed out by the fuzz, so a point exactly on the right or bottom
        // edge counts.
        double  fuzzyAdjust = 0.001f;
        return ((x >= this.left - fuzzyAdjust) && (x < this.right() + fuzzyAdjust)
                && (y >= this.top - fuzzyAdjust) && (y < this.bottom() + fuzzyAdjust));
    }

    /**
     * Checks whether this object identifies the same coordinates as
     * the given rectangle.  Different dimensions are not allowed
     * to match.
     */
    public final boolean equals (Object o) {
        // Exact double comparison, with none of the tolerance containsPoint uses.
        if (o instanceof Rect) {
            Rect otherrect = (Rect) o;
            if ((this.left == otherrect.left) && (this.top == otherrect.top)
                    && (this.width == otherrect.width) && (this.height == otherrect.height)) {
                return (true);
            }
            return (false);
        }
        return (false);
    }

    public final double bottom () {
        return (this.top + this.height);
    }

    public final int heightInt () {
        return (TrigTable.ceil(this.height));
    }

    public final double right () {
        return (this.left + this.width);
    }

    public final int widthInt () {
        return (TrigTable.ceil(this.width));
    }

    public final int leftInt () {
        return (TrigTable.floor(this.left));
    }

    public final int topInt () {
        return (TrigTable.floor(this.top));
    }

    /**
     * Clips this rectangle to its intersection with the given one.
     * If the rectangles do not overlap, then this rectangle is left unchanged.
     *
     * @return <b>true</b> if the rectangle overlapped this one and this one
     * was clipped to the overlapping area.
     */

    public final boolean intersectWith (Rect other) {
        return (this.intersectBounds(other.left, other.top, other.width, other.height));
    }
    
    /**
     * Similar to <b>intersectWith</b> in its functionality, this method
     * clips this rectangle to its intersection with the given bounds.
     *
     * @param	sourceX			left coordinate.
     * @param	sourceY			top coordinate.
     * @param	sourceWidth		width of rectangle.
     * @param	sourceHeight	height of rectangle.
     * @return <b>true</b> if the rectangles overlapped and this one was clipped, else <b>false</b>.
     */

    public final boolean intersectBounds (double sourceX, double sourceY,
                                          double sourceWidth, double sourceHeight) {
        double left;
        double top;
        double right;
        double bottom;

        // Non-positive given sizes return false and leave this rectangle unchanged.
        if ((sourceWidth <= 0) || (sourceHeight <= 0)) {
            /*
             *  If there is no room for intersection,
             *  don't waste time copying bounds around.
             */

            return (false);
        }

        /*
         *  When rectangles overlap, keep only the common area.
         */

        if (this.overlapsBounds(sourceX, sourceY, sourceWidth, sourceHeight)) {
            left = Math.max(sourceX, this.left);
            top = Math.max(sourceY, this.top);
            right = Math.min(sourceX + sourceWidth, this.right());
            bottom = Math.min(sourceY + sourceHeight, this.bottom());
            // For example (0,0,10,10) clipped by (5,5,10,10) becomes (5,5,5,5).
            this.setBounds(left, top, right - left, bottom - top);
            return (true);
        }
        return (false);
    }

    /**
     * Simple check to see if there is an overlap between two
     * rectangle areas.
     *
     * @return <b>true</b> if there was an overlap, else <b>false</b>.
     */

    public final boolean overlaps (Rect other) {
        return (this.overlapsBounds(other.left, other.top, other.width, other.height));
    }

    /**
     * Simple check to see if there is an overlap between two
     * rectangle areas.
     *
     * @param	x				destination left.
     * @param	y				destination top.
     * @param	width			width in pixels.
     * @param	height			height in pixels.
     * @return <b>true</b> if there was an overlap, else <b>false</b>.
     */

    public final boolean overlapsBounds (double x, double y, double width, double height) {
        // All tests are strict, so rectangles that only touch along an edge do not overlap:
        // (0,0,10,10) and (10,0,5,10) give false.
        if (this.left >= (x + width)) {
            return (false);
        }
        if (this.top >= (y + height)) {
            return (false);
        }
        if (this.right() <= x) {
            return (false);
        }
        if (this.bottom() <= y) {
            return (false);
        }
        return (true);
    }

    /**
     *  Checks if the bounds of this rectangle are empty
     * (either width or height is not positive).
     *
     * @return <b>true</b> if there are no valid bounds for this rectangle.
     */

    public final boolean isEmpty () {
        // Negative sizes count as empty as well.
        if ((this.width <= 0) || (this.height <= 0)) {
            return (true);
        }
        return (false);
    }
    
    /**
     * Snaps to whole pixels: the position is floored and
     * the size is ceiled.
     */
    public final void snapToPixels () {
        this.setBounds(this.leftInt(), this.topInt(),
                       this.widthInt(), this.heightInt());
    }
    
    /**
     * Clears previous bounds and sets the new rectangle bounds.
     *
     * @param	left			left coordinate.
     * @param	top				top coordinate.
     * @param	width			width of rectangle.
     * @param	height			height of rectangle.
     */

    public final void setBounds (double left, double top, double width, double height) {

        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * Clears previous bounds and sets the new rectangle bounds.
     *
     * @param	source			script value to read the bounds from.
     */

    public final void setFromScript (StructValue source) {

        this.setBounds(source.requireDouble("x"), source.requireDouble("y"),
                       source.requireDouble("width"), source.requireDouble("height"));
    }

    /**
     * Clears previous bounds and sets the new rectangle bounds.
     *
     * @param	source			rectangle to copy from.
     */

    public final void copyFrom (Rect source) {

        this.left = source.left;
        this.top = source.top;
        this.width = source.width;
        this.height = source.height;
    }

    public final String toString() {
        return("{ " + this.left + ", " + this.top + ", " + this.width
               + ", " + this.height + " }");
    }

    /**
     * @return Whether <b>other</b>, both in extent and location,
     * is completely contained within this region.
     */
    public final boolean containsRect (Rect other) {
        // Checking all four corners with the fuzz of containsPoint lets other share this
        // rectangle's edges and still be contained.
        double otherRight = other.right(),
               otherBottom = other.bottom();
        return (this.containsPoint(other.left, other.top) &&
                this.containsPoint(other.left, otherBottom) &&
                this.containsPoint(otherRight, other.top) &&
                this.containsPoint(otherRight, otherBottom));
    }
}
