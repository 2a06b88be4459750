/*
 * Manages a pool of wild bonus tiles and five coin sprites for the game. The constructor places
 * one hidden wild tile for each x,y pair in the script, tags the first three with the ids -1, -2
 * and -3, and aims every coin at the top-left corner of the given rect. peekBonusId and
 * takeBonusId hand out the id of a free slot, and takeBonusId also shows that slot's tile. tileFor
 * and resetTile map an id back to its tile. scatterBonuses launches one coin from each visible
 * wild tile on staggered tasks, and each coin is worth a growing bonusValue.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.task.Task;
import com.elvario.v1_6.util.Rect;

public final class BonusManager
{
    private StructValue script;
    private WordJongGame module;
    /**
     * One hidden wild tile per coordinate pair; slots 0 to 2 are addressed by the ids -1 to -3.
     */
    private WordTile wildTiles[];
    /**
     * Fixed pool of five coins; freeCoin hands out the first hidden one.
     */
    private CoinSprite coinSprites[];
    /**
     * Points from the script key bonus, or 0 when that key is absent; coins take this value unless
     * they are given their own points.
     */
    private int bonus;
    /**
     * Cap on visible wild tiles, shared by every instance; once the cap is reached, the id methods
     * return bonus instead of a slot id.
     */
    public static int maxSpawned = 3;

    public BonusManager(StructValue data, WordJongGame gameModule, Rect targetRect)
    {
        script = data;
        module = gameModule;
        // xyLocs is a flat x,y list, so 6 values give 3 tiles; assignIndices reads slots 0 to 2,
        // so at least six values are needed.
        int[] coordPairs = (int[])script.requireValue("xyLocs");
        wildTiles = new WordTile[coordPairs.length / 2];
        for (int i = 0, j = 0; i < wildTiles.length; i++)
        {
            // Type 4 makes a wild tile whose letter is *; position, depth and clip come from the
            // script below.
            wildTiles[i] = new WordTile(0, 0, 0, 4, module);
            wildTiles[i].setX(coordPairs[j++]);
            wildTiles[i].setY(coordPairs[j++]);
            wildTiles[i].setZ(1000);
            wildTiles[i].setVisible(false);
            wildTiles[i].notifyWild();
            // Each tile clips to its own struct: rect_0, rect_1 and so on.
            wildTiles[i].setClipRect(data.requireStruct("rect_" + i));
            wildTiles[i].useClipRect(true);
        }

        assignIndices();
        bonus = data.getInt("bonus", 0);
        double tx = targetRect.left;
        double ty = targetRect.top;
        // All coins share the coin struct from the game script and fly toward the rect's top-left
        // corner, truncated to ints.
        StructValue coinData = gameModule.getScript().requireStruct("coin");
        coinSprites = new CoinSprite[5];
        for (int i = 0; i < coinSprites.length; i++)
        {
            coinSprites[i] = new CoinSprite(gameModule, coinData);
            coinSprites[i].setVisible(false);
            coinSprites[i].setPoints(bonus);
            coinSprites[i].setTarget((int)tx, (int)ty);
            coinSprites[i].setZ(1000);
        }
    }

    /**
     * Reports the id that takeBonusId would give, without showing any tile. With maxSpawned 3 and
     * slots 0 and 1 visible, slot 2 is the first free one, so -3 comes back. With all three
     * visible the cap is reached and bonus comes back. Slots past index 2 fall through the default
     * case, so -4 means there is no free slot among the first three.
     */
    public final int peekBonusId()
    {
        if (countActive() < maxSpawned)
        {
            for (int i = 0; i < wildTiles.length; i++)
            {
                if (!wildTiles[i].isVisible() && !wildTiles[i].isMoving())
                {
                    switch(i)
                    {
                    default:
                        break;

                    case 0:
                        return -1;

                    case 1:
                        return -2;

                    case 2:
                        return -3;
                    }
                }
            }
        }
        else
        {
            return bonus;
        }
        return -4;
    }

    /**
     * Same scan as peekBonusId, but the chosen tile is made visible, which counts it toward
     * maxSpawned on the next call. A free slot past index 2 is still shown before the scan moves
     * on.
     */
    public final int takeBonusId()
    {
        if (countActive() < maxSpawned)
        {
            for(int i = 0; i < wildTiles.length; i++)
            {
                if (!wildTiles[i].isVisible() && !wildTiles[i].isMoving())
                {
                    wildTiles[i].setVisible(true);
                    switch(i)
                    {
                    default:
                        break;

                    case 0:
                        return -1;

                    case 1:
                        return -2;

                    case 2:
                        return -3;
                    }
                }
            }
        }
        else
        {
            return bonus;
        }
        return -4;
    }

    /**
     * Launches the first hidden coin from the given point, worth bonus points; toScore is passed
     * to the coin unchanged.
     */
    public final void launchCoin(double x, double y, boolean toScore)
    {
        CoinSprite coinSprite;
        coinSprite = freeCoin();
        coinSprite.setPosition(x, y);
        coinSprite.setToScore(toScore);
        coinSprite.setPoints(bonus);
        coinSprite.launch();
        module.playSound("WJ_wildTileBonus", false);
    }

    /**
     * Like launchCoin, but with caller-given points; scatterBonuses uses it for its growing
     * values.
     */
    public final void launchCoinWithPoints(int points, double x, double y, boolean toScore)
    {
        CoinSprite coinSprite;
        coinSprite = freeCoin();
        coinSprite.setPoints(points);
        coinSprite.setPosition(x, y);
        coinSprite.setToScore(toScore);
        coinSprite.launch();
        module.playSound("WJ_wildTileBonus", false);
    }
    
    // bonusOptionC^n, less 2^(n-1) for every n after the first
    private int bonusValue(int id)
    {
        // The 1-based id becomes an exponent of one less. With bonusOptionC 3, id 3 gives 3^3 -
        // 2^2 = 27 - 4 = 23, and id 1 gives 3.
        id--;
        int optionC;
        int bPow = 0;
        int aPow = 0;
        // Read again from the pua struct of game.ini on each call.
        StructValue bonusSettings = module.getManager().getScript("game.ini").requireStruct("pua");
        optionC = bonusSettings.requireInt("bonusOptionC");
        aPow = (int)(Math.pow(optionC,id+1));

        if(id == 0)
        	bPow = aPow; 
        else
        	bPow = aPow - (int)(Math.pow(2, id));
        return bPow;
    }  

    public final void scatterBonuses()
    {
    	// Each task's period is 750 ms longer than the one before: 150, 900 and 1650 ms for three
    	// visible tiles. Each task disposes itself when onRun first runs, so each tile gives one
    	// coin.
    	int delay = 150, count = 0;
    	Task drop;
        for (int i = 0; i < wildTiles.length; i++)
            if (wildTiles[i].isVisible())
            {
            	final WordTile tile = wildTiles[i];
            	count++;
            	// count is the position among visible tiles, not the slot index, so the n-th
            	// visible tile's coin is worth bonusValue(n) whichever slot it holds.
            	final int finalCount = count;
            	drop = new Task(module)
            	{
                    private final int spawnIndex = finalCount;
                    private final WordTile tileRef = tile;
                    
                    public final void onInit() { }
                    
            		public final void onRun(Task task)
            		{
            			dispose();
            			int value = bonusValue(spawnIndex);
                        // The coin starts at the tile's position as read when the task runs, not
                        // when it was scheduled.
                        BonusManager.this.launchCoinWithPoints(value, tileRef.getX(), tileRef.getY(), true);
            		}
            	};
            	drop.setPeriodMillis(delay);
            	drop.start();
            	delay += 750;
            }
    }

    public final int getBonus()
    {
        return bonus;
    }

    /**
     * Returns null when all five coins are visible.
     */
    public final CoinSprite freeCoin()
    {
        for(int i = 0; i < coinSprites.length; i++)
            if(!coinSprites[i].isVisible())
                return coinSprites[i];

        return null;
    }

    /**
     * Counts wild tiles whose path mover is active.
     */
    public final int countMoving()
    {
        int i = 0;
        for(int j = 0; j < wildTiles.length; j++)
            if(wildTiles[j].isMoving())
                i++;

        return i;
    }

    /**
     * Number of visible wild tiles, which the id methods compare with maxSpawned.
     */
    public final int countActive()
    {
        int counter = 0;
        for(int i = 0; i < wildTiles.length; i++)
            if(wildTiles[i].isVisible())
                counter++;

        return counter;
    }

    public final int countCoinsInFlight()
    {
        int coinCount = 0;
        for(int i = 0; i < coinSprites.length; i++)
            if(coinSprites[i].isMoving())
                coinCount++;

        return coinCount;
    }

    /**
     * Inverse of the slot-to-id mapping: -1, -2 and -3 give slots 0, 1 and 2, and any other id
     * gives null.
     */
    public final WordTile tileFor(int bonusId)
    {
        switch(bonusId)
        {
        default:
            return null;

        case -1:
            return wildTiles[0];

        case -2:
            return wildTiles[1];

        case -3:
            return wildTiles[2];
        }
    }

    /**
     * Destroys all wild tiles and coins and drops the game reference; the tile slots are set to
     * null, while the coin slots keep their destroyed sprites.
     */
    public final void release()
    {
        module = null;
        for(int i = 0; i < wildTiles.length; i++)
        {
            WordTile tile = wildTiles[i];
            if(tile != null)
            {
                tile.destroy();
                wildTiles[i] = null;
            }
        }

        for(int i = 0; i < coinSprites.length; i++)
        {
            CoinSprite coinSprite = coinSprites[i];
            if(coinSprite != null)
                coinSprite.destroy();
        }
    }

    /**
     * Hides the tile for a bonus id; any other id is ignored.
     */
    public final void resetTile(int i)
    {
        switch(i)
        {
        case -1:
            wildTiles[0].setVisible(false);
            break;

        case -2:
            wildTiles[1].setVisible(false);
            break;

        case -3:
            wildTiles[2].setVisible(false);
            break;
        }
    }

    /**
     * Hides every wild tile and turns its clip rect back on, which slideTo turns off during a
     * slide.
     */
    public final void resetAll(int level)
    {
        for(int i = 0; i < wildTiles.length; i++)
        {
            wildTiles[i].setVisible(false);
            wildTiles[i].useClipRect(true);
        }

        script.requireValue("bFreq");
    }

    /**
     * Tags slots 0 to 2 with the ids -1 to -3 as their level, matching the ids that tileFor and
     * resetTile accept.
     */
    public final void assignIndices()
    {
        wildTiles[0].setLevel(-1);
        wildTiles[1].setLevel(-2);
        wildTiles[2].setLevel(-3);
    }
}
