/*
 * Holds a columns by rows grid of WordTiles for one layer, and places, finds, moves and destroys
 * them. placeTiles builds tiles at screen positions derived from origin, pitch and skew.
 * findTileAt hit-tests enabled tiles. removeTile and setTile take a tile out of a cell or put one
 * in, hiding or showing it, and clearAll destroys every tile. Empty cells are null, and every cell
 * method indexes tiles[column][row] directly, so out-of-range coordinates raise
 * ArrayIndexOutOfBoundsException.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.util.ObjectList;

public final class TileBoard
{
    protected int originX;
    protected int originY;
    protected int rows;
    protected int columns;
    /**
     * Indexed as [column][row]; null marks an empty cell.
     */
    protected WordTile tiles[][];
    /**
     * Layer number; it is also passed to each new tile as its layer index and used for depth.
     */
    protected double level;
    protected ScriptedTask engine;
    protected int skewX;
    protected int skewY;
    protected int pitchX;
    protected int pitchY;

    public TileBoard(int columns, int rows, int originX, int originY, int pitchX, int pitchY, int skewX, int skewY, int level, ScriptedTask engine)
    {
        this.rows = rows;
        this.columns = columns;
        this.originX = originX;
        this.originY = originY;
        this.level = level;
        this.engine = engine;
        this.skewX = skewX;
        this.skewY = skewY;
        this.pitchX = pitchX;
        this.pitchY = pitchY;
        tiles = new WordTile[columns][rows];
    }

    /**
     * Appends each enabled tile, columns outer and rows inner, to the given list, or to a new list
     * when the argument is null.
     */
    public final ObjectList collectFreeTiles(ObjectList objectList)
    {
        if(objectList == null)
            objectList = new ObjectList();
        for(int i = 0; i < columns; i++)
        {
            for(int j = 0; j < rows; j++)
            {
                WordTile tile = getTile(i, j);
                if(tile != null && tile.isEnabled())
                    objectList.addNode(tile);
            }
        }

        return objectList;
    }

    public final WordTile getTile(int column, int row)
    {
        return tiles[column][row];
    }

    /**
     * Columns are scanned left to right and rows bottom up. Returns the first enabled tile under
     * the point, or null.
     */
    public final WordTile findTileAt(int x, int y)
    {
        for(int i = 0; i < columns; i++)
        {
            for(int j = rows - 1; j >= 0; j--)
            {
                WordTile tile = tiles[i][j];
                if(tile != null)
                    if(tile.isEnabled() && tile.containsPoint(x, y, true))
                        return tile;
            }
        }

        return null;
    }

    public final void clearAll()
    {
        for(int i = 0; i < columns; i++)
        {
            for(int j = 0; j < rows; j++)
            {
                destroyTile(i, j);
            }
        }
    }

    /**
     * coords is flat (column, row) pairs. Depth adds 100 per level, so higher levels draw above
     * lower ones. Level 2, 8 columns, column 3, row 1 gives 200 + 5 + 1 = 206.
     */
    public final void placeTiles(int[] coords, int minVowels, int maxVowels)
    {
        WordTile tile;

        for(int i = 0; i < coords.length; i += 2)
        {
            int colIndex;
            int rowIndex;
            colIndex = coords[i];
            rowIndex = coords[i + 1];
            tile = new WordTile((int)level, colIndex, rowIndex, 0, engine);
            // Each step right moves pitchX minus skewX: with originX 100, pitchX 40 and skewX 4,
            // column 3 lands at 100 + 120 - 12 = 208. y works the same way with rows.
            tile.setX((originX + (colIndex * pitchX)) - (colIndex * skewX));
            tile.setY((originY + (rowIndex * pitchY)) - (rowIndex * skewY));
            tile.setZ(100D * level + (columns - colIndex) + rowIndex);
            // Any tile already in the cell is replaced without being destroyed.
            tiles[colIndex][rowIndex] = tile;
        }
    }

    /**
     * Hides the tile and empties the cell but keeps the tile alive for a later setTile; returns
     * null when the cell was empty.
     */
    public final WordTile removeTile(int column, int row)
    {
        WordTile tile = tiles[column][row];
        if(tile != null)
        {
            tiles[column][row] = null;
            tile.setVisible(false);
        }
        return tile;
    }

    /**
     * Does not check the cell first, so a tile already there is overwritten.
     */
    public final void setTile(WordTile tile, int column, int row)
    {
        tiles[column][row] = tile;
        tile.setVisible(true);
    }

    private void destroyTile(int column, int row)
    {
        WordTile tile = removeTile(column, row);
        if(tile != null)
            tile.destroy();
    }
}
