package com.elvario.v1_6.util;

/**
 * A list implementation which allows simple index access to the
 * ordered objects.
 */

public final class ObjectArrayList {

    //
    //  Public Members
    //

    //  none.

    //
    //  Private Members
    //

    /**
     * list of object pointers.
     */
    private Object[]      items;
    /**
     * number of used entries.
     */
    private int             count;
    /**
     * initial size of list.
     */
    private static int      defaultCapacity = 10;

    /**
     * Number of items by which to grow the container as needed, or
     * -1, interpreted to mean double the size of the array.
     */
    private int growStep = -1;
    //
    //  Constructors
    //

    /**
     * Constructs an empty list.
     *
     * @param   sizeEstimate    initial size of list.
     */

    public ObjectArrayList (int sizeEstimate) {

        /*
         *  Minimum size is always 1.
         */

        if (sizeEstimate < 1) {
            // A zero capacity would stay zero under doubling and the first add would fail.
            sizeEstimate = 1;
        }

        // defaultCapacity is static, so every new list overwrites the value resetStorage uses in
        // all lists.
        defaultCapacity = sizeEstimate;
        this.items = new Object[sizeEstimate];
        this.count = 0;
    }


    /**
     * Constructs an empty list.
     *
     * @param   sizeEstimate    initial size of list.
     * @param   growStep        number of items to add when the backing array is filled.
     */

    public ObjectArrayList (int sizeEstimate, int growStep) {

        this(sizeEstimate);

        // Forcing at least 1 means doubling mode (-1) is chosen only by the one-argument
        // constructor.
        if (growStep < 1) {
            growStep = 1;
        }
        this.growStep = growStep;
    }
    
    //
    //	Public Methods
    //

    /**
     * Adds an object to the end of the list.
     *
     * @param	object		pointer to the object.
     */

    public final void add (Object object) {
        // Growing first guarantees items[count] exists.
        this.grow();
        this.items[this.count] = object;
        ++this.count;
    }

    /**
     * Appends the contents of another list to this list.
     *
     * @param	other		list whose items are appended.
     */

    public final void addAll (ObjectArrayList other) {
        for (int ii = 0; ii < other.size(); ++ii) {
            this.add(other.get(ii));
        }
    }

    public final synchronized Object clone () {
        ObjectArrayList copy;

        copy = new ObjectArrayList(this.items.length);
        // Copies references only, so elements are shared with the clone. The clone grows by
        // doubling whatever growStep this list has, and building it sets defaultCapacity to this
        // list's capacity.
        System.arraycopy(this.items, 0, copy.items, 0, this.items.length);
        copy.count = this.count;
        return (copy);
    }

    public final Object get (int index) {
        // Only the array bound is checked: an index between count and capacity returns null rather
        // than failing.
        return (this.items[index]);
    }

    public final boolean isEmpty () {
        if (this.count == 0) {
            return (true);
        }
        return (false);
    }

    public final void clear () {
        // Nulls every slot, not just the used ones, so no old references linger; capacity is kept.
        for (int ii = 0; ii < this.items.length; ++ii) {
            this.items[ii] = null;
        }
        this.count = 0;
    }

    public final Object removeLast () {
        if (this.count == 0) {
            // A null return can also mean that the last stored item was null.
            return (null);
        }
        --this.count;
        Object object = this.items[this.count];
        this.items[this.count] = null;
        return (object);
    }

    public final void resetStorage () {
        // Takes the capacity last set by any constructor, not this list's own.
        this.items = new Object[defaultCapacity];
        this.count = 0;
    }

    public final int size () {
        return (this.count);
    }

    public final void trimToSize () {
        int size;

        size = this.size();

        if (this.items.length != size) {
            Object[] copy = new Object[size];
            System.arraycopy(this.items, 0, copy, 0, size);
            this.items = copy;
        }
    }

    //
    //  Private Methods
    //

    /**
     * Makes room for one more object, growing the backing
     * array when it is full.
     */
    private final void grow () {
        int oldCapacity;

        oldCapacity = this.items.length;
        if (this.count == oldCapacity) {
            Object[] copy = null;
            int newSize;

            /*
             *  Extending the list requires copying the old items
             *  into a larger array.
             */

            if (growStep == -1) {
                // Capacity 10 becomes 20 when doubling, or 15 with a growStep of 5; an empty array
                // grows to 1.
                newSize = Math.max(oldCapacity * 2, 1);
            } else {
                newSize = oldCapacity + growStep;
            }
            copy = new Object[newSize];

            System.arraycopy(this.items, 0, copy, 0, oldCapacity);
            this.items = copy;
        }
    }

}
