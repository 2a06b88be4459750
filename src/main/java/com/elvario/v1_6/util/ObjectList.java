package com.elvario.v1_6.util;

/**
 * A flexible, object-based linked list implementation.
 */
public class ObjectList extends NodeList {

    /**
     * Each call wraps the value in a new node, so one value can appear several times.
     */
    public final ListNode addNode( Object value ){

        ListNode node = newNode( value );

        super.add( node );

        return node;
    }

    public final void pushFront( Object value ){

        ListNode node = newNode( value );

        super.add( node );

        // Appended first because addFirst only moves nodes already listed.
        super.addFirst( node );
    }

    /**
     * Copies values into new nodes; the source list keeps its own.
     */
    public final void addAll( ObjectList list ){

        ListNode node = list.getHead();
        // Counted first, so a list added to itself stops at its old end.
        int remaining = list.size();

        while( remaining-- > 0 ){

            addNode( node.getValue() );
            node = node.getNext();
        }
    }

    /**
     * Checks if the list contains an object.
     *
     * @param value The object to find.
     * @return True if the object is in the list, false otherwise.
     */
    public final boolean containsValue( Object value ){

        if( findNode( value ) != null ){

            return true;
        }
        return false;
    }

    /**
     * Copies this list's values into the given list, or into a new list if
     * none is given.
     */
    public final ObjectList copyTo( ObjectList list ){

        // A null target gives a new list; a given list keeps its entries and gets these appended.
        if( list == null ){
            list = new ObjectList();
        }

        ListNode node = getHead();
        while( node != null ){

            list.addNode( node.getValue() );
            node = node.getNext();
        }
        return list;
    }

    public final Object valueAt( int index ){

        return nodeAt( index ).getValue();
    }

    /**
     * Uses the stored value's equals and returns the first match from the head.
     */
    public final ListNode findNode( Object obj ){

        ListNode node = getHead();

        while( node != null ){

            if( node.getValue().equals( obj ) ){

                return node;
            }
            node = node.getNext();
        }
        return null;
    }

    public final void removeNode( ListNode node ){

        remove( node );
    }

    public final Object peekLastValue(){

        return super.peekLast();
    }

    public Object popValue(){

        return super.popLast();
    }

    /**
     * Removes the head and returns its value; null on an empty list.
     */
    public final Object removeFirst(){

        ListNode node = getHead();

        if( node == null ){
            return null;
        }
        remove( node );
        return node.getValue();
    }

    public void clear(){

        ListNode node = getHead();

        while( node != null ){

            ListNode next = node.getNext();

            node.setNext( null );
            node.setPrev( null );

            node = next;
        }
        super.clear();
    }

    /**
     * Removes only the first matching node.
     */
    public final boolean removeValue( Object value ){

        ListNode node;

        if( ( node = findNode( value ) ) != null ){
            removeNode( node );
            return true;
        }
        return false;
    }

    public final String toString(){

        return "";
    }

    private final ListNode newNode( Object value ){

        return new DefaultNode( value );
    }

    public static final void releasePool(){

        if( nodePool != null ){
            nodePool.setNext( null );
            nodePool = null;
        }
    }

    protected static DefaultNode nodePool;
}
