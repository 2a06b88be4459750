/*
 * A clickable cookie button that can fade in or out over a fixed 1250 duration and can be chained
 * to another cookie. linkTo enables rolling and sets linkedCookie; after that, enterRoll and
 * resetRoll pass along the chain before acting on this cookie, and a press resets the linked chain
 * first. When the fader's event fires, perform removes the listener of the cookie it is given.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.sprite.ActionButtonSprite;
import com.elvario.v1_6.sprite.behavior.TweenBehavior;

public final class FortuneCookieSprite extends ActionButtonSprite
        implements ValueCombiner
{
    private TweenBehavior fader;
    private FortuneCookieSprite linkedCookie;
    /**
     * Stored only for callers through setSlot and getSlot; nothing here reads it.
     */
    private int slot;
    private boolean chained;

    public FortuneCookieSprite(boolean rollEnabled, EngineTask parent)
    {
        super(rollEnabled, parent);
        linkedCookie = null;
        chained = false;
        fader = new TweenBehavior("FORTUNE_COOKIE_FADER");
        addBehavior(fader);
        fader.setActive(false);
        fader.setEvent("FORTUNE_COOKIE_ACTION", this);
        getGame().registerAction(this);
    }

    public final Object perform(Object o1, Object o2)
    {
        ((FortuneCookieSprite)o1).removeListener();
        return null;
    }

    /**
     * Ignored while a fade is running, so a second call cannot restart or reverse it until
     * stopFade or the end of the fade.
     */
    public final void fade(boolean in)
    {
        if (fader.isActive() == false)
        {
            if (in)
            {
                fader.start(0.0D, 1.0D, 1250L);
            }
            else
            {
                fader.start(1.0D, 0.0D, 1250L);
            }
        }
    }

    public final String getActionName()
    {
        return "FORTUNE_COOKIE_ACTION";
    }

    public final boolean isChained()
    {
        return chained;
    }

    public final FortuneCookieSprite getLinkedCookie()
    {
        return linkedCookie;
    }

    public final int getSlot()
    {
        return slot;
    }

    public final void onPressed(MouseButtonEvent event)
    {
        // Resetting comes before this cookie's own press. Chained calls follow linkedCookie recursively,
        // so a chain must not loop back on itself.
        if (chained)
        {
            linkedCookie.resetRoll();
        }
        super.onPressed(event);
    }

    public final void enterRoll()
    {
        // The linked cookie enters its roll before this one, and so on down the chain, so the far
        // end acts first and this cookie last.
        if (chained)
        {
            linkedCookie.enterRoll();
        }
        super.enterRoll();
    }

    public final void linkTo(FortuneCookieSprite linkedCookie)
    {
        // Marks the cookie as chained, so linkedCookie must not be null; every chained call dereferences
        // it.
        setRollEnabled(true);
        chained = true;
        this.linkedCookie = linkedCookie;
    }

    public final void setSlot(int slot)
    {
        this.slot = slot;
    }

    public final void stopFade()
    {
        fader.setActive(false);
    }

    public final void resetRoll()
    {
        if (chained)
        {
            linkedCookie.resetRoll();
        }
        super.resetRoll();
    }
}
