/*
 * Searches the board's free tiles for a dictionary word, either on a low-priority worker thread or
 * inline. start collects the free tiles as candidates and runs the search, which tries word
 * lengths 2 to 7 in turn; search builds words depth-first on tileStack, disabling each tile it
 * holds, and prunes with startsWith. If nothing is found while the bonus manager has active or
 * moving tiles or the letter tray holds a wild tile or is busy, run repeats with the spare tile
 * added, then re-enables every candidate and posts the result.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.event.DataEvent;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.WordDictionary;

/**
 * Looks for a word of 2 to 7 free tiles that is in the dictionary. It always posts a DataEvent
 * tagged with resultAction, carrying the word or an empty string.
 */
public final class WordSolver extends WordDictionary implements Runnable
{
    private GameEngine host;
    private short resultAction;
    private Thread worker;
    private WordBoard board;
    private WordTile spare;
    private TileStack tileStack;
    private ObjectList candidates;
    private int depth;

    public WordSolver(byte[] data, short resultAction, GameEngine host)
    {
        super(data);
        this.host = host;
        this.resultAction = resultAction;
        tileStack = new TileStack();
        // Spare tile used only in run's second pass.
        spare = new WordTile(0, 0, 0, 5, (WordJongGame)host.findComponent("game"));
        spare.setEnabled(false);
        spare.setEnabledFlag(true, true);
    }

    /**
     * After reset, tileStack and spare are null, so the solver cannot be started again.
     */
    public final void reset()
    {
        if (tileStack != null)
        {
            tileStack.clearSlots();
            tileStack = null;
        }

        if (spare != null)
        {
            spare.destroy();
            spare = null;
        }

        if (candidates != null)
        {
            candidates.clear();
        }
    }

    public final short getResultAction()
    {
        return resultAction;
    }

    /**
     * Synchronized like start, so a start made while a worker is searching waits until that search
     * finishes.
     */
    public final synchronized void run()
    {
        String word = "";
        for (depth = 2; depth <= 7; depth++)
        {
            ObjectList freeCandidates = new ObjectList();
            ListNode node = candidates.getHead();
            for (; node != null; node = node.getNext())
            {
                WordTile current = (WordTile)node.getValue();
                if (board.isTileFree(current, WordJongGame.strictRules, true))
                {
                    freeCandidates.addNode(current);
                }
            }
            // Checked after collecting: once the length exceeds the number of candidates, no word
            // can fit and the loop stops. With 4 candidates, lengths 2, 3 and 4 are tried and 5
            // breaks.
            if (depth > candidates.size())
            {
                break;
            }

            if (search(freeCandidates, 0))
            {
                // The stack still holds the found word, since search does not pop on success;
                // release then re-enables its tiles.
                word = tileStack.toString();
                tileStack.release();
                break;
            }
            tileStack.release();
        }

        WordJongGame game = (WordJongGame)host.findComponent("game");
        if (word.length() == 0 && (game.getBonusManager().countActive() > 0 ||
                                   game.getBonusManager().countMoving() > 0 ||
                                   game.getLetterTray().hasWildTile() ||
                                   game.getLetterTray().isBusy()))
        {
            // Every candidate is re-enabled before the second pass so none stays disabled from the
            // first.
            ListNode node = candidates.getHead();
            for (; node != null; node = node.getNext())
            {
                WordTile current = (WordTile)node.getValue();
                current.setEnabledFlag(true, true);
            }

            spare.setEnabledFlag(true, true);
            // Put at the head of the list, so it is tried first at each position whenever the
            // board reports it free.
            candidates.pushFront(spare);

            for (depth = 2; depth <= 7; depth++)
            {
                ObjectList freeCandidates = new ObjectList();
                node = candidates.getHead();
                for (; node != null; node = node.getNext())
                {
                    WordTile current = (WordTile)node.getValue();
                    if (board.isTileFree(current, WordJongGame.strictRules, true))
                    {
                        freeCandidates.addNode(current);
                    }
                }
                if (depth > candidates.size())
                {
                    break;
                }

                if (search(freeCandidates, 0))
                {
                    word = tileStack.toString();
                    tileStack.release();
                    break;
                }
                tileStack.release();
            }
        }

        // Re-enables all candidates, including the spare when it was added, before posting the
        // result.
        ListNode node = candidates.getHead();
        for (; node != null; node = node.getNext())
        {
            WordTile current = (WordTile)node.getValue();
            current.setEnabledFlag(true, true);
        }

        host.addEvent(new DataEvent(resultAction, word));
    }

