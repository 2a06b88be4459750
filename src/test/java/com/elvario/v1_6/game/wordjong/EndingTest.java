/*
 * JUnit tests that play a word game to the end of a board or round by clicking sprites and
 * pressing keys through a harness, then read the game's private fields and printed output. Before
 * each test, System.out is replaced by a stream that copies every byte into a shared buffer and on
 * to the old stream, so tests can wait for host reports. Each test calls start first. Helpers
 * change the board on the engine thread, click sprite centres and find dialogs by the action of
 * their buttons. After each test the harness is closed and System.out is restored.
 */
package com.elvario.v1_6.game.wordjong;

import static org.junit.Assert.*;

import com.elvario.v1_6.engine.adaptors.EngineAdaptor;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.sprite.TextSprite;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Ending a board and a round: win, lose, the butterfly, the fortune stage, New Game, Download and
 * the saved game, each played through the canvas of the applet in the host stand-in.
 */
public class EndingTest
{
    /**
     * Set by start; stays null in a test that fails before start, so close checks it.
     */
    private GameHarness h;
    private PrintStream oldOut;
    /**
     * Everything printed during a test; the tee writer and output() both lock this object around
     * their access.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void captureOut()
    {
        oldOut = System.out;
        // A tee: each byte is appended to the buffer and also written to the old stream, so
        // console output is kept; the true argument turns on autoflush.
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
                synchronized (out)
                {
                    out.write(b);
                }
                oldOut.write(b);
            }
        }, true));
    }

    @After
    public void close()
    {
        // Null when start never ran, so there is no harness to close.
        if (h != null)
        {
            h.close();
        }
        // Restored after the harness is closed, so anything printed while it shuts down is still
        // captured.
        System.setOut(oldOut);
    }

    /**
     * A cleared board pays the held wild tile as a coin into the wild score and opens keyEarned;
     * its button, then the game summary pages, lead to group 2.
     */
    @Test
    public void clearedBoardEarnsTheKeyAndGoesOnToTheNextGroup() throws Exception
    {
        start();
        List<WordTile> word = leave(twoLetterWord());
        // Runs on the engine thread, as every change to game state in these tests does, before the
        // word is played.
        h.onEngine(() -> h.game().getBonusManager().takeBonusId());
        WordBoard first = h.game().getBoard();
        play(word);
        waitDialog("unlockGate");
        // Minus one marks a cleared board; the lose case below checks minus two.
        assertEquals(-1, GameHarness.field(h.game(), "endState"));
        assertEquals(2, GameHarness.field(h.game(), "wildCount")); // bonusOptionC^1
        clickDialogButton("unlockGate");
        waitDialog("closeGameSummary");
        TileRow pages = (TileRow) GameHarness.field(h.dialog(), "dialogGroup");
        assertTrue(pages.size() > 0);
        h.key(KeyEvent.VK_SPACE, ' ');  // skips the pages to the last one
        // Polls until the page group is empty, which shows that Space reached the last page.
        GameHarness.waitFor("last summary page", () -> pages.size() == 0);
        clickDialogButton("closeGameSummary");
        // A new board object that is alive shows the next group has loaded, not just that the old
        // board was cleared.
        GameHarness.waitFor("group 2", () -> h.game().getBoard() != first && h.game().isAlive());
        assertEquals(2, GameHarness.field(h.game(), "currentGroup"));
        assertNull(GameHarness.field(h.dialog(), "dialogGroup"));
        assertTrue(h.game().getBoard().encodeTiles().length() > 20);
    }

