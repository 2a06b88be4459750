package com.elvario.v1_6.engine.java;

import java.util.Random;

/**
 * <p><b>Pure RND framework GameDC version</b></p>
 *
 * <p>A default random sequence source for language specific calculations.
 *
 */
public final class RandomSource extends Random
    implements com.elvario.v1_6.engine.RandomSource
{

} // end RandomSource

/* -- EOF -- */