    public final synchronized void start(WordBoard board, boolean useThread)
    {
        this.board = board;
        candidates = board.collectFreeTiles(null);
        // Clears any tiles left from an earlier search before running.
        tileStack.release();
        if (useThread)
        {
            worker = new Thread(this);
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
        else
        {
            run();
        }
    }

    private final boolean search(ObjectList freeList, int stackIndex)
    {
        ListNode node;
        boolean flag = false;
        // Full length reached: only an exact dictionary word is accepted.
        if (stackIndex >= depth)
        {
            return super.contains(tileStack.toString());
        }
        // From two tiles on, a stack that no dictionary word starts with is abandoned; one-tile
        // prefixes are never pruned.
        if (stackIndex >= 2)
        {
            if (super.startsWith(tileStack.toString()) == false)
            {
                return false;
            }
        }
        node = freeList.getHead();
        ListNode next;
        for (; node != null; node = next)
        {
            WordTile current = (WordTile)node.getValue();
            next = node.getNext();
            freeList.removeNode(node);
            tileStack.push(current);
            // Free tiles are recomputed from all candidates after the push, so the next level sees
            // the board with the pushed tile disabled.
            ListNode n2 = candidates.getHead();
            ObjectList additionalFree = new ObjectList();
            for (; n2 != null; n2 = n2.getNext())
            {
                WordTile t2 = (WordTile)n2.getValue();
                if (board.isTileFree(t2, WordJongGame.strictRules, true))
                {
                    additionalFree.addNode(t2);
                }
            }
            // A type-five tile is tried with each entry of WordJongBoard.LETTERS in turn, and each
            // try gets its own copy of the free list because the recursive call removes nodes from
            // the list it is given.
            if (current.isTypeFive())
            {
                int k1 = 0;
                int letterCount = WordJongBoard.LETTERS.length;
                do
                {
                    if (k1 >= letterCount)
                    {
                        break;
                    }
                    String c = WordJongBoard.LETTERS[k1];
                    current.setLetter(c);
                    flag = search(additionalFree.copyTo(null), stackIndex + 1);
                    if (flag)
                    {
                        break;
                    }
                    k1++;
                }
                while (true);
            }
            else
            {
                flag = search(additionalFree, stackIndex + 1);
            }
            // On success the tile stays pushed so the caller can read the whole word; otherwise it
            // is popped and re-enabled.
            if (flag)
            {
                break;
            }
            tileStack.pop();
        }

        return flag;
    }

    private final class TileStack
    {

        private final WordTile[] slots = new WordTile[7];
        private int count = 0;

        public final void clearSlots()
        {
            for (int i1 = 0; i1 < slots.length; i1++)
            {
                slots[i1] = null;
            }
        }

        /**
         * Has no bounds check: search pushes only while the index is below depth, which is at most
         * 7, so count stays within the seven slots.
         */
        public final void push(WordTile t)
        {
            slots[count] = t;
            t.setEnabledFlag(false, true);
            count++;
        }

        public final void pop()
        {
            if (count - 1 >= 0)
            {
                count--;
                slots[count].setEnabledFlag(true, true);
                slots[count] = null;
            }
        }

        /**
         * Re-enables each held tile and empties all seven slots, whatever count says.
         */
        public final void release()
        {
            for (int i1 = 0; i1 < 7; i1++)
            {
                if (slots[i1] != null)
                {
                    slots[i1].setEnabledFlag(true, true);
                }
                slots[i1] = null;
            }
            count = 0;
        }

        public final String toString()
        {
            StringBuffer cur = new StringBuffer(9);
            int limit = count;
            if (limit > 7)
            {
                limit = 7;
            }
            for (int i2 = 0; i2 < limit; i2++)
            {
                cur.append(slots[i2].toString());
            }
            return cur.toString();
        }

        TileStack()
        {        
			super();
		}
    }
}