    /** No word left: loseGame; its undo takes the word back, its reset restores the board at a cost. */
    @Test
    public void noWordLeftOpensLoseGameWithUndoAndReset() throws Exception
    {
        start();
        String w = twoLetterWord();
        // Four tiles stay: the word's two letters, then a pair that spells nothing, so playing the
        // word leaves no word on the board.
        List<WordTile> tiles = leave(w + noWordPair());
        String letters = h.game().getBoard().encodeTiles();
        play(tiles.subList(0, 2));
        waitDialog("nwr_undo");
        assertEquals(-2, GameHarness.field(h.game(), "endState"));
        clickDialogButton("nwr_undo");
        // After undo the encoded board is back to its four-tile length, and the score below shows
        // undo cost nothing.
        GameHarness.waitFor("word taken back", () -> h.game().getBoard().encodeTiles().length() == 4);
        assertNull(GameHarness.field(h.dialog(), "dialogGroup"));
        assertEquals(0, GameHarness.field(h.game(), "gameScoreCount"));

        play(tiles.subList(0, 2));
        waitDialog("nwr_reset");
        clickDialogButton("nwr_reset");
        GameHarness.waitFor("board reset", () -> h.game().getBoard().encodeTiles().length() == 4);
        assertEquals(letters, h.game().getBoard().encodeTiles());
        // Reset costs 25 points: 0 minus 25 gives -25.
        assertEquals(-25, GameHarness.field(h.game(), "gameScoreCount"));
        assertFalse(h.game().getBoard().hasUnsavedMoves());
    }

    /** A word that reaches past the butterfly's slot turns it into a wild tile, which goes to the tray. */
    @Test
    public void wordPassingTheButterflyYieldsAWildTile() throws Exception
    {
        start();
        String w = fourLetterWord();
        List<WordTile> word = new ArrayList<WordTile>();
        // Relabels the first four selectable tiles with the word's letters in order, so they can
        // be played as that word.
        h.onEngine(() -> {
            ObjectList free = h.game().getBoard().collectSelectableTiles(null);
            for (int i = 0; i < 4; i++)
            {
                WordTile t = (WordTile) free.valueAt(i);
                t.setLetter(w.substring(i, i + 1));
                word.add(t);
            }
        });
        BonusManager helpers = h.game().getBonusManager();
        // No helper is active before the word; exactly one must appear after it.
        assertEquals(0, helpers.countActive());
        play(word);
        // Also waits for the game to be alive and the tray to be idle, so the click below hits a
        // settled scene.
        GameHarness.waitFor("wild tile", () -> helpers.countActive() == 1 && h.game().isAlive() && !h.game().getLetterTray().isBusy());
        WordTile wild = helpers.tileFor(-1);
        assertTrue(wild.isVisible());
        // clickSprite aims at the sprite's current centre, so a wild tile still in motion could be
        // missed.
        GameHarness.waitFor("wild tile at rest", () -> !wild.isMoving());
        clickSprite(wild);
        GameHarness.waitFor("wild tile in the tray", () -> h.game().getLetterTray().getTileCount() == 1);
        assertFalse(wild.isVisible());
        assertTrue(h.game().getLetterTray().hasActiveWild());
    }

    /**
     * After group 4 the doors open; a cookie shows the reading from its banner's script, its OK
     * reports the result to the host and a new cycle closes the doors and loads group 1.
     */
    @Test
    public void fortuneStageReadsAFortuneReportsAndStartsANewCycle() throws Exception
    {
        start();
        // Loads group 4, puzzle 0, so the test can reach the fortune stage without playing groups
        // 1 to 3.
        h.onEngine(() -> h.game().startBoard(h.game().loadPuzzleBoard(4, 0, false)));
        GameHarness.waitFor("group 4 board", () -> h.game().isAlive());
        WordBoard last = h.game().getBoard();
        play(leave(twoLetterWord()));
        waitDialog("unlockGate");
        clickDialogButton("unlockGate");
        waitDialog("closeGameSummary");
        clickDialogButton("closeGameSummary");
        DoorSprite left = (DoorSprite) GameHarness.field(h.game(), "leftDoor");
        DoorSprite right = (DoorSprite) GameHarness.field(h.game(), "rightDoor");
        FortuneCookieSprite[] statues = (FortuneCookieSprite[]) GameHarness.field(h.game(), "fortuneStatues");
        FortuneBanner[] banners = (FortuneBanner[]) GameHarness.field(h.game(), "fortuneBanners");
        // indexOf(null) below zero means every banner slot has been filled.
        GameHarness.waitFor("doors open, banners placed", () -> left.isOpen() && right.isOpen() && java.util.Arrays.asList(banners).indexOf(null) < 0);
        FortuneBanner banner = banners[2];
        GameHarness.pause(300);
        clickSprite(statues[2]);
        waitDialog("fortune_ok");
        // The dialog must show at least one of the banner's fortunes f0 to f(numFortunes - 1); one
        // match is enough.
        com.elvario.v1_6.script.TypedStruct fortunes = (com.elvario.v1_6.script.TypedStruct) GameHarness.field(banner, "fortunes");
        String text = dialogText();
        boolean read = false;
        for (int i = 0; i < fortunes.requireInt("numFortunes"); i++)
        {
            read |= text.contains(fortunes.requireString("f" + i));
        }
        assertTrue(text, read);
        // mode=default must only appear after OK, which ties the report to that click.
        assertFalse(output().contains("mode=default"));
        clickDialogButton("fortune_ok");
        GameHarness.waitFor("result reported", () -> output().contains("report: result={rnd1="));
        assertTrue(output().contains("mode=default"));
        // Both doors must be moving with the left one closing, not opening.
        GameHarness.waitFor("doors closing", () -> left.isMoving() && right.isMoving() && (Boolean) GameHarness.field(left, "closing"));
        GameHarness.waitFor("group 1", () -> h.game().getBoard() != last && h.game().isAlive());
        assertEquals(1, GameHarness.field(h.game(), "currentGroup"));
    }

