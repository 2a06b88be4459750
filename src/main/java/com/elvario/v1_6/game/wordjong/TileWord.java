/*
 * Records one played word: its tiles in order, the letters they spelled, its score, bonus codes
 * and an optional target tile. addTile fills tiles and letters together, toString and describe
 * render the word plainly or with type tags, and clear discards it. commit takes the play back: it
 * reverts word counts and bonus tiles, puts tiles back on the board, resets the target and
 * subtracts the score.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;

public final class TileWord
{
    private ObjectList tiles;
    private double score;
    private String[] letters;
    private boolean hasBonus;
    private WordTile target;
    private int[] codes;

    public TileWord(double score, int[] codes, boolean hasBonus, WordTile target)
    {
        this.tiles = new ObjectList();
        this.letters = null;
        this.target = null;
        this.score = score;
        this.hasBonus = hasBonus;
        this.codes = codes;
        this.target = target;
    }

    public final void addTile(WordTile t)
    {
        if (letters == null)
        {
            // Seven slots, indexed by the tile's position before it is added, so a word holds at
            // most seven tiles.
            letters = new String[7];
        }
        if (t.isTypeFour())
        {
            // For type-four tiles the level is read as a character; anything outside A to Z shows
            // as '*', and Q is stored as "QU", so one tile can add two letters to the word.
            char c1 = (char)t.getLevel();
            if (c1 < 'A' || c1 > 'Z')
            {
                c1 = '*';
            }
            if (c1 == 'Q')
            {
                letters[tiles.size()] = (new StringBuffer()).append(c1).append("U").toString();
            }
            else
            {
                letters[tiles.size()] = String.valueOf(c1);
            }
        }
        else
        {
            letters[tiles.size()] = t.toString();
        }
        tiles.addNode(t);
    }

    public final double getScore()
    {
        return score;
    }

    public final void clear()
    {
        while (tiles.isEmpty() == false)
        {
            WordTile tile = (WordTile)tiles.popValue();
            // Type-four tiles are kept; all others are destroyed along with the word.
            if (tile.isTypeFour() == false)
            {
                tile.destroy();
            }
        }
        if (letters != null)
        {
            for (int i1 = 0; i1 < 7; i1++)
            {
                letters[i1] = null;
            }
            letters = null;
        }
    }

    public final void commit(WordJongGame game)
    {
        WordBoard board = game.getBoard();
        String word = toString();
        if (word == null)
        {
            word = "";
        }
        // Uses the spelled length, so a "QU" tile counts as two.
        game.revertWordCounts(word.length());
        // codes must hold at least BonusManager.maxSpawned entries. A -4 code is still queued but
        // skips the tray refresh and the wild spell count decrement.
        for (int i1 = 0; i1 < BonusManager.maxSpawned; i1++)
        {
            game.getBonusManager().resetTile(codes[i1]);
            if (codes[i1] != -4)
            {
                game.getLetterTray().rewindWildProgress();
                game.decrementWildSpellCount();
            }
        }

        if (hasBonus)
        {
            game.getLetterTray().rewindWildProgress();
        }

        while (tiles.isEmpty() == false)
        {
            WordTile tile = (WordTile)tiles.popValue();
            if (tile.isTypeFour() == false)
            {
                // Non-type-four tiles go back into their own layer at their column and row before
                // the board restores them; type-four tiles are only restored.
                TileBoard layer = board.getLayer(tile.getLayerIndex());
                layer.setTile(tile, tile.getColumn(), tile.getRow());
            }
            board.restoreTile(tile);
        }

        if (target != null)
        {
            target.setType(0);
        }
        game.addGameScore(-score);
    }

    /* strings use escape codes to indicate tile type */
    public final String describe()
    {
        StringBuffer out = new StringBuffer(tiles.size());
        ListNode node = tiles.getHead();
        WordTile t = null;
        int count = 0;
        while (node != null)
        {
            WordTile tile = (WordTile)node.getValue();
            // A type change closes the previous run with "<back>" and opens a tag for the new
            // type, while the first tile gets only an opening tag. For example, two normal tiles
            // followed by a wild one give "<normal>AB<back><wild>C".
            if (t != null && tile.getTileType() != t.getTileType())
            {
                out.append("<back>");
            }
            if (t == null || tile.getTileType() != t.getTileType())
            {
                if (tile.isTypeFour())
                {
                    out.append("<wild>");
                }
                else if (tile.isTypeOne())
                {
                    out.append("<special>");
                }
                else
                {
                    out.append("<normal>");
                }
            }
            if (letters != null)
            {
                out.append(letters[count]);
            }
            else if (tile.isTypeFour())
            {
                out.append('*');
            }
            else
            {
                out.append(tile.toString());
            }
            t = tile;
            count++;
            node = node.getNext();
        }
        return out.toString();
    }

    public final String toString()
    {
        if (letters != null)
        {
            StringBuffer cur = new StringBuffer(tiles.size());
            for (int i2 = 0; i2 < tiles.size(); i2++)
            {
                cur.append(letters[i2]);
            }
            return cur.toString();
        }
        StringBuffer string = new StringBuffer(tiles.size());
        ListNode n = tiles.getHead();
        while (n != null)
        {
            WordTile t = (WordTile)n.getValue();
            string.append(t.toString());
            n = n.getNext();
        }
        return string.toString();
    }
}
