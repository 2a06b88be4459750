/*
 * Turns a RandomSource's doubles into ranged doubles and inclusive integers; every integer path
 * ends in jitter.
 */
package com.elvario.v1_6.util;

import com.elvario.v1_6.engine.RandomSource;

/**
 * A useful class for creating common types of random effects.
 */
public final class RandomRange {

    //
    //  Private Members
    //

    private RandomSource    rng;

    //
    //  Constructors
    //

    public RandomRange (RandomSource rng) {
        this.rng = rng;
    }

    //
    //  Public Methods
    //

    public final double uniform (double start, double end) {
        return (start + rng.nextDouble() * (end - start));
    }

    public final double jitter (double downInclusive, double upInclusive) {
        double down;
        double up;
        // Widening each end by just under half evens out truncation: for 1..3 the result spans
        // 1.0001 to 3.9999, yielding 1, 2 or 3.
        down = downInclusive - 0.4999;
        up = upInclusive + 0.4999;
        return (down + (up - down) * rng.nextDouble()) + 0.5;
    }

    public final int randomInt (int start, int end) {
        /*
         *  Order the endpoints; a negative lower endpoint
         *  is shifted into the non-negative range first.
         */

        if (start < end) {
            if (start < 0) {
                return (spanInt(start, end));
            }
            return (uniformInt(start, end));
        }
        if (end < 0) {
            return (spanInt(end, start));
        }
        return (uniformInt(end, start));
    }

    public final int spanInt (int start, int end) {
        int delta;

        // Shifting a negative start to zero keeps the draw non-negative, avoiding truncation
        // toward zero; -2..3 draws 0..5, then subtracts 2.
        delta = 0;
        if (start < 0) {
            delta = -start;
        }
        return (uniformInt(0, end + delta) - delta);
    }

    public final int uniformInt (int downInclusive, int upInclusive) {
        return ((int) jitter(downInclusive, upInclusive));
    }

}
