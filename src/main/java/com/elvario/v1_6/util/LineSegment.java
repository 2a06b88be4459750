/*
 * Holds a mutable segment with public endpoint coordinates and derives its length and signed
 * deltas from them.
 */
package com.elvario.v1_6.util;

/**
 * A simple line segment object containing endpoints.
 */

public class LineSegment {

    //
    //  Public Members
    //

    public double   x1;
    public double   y1;
    public double   x2;
    public double   y2;

    //
    //  Constructors
    //

    public LineSegment (double x1, double y1, double x2, double y2) {
        this.setEndpoints(x1, y1, x2, y2);
    }

    //
    //  Public Methods
    //

    public final double lengthLabelled (String label) {
        // The label is ignored; the result always equals length().
        return (length());
    }

    public final double length () {
        double dx;
        double dy;

        // Direction does not matter here because both differences are squared.
        dx = x1 - x2;
        dy = y1 - y2;

        return (Math.sqrt(dx * dx + dy * dy));
    }

    public final double deltaX () {
        // Deltas run from the first endpoint to the second, so swapping endpoints flips their
        // signs.
        return (x2 - x1);
    }

    public final double deltaY () {
        return (y2 - y1);
    }

    public final void setEndpoints (double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public String toString () {
        return ("Line(" + x1 + ", " + y1 + ") (" + x2 + ", " + y2 + ")");
    }
    
}
