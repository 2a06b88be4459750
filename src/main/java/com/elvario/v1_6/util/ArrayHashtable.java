package com.elvario.v1_6.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An implementation of Hashtable which provides a caching toArray
 * method.  This reduces the allocation of new Object arrays
 * during heavy usage of this method.  The returned array is reused
 * between calls and is only reallocated when the number of entries changes.
 */

public final class ArrayHashtable extends Hashtable {
    
    private Object[] cachedArray;

    public ArrayHashtable() {
        cachedArray = new Object[0];
    }

    public final void clear() {
        super.clear();
        cachedArray = new Object[0];
    }


    /**
     * Returns the values, not the keys. The same array is handed out on every call while the size
     * is unchanged, so a caller holding it sees it overwritten by the next call.
     */
    public final synchronized Object[] toArray() {
        final int size = size();
        if (cachedArray.length != size) {
            cachedArray = new Object[size];
        }

        Enumeration e = elements();
        for (int x = 0; x < cachedArray.length; x++) {
            cachedArray[x] = e.nextElement();
        }

        return cachedArray;
    }
}
