package com.elvario.v1_6.util.paths;

import com.elvario.v1_6.util.LineSegment;

/**
 *  <P> A {@link Path Path} whose segments approximate cubic Bezier
 *  curves.  Each segment is set with a constant speed via {@link
 *  Segment#setWithSpeed(double, double, double, double, double)
 *  setWithSpeed(double, double, double, double, double)}.
 */
public final class BezierPath extends Path {

    /** <P> Adds segments along a cubic Bezier curve to the path.
     *  {@code key} holds the start point, the two control points and
     *  the end point as successive x, y pairs.
     *  <P> The last sample falls on the end of the curve; the end of
     *  the last segment is then moved exactly onto the specified end
     *  point.
     */
    public final void appendCubic(double[] key, double speed, int numSegments) {
        double		lastX = key[0];
        double		lastY = key[1];

        double		step;
        double		x, y;
        double u;
        double tt;

        // numSegments must be positive. Each step advances t by 1/numSegments.
        step = 1.0/numSegments;
        // This runs numSegments times. With numSegments = 4, t takes 0.25, 0.5, 0.75 and 1.0, and
        // four segments are added.
        for(int segment= 1; segment <= numSegments; segment++) {
            double	uuu;
            double	tuu3;
            double	ttu3;
            double	ttt;
            Segment	seg;

            double t = (step*segment);

            // These four weights are the cubic Bernstein terms. At t = 1 they are 0, 0, 0 and 1,
            // which gives exactly the end point.
            tt = t*t;
            u = 1.0 - t;
            ttt = tt*t;
            ttu3 = 3.0*tt*u;
            tuu3 = 3.0*t*(u*u);
            uuu = u*u*u;

            x = ((key[0]*uuu)+
                 (key[2]*tuu3)+
                 (key[4]*ttu3)+
                 (key[6]*ttt));
            y = ((key[1]*uuu)+
                 (key[3]*tuu3)+
                 (key[5]*ttu3)+
                 (key[7]*ttt));

            seg = new Segment();
            seg.setWithSpeed(lastX, lastY, x, y, speed);
            this.addSegment(seg);
            // Each new segment starts where the previous one ended, which keeps the path
            // connected.
            lastX = seg.x2;
            lastY = seg.y2;
        }

        // Make sure the real ending point is the ending point
        // of our path.
        LineSegment	last = this.getSegment(this.segmentCount()-1);
        last.x2 = key[6];
        last.y2 = key[7];
}
}
