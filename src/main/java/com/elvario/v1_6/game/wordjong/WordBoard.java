package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.sprite.VerticalBox;
import com.elvario.v1_6.sprite.ShadowSprite;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.engine.adaptors.EngineAdaptor;
import com.elvario.v1_6.util.ObjectList;
import com.elvario.v1_6.util.ObjectArrayList;
import com.elvario.v1_6.util.NodeList;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.Vec2;
import com.elvario.v1_6.util.WordDictionary;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.Tokenizer;

/** 
  *  Primary Mah Jong puzzle where tiles can be stacked in levels.
  */

public final class WordBoard
{
//---------------------------------------------------------------------//
//      Instance Variables                                             //
//---------------------------------------------------------------------//

/** Stacked tile layers, bottom layer first. */
protected ObjectArrayList layers                        =  new ObjectArrayList(1,1);

/** The game object. */
protected WordJongGame         game;
/** Number of rows. */
protected int                  rows;
/** Number of columns. */
protected int                  columns;
/** Gap between tiles in the X direction, in pixels. */
protected int                  tileGapX;
/** Gap between tiles in the Y direction, in pixels. */
protected int                  tileGapY;
/** Half of the tile width in pixels. */
protected int                  halfTileWidth;
/** Half of the tile height in pixels. */
protected int                  halfTileHeight;

/** Left offset of the bottom layer, in pixels. */
protected int                  boardLeft                =  15;
/** Top offset of the bottom layer, in pixels. */
protected int                  boardTop                 =  15;

/**
 * History size at the last saveState. Words beyond it are unsaved and can be undone.
 */
private int savedMoveCount = 0;
/**
 * Letters of all tiles in collectAllTiles order. Null until saveState runs, and restoreState does
 * nothing while it is null.
 */
private String savedState = null;
/**
 * Per-letter budgets keyed "A" to "Z". Letters without a key get 0 and are never used.
 */
private StructValue tileRatios;

/**   <b><code>history</b></code> holds the played words.
  *  @see TileWord
  */
private ObjectList history = new ObjectList();

/**   <b><code>wordPanel</b></code> displays a banner of letters. 
  *  @see VerticalBox
  */
private VerticalBox wordPanel = null;
/**   <b><code>previousWord</b></code> holds the display settings
  *  for the most-recently-played word.
  */
private StructValue previousWord = null;
/**   <b><code>previousWordRect</b></code> is the bounds for  
  *  displaying the most-recent word.
  */
private Rect previousWordRect = new Rect(199.0, 85.0, 165.0, 23.0);

//---------------------------------------------------------------------//
//      Construction/Destruction                                       //
//---------------------------------------------------------------------//

/** Constructor.
  *  @param script
  *  @param game
  *  @param restored Game was restored; letters are not assigned to the tiles.
  */
public WordBoard(StructValue script, WordJongGame game, boolean restored) {
  initialize(script, -1, game, restored);
}

/**
 * Leaves the board without a game or layers, because initialize is not run.
 */
WordBoard() {}

/** Constructor helper. */
private  final void  initialize(StructValue script, long seedValue, WordJongGame game, boolean restored)
{   this.game = game;

    // A throwaway tile supplies the tile size. The halves are floored, e.g. width 41 gives 20.
    WordTile newTile = new WordTile(0, 0, 0, 0, this.game);
    halfTileWidth      = (int)Math.floor(newTile.getWidth()/2.);
    halfTileHeight     = (int)Math.floor(newTile.getHeight()/2.);
    newTile.destroy();
    StructValue globals = this.game.getManager().getScript("globals.ini");
    tileRatios = globals.requireStruct("tileRatios");
    
    loadLayout(script);
    wordPanel = null;
    previousWord =  this.game.getScript().requireStruct("prevWord");
    previousWordRect.setFromScript(previousWord.requireStruct("rect"));
    hideWordPanel();
    
    // A restored game keeps its letters and type-1 tiles, so both are set up only for a fresh
    // board.
    if (!restored)
    {
        ObjectList tiles = collectAllTiles(null);
        assignLetters(tiles);
        int level = this.game.getDifficulty();
        // bonusCount is indexed by the current level, so it needs an entry for every level that is
        // played.
        int bonus = ((int[])script.requireValue("bonusCount"))[level];
        markRandomTiles(bonus);
    }
    // Runs in both cases, so the enabled states match the board.
    updateTileStates();
}

//---------------------------------------------------------------------//
//      Utilities                                                      //
//---------------------------------------------------------------------//

/** Find next free tile. */
public final  WordTile  findNextTile()
{   ObjectList available;
    WordTile retTile = null;
    int i = 0;

    // Returns null when no tile is selectable under the strict rule, even if the fallbacks below
    // could find one.
    if ((available = collectSelectableTiles(null)).size() == 0)	return null;
    // pickRandomFreeTile marks its pick as type 1 and strips type-1 tiles from the list. So a tile
    // is not picked again while it stays type 1.
    if ((retTile = pickRandomFreeTile(available)) != null)     	return retTile;
    // Fallback: active tiles that are not fully covered by the layer above.
    available = collectFreeTiles(null);
    ListNode tNode = available.getHead();
    while (tNode != null)
    {   WordTile t = (WordTile)tNode.getValue();
        // The node is advanced before the removal, so the walk can continue.
        tNode = tNode.getNext();
        if (isFullyCovered(t))	available.removeValue(t);
    }
    if ((retTile = pickRandomFreeTile(available)) != null)	return retTile;
    
    // Last resort: searches each layer from the top down.
    for (i=getLayerCount()-1; i>=0; --i)
    {   if ((retTile = pickRandomFreeTile(getLayer(i).collectFreeTiles(null))) != null)
            return retTile;											// Pick a free random tile
    }
    return null;
}

/**
  *  After sweeping the board for word(s), record the details.
  *  @param  tiles   Tiles of the word
  *  @param  points  Points for playing the word
  *  @param  letters The letters, specifically.
  *  @param  bonus		Bonus added to the points
  *  @param  nextTile Extra tile stored with the word.
  */
public final void recordMove (WordTile[] tiles, double points, int[] letters, int bonus, WordTile nextTile)
{
    TileWord tw;
    WordTile ti;
    int i;

    // Create a tile-word
    tw = new TileWord (points + bonus, letters, bonus > 0, nextTile);

    // Remove the word's tiles from the board
    for (i=0; i<tiles.length; ++i) 
    {   
        // The array may be longer than the word; the first null entry ends it.
        if ((ti = tiles[i]) == null)	break;
        tw.addTile(ti);
        // Type-four tiles are added to the word but not removed from any layer.
        if (!ti.isTypeFour()) 
        {   TileBoard b;
            b = getLayer (ti.getLayerIndex());
            b.removeTile (ti.getColumn(), ti.getRow());
        }
    }
    // The cast truncates points before bonus is added. For example, points 7.9 and bonus 2 show 9,
    // while the word stores 9.9.
    showWordPanel(tw.describe(), (int)points + bonus);
    // Appended last, so the history keeps play order and undoMove pops the newest word.
    history.addNode(tw);
}

public final  WordTile  tileAt(int x, int y)
{
    WordTile tile = null;

    // Check the layers for a tile at the coordinate, top layer first
    for (int i = getLayerCount()-1; i>=0; --i) 
        if ((tile = getLayer(i).findTileAt(x, y)) != null)
            return tile;
        // Reached only when no layer holds a tile at (x, y).
        return null;
    }

/** Builds a string from all active tiles on the board. */
public final  String  encodeTiles()
{
	StringBuffer sb = new StringBuffer();
	
	for (int l=0; l < layers.size(); ++l)
	{   TileBoard layer = getLayer(l);
		int cols = layer.columns;
		int rows = layer.rows;
	
		for(int i=0; i < cols; ++i)
		{   for(int j=0; j < rows; ++j)
			{   WordTile t;
				// Only active tiles are written. The result can be shorter than saveState's
				// snapshot, which covers every tile.
				if ((t = layer.getTile(i, j)) != null)
		            if (t.isEnabled())
        		    	sb.append(t.toString());
        }   }
    }
	return sb.toString();
}

/**  Collect active tiles.
  *  @param  list    <i>(optional)</i> Target list.
  *  @see #collectSelectableTiles(ObjectList) collectSelectableTiles(ObjectList)
  */
public final  ObjectList  collectFreeTiles(ObjectList list)
{
    WordTile t;

    if (list == null)	list = new ObjectList();
    for (int l=0; l < layers.size(); ++l)
    {   TileBoard layer = getLayer(l);
        int cols = layer.columns;
        int rows = layer.rows;

        for(int i=0; i < cols; ++i)
        {   for(int j=0; j < rows; ++j)
            {
                // Only isActive is checked, not cover or side blocking. Tiles are appended to
                // list, which is not cleared first.
                if ((t = layer.getTile(i, j)) != null)
                    if (t.isEnabled())
                        list.addNode(t);
    }   }
    }
    return list;
}

/**  Collect all tiles.
  *  @param  list    <i>(optional)</i> Target list.
  *  @see #collectFreeTiles(ObjectList) collectFreeTiles(ObjectList)
  */
public final  ObjectList  collectAllTiles(ObjectList list)
{
    WordTile t;
	
	if (list == null)	list = new ObjectList();
    for (int l=0; l < layers.size(); ++l)
    {   TileBoard layer = getLayer(l);
        int cols = layer.columns;
        int rows = layer.rows;

        for(int i=0; i < cols; ++i)
        {   for(int j=0; j < rows; ++j)
            {
                if ((t = layer.getTile(i, j)) != null)
                    list.addNode(t);
    }   }
    }
    return list;
}

/**  Collect all <b>selectable</b> tiles.
  *  @param  list    <i>(optional)</i> Target list.
  *  @see #collectFreeTiles(ObjectList) collectFreeTiles(ObjectList)
  *  @see WordJongGame#strictRules
  */
public final  ObjectList  collectSelectableTiles(ObjectList list)
{
    WordTile t;

    if (list == null)	list = new ObjectList();
    
    for (int l=0; l < layers.size(); ++l)
    {   TileBoard layer = getLayer(l);
        int cols = layer.columns;
        int rows = layer.rows;

        for(int i=0; i < cols; ++i)
        {   for(int j=0; j < rows; ++j)
            {
                if ((t = layer.getTile(i, j)) != null)
                  if (isFree(t, WordJongGame.strictRules))		list.addNode(t);
    }   }
    }
    return list;
}

/**
  *  Fetch the string describing the best-scoring word.
  *  @param  fullDesc    If <b><code>true</code></b>, fetch the word's description,
  *                      else its {@code toString()}.
  */
public final  String  describeBestWord(boolean fullDesc)
{
    TileWord word = null;
    ListNode wordNode;
    int bestScore = getBestWordScore();
    
    wordNode = history.getTail();
    while (wordNode != null) {
        // Scores are compared as truncated ints. The walk starts at the newest word, so among
        // equal top scores the newest wins.
        if (((int)((word = (TileWord)wordNode.getValue()).getScore()) == bestScore)) {
            if (fullDesc)
              return word.describe();
            return word.toString();
          }
        wordNode = wordNode.getPrev();
      }
    // An empty history gives an empty string.
    return "";
  }
  
/**
  *  Get the highest truncated score of all plays made. 
  */
public final  int getBestWordScore()
{
    TileWord word = null;
    ListNode wordNode;
    // Starts at 0, so an empty history, or one with only non-positive scores, gives 0.
    int bestScore = 0;
    
    wordNode = history.getTail();
    while (wordNode != null) 
    {   
        if (((int)((word = (TileWord)wordNode.getValue()).getScore()) > bestScore)) 
            bestScore = (int)word.getScore();
        wordNode = wordNode.getPrev();
    }
    return bestScore;
}

/** Fetch a tile-layer from the stack of tile-layers.
  *  @see TileBoard
  *  @see #layers
  *  @see ObjectArrayList
  */
public final  TileBoard  getLayer(int index)
{
    return (TileBoard)layers.get(index);
}

/**
  *  Return a list of move-logs, one "description,score" string per word.
  *  @see TileWord
  */
public final  ObjectList  moveLog()
{
    ObjectList mlog = new ObjectList();
    ListNode wordNode;
    
    // Built from the newest word back, so the log lists the latest move first. Scores are
    // truncated, e.g. 9.9 appears as 9.
    wordNode = history.getTail();
    while (wordNode != null) 
    {   
    	TileWord tw = (TileWord)wordNode.getValue();
        String s = tw.describe();
        int score = (int)tw.getScore();
        mlog.addNode(new StringBuffer().append(s).append(",").append(score).toString());
        wordNode = wordNode.getPrev();
    }
    return mlog;
}

/**
  *  Is the tile free to be chosen?
  *  @param  t           WordTile
  *  @param  strictFree  Use the strict side rule instead of the relaxed one?
  *  @see WordJongGame#strictRules
  */
public final  boolean  isFree(WordTile t, boolean strictFree)
{
    return isTileFree(t, strictFree, false);
}

/**
  *  A tile is free when it is available, not covered by the layer above,
  *  and not blocked at its sides.
  *  @param  t           WordTile
  *  @param  strictFree  Use the strict side rule instead of the relaxed one?
  *  @param  onlyActive  Passed to the availability checks of the tiles.
  *  @see WordJongGame#strictRules
  */
public final  boolean  isTileFree(WordTile t, boolean strictFree, boolean onlyActive)
{
    // A tile that is not available is never free, whatever its neighbours.
    if (!t.isEnabled(onlyActive))	return false;
    //	Covered by a tile on the layer above?
    if (isCoveredByNextLayer(t, onlyActive))	return false;
    // The strict rule blocks on available tiles two columns away on both sides. The relaxed rule
    // can still free such a tile through the row check.
    if (strictFree)
    {
        if (isBlockedStrict(t, onlyActive))   return false; 
        return true;
    }				//	Free?
	if (!isBlockedOnBothSides(t, onlyActive)) 	return true;
	return false;
}

/**
  *  Release some of this to save resources.
  */
public final  void  release()
{
    int l;

    // Remove each tile layer
    if (layers != null) 
    {
        for (l=0; l<layers.size(); ++l)  getLayer(l).clearAll();
        layers.clear();
        // After release, layers and history are null, so getLayerCount and every method that walks
        // them fail. The board must not be used again.
        layers = null;
    }
    // Delete any move-history
    if (history != null) 
    {   while (!history.isEmpty())
        {   
            TileWord tw = (TileWord)history.popValue();
            tw.clear();
        }
        history = null;
    }
    // Drop the bounds of the previously-played word
    if (previousWordRect != null)	previousWordRect = null;
    // Delete the sprite-box for the word panel
    if (wordPanel != null) wordPanel.destroy();
}

/**
  * 
  *  Fetch the number of layers of this tile-board.
  */
public final  int  getLayerCount()
{
    return layers.size();
}

/**
  *
  * Saves the letters of all tiles, then assigns new letters.
  * @see #restoreState()
  *
  */
public final  void  saveState()
{
	ObjectList tiles = collectAllTiles(null);
	StringBuffer sb = new StringBuffer();
	
	ListNode n = tiles.getHead();
	while (n != null)
	{	sb.append(((WordTile)n.getValue()).toString());
		n = n.getNext();
	}
	savedState = sb.toString();
	// Only words recorded after this point count as unsaved and can be undone.
	savedMoveCount = history.size();
	// The letters are replaced only after the snapshot is taken, so restoreState can bring the old
	// ones back.
	assignLetters(tiles);
	updateTileStates();
}

/** Puts 1 tile back on the board.
  * @param tile Tile to mark.
  */
public final void restoreTile(WordTile tile)
{
    // Type-four tiles are made visible and the selection view is refreshed, instead of the tile
    // being enabled.
    if (tile.isTypeFour())
    {   tile.setVisible(true);
    	game.getLetterTray().updateHelperSprites();
    	return;
    }
    tile.setEnabled(true);
}

/** Puts tiles back on the board.
  * @param tiles A sequence of 1 or more tiles (characters).
  * @param from	First index
  * @param to		End index (exclusive)
  */
public final void restoreTiles(WordTile[] tiles, int from, int to)
{	WordTile t;
	// Stops at the first null, which ends the sequence before reaching to. Tile states are
	// refreshed once afterwards.
	for (int i = from; i < to; ++i)
	{
    	if ((t = tiles[i]) == null)	break;
		restoreTile(t);	
	}
	updateTileStates();
}

public final void loadLayout(StructValue script)
{   int dims[] = (int[])script.requireValue("dims");
    // dims holds the columns first, then the rows.
    columns    = dims[0];
    rows       = dims[1];
	int layerNum = 0;
	
    boardLeft  = script.requireInt("left");
    boardTop   = script.requireInt("top");
    // layer_0 is required. Later layers are read until the first missing layer_N key.
    int layer[] = (int[])script.requireValue("layer_"+(layerNum));
    int l = boardLeft;
    int t = boardTop;
    TileBoard board;
	
    tileGapX = 2; tileGapY = 2;
    
    // The defaults are 5 and no upper limit when the keys are absent.
    int minVowelCount = script.getInt("minVowels", 5);       //      At least this many vowels
    int maxVowelCount = script.getInt("maxVowels", Integer.MAX_VALUE);      //      Up to this many vowels
    while (layer != null) 
    {   board = new TileBoard(columns,rows, l,t, halfTileWidth,halfTileHeight, tileGapX,tileGapY, layerNum, game);
        layers.add(board);
        board.placeTiles(layer, minVowelCount, maxVowelCount);
        layerNum+=1;
        // Each layer sits 5 px right of and 5 px above the one below. For example, with left and
        // top 15, layer 1 is at (20,10) and layer 2 at (25,5).
        l += 5;
        t -= 5;
        layer = (int[])script.getValue("layer_"+(layerNum), null);
    }
}

/** Turn off the panel of characters. */
public final   void  hideWordPanel()
{
    if (wordPanel != null)  wordPanel.destroy();
}

/** Display a panel of characters, and the score for 1-or-more words.
  *  @param  text    Tagged text of the word(s)
  *  @param  score   Score shown after the text
  */
public final void showWordPanel(String text, int score)
{   ShadowSprite s = null;
    Tokenizer tok;

    // Any previous panel is destroyed before the new one is built.
    hideWordPanel();
    wordPanel = new VerticalBox(game);
    tok = new Tokenizer();
    tok.addDelimiter("<wild>", true);
    tok.addDelimiter("<special>", true);
    tok.addDelimiter("<normal>", true);
    tok.addDelimiter("<back>", false);
    tok.setInput(text);

    // A tag token starts a new sprite in the matching style. Plain text goes into the sprite made
    // by the last tag, so the text must open with a tag.
    while(tok.hasMore())
    {
		String ret = tok.nextToken();
		if (ret.equals("<wild>")) 
		{   s = new ShadowSprite("", game);
			s.configure(previousWord);
			s.setColor(game.getGame().createColor(previousWord.requireInt("wildColor")));
		} else if (ret.equals("<special>")) {
			s = new ShadowSprite("", game);
			s.configure(previousWord);
			s.setColor(game.getGame().createColor(previousWord.requireInt("specialColor")));
		} else if (ret.equals("<normal>")) {
			s = new ShadowSprite("", game);
			s.configure(previousWord);
		} else { 
            s.setText(ret);
            wordPanel.addChild(s);
		}
    }
    // The score is a separate sprite after the word, padded with three spaces; e.g. score 12 shows
    // "   12".
    s = new ShadowSprite(new StringBuffer().append("   ").append(score).toString(), game);
    s.configure(previousWord);
    wordPanel.addChild(s);
    wordPanel.setBounds(previousWordRect);
}

/**
  * Revert to the last move. Remove the
  * most recent word!
  */
public final boolean undoMove()
{
    TileWord tw;

    // Only words played since the last saveState can be undone.
    if (hasUnsavedMoves())
    {   
        if ((tw = (TileWord)history.popValue()) != null)
        {   
            tw.commit(game);
            game.getLetterTray().updateHelperSprites();
            updateTileStates();
            // After the pop, the panel shows the new newest word, or is hidden when no unsaved
            // word remains.
            if (hasUnsavedMoves()) 
            {   tw = (TileWord)history.peekLastValue();
                showWordPanel(tw.describe(), (int)tw.getScore());
            } else hideWordPanel();
            return true;
        }
    }
    return false;
}

/**
  *  Were words played since the last save?
  *  @return <b><code>true</b></code> if the history holds more words than at the last save.
  */
public final  boolean  hasUnsavedMoves() 
{
    if (history.size() > savedMoveCount)
        return true;
    return false;
}

/**
  * Restore the letters saved by {@link #saveState()}.
  */
public final  boolean  restoreState()
{
    if (savedState == null)	return false;
    
	int pos = 0;
	ObjectList tiles = collectAllTiles(null);
	ListNode n = tiles.getHead();
	
	// Tiles are read in the same collectAllTiles order saveState wrote them, so the tile set must
	// not change between save and restore. A 'Q' takes two characters, e.g. "AQUE" gives A, QU, E.
	while (n != null)
	{	WordTile t = (WordTile)n.getValue();
		String s = "";
		//	Special Case: QU
		if (savedState.charAt(pos) == 'Q')
		{	s = savedState.substring(pos, pos+2);
			++pos; 
		} else s = savedState.substring(pos, pos+1);
		t.setLetter(s);
		++pos;
		n = n.getNext();
	}
	// Setting this to 0 makes every word in the history count as unsaved again, so undoMove can
	// step back past the save point.
	savedMoveCount = 0;
	return true;
}
/**
  *  Given the overall state of the board, enable tiles that are free to be chosen,
  *  and disable blocked tiles.
  */
public final  void  updateTileStates()
{
    for (int l=0; l < layers.size(); ++l) 
    {   TileBoard b = getLayer(l);
        int c = b.columns;
        int r = b.rows;
        int x, y;

        for (x=0; x<c; ++x) 
            for (y=0; y<r; ++y) 
            {   WordTile t = null;
                if ((t = b.getTile(x, y)) != null) {
                    // Free tiles are passed to unblock() and blocked ones to block(), under the
                    // same strictRules rule as collectSelectableTiles.
                    if (isFree(t, WordJongGame.strictRules))   t.unblock();
                    else   t.block();
            }}
    }
}

private final boolean isBlockedAboveAndBelow(WordTile t)
{
    Vec2[] above, below;
    int r = columns-1, b = rows-1;													//      Board limits
    int x, y;
    
    x = t.getColumn();                                                              //      Location to test
    y = t.getRow();                                                              
    above = new Vec2[3];                                                             //      2 rows up
    below = new Vec2[3];                                                    		//      2 rows down
    // Probes the rows two above and two below, in columns x-1 to x+1. y<b-1 keeps y+2 within
    // rows-1.
    if (y>=2)                                                                       //      Can the 3 tiles above be populated?
    { if (x!=0) above[0] = new Vec2(x-1,y-2);
      above[1] = new Vec2(x,y-2);
      if (x!=r) above[2] = new Vec2(x+1,y-2);
    }
    if (y<b-1)                                                          // Can the 3 tiles below be populated?
    { if (x!=0) below[0] = new Vec2(x-1,y+2);
      below[1] = new Vec2(x,y+2);
      if (x!=r) below[2] = new Vec2(x+1,y+2);
    }
    TileBoard lb = getLayer(t.getLayerIndex());
    WordTile tt;                                                                    //      Does a tile overlap
    for (int i=0; i<above.length; ++i)
      if (above[i] != null)                                                        //      coordinate?
        if ((tt=lb.getTile((int)above[i].x, (int)above[i].y)) != null)
          if (tt.isEnabled())
          {
            for (int ii=0; ii<below.length; ++ii)                                   //      First tile found on the other side decides
              if (below[ii] != null) 
                if ((tt=lb.getTile((int)below[ii].x, (int)below[ii].y)) != null)   return tt.isEnabled();
          }
    // Without an active tile in the rows above, this check never reports the tile as blocked.
    return false;
}

/*
 *  Blocked when an available tile lies two columns to one side
 *  and another one two columns to the other side.
 */
private final boolean isBlockedStrict(WordTile t, boolean onlyActiveTiles)
{
    Vec2[] left, right;
    int r = columns-1, b = rows-1;													//      Board limits
    int x, y;


    x = t.getColumn();                                                              //      Location to test
    y = t.getRow();                                                              
    left = new Vec2[3];                                                              //      2 columns before
    right = new Vec2[3];                                                           //      2 columns after
    // The guards keep the probed column on the board: x-2 needs x>=2, and x+2 needs
    // x<=columns-3.
    if (x>=2)                                                                       //      Can the 3 tiles before be populated?
    { if (y!=0) left[0] = new Vec2(x-2,y-1);
      left[1] = new Vec2(x-2,y);
      if (y!=b) left[2] = new Vec2(x-2,y+1);
    }
    if (x<r-1)                                                                       //      Can the 3 tiles after be populated?
    { if (y!=0) right[0] = new Vec2(x+2,y-1);
      right[1] = new Vec2(x+2,y);
      if (y!=b) right[2] = new Vec2(x+2,y+1);
    }

    TileBoard lb = getLayer(t.getLayerIndex());                                         //      Does a tile overlap
    WordTile tt;                                                                    //      a coordinate?
    for (int i=0; i<left.length; ++i)
      if (left[i] != null)                                                         //      A live one before?
            if ((tt=lb.getTile((int)left[i].x, (int)left[i].y)) != null)
                if (tt.isEnabled(onlyActiveTiles))                                           //      Then after?...
                {   for (int ii=0; ii<right.length; ++ii)
                        if (right[ii] != null) 
                            if ((tt=lb.getTile((int)right[ii].x, (int)right[ii].y)) != null)
                                if (tt.isEnabled(onlyActiveTiles)) 
                                    return true;
                }
	return false;
}

/*
 *  Relaxed side rule: an available tile two columns to the left and a tile two
 *  columns to the right. If that right tile is available too, the rows above
 *  and below decide.
 */
private final boolean isBlockedOnBothSides(WordTile t, boolean onlyActiveTiles)
{
    Vec2[] left, right;
    int r = columns-1, b = rows-1;													//      Board limits
    int x, y;
	
    x = t.getColumn();                                                              //      Location to test
    y = t.getRow();                                                              
    left = new Vec2[3];                                                             //      2 columns "left"
    right = new Vec2[3];                                                    		//      2 columns "right"        
    if (x>=2)                                                                       //      Can the 3 tiles to left be populated?
    { if (y!=0) left[0] = new Vec2(x-2,y-1);
      left[1] = new Vec2(x-2,y);
      if (y!=b) left[2] = new Vec2(x-2,y+1);
    }
    if (x<r-1)                                                                       //      Can the 3 tiles to right be populated?
    { if (y!=0) right[0] = new Vec2(x+2,y-1);
      right[1] = new Vec2(x+2,y);
      if (y!=b) right[2] = new Vec2(x+2,y+1);
    }
    
    TileBoard lb = getLayer(t.getLayerIndex());                                         //      Does a tile overlap
    WordTile tt;                                                                    //      a coordinate?
    for (int i=0; i<left.length; ++i)
      if (left[i] != null)                                                        //      A live one to left?
        if ((tt=lb.getTile((int)left[i].x, (int)left[i].y)) != null)
          if (tt.isEnabled(onlyActiveTiles))                                          //      Then right?...
          {	for (int ii=0; ii<right.length; ++ii)
              if (right[ii] != null) 
                if ((tt=lb.getTile((int)right[ii].x, (int)right[ii].y)) != null)
                  if (tt.isEnabled(onlyActiveTiles))
                  {
                      return isBlockedAboveAndBelow(t);                             //		Check the rows above and below
                  }                                      
                  else    return true;
          }
	// A tile with no available tile two columns to its left is never blocked. This includes every
	// tile in columns 0 and 1.
	return false;
}

/**
  *  Is the tile or one of its 8 neighbour positions occupied by an
  *  available tile on the layer above?
  *  @param  t               Tile to test
  *  @param  onlyActiveTiles Passed to the availability check of the tiles above
  */
private final boolean isCoveredByNextLayer(WordTile t, boolean onlyActiveTiles)
{
    Vec2[] points;
    int r = columns-1, b = rows-1;													//      Board limits
    int x, y;

    x = t.getColumn();                                                              //      Location to test
    y = t.getRow();
    
    // All nine cells of the 3x3 block around the tile are checked. Slots that would fall outside
    // the board stay null.
    points = new Vec2[9];
    points[0] = new Vec2(x,y);
    if (y!=0) points[1] = new Vec2(x,y-1);
    if (y!=b) points[2] = new Vec2(x,y+1);
    if (x!=0) {
        points[3] = new Vec2(x-1,y);
        if (y!=0) points[4] = new Vec2(x-1,y-1);
        if (y!=b) points[5] = new Vec2(x-1,y+1);
    }
    if (x!=r) {
        points[6] = new Vec2(x+1,y);
        if (y!=0) points[7] = new Vec2(x+1,y-1);
        if (y!=b) points[8] = new Vec2(x+1,y+1);
    }
    TileBoard lb = null;
    int ld = 0;
    // The top layer has no layer above, so its tiles are never covered.
    if ((ld=t.getLayerIndex()+1) < getLayerCount()) 
    { lb = getLayer(ld);
      WordTile tt;
      for (int i=0; i<points.length; ++i)
        if (points[i] != null)   
         if ((tt=lb.getTile((int)points[i].x, (int)points[i].y)) != null)
           if (tt.isEnabled(onlyActiveTiles)) return true;
     }
    return false;
}

/**
  *  @param  t   Tile to test
  *  @return <b><code>true</code></b> if each of the four quadrants of the tile
  *          is overlapped by an active tile on the layer above.
  */
private final boolean isFullyCovered(WordTile t)
{
    Vec2[] points;
    boolean[] covered = new boolean[9];
    boolean isLeft = false, isRight = false, isUp = false, isDown = false;
    int r = columns-1, b = rows-1;													//      Board limits
    int x, y;

    x = t.getColumn();                                                              //      Location to test
    y = t.getRow();
    
    points = new Vec2[9];
    points[0] = new Vec2(x,y);
    if (y!=0) points[1] = new Vec2(x,y-1);
    if (y!=b) points[2] = new Vec2(x,y+1);
    if (x!=0) {
        points[3] = new Vec2(x-1,y);
        if (y!=0) points[4] = new Vec2(x-1,y-1);
        if (y!=b) points[5] = new Vec2(x-1,y+1);
    }
    if (x!=r) {
        points[6] = new Vec2(x+1,y);
        if (y!=0) points[7] = new Vec2(x+1,y-1);
        if (y!=b) points[8] = new Vec2(x+1,y+1);
    }
    TileBoard lb = null;
    int ld = 0;
    // Tiles on the top layer have no layer above, so they are never reported here.
    if ((ld=t.getLayerIndex()+1) < getLayerCount()) 
    { lb = getLayer(ld);
      WordTile tt;
      for (int i=0; i<covered.length; ++i)
        covered[i] = false;
      for (int i=0; i<points.length; ++i)
        if (points[i] != null)
          if ((tt=lb.getTile((int)points[i].x, (int)points[i].y)) != null)
            if (tt.isEnabled())   covered[i] = true;
      // Each flag joins the centre cell with the three cells around one corner. For example,
      // covered[0], [1], [3] and [4] are the cells at (x,y), (x,y-1), (x-1,y) and (x-1,y-1).
      isLeft  = (covered[0] || covered[1] || covered[3] || covered[4]);
      isRight = (covered[0] || covered[1] || covered[6] || covered[7]);
      isUp    = (covered[0] || covered[2] || covered[3] || covered[5]);
      isDown  = (covered[0] || covered[2] || covered[6] || covered[8]);
     }
    if (isLeft && isRight && isUp && isDown)	return true;
    return false;
}

/**
  *  Draws random dictionary words whose letters fit the tile ratios,
  *  then puts their letters on randomly chosen selectable tiles.
  *  At most one word may hold Q, X or Z.
  */
private final void  assignLetters(ObjectList allTiles)
{
    NodeList tileCopy = allTiles.copyTo(null);
 	WordDictionary dict = game.getDictionary();
    ListNode node;
    NodeList tileList;
    WordTile tile;
    String tok = "";
    String word;
    String lsrc;
    int total;
    int rs = total = tileCopy.size();
    boolean hasSpecial = false;
    boolean isSpecial;
    boolean tokPass;
    boolean letterFlag;
    int ct, wr, letter;
    int i;
    int[] ctRatios;
    
    ctRatios = new int[26];
    // '[' is the character after 'Z', so this fills the counts for A to Z. Letters missing from
    // the ratios get 0, and any word that needs them is rejected.
    for (char  c = 'A'; c < '['; ++c)
    {   lsrc = new Character(c).toString();
        ctRatios[c-'A'] = tileRatios.getInt(lsrc, 0);
    }
    // With fewer than 3 tiles, a single two-letter word is used.
    if (total < 3)
    {   tok = dict.randomWordOfLength(2, game.getGame().getRandom());
    } else
    {
        // Splits the tile count into word lengths. With fewer than 7 tiles left, the rest becomes
        // the last word. Otherwise lengths are redrawn until at least 3 tiles remain. For example,
        // 10 tiles with a draw of 4 leaves 6, which becomes the final word.
        for (; rs > 0; rs -= ct)
        {
            if (rs < 7)
            {   ct = rs;
                rs = 0;
            } else
            {   do {
                    ct = game.getGame().getRandom().randomInt(3, 7);
                } while (rs - ct < 3);
            }
            wr = 0;
            do {
                tokPass = true;
                do {
                    word = dict.randomWordOfLength(ct, game.getGame().getRandom());
                } while (rs == 0 && word.indexOf("QU") != -1);
                isSpecial = false;
                for (i = 0; i < word.length(); ++i)
                {   char ch = word.charAt(i);
                    letter = ch - 'A';
                    if (!isSpecial)
                    {	if (ch == 'Q' || ch == 'X' || ch == 'Z')
                        {	isSpecial = true;
                            if (hasSpecial)
                            {   tokPass = false;
                                break;
                            }
                        }
                    } else if (ch == 'Q' || ch == 'X' || ch == 'Z')
                    {   tokPass = false;
                        break;
                    }
                    // A letter whose budget is used up rejects the whole word.
                    if (ctRatios[letter] <= 0)
                    {   tokPass = false;
                        break;
                    }
                    if (ch == 'Q') ++i;                         // QU takes one tile
                }
                if (isSpecial && tokPass) hasSpecial = true;
                if (tokPass)
                {   for (i = 0; i < word.length(); ++i)
                    {   char ch = word.charAt(i);
                        ctRatios[ch - 'A']--;
                        if (ch == 'Q') ++i;
                    }
                }
                else { 
                    ++wr;
					// Retries have no limit, except for a final word without Q, X or Z, which
					// gives up after 50 tries.
					if (!isSpecial && rs == 0 && wr >= 50) break;
                }
             } while(!tokPass);
            // The word is appended even when the loop gave up on it.
            tok = tok.concat(word);
            if (word.indexOf("QU") != -1) --ct;         // QU takes one tile
        }
    }
    
    //	Put the letters on the tiles
    
    String s;
    int tokSize;

    tokSize = tok.length();
    for (i = 0; i < tokSize; ++i)
    {
		// Letters go only on tiles that are selectable right now. The loop stops early when none
		// are left, and the remaining letters are dropped.
		if ((tileList = collectSelectableTiles(null)).size()==0)
			break;
		letterFlag = false;
		// The upper bound passed is size-1, the last valid index.
		tile = (WordTile)(node = tileList.nodeAt(game.getGame().getRandom().randomInt(0, tileList.size()-1))).getValue();
		if (tok.charAt(i)=='Q') 
		{   letterFlag = true;
		    s = "QU";
		} else s = new Character(tok.charAt(i)).toString();
		tile.setLetter(s);

		// Placed tiles stay disabled until all letters are placed. The loop below then enables
		// every tile.
		tile.setEnabled(false);
		if (letterFlag) ++i;
    }

    node = allTiles.getHead();
    while (node != null) {
        tile = (WordTile)node.getValue();
        tile.setEnabled(true);
        node = node.getNext();
	}
}

/** Skips tiles of type 1, then marks a random remaining tile as type 1. */
private final WordTile pickRandomFreeTile(ObjectList tiles)
{
	ListNode next;
	WordTile t;

	// This also removes type-1 tiles from the caller's list.
	next = tiles.getHead();
	while (next != null)
	{t = (WordTile)next.getValue();
	 next = next.getNext();
	 if (t.getTileType() == 1)
		 tiles.removeValue(t);
	}
	if (tiles.size() > 0)
	{   (t = (WordTile)tiles.valueAt(game.getGame().getRandom().randomInt(0, tiles.size()-1)))
					   .setType(1);
		// States are refreshed right after marking, before the tile is returned.
		updateTileStates();
		return t;
	}
	return null;
}

private final void markRandomTiles(int bonusCount)
{	ObjectList allTiles = collectAllTiles(null);
	WordTile t;
	
	t = null;	
	// Clamped to the tile count. Removing each pick from the list keeps the picks distinct; e.g. 8
	// requested on 5 tiles marks all 5.
	if (bonusCount > allTiles.size()) bonusCount = allTiles.size();
	for (int i=0; i < bonusCount; ++i)
	{	t = (WordTile)allTiles.valueAt(game.getGame().getRandom()
				.randomInt(0, allTiles.size()-1));
		t.setType(1);
		allTiles.removeValue(t);
	}
}
}
