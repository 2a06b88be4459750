/*
 * Links a node to its neighbours and exposes the value it carries; lists match nodes through
 * sameValueAs.
 */
package com.elvario.v1_6.util;

public interface ListNode {

    public abstract boolean sameValueAs( ListNode node );

    public abstract ListNode getNext();

    public abstract Object getValue();

    public abstract ListNode getPrev();

    public abstract void setNext( ListNode node );

    public abstract void setPrev( ListNode node );
}
