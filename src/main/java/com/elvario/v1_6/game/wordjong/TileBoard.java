package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.util.ObjectList;

/**
 * Tile screen position is origin + index * pitch - index * skew; with origin 100, pitch 40, skew
 * 4, index 3 gives 208.
 */
public final class TileBoard
{
    protected int originX;
    protected int originY;
    protected int columns;
    protected int rows;
    protected WordTile tiles[][];
    protected double level;
    protected ScriptedTask engine;
    protected int skewX;
    protected int skewY;
    protected int pitchX;
    protected int pitchY;

    public TileBoard(int var_rows, int var_cols, int var_originx, int var_originy, int pX, int pY, int sX, int sY, int var_lvl, ScriptedTask engine)
    {
        columns = var_cols;
        rows = var_rows;
        originX = var_originx;
        originY = var_originy;
        level = var_lvl;
        this.engine = engine;
        skewX = sX;
        skewY = sY;
        pitchX = pX;
        pitchY = pY;
        tiles = new WordTile[rows][columns];
    }

    public final ObjectList collectFreeTiles(ObjectList objectList)
    {
        if(objectList == null)
            objectList = new ObjectList();
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < columns; j++)
            {
                WordTile tile = getTile(i, j);
                if(tile != null && tile.isEnabled())
                    objectList.addNode(tile);
            }
        }

        return objectList;
    }

    public final WordTile getTile(int row, int column)
    {
        return tiles[row][column];
    }

    /**
     * Rows are scanned top down and columns right to left. Returns the first enabled tile under
     * the point, or null.
     */
    public final WordTile findTileAt(int x, int y)
    {
        for(int i = 0; i < rows; i++)
        {
            for(int j = columns - 1; j >= 0; j--)
            {
                WordTile tile = tiles[i][j];
                if(tile != null)
                    if(tile.isEnabled() && tile.containsPoint(x, y, true))
                        return tile;
            }
        }

        return null;
    }

    /**
     * Destroys every tile and leaves every cell empty.
     */
    public final void clearAll()
    {
        for(int i = 0; i < rows; i++)
        {
            for(int j = 0; j < columns; j++)
            {
                destroyTile(i, j);
            }
        }
    }

    /**
     * coords is flat (column, row) pairs. Depth adds 100 per level, so higher levels draw above
     * lower ones. Level 2, 8 rows, column 3, row 1 gives 200 + 5 + 1 = 206.
     */
    public final void placeTiles(int[] coords, int a, int b)
    {
        WordTile tile;

        for(int i = 0; i < coords.length; i += 2)
        {
            int colIndex;
            int rowIndex;
            colIndex = coords[i];
            rowIndex = coords[i + 1];
            tile = new WordTile((int)level, colIndex, rowIndex, 0, engine);
            tile.setX((double)(originX + (colIndex * pitchX)) - (double)(colIndex * skewX));
            tile.setY((double)(originY + (rowIndex * pitchY)) - (double)(rowIndex * skewY));
            tile.setZ(100D * level + (double)(rows - colIndex) + (double)rowIndex);
            tiles[colIndex][rowIndex] = tile;
        }
    }

    /**
     * Hides the tile without destroying it and returns it, or null if the cell was empty.
     */
    public final WordTile removeTile(int row, int column)
    {
        WordTile tile1 = tiles[row][column];
        if(tile1 != null)
        {
            tiles[row][column] = null;
            tile1.setVisible(false);
        }
        return tile1;
    }

    /**
     * The tile must be non-null; it is made visible.
     */
    public final void setTile(WordTile tile, int row, int column)
    {
        tiles[row][column] = tile;
        tile.setVisible(true);
    }

    private void destroyTile(int row, int column)
    {
        WordTile tile1 = removeTile(row, column);
        if(tile1 != null)
            tile1.destroy();
    }
}
