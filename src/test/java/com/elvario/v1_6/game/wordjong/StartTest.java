/*
 * Checks the start of the game: after loading, the how-to-play dialog is shown with no board;
 * pressing its OK builds a board of lettered tiles, some of them free.
 */
package com.elvario.v1_6.game.wordjong;

import static org.junit.Assert.*;

import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import org.junit.After;
import org.junit.Test;

public class StartTest
{
    private GameHarness h;

    @After
    public void close()
    {
        if (h != null)
        {
            h.close();
        }
    }

    /** Loading screen, how-to-play dialog, its OK, and the first board of lettered tiles. */
    @Test
    public void startsAndBuildsTheFirstBoard() throws Exception
    {
        h = new GameHarness();
        h.waitForHowToPlay();
        // No board exists until the dialog's OK is pressed.
        assertNull(h.game().getBoard());
        h.click(399, 385, false); // its OK button, as dialog.ini and dialog_text.ini lay it out
        GameHarness.waitFor("board", () -> h.game().getBoard() != null);
        ObjectList tiles = h.game().getBoard().collectAllTiles(null);
        assertTrue(tiles.size() >= 40);
        int free = 0;
        for (ListNode n = tiles.getHead(); n != null; n = n.getNext())
        {
            WordTile t = (WordTile) n.getValue();
            // Each tile shows one capital letter or QU.
            assertTrue(t.toString(), t.toString().matches("[A-Z]|QU"));
            free += h.game().getBoard().isFree(t, true) ? 1 : 0;
        }
        // At least one tile is free and at least one is not.
        assertTrue(free > 0 && free < tiles.size());
    }
}
