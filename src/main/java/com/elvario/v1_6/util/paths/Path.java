package com.elvario.v1_6.util.paths;

import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;

/**
 *  <P> A list of connected {@link Segment Segment}s.
 *
 * @see Segment
 */
public class Path {
    /** The contiguous collection of segments that makes up the path. */
    private ObjectList segments;

    public Path()
    {
	// A new path starts with no segments, so segmentCount returns 0.
	this.segments = new ObjectList();
    }

    /** Appends a single segment to the path.
     *  @param addition A segment to make the path longer by.
     */
    public final void addSegment(Segment addition)
    {
	// The segment is not checked against the previous end point. Callers keep the path contiguous.
	this.segments.addNode(addition);
    }

    /** Removes all segments from the {@code Path}.
     */
    public final void clear() {
	this.segments.clear();
    }

    /** Retrieve the first node of the path.
     *
     *  <P> See {@link ObjectList ObjectList}
     *  {@code getHead} method for more information
     */
    public final ListNode getFirst() { return (this.segments.getHead()); }

    /** Retrieve the last node of the path.
     *
     *  <P> See {@link ObjectList ObjectList}
     *  {@code getTail} method for more information
     */
    public final ListNode getLast() { return (this.segments.getTail()); }

    /** <P> Retrieves the segment at a location in the path.
     *  Index 0 is taken from the first node, the last index from the
     *  last node.
     *
     *  @param index The location to retrieve the segment from.
     */
    public final Segment getSegment(int index)
    {
	// The first and last indices go straight to the head and tail nodes. Only interior indices go
	// through valueAt.
	if (index == 0) {
	    return ((Segment)this.getFirst().getValue());
	} else if (index == this.segmentCount()-1) {
	    return ((Segment)this.getLast().getValue());
	}
	return ((Segment)this.segments.valueAt(index));
    }

    /** Retrieves the count of the total segments in the path.
     *  <P> 0 if there are no segments.
     */
    public final int segmentCount() {
	return (this.segments.size());
    }

    /** <P> Outputs the path in a readable format, one segment per line.
     */
    public final String toString()
    {
	String resultString;

	resultString = "Path:\n";
	for (int index = 0;
	     index < this.segmentCount(); ++index) {
	    resultString = (resultString + "seg " + index + " = ");
	    resultString = resultString + this.getSegment(index).toString();
	    // A newline separates segments, with none after the last one. An empty path prints only
	    // the header line.
	    if (index < (this.segmentCount()-1)) {
		resultString = resultString + "\n";
	    }
	}
	return (resultString);
    }
} // End of public class Path.
