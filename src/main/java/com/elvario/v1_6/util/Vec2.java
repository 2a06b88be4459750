/*
 * Holds a mutable 2D point or offset with public coordinates.
 */
package com.elvario.v1_6.util;

/**
 * A 2D vector.
 */
public final class Vec2 {

    public final boolean equals( Object obj ){

        if( obj instanceof Vec2 ){

            Vec2 other = ( Vec2 ) obj;

            // Compares doubles exactly: 0.0 equals -0.0, and a NaN coordinate never equals
            // anything, itself included.
            if( x == other.x && y == other.y ){

                return true;
            }
            return false;
        }
        return false;
    }

    public final void setXY( double x, double y ){

        this.x = x;
        this.y = y;
    }

    public final String toString(){

        return "(" + x + ", " + y + ")";
    }

    /**
     * Starts at the origin.
     */
    public Vec2(){

        x = 0;
        y = 0;
    }

    public Vec2( double x, double y ){

        setXY( x, y );
    }

    public double x;
    public double y;
}
