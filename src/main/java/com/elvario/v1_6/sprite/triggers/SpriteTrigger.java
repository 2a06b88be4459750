package com.elvario.v1_6.sprite.triggers;

/**
 * The base class for all sprite triggers.
 */
public abstract class SpriteTrigger {

    private boolean enabled;

    /**
     * Assigns only when the value differs; a new trigger starts disabled.
     */
    public final void setEnabled( boolean enabled ){

        if( this.enabled != enabled ){

            this.enabled = enabled;
        }
    }
}
