/*
 * Tests RectMerger on one scene: rectangles added within a 100 by 100 image are clipped, merged
 * where they overlap, and read back from its linked list.
 */
package com.elvario.v1_6.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class RectMergerTest {

    /** Overlapping dirty rectangles merge into their union, clipped to the image; the caller's Rect stays. */
    @Test
    public void mergesOverlapsAndClips() {
        RectMerger m = new RectMerger();
        m.setImageBounds(0, 0, 100, 100);
        m.clear();
        Rect a = new Rect(90, 10, 20, 20);
        m.add(a);
        m.add(new Rect(85, 20, 10, 20));
        m.add(new Rect(0, 0, 5, 5));
        m.add(new Rect(200, 200, 5, 5));
        assertEquals(new Rect(90, 10, 20, 20), a);
        java.util.List<Rect> rects = new java.util.ArrayList<Rect>();
        for (ListNode n = m.getRects().getHead(); n != null; n = n.getNext()) {
            rects.add((Rect) n.getValue());
        }
        // (90,10,20,20) clips to (90,10,10,20) and merges with (85,20,10,20) into (85,10,15,30);
        // the rect at 200,200 lies outside the image and is dropped.
        assertEquals(2, rects.size());
        assertTrue(rects.contains(new Rect(85, 10, 15, 30)));
        assertTrue(rects.contains(new Rect(0, 0, 5, 5)));
    }
}
