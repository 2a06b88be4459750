package com.elvario.v1_6.game.wordjong;

import static org.junit.Assert.*;

import com.elvario.v1_6.sprite.NumberSprite;
import com.elvario.v1_6.sprite.PanelSprite;
import com.elvario.v1_6.sprite.TextSprite;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.ObjectQueue;
import com.elvario.v1_6.util.WordDictionary;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The player's moves on a puzzle, by mouse and keyboard through the engine's canvas. */
public class PlayTest
{
    private GameHarness h;
    private WordJongGame game;
    private WordBoard board;
    private WordJongBoard tray;

    @Before
    public void start() throws Exception
    {
        h = new GameHarness();
        h.startPuzzle();
        game = h.game();
        board = game.getBoard();
        tray = game.getLetterTray();
    }

    @After
    public void close()
    {
        if (h != null)
        {
            h.close();
        }
    }

    /**
     * A free tile slides into the tray (a multiplier tile raises the word multiplier); a click on a
     * tray tile sends it and those after it back.
     */
    @Test
    public void pickedTileLandsInTheTrayAndATrayClickSendsItBack()
    {
        List<WordTile> picked = pickAny(1);
        WordTile bonus = freeTiles().get(0);
        h.onEngine(() -> bonus.setType(1)); // a multiplier tile, as the board marks bonusCount of them
        pick(bonus);
        picked.add(bonus);
        picked.addAll(pickAny(1));
        assertEquals(picked.get(0) + "" + picked.get(1) + picked.get(2), tray.toString());
        for (WordTile t : picked)
        {
            assertFalse(t.isEnabled());
        }
        assertEquals(wordScore(picked), shown(tray));
        clickTraySlot(1);
        GameHarness.waitFor("tray back to one tile", () -> tray.getTileCount() == 1);
        assertEquals(picked.get(0).toString(), tray.toString());
        assertFalse(picked.get(0).isEnabled());
        assertTrue(picked.get(1).isEnabled() && picked.get(2).isEnabled());
        assertEquals(wordScore(picked.subList(0, 1)), shown(tray));
    }

    /** The clear button and Backspace both send every tray tile back. */
    @Test
    public void clearButtonAndBackspaceEmptyTheTray()
    {
        List<WordTile> picked = pickAny(2);
        h.click(690, 127, false);
        GameHarness.waitFor("tray cleared by the button", () -> tray.getTileCount() == 0);
        assertTrue(picked.get(0).isEnabled() && picked.get(1).isEnabled());
        picked = pickAny(2);
        h.key(KeyEvent.VK_BACK_SPACE, '\b');
        GameHarness.waitFor("tray cleared by Backspace", () -> tray.getTileCount() == 0);
        assertTrue(picked.get(0).isEnabled() && picked.get(1).isEnabled());
        assertEquals(0, shown(tray));
    }

    /** Space, the Submit button and a right click each score a listed word; its tiles leave the board. */
    @Test
    public void wordFromTheListScoresAndLeavesTheBoard()
    {
        int score = 0;
        for (int how = 0; how < 3; how++)
        {
            List<WordTile> word = pickWord(game.getDictionary());
            String text = tray.toString();
            score += wordScore(word);
            submit(how);
            int expected = score;
            GameHarness.waitFor("score of " + text, () -> gameScore() == expected && game.isAlive());
            assertEquals(expected, shown(game));
            assertEquals(0, tray.getTileCount());
            ObjectList left = board.collectAllTiles(null);
            for (WordTile t : word)
            {
                assertFalse(text, left.containsValue(t));
            }
            assertEquals(text + "   " + wordScore(word), String.join("", texts(GameHarness.field(board, "wordPanel"))));
        }
    }