    /**
     * New Game, while a puzzle is in play, opens its dialog: cancel closes it, OK reloads the
     * puzzle.
     */
    @Test
    public void newGameReloadsThePuzzle() throws Exception
    {
        start();
        EngineAdaptor host = (EngineAdaptor) h.applet;
        WordBoard first = h.game().getBoard();
        int size = first.collectAllTiles(null).size();
        // Clicking one tile puts a puzzle in play, and the host is checked to be active before New
        // Game is pressed.
        clickSprite((WordTile) first.collectSelectableTiles(null).getHead().getValue());
        assertTrue(host.isActive());
        Sprite newGame = h.engine.findComponent("toolbar").getSprite("newGame");
        clickSprite(newGame);
        waitDialog("cancel");
        clickDialogButton("cancel");
        assertNull(GameHarness.field(h.dialog(), "dialogGroup"));
        assertSame(first, h.game().getBoard());
        clickSprite(newGame);
        waitDialog("ng_ok");
        clickDialogButton("ng_ok");
        GameHarness.waitFor("puzzle reloaded", () -> h.game().getBoard() != first && h.game().isAlive());
        assertEquals(0, h.game().getLetterTray().getTileCount());
        // Reloading clears the host's active state and the tray.
        assertFalse(host.isActive());
        assertEquals(size, h.game().getBoard().collectAllTiles(null).size());
    }

    /** The page's skill choice opens newSkill: cancel keeps level and board, OK reloads at it. */
    @Test
    public void pageSkillChoiceReloadsAtThatLevel() throws Exception
    {
        start();
        EngineAdaptor host = (EngineAdaptor) h.applet;
        WordBoard first = h.game().getBoard();
        // Skill event 2 is shown as level 3, so the dialog adds one to the event's value; cancel
        // leaves the level at 0.
        host.sendSkillEvent(2);
        waitDialog("cancel");
        assertTrue(dialogText(), dialogText().contains("Play at skill level 3?"));
        clickDialogButton("cancel");
        assertNull(GameHarness.field(h.dialog(), "dialogGroup"));
        assertEquals(0, host.getLevel());
        assertSame(first, h.game().getBoard());
        // Event 1 with OK leaves the host at level 1.
        host.sendSkillEvent(1);
        waitDialog("ns_ok");
        clickDialogButton("ns_ok");
        GameHarness.waitFor("reloaded at level 1", () -> h.game().getBoard() != first && h.game().isAlive());
        assertEquals(1, host.getLevel());
        assertFalse(h.game().getSprite("newletters").isVisible());
    }

    /** Download asks the applet context to show the page's free_trial address in window "wj". */
    @Test
    public void downloadShowsTheTrialPage() throws Exception
    {
        // Each start argument is a page parameter written as name=value.
        start("free_trial=http://localhost/t");
        clickSprite(h.engine.findComponent("toolbar").getSprite("download"));
        GameHarness.waitFor("showDocument", () -> output().contains("showDocument http://localhost/t wj"));
    }

