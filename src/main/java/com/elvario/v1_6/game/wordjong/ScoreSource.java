/*
 * Declares five read-only queries on a scoring entry; implementations supply all behaviour.
 */
package com.elvario.v1_6.game.wordjong;

public interface ScoreSource
{
    int getCount();

    boolean isReady();

    String getLabel();

    int getWeight();

    int getLimit();
}
