/*
 * Button sprite for one letter tile, paired with a shadow sprite that every position, depth,
 * visibility, fade and clip setter keeps in step. The image sets for each tile kind are static:
 * the first tile constructed loads them and releaseImages frees them. setType picks which sets a
 * tile uses, and setLetter picks the letter's image index and its point value from globals.ini.
 * slideTo moves the tile along a cubic path with clipping turned off, and perform, reached through
 * the tile_action event the mover reports to, turns clipping back on. block and unblock swap
 * between the blocked and normal images.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.ScriptedTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StringValue;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.behavior.PathFollowBehavior;
import com.elvario.v1_6.sprite.behavior.TweenBehavior;
import com.elvario.v1_6.util.Rect;
import com.elvario.v1_6.util.Vec2;
import com.elvario.v1_6.util.paths.BezierPath;

public final class WordTile extends ActionButtonSprite implements ValueCombiner
{
    /**
     * Static sets of 26 images, index 0 for A, shared by every tile; plain and special tiles each
     * have normal, highlight and low variants.
     */
    static private PixelImage[] normalTiles;
    static private PixelImage[] highlightTiles;
    static private PixelImage[] lowTiles;
    static private PixelImage[] specialTiles;
    static private PixelImage[] specialHighTiles;
    static private PixelImage[] specialLowTiles;

    static private PixelImage[] spareTilesA;
    static private PixelImage[] spareTilesB;

    static private PixelImage[] spareTilesC;
    static private PixelImage[] spareTilesD;

    /**
     * One-image sets for wild tiles, so a wild tile's letterIndex must stay 0.
     */
    static private PixelImage[] wildTiles;
    static private PixelImage[] wildHighTiles;

    private String letter;
    private boolean blocked;
    private int tileValue;
    private int level;
    private int column;
    private int row;
    /**
     * 0 to 25 for A to Z, and 0 for the wild letter *; indexes the per-tile image sets.
     */
    private int letterIndex;
    private int layerIndex;
    /**
     * -1 for tiles that are not tray slots.
     */
    private int slotIndex;
    private int tileType;
    /**
     * Primary enabled flag; TileBoard lookups skip tiles where it is false. enabledAlt is a second
     * flag with no side effects.
     */
    private boolean enabled;
    private boolean enabledAlt;
    /**
     * Chosen by setType; block, unblock and setLetter index these by letterIndex.
     */
    private PixelImage[] normalImages;
    private PixelImage[] highlightImages;
    private PixelImage[] blockedImages;
    private TweenBehavior fader;
    private PathFollowBehavior mover;
    private ImageSprite shadow;
    /**
     * The shadow sits 3 to the left of the tile and 1 greater in y.
     */
    private static final Vec2 shadowOffset = new Vec2(-3.0, 1.0);
    /**
     * Filled from the script by setClipRect and applied by useClipRect(true).
     */
    private Rect clipRect;

    public final String getActionName()
    {
        return "tile_action";
    }

    public final int getLayerIndex()
    {
        return layerIndex;
    }

    public final int getColumn ()
    {
        return column;
    }

    public final int getRow ()
    {
        return row;
    }

    public final int getSlotIndex()
    {
        return slotIndex;
    }

    public final int getLevel()
    {
        return level;
    }

    public final int getTileValue()
    {
        return tileValue;
    }

    public final int getTileType()
    {
        return tileType;
    }

    public final void notifyWild()
    {
        setAction("game", new StringValue("", "wild"));
    }

    public final boolean isEnabled()
    {
        return isEnabled(false);
    }

    /**
     * false reads the primary flag and true reads the alternate one.
     */
    public final boolean isEnabled(boolean alternate)
    {
        if(!alternate)
            return enabled;
        else
            return enabledAlt;
    }

    public final boolean isBlocked()
    {
        return blocked;
    }

    public final boolean isTypeOne()
    {
        if(tileType == 1)
            return true;
        return false;
    }

    public final boolean isTraySlot()
    {
        if(slotIndex != -1)
            return true;
        return false;
    }

    /**
     * Tracks only the path mover, not the fader.
     */
    public final boolean isMoving()
    {
        return mover.isActive();
    }

    public final boolean isTypeFour()
    {
        if(tileType == 4)
            return true;
        return false;
    }

    public final boolean isTypeFive()
    {
        if(tileType == 5)
            return true;
        return false;
    }

    /**
     * Also destroys the shadow and drops the reference to it.
     */
    public final synchronized void destroy()
    {
        super.destroy();
        if (shadow != null)
        {
            shadow.destroy();
            shadow = null;
        }
    }

    public final boolean slideTo(double targetX, double targetY, double duration)
    {
        // Returns false and changes nothing while a slide is running.
        if(mover.isActive())
            return false;
        // Cubic path from the current position to the target, arcing above the higher end
        double[] points;
        (points = new double[8])[0] = getX();
        points[1] = getY();
        points[6] = targetX;
        points[7] = targetY;
        double stepX, stepY;
        // From (0, 40) to (60, 100) both steps are 10, so the control points are (10, 30) and (50,
        // 30), both at y 30, beyond the smaller end at y 40.
        stepX = (points[6] - points[0]) / 6.0;
        stepY = (points[7] - points[1]) / 6.0;
        points[2] = points[0] + stepX;
        points[3] = Math.min(points[1], points[7]) - stepY;
        points[4] = points[6] - stepX;
        points[5] = points[3];
        BezierPath path = new BezierPath();
        path.appendCubic(points, duration, 100);
        mover.setPath(path);
        mover.setActive(true);
        setVisible(true);
        // Clipping is off during the slide so the tile can leave its clip rect; perform turns it
        // back on.
        useClipRect(false);
        return true;
    }

    /**
     * Readies a reused tile for a new slide: stops its mover and fader and shows it at full fade
     * in its up state.
     */
    public final void reset()
    {
        mover.setActive(false);
        fader.setActive(false);
        setFade(1.0);
        setUpState();
    }

    public final void setEnabled(boolean value)
    {
        setEnabledFlag(value, false);
    }

    /**
     * The primary flag also resets fade to 1 and shows or hides the tile; the alternate flag only
     * stores the value.
     */
    public final void setEnabledFlag(boolean value, boolean alternate)
    {
        if(!alternate)
        {
            enabled = value;
            setFade(1.0);
            setVisible(value);
        }
        else
        {
            enabledAlt = value;
        }
    }

    public final void block()
    {
        blocked = true;
        // A blocked tile shows its blocked image in every button state.
        setImages(blockedImages[letterIndex], blockedImages[letterIndex], blockedImages[letterIndex]);
        setUpState();
    }

    public final void unblock()
    {
        blocked = false;
        // The first two states use the normal image and the third uses the highlight, with rolling
        // turned off.
        setImages(normalImages[letterIndex], normalImages[letterIndex], highlightImages[letterIndex]);
        setRollEnabled(false);
        setUpState();
    }

    /**
     * This method and the setters below also update the shadow, which the constructors create near
     * their end, so none of them may be called earlier in construction.
     */
    public final void setClip(int x, int y, int width, int height, boolean flag)
    {
        super.setClip(x, y, width, height, flag);
        shadow.setClip(x, y, width, height, flag);
    }

    /**
     * The shadow's fade is half the tile's: 1.0 gives 0.5.
     */
    public final void setFade(double d)
    {
        super.setFade(d);
        shadow.setFade(0.5 * d);
    }

    /**
     * True clips to clipRect, which setClipRect fills from the script. False clips to the full
     * screen.
     */
    public final void useClipRect(boolean val)
    {
        if(val)
            setClip(clipRect);
        else
            setClip(0, 0, getGame().getWidth(), getGame().getHeight());
    }

    /**
     * Fills clipRect from the struct; the new rect takes effect at the next useClipRect(true).
     */
    public final void setClipRect(StructValue s)
    {
        clipRect.setFromScript(s);
    }

    public final void setVisible(boolean val)
    {
        super.setVisible(val);
        shadow.setVisible(val);
    }

    public final void setX(double value)
    {
        super.setX(value);
        shadow.setX(value + shadowOffset.x);
    }

    public final void setY(double value)
    {
        super.setY(value);
        shadow.setY(value + shadowOffset.y);
    }

    public final void setZ(double val)
    {
        super.setZ(val);
        // The shadow sits 0.01 below the tile in depth, so it draws just under it.
        shadow.setZ(val - 0.01);
    }

    public final void setLetter(String value)
    {
        letter = value;
        if (letter.equals("*"))
        {
            letterIndex = 0;
            tileValue = 0;
        }
        else
        {
            // Only the first character sets the index, and it must be A to Z: C gives 2.
            letterIndex = value.charAt(0) - 'A';
            StructValue values;
            values = getEngine().getManager().getScript("globals.ini").requireStruct("tileValues");
            int defaultValue = values.requireInt("default");
            // A letter missing from tileValues scores the value stored under default.
            tileValue = values.getInt(letter, defaultValue);
        }
        // Type 5 tiles keep whatever images they already had.
        if (tileType != 5)
        {
            // The images are passed here as blocked, normal, highlight, unlike unblock, which
            // passes normal, normal, highlight.
            setImages(blockedImages[letterIndex], normalImages[letterIndex], highlightImages[letterIndex]);
            setRollEnabled(false);
        }
    }

    public final void setLevel (int level)
    {
        this.level = level;
    }

    public final void setType(int type)
    {
        tileType = type;
        // Types 0 and 5 share the plain sets and type 1 uses the special ones; any other type
        // keeps its previous sets.
        switch (tileType)
        {
        case 0:
        case 5:
            normalImages = normalTiles;
            highlightImages = highlightTiles;
            blockedImages = lowTiles;
            break;

        case 1:
            normalImages = specialTiles;
            highlightImages = specialHighTiles;
            blockedImages = specialLowTiles;
            break;

        case 4:
            normalImages = wildTiles;
            highlightImages = wildHighTiles;
            blockedImages = wildTiles;
            // The wild sets hold one image each, so the letter is forced to *, which is index 0.
            setLetter("*");
            break;
        default:
            break;
        }
        markDirty();
    }

    public final String toString()
    {
        return letter;
    }

    /**
     * A tray slot tile also posts CLEAR, passing itself as both arguments.
     */
    public final void onActivate()
    {
        super.onActivate();
        if(isTraySlot())
            getEngine().getGame().invokeAction("CLEAR", this, this);
    }

    /**
     * Reached through tile_action from the mover; turns back on the clip that slideTo turned off.
     */
    public final Object perform(Object target, Object source)
    {
        ((WordTile)target).useClipRect(true);
        return null;
    }

    /**
     * A slotIndex of -1 makes a non-slot tile. Images load before setType, which reads the shared
     * sets.
     */
    public WordTile(int slotIndex, ScriptedTask task)
    {
        super(true, task);
        tileType = 0;
        this.slotIndex = -1;
        enabled = true;
        enabledAlt = true;
        clipRect= new Rect();

        this.slotIndex = slotIndex;
        loadImages(task);
        // A slot tile starts as a plain A.
        setType(0);
        setLetter("A");
        setRollEnabled(false);
        fader = new TweenBehavior("fader");
        addBehavior(fader);
        fader.setActive(false);
        mover = new PathFollowBehavior("pmov");
        addBehavior(mover);
        mover.setActive(false);
        // The mover reports to perform through tile_action, so slide events reach this tile's
        // perform.
        mover.setEvent("tile_action", this);
        shadow = new ImageSprite("tile_shadow.trn", task);
        getGame().registerAction(this);
    }

    /**
     * Board and bonus constructor. layerIndex, column and row are stored as given and slotIndex
     * stays -1. type picks the image sets before the letter is set: * for wild type 4, A
     * otherwise.
     */
    public WordTile(int layerIndex, int column, int row, int type, ScriptedTask task)
    {
        super(true, task);
        tileType = 0;
        slotIndex = -1;
        enabled = true;
        enabledAlt = true;
        clipRect= new Rect();
        this.layerIndex = layerIndex;
        this.column = column;
        this.row = row;
        loadImages(task);
        setType(type);
        if(type == 4)
            setLetter("*");
        else
            setLetter("A");
        setRollEnabled(false);
        fader = new TweenBehavior("fader");
        addBehavior(fader);
        fader.setActive(false);
        mover = new PathFollowBehavior("pmov");
        addBehavior(mover);
        mover.setActive(false);
        shadow = new ImageSprite("tile_shadow.trn", task);
        mover.setEvent("tile_action", this);
        getGame().registerAction(this);
    }

    /**
     * Loads only while normalTiles is null, so only the first tile after start, or after
     * releaseImages, loads. With the default extension .gif the names look like n_a.gif,
     * n_a_hi.gif, s_a_lo.gif, wild_up.gif and wild_hi.gif.
     */
    private void loadImages(ScriptedTask task)
    {
    	if(normalTiles != null)
    		return;
        String s = task.getScript().getString("tileExt", ".gif");
        normalTiles = loadTileSet("n_", null, s);
        highlightTiles = loadTileSet("n_", "_hi", s);
        lowTiles = loadTileSet("n_", "_lo", s);
        specialTiles = loadTileSet("s_", null, s);
        specialHighTiles = loadTileSet("s_", "_hi", s);
        specialLowTiles = loadTileSet("s_", "_lo", s);
        wildTiles = new PixelImage[1];
        wildTiles[0] = getEngine().getManager().getImageArray("wild_up" + s);
        wildHighTiles = new PixelImage[1];
        wildHighTiles[0] = getEngine().getManager().getImageArray("wild_hi" + s);
    }

    /**
     * Builds 26 images from a prefix, the lowercase letter, an optional suffix and the extension:
     * s_, b and _hi with .gif give s_b_hi.gif. Q uses Qu with its case kept, giving n_Qu.gif.
     */
    private PixelImage[] loadTileSet(String s, String s1, String s2)
    {
        EngineTask engine;
        engine = getEngine();
        int byteindex = 0;
        PixelImage images[] = new PixelImage[26];
        int k = 'A';
        String s3 = "";
        for(s3 = ""; k <= 'Z'; k++)
        {
            // The Q tile carries "Qu"
            if(k == 'Q')
            {
                s3 = "Qu";
            }
            else
            {
                Character c = new Character((char)k);
                s3 = c.toString().toLowerCase();
            }
            if(s1 == null)
                images[byteindex] = engine.getManager().getImageArray(s + s3 + s2);
            else
                images[byteindex] = engine.getManager().getImageArray(s + s3 + s1 + s2);
            byteindex++;
        }

        return images;
    }

    /**
     * Releases each non-null image and nulls every slot.
     */
    private static void disposeTiles(PixelImage[] image)
    {
        for(int i = 0; i < image.length; i++)
        {
            PixelImage pimage = image[i];
            if(pimage != null)
                pimage.release();
            image[i] = null;
        }
    }

    /**
     * Frees and nulls each static set that is present, so a second call does nothing. The next
     * tile constructed then reloads the sets that loadImages covers.
     */
    public static void releaseImages()
    {
        if(normalTiles != null)
        {
            disposeTiles(normalTiles);
            normalTiles = null;
        }
        if(highlightTiles != null)
        {
            disposeTiles(highlightTiles);
            highlightTiles = null;
        }
        if(lowTiles != null)
        {
            disposeTiles(lowTiles);
            lowTiles = null;
        }
        if(specialTiles != null)
        {
            disposeTiles(specialTiles);
            specialTiles = null;
        }
        if(specialHighTiles != null)
        {
            disposeTiles(specialHighTiles);
            specialHighTiles = null;
        }
        if(specialLowTiles != null)
        {
            disposeTiles(specialLowTiles);
            specialLowTiles = null;
        }
        if(spareTilesC != null)
        {
            disposeTiles(spareTilesC);
            spareTilesC = null;
        }
        if(spareTilesD != null)
        {
            disposeTiles(spareTilesD);
            spareTilesD = null;
        }
        if(spareTilesA != null)
        {
            disposeTiles(spareTilesA);
            spareTilesA = null;
        }
        if(spareTilesB != null)
        {
            disposeTiles(spareTilesB);
            spareTilesB = null;
        }
        if(wildTiles != null)
        {
            disposeTiles(wildTiles);
            wildTiles = null;
        }
        if(wildHighTiles != null)
        {
            disposeTiles(wildHighTiles);
            wildHighTiles = null;
        }
    }
}
