package com.elvario.v1_6.util;

/**
 * An object which has a priority key.
 */
public interface Prioritized extends ListNode {

    /**
     * The key the scheduler orders and compares by.
     */
    public abstract double getPriority();

    public abstract boolean belongsAfter( Prioritized other );
}