    /** The saved game the page passes is resumed at its level, group, puzzle and banners. */
    @Test
    public void savedGameIsResumed() throws Exception
    {
        start("savedGame=8,1,2,0,1,3,2,1,0");
        WordJongGame g = h.game();
        FortuneBanner[] all = (FortuneBanner[]) GameHarness.field(g, "bannerSprites");
        FortuneBanner[] active = (FortuneBanner[]) GameHarness.field(g, "activeBanners");
        assertEquals(1, ((EngineAdaptor) h.applet).getLevel());
        assertEquals(2, GameHarness.field(g, "currentGroup"));
        assertEquals(0, GameHarness.field(g, "currentPuzzle"));
        // The active banners are the banner sprites in reverse order.
        assertArrayEquals(new FortuneBanner[] {all[3], all[2], all[1], all[0]}, active);
        assertTrue(active[0].isVisible());
        assertFalse(active[1].isVisible());
        assertEquals(54, g.getBoard().collectAllTiles(null).size()); // pz_bridge
    }

    /** A malformed saved game is logged and a fresh game starts. */
    @Test
    public void malformedSavedGameStartsAFreshGame() throws Exception
    {
        // The non-numeric third field makes the save malformed, so the game falls back to level 0
        // and group 1.
        start("savedGame=8,1,x,0,1,3,2,1,0");
        assertTrue(output().contains("Word Jong parsed invalid save game: 8,1,x,0,1,3,2,1,0"));
        assertEquals(0, ((EngineAdaptor) h.applet).getLevel());
        assertEquals(1, GameHarness.field(h.game(), "currentGroup"));
    }

    // ---- helpers: set the game up by its own public calls, act through the canvas ----

    private void start(String... params) throws Exception
    {
        h = new GameHarness(params);
        h.startPuzzle();
    }

    /** A two-letter word of the first list. */
    private String twoLetterWord()
    {
        // The candidates are tried in order and the first one in the dictionary is used.
        for (String w : new String[] {"AT", "IT", "TO", "AN", "IN", "ON"})
        {
            if (h.game().getDictionary().contains(w))
            {
                return w;
            }
        }
        throw new AssertionError("no two-letter word in wordlist.dct");
    }

    /**
     * Takes every tile off the board but a few spaced ones of the bottom layer's top row, lettered
     * with the given letters; returns them in that order.
     */
    private List<WordTile> leave(String letters)
    {
        List<WordTile> kept = new ArrayList<WordTile>();
        h.onEngine(() -> {
            WordBoard board = h.game().getBoard();
            TileBoard layer0 = board.getLayer(0);
            List<WordTile> row = new ArrayList<WordTile>();
            // Finds the smallest y among layer-0 tiles, which is the top row of the bottom layer.
            double top = Double.MAX_VALUE;
            for (ListNode n = board.collectAllTiles(null).getHead(); n != null; n = n.getNext())
            {
                WordTile t = (WordTile) n.getValue();
                if (t.getLayerIndex() == 0)
                {
                    top = Math.min(top, t.getY());
                }
            }
            for (ListNode n = board.collectAllTiles(null).getHead(); n != null; n = n.getNext())
            {
                WordTile t = (WordTile) n.getValue();
                if (t.getLayerIndex() == 0 && t.getY() == top)
                {
                    row.add(t);
                }
            }
            // Sorted left to right, so every second tile in the row is spaced apart.
            row.sort((a, b) -> Double.compare(a.getX(), b.getX()));
            for (int i = 0; i < letters.length(); i++)
            {
                // Picks tiles 0, 2, 4 and so on; a word of n letters needs at least 2n - 1 tiles
                // in that row, or get fails.
                WordTile t = row.get(2 * i);
                t.setLetter(letters.substring(i, i + 1));
                kept.add(t);
            }
            // Every other tile on every layer is removed, so the kept tiles stand alone.
            for (int l = 0; l < board.getLayerCount(); l++)
            {
                TileBoard layer = board.getLayer(l);
                for (int i = 0; i < layer.columns; i++)
                {
                    for (int j = 0; j < layer.rows; j++)
                    {
                        WordTile t = layer.getTile(i, j);
                        if (t != null && !kept.contains(t))
                        {
                            layer.removeTile(i, j);
                        }
                    }
                }
            }
            // Tile states are recomputed after the removals, so the freedom check below sees the
            // new board.
            board.updateTileStates();
        });
        // This check runs after onEngine has returned, against the game's strict rules.
        for (WordTile t : kept)
        {
            assertTrue(h.game().getBoard().isFree(t, WordJongGame.strictRules));
        }
        return kept;
    }

