package com.elvario.v1_6.util;

/**
 * A 2D vector type.  A MutableVector can be used as either a position
 * or magnitude depending on the context and operations.
 */
public final class MutableVector {

    public final void add( MutableVector v ){

        x += v.x;
        y += v.y;
    }

    public final boolean equals( Object obj ){

        if( obj instanceof MutableVector ){

            MutableVector other = ( MutableVector ) obj;

            if( x != other.x ){
                return false;
            }
            if( y != other.y ){
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the angle of the vector in degrees.
     *
     * @return The angle of the vector.
     */
    public final double getAngle(){

        // A zero vector reports 0 degrees.
        if( x == 0.0 && y == 0.0 ){
            return 0.0;
        }

        // Negated so angles grow toward negative y, in the range 0 to 360. For example, (0, -1)
        // gives 90 and (0, 1) gives 270.
        double angle = ( -Math.atan2( y, x ) * ( 180.0 / Math.PI ) );

        if( angle < 0.0 ){
            angle += 360.0;
        }
        return angle;
    }

    /**
     * Returns the length of the vector.
     *
     * @return The length of the vector.
     */
    public final double getLength(){

        if( x == 0.0 && y == 0.0 ){
            return 0.0;
        }

        return Math.sqrt( x * x + y * y );
    }

    public final double getLengthSquared(){

        return x * x + y * y;
    }

    /**
     * Returns the vector's x value.
     * @return The vector's x value.
     */
    public final double getX(){

        return x;
    }

    /**
     * Returns the x value multiplied by the given value.
     */
    public final double scaledX( double value ){

        return x * value;
    }

    /**
     * Returns the vector's y value.
     *
     * @return The vector's y value.
     */
    public final double getY(){

        return y;
    }

    public final double scaledY( double value ){

        return y * value;
    }

    /**
     * Returns true if x = y = 0.
     *
     * @return True if x and y = 0.
     */

    public final boolean isZero(){

        if( x == 0.0 && y == 0.0 ){
            return true;
        }
        return false;
    }

    /**
     * Resets the vector's values to 0.
     */
    public final void reset(){

        x = 0.0;
        y = 0.0;
    }

    /**
     * Scales the vector's y value by the specified amount.
     * @param scalar The scalar quantity.
     */
    public final void scaleY( double scalar ){

        y *= scalar;
    }

    /**
     * Scales the vector by the specified amount.
     *
     * @param scalar The scalar quantity.
     */
    public final void scale( double scalar ){

        x *= scalar;
        y *= scalar;
    }

    /**
     * Sets the values of the vector by calculating the delta between
     * two sets of points.
     *
     * @param x1 The first x value.
     * @param y1 The first y value.
     * @param x2 The second x value.
     * @param y2 The second y value.
     */
    public final void setFromPoints( double x1, double y1, double x2, double y2 ){

        // Points from the first point to the second.
        x = ( x2 - x1 );
        y = ( y2 - y1 );
    }

    /**
     * Sets the x and y values of the vector using polar coordinates.
     *
     * @param length The length component in polar coordinates.
     * @param angle The angle component in polar coordinates, in degrees.
     */
    public final void setPolar( double length, double angle ){

        angle *= ( Math.PI / 180.0 );

        x = ( length * Math.cos( angle ) );
        // Mirrors getAngle; for example, setPolar(1, 90) gives about (0, -1).
        y = ( length * -Math.sin( angle ) );
    }

    public final void setLength( double length ){

        // A zero vector has no direction and stays unchanged.
        if( isZero() ){
            return;
        }

        // For example, (3, 4) set to length 10 scales by 2 to (6, 8).
        scale( length / getLength() );
    }

    /**
     * Sets the values of the vector directly.
     * @param x The x value.
     * @param y The y value.
     */
    public final void set( double x, double y ){
        this.x = x;
        this.y = y;
    }

    public final String toString(){

        return "x ="      + ( x ) +
                     ":  y ="   + ( y ) +
                     ":  mag = "+ ( getLength() ) +
                     ":  Angle = "+ ( getAngle() );
    }

    public MutableVector(){

        reset();
    }

    protected double x = 0.0;
    protected double y = 0.0;
}
