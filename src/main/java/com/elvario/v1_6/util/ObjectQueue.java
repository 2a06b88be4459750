/*
 * Adds a cursor to an object list for stepping through its values with hasMore and nextValue.
 * Removing the cursor's node moves the cursor on first, and popValue rewinds the cursor to the
 * head.
 */
package com.elvario.v1_6.util;

public final class ObjectQueue extends ObjectList {

    /**
     * Returns the cursor and rewinds it to the head.
     */
    public final ListNode getCursor(){

    	ListNode ret = cursor;

    	cursor = super.getHead();

    	return ret;
    }

    public final boolean hasMore(){

    	if( cursor != null ){
    		return true;
    	}
    	return false;
    }

    /**
     * Call only when hasMore is true.
     */
    public final Object nextValue(){

    	return advance().getValue();
    }

    public final Object popValue(){

    	ListNode node = getHead();

    	Object result = node.getValue();

    	remove( node );

    	cursor = getHead();

    	return result;
    }

    public final void clear(){

    	super.clear();

    	cursor = null;
    }

    public final void remove( ListNode node ){

    	if( node == cursor ){
    		advance();
    	}
    	super.remove( node );
    }

    public final void setCursor( ListNode node ){

    	cursor = node;

    	if( cursor != null && !has( cursor ) ){
    		cursor = null;
    	}
    }

    private final ListNode advance(){

    	ListNode ret = cursor;

    	cursor = cursor.getNext();

    	return ret;
    }

    private ListNode cursor = null;
}