    /** A word in neither list is not scored: the tray clears and the message names the word. */
    @Test
    public void wordInNeitherListIsRefused()
    {
        int free = freeTiles().size();
        String word = submitNonWord();
        assertEquals(0, gameScore());
        assertFalse(board.hasUnsavedMoves());
        assertEquals(free, freeTiles().size());
        TextSprite message = (TextSprite) GameHarness.field(game, "messageBox");
        assertTrue(message.isVisible());
        assertTrue(message.toString(), message.toString().contains(word));
    }

    /**
     * Undo (button, then `u`) puts the last word's tiles back and takes its score off; the button
     * is offered after a word is scored and after one is refused.
     */
    @Test
    public void undoRestoresTheTilesAndTheScore()
    {
        List<List<WordTile>> words = new ArrayList<List<WordTile>>();
        List<Integer> scores = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++)
        {
            scores.add(gameScore());
            words.add(submitWord());
        }
        for (int i = 2; i >= 0; i--)
        {
            if (i == 1)
            {
                submitNonWord();
            }
            if (i > 0)
            {
                h.click(690, 167, false);
            }
            else
            {
                h.key(KeyEvent.VK_U, 'u');
            }
            int before = scores.get(i);
            GameHarness.waitFor("undo of word " + i, () -> gameScore() == before);
            ObjectList all = board.collectAllTiles(null);
            for (WordTile t : words.get(i))
            {
                assertTrue(all.containsValue(t) && t.isEnabled());
            }
            assertEquals(before, shown(game));
        }
        assertFalse(board.hasUnsavedMoves());
    }

    /** New letters (level 0) charges its points and changes the letters, once per puzzle. */
    @Test
    public void newLettersChargesItsPointsOncePerPuzzle()
    {
        String before = board.encodeTiles();
        h.click(690, 247, false);
        GameHarness.waitFor("new letters", () -> game.isAlive() && !board.encodeTiles().equals(before));
        assertEquals(-25, gameScore()); // pointsPerUse in game.ini
        String after = board.encodeTiles();
        h.click(690, 247, false);
        GameHarness.pause(500);
        assertEquals(-25, gameScore());
        assertEquals(after, board.encodeTiles());
    }

    /** The Words button opens the wordsSpelled dialog listing the words spelled and their scores. */
    @Test
    public void wordsButtonListsTheWordsSpelled()
    {
        List<WordTile> first = submitWord();
        String firstText = text(first);
        List<WordTile> second = submitWord();
        h.click(690, 207, false);
        GameHarness.waitFor("words dialog", () -> GameHarness.field(h.dialog(), "dialogGroup") != null);
        String shown = String.join("", texts(GameHarness.field(GameHarness.field(h.dialog(), "dialogGroup"), "body")));
        // newest first: the word column, then the score column
        assertTrue(shown, shown.endsWith(text(second) + firstText + wordScore(second) + wordScore(first)));
        // 21 words at 10 a column make three columns, each with its heading and separator.
        ObjectList many = new ObjectList();
        for (int i = 0; i < 21; ++i)
        {
            many.addNode("WORD" + i + ",1");
        }
        // Shown under the engine's lock, so no frame is drawn while the open dialog is rebuilt.
        DialogBox dialog = h.dialog();
        ObjectQueue frame = h.engine.getObjectList();
        dialog.showDialog("wordsSpelled", many, true);
        h.engine.releaseObjectList(frame);
        Object body = GameHarness.field(GameHarness.field(h.dialog(), "dialogGroup"), "body");
        assertEquals(3, Collections.frequency(texts(body), "Score"));
        assertEquals(3, GameHarness.sprites(body, PanelSprite.class).stream().filter(p -> p.getHeight() == 2).count());
    }

    /** A blocked tile and a tile beyond the seventh are refused. */
    @Test
    public void blockedTileAndFullTrayAreRefused()
    {
        WordTile blocked = null;
        for (ListNode n = board.collectAllTiles(null).getHead(); n != null && blocked == null; n = n.getNext())
        {
            WordTile t = (WordTile) n.getValue();
            blocked = t.isBlocked() && pointOf(t) != null ? t : null;
        }
        click(blocked);
        assertEquals(0, tray.getTileCount());
        assertTrue(blocked.isEnabled());
        pickAny(7);
        WordTile eighth = freeTiles().get(0);
        click(eighth);
        assertEquals(7, tray.getTileCount());
        assertTrue(eighth.isEnabled());
    }

    /** A wild tile in the tray is tried as each letter in turn; the first that makes a word is kept. */
    @Test
    public void wildLetterIsTriedInTheWordCheck()
    {
        WordTile letter = null;
        String found = null;
        for (WordTile t : freeTiles())
        {
            for (int i = 0; i < WordJongBoard.LETTERS.length && found == null; i++)
            {
                found = game.getDictionary().contains(t + WordJongBoard.LETTERS[i]) ? WordJongBoard.LETTERS[i] : null;
            }
            if (found != null && t.getTileType() == 0)
            {
                letter = t;
                break;
            }
            found = null;
        }
        pick(letter);
        h.onEngine(() -> game.getBonusManager().takeBonusId()); // as a butterfly's arrival does
        h.click(620, 474, false); // the first wild slot (game.ini pua)
        GameHarness.waitFor("wild tile in the tray", () -> tray.getTileCount() == 2);
        assertEquals(letter + "*", tray.toString());
        h.key(KeyEvent.VK_SPACE, ' ');
        int expected = value(letter.toString());
        GameHarness.waitFor("wild word scored", () -> gameScore() == expected && game.isAlive());
        String logged = (String) board.moveLog().getHead().getValue();
        assertEquals("<normal>" + letter + "<back><wild>" + found + "," + expected, logged);
    }

    // ---- helpers ----

    private List<WordTile> submitWord()
    {
        List<WordTile> word = pickWord(game.getDictionary());
        int expected = gameScore() + wordScore(word);
        h.key(KeyEvent.VK_SPACE, ' ');
        GameHarness.waitFor("word scored", () -> gameScore() == expected && game.isAlive());
        return word;
    }

    /** Picks two free tiles that spell a word in neither list and submits them; returns it. */
    private String submitNonWord()
    {
        WordDictionary second = (WordDictionary) GameHarness.field(game, "wordList2");
        List<WordTile> free = freeTiles();
        for (WordTile a : free)
        {
            for (WordTile b : free)
            {
                String w = a + "" + b;
                if (a != b && !game.getDictionary().contains(w) && !second.contains(w))
                {
                    pick(a);
                    pick(b);
                    h.key(KeyEvent.VK_SPACE, ' ');
                    GameHarness.waitFor("tray cleared", () -> tray.getTileCount() == 0);
                    return w;
                }
            }
        }
        throw new AssertionError("every pair is a word");
    }

    private void submit(int how)
    {
        if (how == 0)
        {
            h.key(KeyEvent.VK_SPACE, ' ');
        }
        else if (how == 1)
        {
            h.click(690, 87, false);
        }
        else
        {
            h.click(480, 380, true);
        }
    }

    private int gameScore()
    {
        return (Integer) GameHarness.field(game, "gameScoreCount");
    }

    private static int shown(Object owner)
    {
        return ((NumberSprite) GameHarness.field(owner, "scoreSprite")).getNumber();
    }

    private static String text(List<WordTile> tiles)
    {
        StringBuilder sb = new StringBuilder();
        for (WordTile t : tiles)
        {
            sb.append(t);
        }
        return sb.toString();
    }

    /** Letter values as globals.ini lists them, times one plus the number of multiplier tiles. */
    private static int wordScore(List<WordTile> tiles)
    {
        int sum = 0;
        int mult = 1;
        for (WordTile t : tiles)
        {
            sum += value(t.toString());
            mult += t.getTileType() == 1 ? 1 : 0;
        }
        return sum * mult;
    }

    private static int value(String letter)
    {
        try
        {
            String ini = new String(Files.readAllBytes(Paths.get("src/main/applet/scripts/game/globals.ini")), "UTF-8");
            ini = ini.substring(ini.indexOf("Struct tileValues"));
            Matcher m = Pattern.compile("Int " + letter + " = (\\d+);").matcher(ini);
            assertTrue(letter, m.find());
            return Integer.parseInt(m.group(1));
        }
        catch (java.io.IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Texts of the text sprites in a sprite tree, in order. */
    private static List<String> texts(Object sprite)
    {
        List<String> out = new ArrayList<String>();
        for (TextSprite t : GameHarness.sprites(sprite, TextSprite.class))
        {
            out.add(t.toString());
        }
        return out;
    }

    /** Free tiles the pointer can reach, top layer first. */
    private List<WordTile> freeTiles()
    {
        List<WordTile> out = new ArrayList<WordTile>();
        for (ListNode n = board.collectAllTiles(null).getHead(); n != null; n = n.getNext())
        {
            WordTile t = (WordTile) n.getValue();
            if (t.isEnabled() && !t.isBlocked() && pointOf(t) != null)
            {
                out.add(t);
            }
        }
        return out;
    }

    /** A point on the tile where it is the top tile, or null. */
    private int[] pointOf(WordTile t)
    {
        int[][] points = {
            { (int) (t.getScreenLeft() + t.getScreenRight()) / 2, (int) (t.getScreenTop() + t.getScreenBottom()) / 2 },
            { (int) t.getScreenLeft() + 6, (int) t.getScreenBottom() - 6 } };
        for (int[] p : points)
        {
            if (board.tileAt(p[0], p[1]) == t)
            {
                return p;
            }
        }
        return null;
    }

    private void click(WordTile t)
    {
        int[] p = pointOf(t);
        h.click(p[0], p[1], false);
    }

    private void pick(WordTile t)
    {
        int n = tray.getTileCount();
        click(t);
        GameHarness.waitFor("tile " + t + " in the tray", () -> tray.getTileCount() == n + 1);
    }

    private List<WordTile> pickAny(int count)
    {
        List<WordTile> picked = new ArrayList<WordTile>();
        while (picked.size() < count)
        {
            WordTile t = freeTiles().get(0);
            pick(t);
            picked.add(t);
        }
        return picked;
    }

    /** Picks the tiles of a two- or three-letter word of the list that the free tiles spell. */
    private List<WordTile> pickWord(WordDictionary list)
    {
        List<WordTile> free = freeTiles();
        int[] index = (int[]) GameHarness.field(list, "index");
        for (int i = 0; i < index.length; i++)
        {
            String w = list.wordAt(i);
            List<WordTile> tiles = new ArrayList<WordTile>();
            for (int at = 0; at < w.length() && w.length() <= 3 && tiles != null; )
            {
                String letter = w.startsWith("QU", at) ? "QU" : w.substring(at, at + 1);
                WordTile found = null;
                for (WordTile t : free)
                {
                    found = found == null && !tiles.contains(t) && t.toString().equals(letter) ? t : found;
                }
                tiles = found == null ? null : tiles;
                if (found != null)
                {
                    tiles.add(found);
                }
                at += letter.length();
            }
            if (tiles != null && w.length() >= 2 && w.length() <= 3)
            {
                for (WordTile t : tiles)
                {
                    pick(t);
                }
                return tiles;
            }
        }
        throw new AssertionError("no word on the free tiles");
    }

    private void clickTraySlot(int slot)
    {
        WordTile[] slots = (WordTile[]) GameHarness.field(tray, "tiles");
        GameHarness.waitFor("tray tiles at rest", () -> !slots[0].isMoving() && !slots[1].isMoving() && !slots[2].isMoving());
        h.click(60 + 48 * slot, 474, false); // curWordXY in game.ini
    }
}
