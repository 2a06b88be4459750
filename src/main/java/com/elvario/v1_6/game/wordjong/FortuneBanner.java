/*
 * Sprite that holds a random fortune string and animates with three behaviours: a fade, a seek and
 * a drift, all inactive until started. Each behaviour reports to this object's perform through the
 * banner_action event, and the banner registers itself with the game as that action. A finished
 * fade or drift calls the game's checkSymbolFade, and a finished seek shows the target image, so
 * setTarget must run before moveTo.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.TypedStruct;
import com.elvario.v1_6.sprite.ImageSprite;
import com.elvario.v1_6.sprite.behavior.SeekBehavior;
import com.elvario.v1_6.sprite.behavior.TweenBehavior;

/**
 * The fader, mover and resizer all report through "banner_action" to perform.
 */
public final class FortuneBanner extends ImageSprite implements ValueCombiner
{
    private WordJongGame module;
    private ImageSprite target;
    private TypedStruct fortunes;
    private TweenBehavior fader;
    private SeekBehavior mover;
    private DriftBehavior resizer;

    public final String getActionName()
    {
        return "banner_action";
    }

    public final ImageSprite getTarget()
    {
        return target;
    }

    public final String pickFortune()
    {
        // Needs setFortunes first. Draws from randomInt(0, numFortunes - 1) and reads the key f
        // plus that number, such as f2.
        int i = fortunes.requireInt("numFortunes");
        int j = getGame().getRandom().randomInt(0, i - 1);
        return fortunes.requireString("f" + j);
    }

    public FortuneBanner(String s, WordJongGame module)
    {
        super(s, module);
        setVisible(false);
        this.module = module;
        fader = new TweenBehavior("symbol_fader");
        addBehavior(fader);
        fader.setActive(false);
        fader.setEvent("banner_action", this);
        mover = new SeekBehavior("symbol_mover");
        addBehavior(mover);
        mover.setActive(false);
        mover.setEvent("banner_action", this);
        resizer = new DriftBehavior("symbol_resizer");
        addBehavior(resizer);
        resizer.setActive(false);
        resizer.setEvent("banner_action", this);
        getGame().registerAction(this);
    }

    /**
     * When the fade or resize finishes, the game gets checkSymbolFade. When the seek finishes, the
     * target from setTarget is shown and must be set.
     */
    public final Object perform(Object target, Object source)
    {
    	FortuneBanner banner;
    	banner = (FortuneBanner)target;
        if(source instanceof TweenBehavior)
        {
            // Checking the named behaviour's active flag means only a finished fade calls
            // checkSymbolFade.
            if(!banner.getBehavior("symbol_fader").isActive())
                module.checkSymbolFade();
        } else
        if(source instanceof DriftBehavior)
        {
            if(!banner.getBehavior("symbol_resizer").isActive())
                module.checkSymbolFade();
        } else
        if(source instanceof SeekBehavior)
        {
            banner.getTarget().setVisible(true);
        }
        return null;
    }
    
    public final void setShown(boolean flag)
    {
        // A call while a fade is running is ignored. Otherwise the fade runs from 0 to 1, or from
        // 1 to 0, over 1250 ms, and the banner is made visible in both cases.
        if(!fader.isActive())
        {
            if(flag)
                fader.start(0.0D, 1.0D, 1250L);
            else
                fader.start(1.0D, 0.0D, 1250L);
            setVisible(true);
        }
    }

    public final void moveTo(double x, double y)
    {
        mover.setTarget(x, y, 1000D);
        mover.setActive(true);
    }

    public final void setTarget(ImageSprite image)
    {
        target = image;
    }

    public final void setFortunes(TypedStruct fortunes)
    {
    	this.fortunes = fortunes;
    }
}
