/*
 * Keeps a doubly linked list whose nodes carry their own links, so a node can be in only one list
 * at a time and membership is read from those links. Adding appends at the tail. moveBefore and
 * moveAfter reposition a node already present, and addFirst and addLast are built on them.
 * Removing or clearing nulls a node's links, so it reads as free again.
 */
package com.elvario.v1_6.util;

public class NodeList {

    public final void add( ListNode node ){
        // Re-adding a node that is present is ignored; it is not moved.
        if( contains( node ) ){
            return;
        }
        if( head == null ){
            tail = node;
            head = node;
            node.setNext( null );
            node.setPrev( null );
        }
        else {
            node.setNext( null );
            node.setPrev( tail );
            tail.setNext( node );
            tail = node;
        }
    }

    public final boolean contains( ListNode node ){
        // Judged from the node's own links, where any link counts as present. A lone node counts
        // only when it matches the head, which covers the single-element list.
        if( !( node.getNext() == null ) || !( node.getPrev() == null ) ){
            return true;
        }
        if( head != null && head.sameValueAs( node ) ){
            return true;
        }
        return false;
    }

    public final boolean has( ListNode node ){

        return contains( node );
    }

    public final ListNode getHead(){

        return head;
    }

    public final ListNode getTail(){

        return tail;
    }

    /**
     * Walks index steps from the head. The index must lie from 0 to size - 1, since a walk past
     * the tail reaches null.
     */
    public final ListNode nodeAt( int index ){

        ListNode ret = head;

        for( int i = 0; i < index; i++ ){
            ret = ret.getNext();
        }
        return ret;
    }

    public final boolean isEmpty(){

        if( head == null ){
            return true;
        }
        return false;
    }

    /**
     * Returns false when either node is absent or the two match. Otherwise it removes the node and
     * splices it in before the target, making it the head when the target was the head.
     */
    public final boolean moveBefore( ListNode node, ListNode target ){

        if( !contains( node ) ){
            return false;
        }
        if( !node.sameValueAs( target ) ){
            if( !contains( target ) ){
                return false;
            }
            else {
                remove( node );
                if( head == null || target.sameValueAs( head ) ){
                    head = node;
                    node.setNext( target );
                    target.setPrev( node );
                }
                else {
                    ListNode prev = target.getPrev();
                    node.setPrev( prev );
                    node.setNext( target );
                    target.setPrev( node );
                    prev.setNext( node );
                }
                return true;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Mirrors moveBefore. When the target is the tail, the node becomes the new tail through add.
     */
    public final boolean moveAfter( ListNode node, ListNode target ){

        if( !contains( node ) ){
            return false;
        }
        if( !node.sameValueAs( target ) ){
            if( !contains( target ) ){
                return false;
            }
            else {
                remove( node );
                if( tail == null || target.sameValueAs( tail ) ){
                    add( node );
                }
                else {
                    ListNode next = target.getNext();
                    node.setPrev( target );
                    node.setNext( next );
                    target.setNext( node );
                    next.setPrev( node );
                }
                return true;
            }
        }
        else {
            return false;
        }
    }

    public final Object peekLast(){

        if( !isEmpty() ){
            return tail.getValue();
        }
        return null;
    }

    /**
     * Returns null on an empty list.
     */
    public final Object popLast(){

        Object result = peekLast();
        if( !isEmpty() ){
            remove( tail );
        }
        return result;
    }

    /**
     * Unlinks every node, so each one later reads as not contained.
     */
    public void clear(){

        ListNode sweep = head;

        while( sweep != null ){

            ListNode next = sweep.getNext();
            sweep.setNext( null );
            sweep.setPrev( null );
            sweep = next;
        }
        head = null;
        tail = null;
    }

    public void remove( ListNode node ){

        if( contains( node ) ){

            boolean done = false;

            // The head and tail checks both run, so a single-node list ends with head and tail
            // both null. A node that is neither head nor tail has both neighbours for the splice
            // below.
            if( head != null && node.sameValueAs( head ) ){

                head = node.getNext();

                if( head != null ){
                    head.setPrev( null );
                }
                done = true;
            }

            if( tail != null && node.sameValueAs( tail ) ){

                tail = node.getPrev();

                if( tail != null ){
                    tail.setNext( null );
                }
                done = true;
            }

            if( !done ){

                ListNode prev = node.getPrev();

                ListNode next = node.getNext();

                prev.setNext( next );

                next.setPrev( prev );
            }

            node.setNext( null );
            node.setPrev( null );
        }
    }

    /**
     * Counts by walking the whole list on each call.
     */
    public final int size(){

        int ret = 0;

        ListNode sweep = head;

        while( sweep != null ){
            ret++;
            sweep = sweep.getNext();
        }
        return ret;
    }

    /**
     * The node must already be in the list; otherwise moveAfter returns false and nothing changes.
     */
    public final void addLast( ListNode node ){

        moveAfter( node, tail );
    }

    /**
     * As with addLast, only a node already present is moved.
     */
    public final void addFirst( ListNode node ){

        moveBefore( node, head );
    }

    private ListNode head = null;

    private ListNode tail = null;
}
