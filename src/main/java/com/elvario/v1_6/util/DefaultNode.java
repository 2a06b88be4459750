/*
 * Holds any object in a doubly linked list node whose links start null, which is the unlinked
 * state NodeList reads. Two nodes match through sameValueAs when they wrap the identical object,
 * compared by identity rather than equals.
 */
package com.elvario.v1_6.util;

public final class DefaultNode implements ListNode {

    public DefaultNode( Object value ){

        this.value = value;

        next       = null;
        prev       = null;
    }

    public final boolean sameValueAs( ListNode node ){

        if( value == node.getValue() ){

            return true;
        }
        return false;
    }

    public final ListNode getNext(){

        return next;
    }

    public final Object getValue(){

        return value;
    }

    public final ListNode getPrev(){

        return prev;
    }

    public final void setNext( ListNode node ){

        next = node;
    }

    public final void setPrev( ListNode node ){

        prev = node;
    }

    protected Object value;

    private ListNode next;

    private ListNode prev;
}
