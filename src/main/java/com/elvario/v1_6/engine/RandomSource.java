/*
 * Provides random double values to callers, one at a time.
 */
package com.elvario.v1_6.engine;

public interface RandomSource {

	public double nextDouble();
}
