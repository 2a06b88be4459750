package com.elvario.v1_6.util;

/**
 * A data structure for sweeping along multiple objects
 * to find those which may potentially be involved in a
 * collision event.  As the sweep progresses down the list,
 * the position of each object is compared to all objects
 * which precede it in the list.
 */

public final class CollisionSweep extends NodeList {

    //
    //	Public Methods
    //

    /**
     * Moves a tracked object to the proper position in
     * preparation for a collision sweep.  The object is
     * re-added to the list and then placed after the nearest
     * preceding object it interacts with, or first in the
     * list if there is none.
     *
     * @param	object		object to be sweeped.
     */

    public final void sweep (Prioritized object) {

        /*
         *  Remove the object being tracked and add it
         *  back before the sweep is performed.
         */

        remove(object);
        // The backward walk below starts from where add places the object, so only objects ahead
        // of that point are tested.
        add(object);

        /*
         *  Compare this object against all preceding objects
         *  in the list.
         */

        for (
            Prioritized preceding = (Prioritized) object.getPrev();
            preceding != null; preceding = (Prioritized) preceding.getPrev()
        ) {
            // The first hit walking backward is the nearest preceding object, so the object ends
            // up right after it.
            if (object.belongsAfter(preceding)) {
                /*
                 *  Place the object after this collision
                 *  object.
                 */

                moveAfter(object, preceding);
                return;
            }
        }

        /*
         *  Insert this object first in the list, since it
         *  has not interfered with any other object.
         */

        addFirst(object);
    }


    /**
     * Attempts to move the given object into the proper
     * position.  If it was not added to this sweep structure
     * previously, then nothing happens.  If the object was
     * added, then it is adjusted to the proper position.
     *
     * @param	object		object to attempt to move.
     */

    public final void trySweep (Prioritized object) {

        // sweep always leaves the object in the list, so this check keeps untracked objects out.
        if (contains(object)) {
            sweep(object);
        }
    }

}
