package com.elvario.v1_6.util;

import static org.junit.Assert.*;

import com.elvario.v1_6.game.wordjong.GameHarness;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class ListsTest {

    /** An array list trimmed while empty still takes new items. */
    @Test
    public void emptyTrimmedListGrows() {
        ObjectArrayList list = new ObjectArrayList(4);
        list.trimToSize();
        list.add("a");
        list.add("b");
        assertEquals("b", list.get(1));
    }

    /** Adding a list to itself stops at its old end. */
    @Test(timeout = 5000)
    public void listAddedToItselfEnds() {
        ObjectList list = new ObjectList();
        list.addNode("a");
        list.addNode("b");
        list.addAll(list);
        // a lone node of the head's value counts as listed, so only "b" is added again
        assertEquals(3, list.size());
        assertEquals("b", list.valueAt(2));
    }

    /** Text lines are decoded in the character set given. */
    @Test
    public void linesAreDecodedInTheirCharacterSet() {
        LineSplitter text = new LineSplitter("UTF-8", "caf\u00e9\nna\u00efve\n".getBytes(StandardCharsets.UTF_8));
        ObjectArrayList lines = (ObjectArrayList) GameHarness.field(text, "lines");
        assertEquals(2, lines.size());
        assertEquals("caf\u00e9", lines.get(0));
        assertEquals("na\u00efve", lines.get(1));
    }
}