    /** Two letters, one a vowel, that spell no word of either list either way round. */
    private String noWordPair()
    {
        WordSolver a = h.game().getDictionary();
        WordSolver b = (WordSolver) GameHarness.field(h.game(), "wordList2");
        // A pair is used only if it fails in both orders and in both word lists, so whichever
        // order the tray holds, no word is formed.
        for (String p : new String[] {"EE", "II", "UU", "AA", "OO", "EJ", "UV"})
        {
            String r = new StringBuilder(p).reverse().toString();
            if (!a.contains(p) && !b.contains(p) && !a.contains(r) && !b.contains(r))
            {
                return p;
            }
        }
        throw new AssertionError("no pair");
    }

    private String fourLetterWord()
    {
        for (String w : new String[] {"TEAM", "NEAT", "SEAT", "RATE", "TIME"})
        {
            if (h.game().getDictionary().contains(w))
            {
                return w;
            }
        }
        throw new AssertionError("no four-letter word in wordlist.dct");
    }

    /** The words of the open dialog's body, joined by spaces. */
    private String dialogText()
    {
        StringBuilder sb = new StringBuilder();
        // Reads the body of the open dialog's group and collects the text sprites under it.
        for (TextSprite t : GameHarness.sprites(GameHarness.field(GameHarness.field(h.dialog(), "dialogGroup"), "body"), TextSprite.class))
        {
            sb.append(' ').append(t);
        }
        // Runs of whitespace become one space, so a phrase split over several sprites or lines can
        // still be found with contains.
        return sb.toString().replaceAll("\\s+", " ");
    }

    private void clickSprite(Sprite s)
    {
        // Clicks the sprite's centre, truncated to whole pixels.
        h.click((int) (s.getX() + s.getWidth() / 2), (int) (s.getY() + s.getHeight() / 2), false);
    }

    /** Clicks the tiles into the tray and submits with Space. */
    private void play(List<WordTile> word)
    {
        for (WordTile t : word)
        {
            clickSprite(t);
        }
        // Waits until every tile is in the tray and the tray is idle, so Space submits the whole
        // word.
        GameHarness.waitFor("tray filled", () -> h.game().getLetterTray().getTileCount() == word.size() && !h.game().getLetterTray().isBusy());
        h.key(KeyEvent.VK_SPACE, ' ');
    }

    /** The actions (p1) of the open dialog's buttons. */
    private List<ActionButtonSprite> dialogButtons()
    {
        Object group = GameHarness.field(h.dialog(), "dialogGroup");
        // With no open dialog there are no buttons, so callers get an empty list rather than a
        // null.
        return group == null ? new ArrayList<ActionButtonSprite>() : GameHarness.sprites(GameHarness.field(group, "buttons"), ActionButtonSprite.class);
    }

    private ActionButtonSprite dialogButton(String action)
    {
        for (ActionButtonSprite b : dialogButtons())
        {
            // String.valueOf turns a null action into "null" instead of throwing, so a button
            // without an action simply fails to match.
            if (String.valueOf(GameHarness.field(b, "actionParam")).equals(action))
            {
                return b;
            }
        }
        return null;
    }

    private void waitDialog(String action)
    {
        // Polls until a button with this action appears in the open dialog.
        GameHarness.waitFor("dialog with " + action, () -> dialogButton(action) != null);
    }

    private void clickDialogButton(String action)
    {
        Sprite b = dialogButton(action);
        // A missing button fails the test with the action as its message.
        assertNotNull(action, b);
        clickSprite(b);
    }

    private String output()
    {
        synchronized (out)
        {
            // Returns the whole output of the test so far, not just the text since the last call.
            return out.toString();
        }
    }
}
