/*
 * Precomputes sine, negated sine and cosine for each whole degree from 0 to 360, filled once when
 * the class loads.
 */
package com.elvario.v1_6.util;

/**
 * A lookup table providing pre-computed values for sine and cosine.
 */
public abstract class TrigTable {

    public static final double[] sinTable    = new double[ 361 ];
    public static final double[] negSinTable = new double[ 361 ];
    public static final double[] cosTable    = new double[ 361 ];

    static {
        initTables();
    }

    /**
     * Casts after flooring, so -0.5 gives -1 rather than 0.
     */
    public static final int floor( double value ){

        return (int) Math.floor( value );
    }

    public static final int ceil( double value ){

        return ( int ) Math.ceil( value );
    }

    private static final void initTables(){

        for( int i = 0; i < 361; i++ ){

            double radians = i * ( Math.PI / 180.0 );

            sinTable[ i ] = Math.sin( radians );
            cosTable[ i ] = Math.cos( radians );
        }

        // Quarter turns are set exactly, so cosTable[ 90 ] reads 0 instead of a tiny rounding
        // residue.
        sinTable[ 360 ] = sinTable[ 0 ] = 0;
        cosTable[ 360 ] = cosTable[ 0 ] = 1.0;

        sinTable[ 90  ] = 1.0;
        cosTable[ 90  ] = 0;

        sinTable[ 180 ] = 0;
        cosTable[ 180 ] = -1.0;

        sinTable[ 270 ] = -1.0;
        cosTable[ 270 ] = 0;

        // Filled after the exact values are set, so the negated table matches them.
        for( int i = 0; i < 361; ++i ){

            negSinTable[ i ] = -sinTable[ i ];
        }
    }
}
