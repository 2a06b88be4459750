/*
 * Builds the word being spelled in a WordJong puzzle from up to seven slot tiles. onTileClicked
 * copies each clicked board tile into the next slot and recomputes the word score. perform,
 * registered as the "CLEAR" action, removes a slot and every slot after it. trySubmitWord checks
 * the word against a dictionary, trying all letters for wild tiles, and submitWord pays out or
 * returns the tiles. The slots share tileCount, placedTiles, multiplier and the helper's
 * wildIndex/wildProgress state, and loadPuzzle must run before any click, since it fills
 * wildProgress and creates the butterfly and coin.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.NumberSprite;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.WordDictionary;

public final class WordJongBoard implements ValueCombiner {
    /**
     * Candidate letters for wild tiles, indexed 0..25; index 16 holds the two-letter "QU" in place
     * of a lone Q.
     */
    public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "QU", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * Slot sprites in word order; slot i sits at wordXY[2i], wordXY[2i+1].
     */
    private WordTile[] tiles;
    /**
     * Board tiles that were clicked, parallel to tiles by slot index; these are what restoreTiles
     * and recordMove receive.
     */
    private WordTile[] placedTiles;
    /**
     * Number of filled slots (0..7), which is also the index of the next free slot.
     */
    private int tileCount = 0;
    private WordJongGame game;
    private NumberSprite scoreSprite;
    private Rect scoreRect;
    private int submitCount;
    private ImageSprite multSprite;
    private int multiplier = 1;
    /**
     * Flat x,y pairs of helper positions, read as slotLocs[slot*2] and slotLocs[slot*2+1].
     */
    private int slotLocs[];
    /**
     * One row per difficulty, each a list of slot indices where the helper waits; wildIndex
     * selects the entry and is clamped into the row when read.
     */
    private int wildProgress[][];
    private int wildIndex = 0;
    private ButterflySprite butterfly;
    private Task butterflyTimer;
    private CoinSprite coin;
    private Task coinTimer;
    private int[] wordXY;
    private double slideSpeed = 750.0D;
    private SpriteGroup[] particles;
    /**
     * Set to the multiplier when a type-1 tile is added, and put back to 1 once the multiplier
     * sprite has been shown.
     */
    private int multPending = 1;
    /**
     * True while the butterfly is flying off after a submit; the butterfly's ambient timer skips
     * its animation until this is cleared.
     */
    private boolean busy;

    public WordJongBoard(final WordJongGame game)
    {
        this.game = game;
        this.game.getManager().getScript("globals.ini").getInt("minWordLen", 2);
        this.wordXY = ((int[])this.game.getScript().requireValue("curWordXY"));
        this.slideSpeed = this.game.getScript().getDouble("speedToSlot", this.slideSpeed);
        this.game.getScript().getDouble("speedToBoard", this.slideSpeed);
        this.tiles = new WordTile[7];
        this.particles = new SpriteGroup[7];
        // j walks wordXY two values at a time, so tile i gets x = wordXY[2i] and y = wordXY[2i+1];
        // wordXY therefore needs at least 14 entries.
        for (int i =0, j = 0; i < 7; i++)
        {
            this.tiles[i] = new WordTile(i, game);
            this.tiles[i].setClipRect(this.game.getScript().requireStruct("cwaClip"));

            this.particles[i] = new SpriteGroup("particle" + i, this.game);
            this.particles[i].load(this.game.getScript().requireStruct("particleAnims"), this.game);

            this.tiles[i].setX(wordXY[(j++)]);
            this.particles[i].setX(wordXY[j-1]);
            this.tiles[i].setY(wordXY[(j++)]);
            this.particles[i].setY(wordXY[j-1]);
            this.tiles[i].setVisible(false);
            this.tiles[i].setZ(600.0D);
            if (i != 0)
                this.tiles[i].insertAfter(this.tiles[(i - 1)]);
        }
        this.placedTiles = new WordTile[7];
        this.scoreSprite = new NumberSprite(this.game);
        StructValue scoreStruct = game.getScript().requireStruct("wordscore");
        this.scoreSprite.configure(scoreStruct);
        this.scoreRect = new Rect();
        this.scoreRect.setFromScript(scoreStruct.requireStruct("rect"));
        showScore(0.0D);
        this.slotLocs = ((int[])this.game.getScript().requireStruct("ls").requireValue("xyLocs"));
        // Three empty rows, one per difficulty; loadPuzzle fills them.
        this.wildProgress = new int[3][];
        this.multSprite = new ImageSprite("mult_x2.gif", this.game);
        this.multSprite.configure(this.game.getScript().requireStruct("wordMult"));
        this.multSprite.setVisible(false);
        // Registering this object lets the engine call perform and getActionName for the "CLEAR"
        // action.
        this.game.getGame().registerAction(this);
    }

    /**
     * The value is truncated to int, and the bounds are applied again on every update.
     */
    private final void showScore(double d) {
        this.scoreSprite.setValue((int)d);
        this.scoreSprite.setBounds(this.scoreRect);
    }

    /**
     * Returns false without changes once all seven slots are filled; otherwise it fills slot
     * tileCount and returns true.
     */
    public final boolean onTileClicked(WordTile eventTile)
    {
        if (!isFull()) {

            String str = "WJ_tileclick";
            // The sound name ends with the 1-based slot number, e.g. the third tile plays
            // "WJ_tileclick3".
            str += Integer.toString(tileCount + 1);
            this.game.playSound(str, false);

            byte type = 0;
            // Types 4 and 1 are copied; type 0 falls through, and types 2 and 3 leave type at 0.
            // Each type-1 tile raises the multiplier, so two of them give 3.
            switch (eventTile.getTileType()) {
            case 4:
                type = 4;
                break;
            case 1:
                type = 1;
                this.multiplier += 1;
                this.multPending = this.multiplier;
                this.game.playSound("bonus", false);
                break;
            case 0:
                type = 0;
            case 2:
            case 3:
            }
            WordTile curTile = this.tiles[tileCount]; //gets next slot
            curTile.setType(type);   //contains type
            curTile.setLetter(eventTile.toString()); //sets the letter of the clicked tile
            // The slot copy is reset before it is moved to where the clicked tile sits, so that it
            // slides from there into its slot.
            curTile.reset();
            curTile.setPosition(eventTile.getX(), eventTile.getY()); //set position of this tile to eventTile
            curTile.slideTo(wordXY[(tileCount * 2)],         //start sliding the tile to its word position
                      wordXY[(tileCount * 2 + 1)], slideSpeed);
            curTile.setVisible(true);
            curTile.setLevel(0);
            placedTiles[tileCount] = eventTile; //remember the clicked tile so it can be cleared later

            // This only holds right after a type-1 click, e.g. a multiplier of 3 loads
            // "mult_x3.gif" under the new slot.
            if (multPending != 1) {
                //a multiplier tile was just added: show the matching multiplier sprite
                this.multSprite.setVisible(false);
                this.multSprite.loadFrame("mult_x" + multiplier + ".gif");
                this.multSprite.setVisible(true);
                //position multiplier sprite
                this.multSprite.centerX(wordXY[(tileCount * 2)] + 2, eventTile.getWidth());
                this.multSprite.setTop(wordXY[(tileCount * 2 + 1)] + eventTile.getHeight() - 2.0D);
                this.multPending = 1;
            }
            // Clamps the index into the row: with a row of length 4, a wildIndex of 5 reads entry
            // 3 and -1 reads entry 0.
            int newWildIndex = wildIndex;
            if (wildIndex >= wildProgress[this.game.getDifficulty()].length)
                newWildIndex = wildProgress[this.game.getDifficulty()].length - 1;
            if (wildIndex < 0)
                newWildIndex = 0;

            int nWildIndex = this.wildProgress[this.game.getDifficulty()][newWildIndex];
            int nTileSlotIndex = tileCount;
            // the helper sprite waits on this slot
            if (nTileSlotIndex == nWildIndex)
            {
                int wildLocX = this.slotLocs[(nWildIndex * 2)];
                int wildLocY = this.slotLocs[(nWildIndex * 2 + 1)];
                if (this.butterfly.isVisible()) {
                    this.butterfly.setPosition(wildLocX, wildLocY);
                    this.butterfly.moveTo(wildLocX, wildLocY - 3.0D * curTile.getHeight() / 4.0D);
                    this.butterfly.playAnim("butterfly", true);
                } else {
                    this.coin.setPosition(wildLocX, wildLocY);
                    this.coin.moveTo(wildLocX, wildLocY - curTile.getHeight());
                    this.coin.playAnim("default", true);
                    this.coin.setScale(0.25D);
                    addScore(this.game.getBonusManager().getBonus());
                }
            }

            // tileCount moves forward only after the helper check, which compared against the
            // index before this click.
            tileCount = (nTileSlotIndex + 1);
            updateScore();
            return true;
        }
        return false;
    }

    /**
     * Returns null in every case; clicks on a sliding tile or on one already leaving (level 1) are
     * ignored.
     */
    public final Object perform(Object first, Object second)
    {
        WordTile tile = (WordTile)first;

        if (tile.isMoving()) return null;
        if (tile.getLevel() == 1) return null;
        
        int i;
        // Clearing from slot 0 empties the whole word, so the game's tiles are reset as well.
        if ((i = tile.getSlotIndex()) == 0) {
            this.game.resetTiles();
        }
        clearTilesFrom(i);
        this.game.playSound("clear", false);
        return null;
    }

    public final String getActionName() {
        return "CLEAR";
    }

    public final void loadPuzzle(int group, int puzzleNumber) {
        this.tileCount = 0;
        clearPlacedFrom(0);
        animateTilesFrom(0);
        showScore(0.0D);
        // submitWord adds 1 per submit, so the first submit brings this to Integer.MAX_VALUE.
        this.submitCount = Integer.MAX_VALUE - 1;
        this.multiplier = 1;
        this.multSprite.setVisible(false);

        // The key is "group_" plus group, e.g. "group_5", and puzzleNumber must be a valid index
        // into that list.
        String[] puzzleNames = (String[])this.game.getManager().getScript("puzzles.ini").getValue(new StringBuffer().append("group_").append(group).toString(), null);

        // A missing group key makes getValue return null, which fails here.
        String puzzleName = puzzleNames[puzzleNumber];
        this.wildIndex = 0;
        StructValue puzzleStruct = this.game.getManager().getScript("puzzles.ini").requireStruct(puzzleName);
        // Rows 0, 1 and 2 take wildProgress1, 2 and 3, and are later picked by
        // game.getDifficulty().
        for (int i = 0; i < this.wildProgress.length; i++) {
            this.wildProgress[0] = ((int[])puzzleStruct.requireValue("wildProgress1"));
            this.wildProgress[1] = ((int[])puzzleStruct.requireValue("wildProgress2"));
            this.wildProgress[2] = ((int[])puzzleStruct.requireValue("wildProgress3"));
        }

        // The first call creates the helpers and their timers; later calls only stop and reset the
        // existing ones.
        setupButterfly();
        setupCoin();
        updateHelperSprites();
    }

    /**
     * Puts the visible helper on its current slot: the coin, offset by (-1, -5), when three or
     * more bonuses are active, otherwise the butterfly.
     */
    public final void updateHelperSprites() {
        int k = this.wildIndex;
        if (this.wildIndex >= this.wildProgress[this.game.getDifficulty()].length)
            k = this.wildProgress[this.game.getDifficulty()].length - 1;
        if (this.wildIndex < 0)
            k = 0;
        int m = this.wildProgress[this.game.getDifficulty()][k];
        if (this.game.getBonusManager().countActive() >= 3) {
            this.butterfly.setVisible(false);
            this.coin.setVisible(true);
            this.coin.setPosition(this.slotLocs[(m * 2)] - 1,
                             this.slotLocs[(m * 2 + 1)] - 5);
            this.coin.setLoop(false);
            this.coin.setScale(1.0D);
        } else {
            this.coin.setVisible(false);
            this.butterfly.setVisible(true);
            this.butterfly.setPosition(this.slotLocs[(m * 2)],
                                  this.slotLocs[(m * 2 + 1)]);
            this.butterfly.setLoop(false);
            this.coin.setScale(1.0D);
        }
    }

    private final void setupButterfly()
    {
        // When the butterfly already exists, its movement and animation are reset, busy is
        // cleared, and the existing timer keeps running.
        if (this.butterfly != null) {
            this.butterfly.stopMovement();
            this.butterfly.selectAnim("butterfly", false);
            this.busy = false;
            return;
        }
        StructValue s = this.game.getScript().requireStruct("butterfly");
        final int minDelay = s.requireInt("ambientTimer_Min");
        final int maxDelay = s.requireInt("ambientTimer_Max");
        this.butterfly = new ButterflySprite(this.game, s);
        // The z value is just under the slot tiles' 600.
        this.butterfly.setZ(599.99);

        if (this.butterflyTimer != null) {
            this.butterflyTimer.dispose();
            this.butterflyTimer = null;
        }
        this.butterflyTimer = new Task(this.game)
        {
            public final void onRun(Task task)
            {
                // Each run draws a new random delay between the script's minimum and maximum, so
                // the ambient animation plays at uneven intervals.
                setPeriodMillis(getEngine().getGame().getRandom().randomInt(minDelay, maxDelay));
                if ((!WordJongBoard.this.isBusy()) && (!WordJongBoard.this.butterfly.isAnimating()))
                    WordJongBoard.this.butterfly.playOnce("butterfly", true);
            }

            public final void onInit()
            {
                start();
            }
        };
    }

    private final void setupCoin() {
        // When the coin already exists, it is only stopped, and its timer is kept.
        if (this.coin != null) {
            this.coin.stop();
            return;
        }
        StructValue butterflyStruct = this.game.getScript().requireStruct("butterfly");
        StructValue coinStruct = this.game.getScript().requireStruct("coin");
        // The coin's timer reuses the butterfly's delay range.
        final int minDelay = butterflyStruct.requireInt("ambientTimer_Min");
        final int maxDelay = butterflyStruct.requireInt("ambientTimer_Max");
        this.coin = new CoinSprite(this.game);
        this.coin.configure(coinStruct);
        this.coin.setZ(599.99D);
        if (this.coinTimer != null) {
            this.coinTimer.dispose();
            this.coinTimer = null;
        }

        this.coinTimer = new Task(this.game)
        {
            public final void onRun(Task task)
            {
                setPeriodMillis(getEngine().getGame().getRandom().randomInt(minDelay, maxDelay));
                if (!WordJongBoard.this.coin.isAnimating())
                    WordJongBoard.this.coin.playOnce("default", true);
            }

            public final void onInit()
            {
                start();
            }
        };
    }

    /**
     * Scans the slot copies from slot 0 and stops at the first hidden one, returning true if any
     * visible slot holds a type-4 wild tile.
     */
    public final boolean hasActiveWild() {
        for (int i = 0; (i < this.tiles.length) && (this.tiles[i].isVisible()); i++) {
            if (this.tiles[i].isTypeFour())
                return true;
        }
        return false;
    }

    /**
     * Returns true when the word, with wild tiles replaced by some letters, is in the dictionary;
     * reportFailure controls whether a miss is shown.
     */
    public final boolean trySubmitWord(WordDictionary dictionary, boolean reportFailure) {
        // Holds the slot indices of up to three wild tiles, with -1 for unused entries; a fourth
        // wild tile would index past this array.
        int[] wildSlots = { -1, -1, -1 };
        int i = this.tileCount;

        String[] letters = new String[i];
        if (hasActiveWild()) {
            int letter1 = 0;
            int k = 0;
            int letter2 = 0;
            int letter3;
            for (int n = 0; n < i; n++) {
                letters[n] = this.tiles[n].toString();
                if (!this.tiles[n].isTypeFour()) continue;
                wildSlots[(k++)] = n;
            }

            // try every letter combination for up to three wild tiles
            int lastLetter = LETTERS.length - 1;
            // Unused wild entries start at the last letter, so the first wrap reaches them. One
            // wild gives 26 tries, two give 676 and three give 17576 before the search fails.
            letter1 = wildSlots[0] != -1 ? 0 : lastLetter;
            letter2 = wildSlots[1] != -1 ? 0 : lastLetter;
            letter3 = wildSlots[2] != -1 ? 0 : lastLetter;

            while (true) {
                StringBuffer buffer = new StringBuffer(14);
                // Builds one candidate: wild slots take the current letters from LETTERS, and
                // every other slot takes its own letter.
                for (int n = 0; n < i; n++) {
                    if (n == wildSlots[0]) {
                        buffer.append(LETTERS[letter1]);
                    } else if (n == wildSlots[1]) {
                        buffer.append(LETTERS[letter2]);
                    } else if (n == wildSlots[2]) {
                        buffer.append(LETTERS[letter3]);
                    } else {
                        buffer.append(letters[n]);
                        continue;

                    }
                }
                
                if (dictionary.contains(buffer.toString()))
                {
                    // Each matched wild tile's level is set to its letter index plus 'A', e.g.
                    // index 4 gives 69.
                    if (wildSlots[0] != -1)
                        this.placedTiles[wildSlots[0]].setLevel(letter1 + 'A');
                    if (wildSlots[1] != -1)
                        this.placedTiles[wildSlots[1]].setLevel(letter2 + 'A');
                    if (wildSlots[2] != -1)
                        this.placedTiles[wildSlots[2]].setLevel(letter3 + 'A');
                    return true;
                }

                // Counts like an odometer: letter1 wraps to 0 and carries into letter2, and
                // letter2 carries into letter3.
                letter1++;
                if (letter1 > lastLetter)
                {
                    letter1 = 0;
                    letter2++;
                    if (letter2 > lastLetter)
                    {
                        letter2 = 0;
                        letter3++;
                        if (letter3 > lastLetter) {
                            // The message shows the word as placed, with the wild tiles' own
                            // letters.
                            if (reportFailure) this.game.showWordNotFound(toString());
                            return false;
                        }
                    }
                }
            }
        }
        // Without wild tiles the word is looked up once, as spelled.
        if (dictionary.contains(toString()))
            return true;
        if (reportFailure) this.game.showWordNotFound(toString());
        return false;
    }

    public final void submitWord(boolean submit) {
        // When the coin has lifted off and is looping, updateScore included its bonus in the
        // display. That bonus is taken back here, so d is the word value only.
        double d = this.scoreSprite.getNumber();
        if ((this.coin.isVisible()) && (this.coin.getAnimation().isLooping()))
            d -= this.game.getBonusManager().getBonus();
        int i = this.wildIndex;
        if (this.wildIndex >= this.wildProgress[this.game.getDifficulty()].length)
            i = this.wildProgress[this.game.getDifficulty()].length - 1;
        if (this.wildIndex < 0)
            i = 0;
        int wildLoc = this.wildProgress[this.game.getDifficulty()][i];
        int k = 0;
        int[] wildResults = { -4, -4, -4 };
        WordTile lastTile = null;
        boolean butterflyUsed = false;
        int m;

        if (submit)
        {
            String str = "WJ_Submit";
            m = getTileCount();
            str += Integer.toString(m);
            this.game.playSound(str, false);

            // A full seven-letter word also asks the board for its next tile, which is passed on
            // to recordMove.
            if (m == 7)
            lastTile = this.game.getBoard().findNextTile();
            // The helper pays out only when the word reached past its slot; e.g. a helper on slot
            // 3 needs at least four tiles.
            if (m > wildLoc)
            {
                int dX = this.slotLocs[(wildLoc * 2)];
                int dY = this.slotLocs[(wildLoc * 2 + 1)];
                m = 0;
                if (this.butterfly.isVisible()) {
                    butterflyUsed = true;
                    // Marks the board busy so the butterfly's ambient timer does not start its
                    // animation during the flight.
                    busy = true;
                    m = this.game.getBonusManager().peekBonusId();
                    Sprite bonusTile = this.game.getBonusManager().tileFor(m);
                    if ((bonusTile != null) && (!bonusTile.isVisible())) {
                        this.butterfly.flyTo(bonusTile.getX(),
                                             bonusTile.getY());
                    }
                }
                else
                {
                    m = this.game.getBonusManager().getBonus();
                }
                // A positive bonus launches a coin from the helper's slot and is reported as k.
                // Otherwise the value is recorded as a wild result and counted as a wild spell.
                if (m > 0) {
                    k = m;
                    this.game.getBonusManager().launchCoin(dX, dY, false);
                } else {
                    wildResults[0] = m;
                    this.game.playSound("wild", false);
                    this.game.incrementWildSpellCount();
                }
                // Moves the helper on to the next entry of its progress row.
                this.wildIndex += 1;
            }


            // After the butterfly flies off it is not repositioned here, so the flight is not cut
            // short.
            if (!butterflyUsed)
                updateHelperSprites();
        }

        this.tileCount = 0;
        animateTilesFrom(0);
        this.multiplier = 1;
        this.multSprite.setVisible(false);
        if (submit)
        {
            // Slots with type-1 tiles play the "green" particle effect, and the others play the
            // default effect.
            for (m = 0; m < this.placedTiles.length; m++) {
                WordTile curTile = this.placedTiles[m];
                if (curTile == null) continue;
                if (curTile.isTypeOne())
                    this.particles[m].trigger("green");
                else {
                    this.particles[m].trigger("default");
                }
            }
            this.submitCount += 1;
            this.game.getBoard().recordMove(this.placedTiles, d, wildResults, k, lastTile);
            // The game is held inactive until the countdown task below has drained the word score.
            this.game.setAlive(false);

            final double endScore = d;
            showScore(endScore);
            // counts the word score down into the game score
            new Task(this.game)
            {
                public final void onRun(Task task)
                {
                    // Each run moves one point from the word score to the game score, and the task
                    // ends when the word score reaches zero.
                    double d = WordJongBoard.this.scoreSprite.getNumber();
                    if (d == 0.0D) {
                        dispose();
                        WordJongBoard.this.game.setAlive(true);
                        return;
                    }

                    WordJongBoard.this.game.addGameScore(1.0D);
                    WordJongBoard.this.addScore(-1.0D);
                }

                public final void onInit()
                {
                    // Short scores drain at 20 ms per point and larger ones at 5 ms, e.g. 50
                    // points take about 250 ms.
                    setPeriodMillis(endScore < 20.0D ? 20 : 5);
                    start();
                }
            };
        }
        else
        {
            // On cancel, the clicked tiles are returned to the board and the word score is
            // cleared.
            this.game.getBoard().restoreTiles(this.placedTiles, 0, 7);
            showScore(0.0D);
        }

        // placedTiles is cleared only after recordMove or restoreTiles has read it.
        clearPlacedFrom(0);
        this.multSprite.setVisible(false);
        if (!submit) {
            updateHelperSprites();
        }
        this.game.resetTiles();
    }

    /**
     * May drop wildIndex below zero, and readers clamp that to entry 0.
     */
    public final void rewindWildProgress() {
        this.wildIndex -= 1;
        updateHelperSprites();
    }

    /**
     * Unlike hasActiveWild, this checks the clicked board tiles within tileCount instead of the
     * slot copies.
     */
    public final boolean hasWildTile() {
        for (int i = 0; i < this.tileCount; i++) {
            WordTile tile = this.placedTiles[i];
            if ((tile == null) || (!tile.isTypeFour())) continue;
            return true;
        }
        return false;
    }

    public final int getTileCount() {
        return tileCount;
    }

    public final boolean isFull() {
        if (tileCount >= 7)
            return true;
        return false;
    }

    public final void setBusy(boolean busy) {
        this.busy = busy;
    }

    public final boolean isBusy() {
        return this.busy;
    }

    /**
     * Unregisters the action, then destroys the sprites and disposes both ambient timers.
     */
    public final void release(GameEngine engine) {
        engine.unregisterAction(this);
        for (int i = 0; i < this.tiles.length; i++) {
            if (this.tiles[i] == null) continue;
            this.tiles[i].destroy();
            this.tiles[i] = null;
        }

        if (this.scoreSprite != null) {
            this.scoreSprite.destroy();
            this.scoreSprite = null;
        }

        if (this.multSprite != null)
            this.multSprite.destroy();

        if (this.wildProgress != null) {
            for (int j = 0; j < this.wildProgress.length; j++) {
                if (this.wildProgress[j] == null) continue;
                this.wildProgress[j] = null;
            }
            this.wildProgress = null;
        }

        if (this.butterfly != null) {
            this.butterfly.destroy();
            this.butterfly = null;
        }

        if (this.butterflyTimer != null) {
            this.butterflyTimer.dispose();
            this.butterflyTimer = null;
        }

        if (this.coin != null) {
            this.coin.destroy();
            this.coin = null;
        }

        if (this.coinTimer != null) {
            this.coinTimer.dispose();
            this.coinTimer = null;
        }
    }

    /**
     * Joins the letters of the filled slots, capped at seven; a "QU" tile adds two characters.
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer(9);
        int m = tileCount;

        if (m > 7)
            m = 7;
        for (int i = 0; i < m; i++) {
            buffer.append(this.tiles[i].toString());
        }
        return buffer.toString();
    }

    /**
     * Changes the score relative to the value the sprite is showing now.
     */
    private final void addScore(double d) {
        this.showScore(this.scoreSprite.getNumber() + d);
    }

    /**
     * Removes slot startIndex and every slot after it, for example from a CLEAR on slot 2.
     */
    private final void clearTilesFrom(int startIndex) {
        // Every removed type-1 tile lowers the multiplier by one, e.g. from 3 to 2.
        for (int j = startIndex; (j < 7) && (this.tiles[j].isVisible()); j++) {
            if (this.tiles[j].isTypeOne())
                this.multiplier -= 1;
        }
        this.tileCount = startIndex;
        animateTilesFrom(startIndex);

        if (this.multiplier > 1) {
            this.multSprite.loadFrame("mult_x" + multiplier + ".gif");
            // place the sprite next to the last remaining multiplier tile
            int k = startIndex;
            // Walks down from startIndex-1 to find the last remaining type-1 tile; slot 0 is not
            // tested, so with none found in slots 1 and up the sprite goes under slot 0.
            while ((--k > 0) && (!this.tiles[k].isTypeOne()))
            {
            }
            this.multSprite.centerX(this.tiles[k].getX() + 2.0D, this.tiles[k].getWidth());
            this.multSprite.setTop(this.tiles[k].getBottom() - 2.0D);
        } else {
            this.multSprite.setVisible(false);
        }
        int slotX;
        int slotY;
        int newWildIndex = wildIndex;

        if (wildIndex >= wildProgress[game.getDifficulty()].length)
            newWildIndex = wildProgress[game.getDifficulty()].length - 1;
        if (wildIndex < 0)
            newWildIndex = 0;
        int wildTile = wildProgress[game.getDifficulty()][newWildIndex];
        // The helper's slot is empty again, so the helper is put back on it and its lift-off is
        // undone.
        if (tileCount <= wildTile) {
            slotX = slotLocs[(wildTile * 2)];
            slotY = slotLocs[(wildTile * 2 + 1)];
            if (this.butterfly.isVisible()) {
                this.butterfly.setPosition(slotX, slotY);
                this.butterfly.stopMovement();
                this.butterfly.setLoop(false);
            } else {
                this.coin.setPosition(slotX - 1, slotY - 5);
                this.coin.stop();
                this.coin.setLoop(false);
                this.coin.setScale(1.0D);
            }
        }
        // The score is recomputed after the helper is reset, because updateScore reads the coin's
        // visibility and looping state.
        updateScore();
        // The board tiles are restored before placedTiles is cleared, since restoreTiles reads
        // them.
        this.game.getBoard().restoreTiles(this.placedTiles, startIndex, 7);
        clearPlacedFrom(startIndex);
    }

    private final void clearPlacedFrom(int startIndex) {
        for (int i = startIndex; i < 7; i++) {
            this.placedTiles[i] = null;
        }
    }

    /**
     * Marks the visible slots from startIndex as leaving, then hides them one by one.
     */
    private final void animateTilesFrom(final int startIndex) {
        for (int i = startIndex; i < 7; i++) {
            WordTile tile;
            if (!(tile = this.tiles[i]).isVisible()) continue;
            // State 1 marks a tile as leaving, and perform ignores tiles in this state.
            tile.setLevel(1);
        }

        // hides the cleared tiles one after another
        new Task(this.game)
        {
            // The task hides one slot every 20 ms, ends at the first hidden slot or after slot 6,
            // and skips a slot whose level is no longer 1, for example one refilled by a new
            // click. Clearing from slot 2 with five slots shown hides 2, 3 and 4, then ends.
            private int index = startIndex;

            public final void onRun(Task task)
            {
                if (this.index >= 7) {
                    dispose();
                    return;
                }
                WordTile tile;
                if (!(tile = WordJongBoard.this.tiles[(this.index++)]).isVisible()) {
                    dispose();
                    return;
                }
                if (tile.getLevel() != 1)
                    return;
                tile.setVisible(false);
            }

            public final void onInit()
            {
                setPeriodMillis(20L);
                start();
            }
        };
    }

    /**
     * Sums the values of the placed tiles, multiplies by the multiplier, and adds the bonus while
     * the coin is lifted; e.g. values 2, 3 and 5 with one type-1 tile give 20.
     */
    private final void updateScore() {
        int i = 0;
        for (int j = 0; j < this.tileCount; j++) {
            WordTile tile = this.placedTiles[j];
            if (tile == null) continue;
            i += this.placedTiles[j].getTileValue();
        }

        i *= this.multiplier;
        if ((this.coin.isVisible()) && (this.coin.getAnimation().isLooping()))
            i += this.game.getBonusManager().getBonus();
        this.showScore(i);
    }
}
