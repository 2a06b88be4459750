package com.elvario.v1_6.util.paths;

import com.elvario.v1_6.util.LineSegment;
import com.elvario.v1_6.util.Vec2;

/**
 *  <P> A line segment with ancillary data: the speed of travel
 *  along it, the time that travel takes, and an arbitrary attached
 *  object ("baggage").
 */
public final class Segment extends LineSegment {

    /** The speed of a character traveling along a segment. */
    private double speed;
    /** The length of time it takes to travel along a segment. */
    private double time;
    /** Used to store an arbitrary piece of information for each segment. */
    private Object baggage;

    // Constructors
    /** See {@link LineSegment LineSegment} for
     *  more information.
     */
    public Segment() {
	// All four endpoints start at zero, so they need setting before the segment is used.
	super(0.0, 0.0, 0.0, 0.0);
    }

    /** See {@link LineSegment LineSegment} for
     *  more information.
     */
    protected Segment(double x1, double y1, double x2, double y2,
		      double theSpeed, double theTime) {
	super(x1, y1, x2, y2);
	// set applies the endpoints already passed to the super constructor again, then stores the
	// speed and time.
	this.set(x1, y1, x2, y2, theSpeed, theTime);
    }

    /** <P> Returns the data attached to a segment.
     */
    public final Object getBaggage() {
	return (this.baggage);
    }

    /** See {@link #setWithSpeed(double, double, double, double,
     *  double) setWithSpeed} for a description of speed.
     */
    public final double getSpeed() {
	return (this.speed);
    }

    /** See {@link #setWithSpeed(double, double, double, double,
     *  double) setWithSpeed} for a description of time.
     */
    public final double getTime() {
	return (this.time);
    }

    /** <P> This computes the point a certain <i>time</i> along the
     *  segment away from endpoint 1.
     *
     *  @return The point on the segment's line at that time.
     */
    public final Vec2 pointAt(double localTime)
    {
	double          deltaX, deltaY;
	double		fractionalOffset;

	deltaX = deltaX();
	deltaY = deltaY();
	// A localTime of 0 gives endpoint 1, and a localTime equal to time gives endpoint 2. Values
	// outside that range are not clamped and extend along the line.
	fractionalOffset = localTime / this.time;

        return new Vec2(x1 + (deltaX*fractionalOffset),
                          y1 + (deltaY*fractionalOffset));
    }

    /** <P> This sets the two endpoints together with the speed and
     *  the time.
     *
     *  @param theSpeed The velocity of a character using this segment
     *  expressed in terms of "units / second."
     *  @param theTime The time allocated for this particular segment.
     */
    public final void set(double x1, double y1, double x2, double y2,
                          double theSpeed, double theTime) {
	this.setEndpoints(x1, y1, x2, y2);
	this.speed = theSpeed;
	this.time = theTime;
    }

    /** Sets the endpoints and the speed; the time is derived from
     *  the segment's length divided by the speed, times 1000.
     */
    public final void setWithSpeed(double x1, double y1, double x2, double y2,
				   double theSpeed) {
        super.setEndpoints(x1, y1, x2, y2);

	this.speed = theSpeed;
	// Speed is in units per second, so the factor of 1000 puts time in milliseconds. For example,
	// length 50 at speed 100 gives 500. A zero speed gives an infinite or NaN time rather than an
	// exception.
	this.time = this.lengthLabelled("setWithSpeed")/this.speed * 1000.0;
    }

    /** <P> Creates a segment out of a pre-existing one between two
     *  times along it.  The new segment keeps this segment's speed.
     *
     *  @param startTime The start time along this segment.
     *  @param endTime The end time along this segment.
     */
    public final Segment subSegment(double startTime, double endTime) {
	double		duration;
	double          deltaX, deltaY;
	double		startFraction, endFraction;

	deltaX = x2 - x1;
	deltaY = y2 - y1;
	// Here startTime and endTime are times, not coordinates. If time is 1000, then startTime = 250 and endTime = 750 cover the
	// middle half of the line, and the new segment's time is 500.
	duration = endTime - startTime;
	startFraction = startTime / this.time;
	endFraction = endTime / this.time;

	return new Segment(x1 + (deltaX*startFraction), y1 + (deltaY*startFraction),
			     x1 + (deltaX*endFraction), y1 + (deltaY*endFraction),
			     this.speed, duration);
    }

    /** Returns the {@code speed}, {@code time} and baggage for the
     * segment, along with its endpoints.
     *
     * @see LineSegment#toString
     */
    public final String toString() {
	return (super.toString() +
		" - speed = " + this.getSpeed() +
		"; time = " + this.getTime() +
		"; Baggage = " + this.getBaggage());
    }
} // End of public class Segment.
