/*
 * Pairs this text sprite with a second TextSprite used as its shadow, and forwards text, font,
 * registration, visibility and position changes to that shadow. The shadow is placed shadowOffset
 * units right of and below the text. It is reinserted after this sprite with insertAfter at
 * construction and whenever the text or depth changes.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.ColorSource;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.TextureFormat;
import com.elvario.v1_6.script.StructValue;

/**
 * ShadowSprite adds a drop shadow to a textSprite.
 */
public final class ShadowSprite extends TextSprite {

	private TextSprite shadow;

	/**
	 * Read only by setX and setY. configure changes it without moving the shadow until the next
	 * position call.
	 */
	private int shadowOffset = 1;

	
	public ShadowSprite(String text, EngineTask engine) {
		super(text, engine);
		shadow = new TextSprite(text, engine);
		shadow.insertAfter(this);
	}

	public final synchronized void destroy() {
		super.destroy();
		shadow.destroy();
	}

	public final void configure(StructValue cfg) {
		super.configure(cfg);

		shadow.configure(cfg);
		// The shadow takes the same configuration as the text, then its color, fade and offset are
		// overridden with defaults 0, 0.8 and 1.
		ColorSource color = getGame().createColor(cfg.getInt("shadowColor", 0x0));
		shadow.setColor(color);
		shadow.setFade(cfg.getDouble("shadowFade", .8f));
		shadowOffset = cfg.getInt("shadowOffset", 1);
	}

	/**
	 * shadow is null until the constructor body assigns it, so these overrides skip it until then.
	 */
	public final void setRegX(double val) {
		super.setRegX(val);
		if (shadow != null)
			shadow.setRegX(val);
	}

	public final void setRegY(double val) {
		super.setRegY(val);
		if (shadow != null)
			shadow.setRegY(val);
	}

	public final void setFont(TextureFormat val) {
		super.setFont(val);
		if (shadow != null)
			shadow.setFont(val);
	}

	public final void setText(String text) {
		super.setText(text);
		if (shadow != null) {
			shadow.setText(text);
			shadow.insertAfter(this);
		}
	}

	public final void setVisible(boolean val) {
		super.setVisible(val);
		if (shadow != null)
			shadow.setVisible(val);
	}

	public final void setX(double val) {
		super.setX(val);
		if (shadow != null)
			shadow.setX(val + shadowOffset);
	}

	public final void setY(double val) {
		super.setY(val);
		if (shadow != null)
			shadow.setY(val + shadowOffset);
	}

	public final void setZ(double val) {
		super.setZ(val);
		if (shadow != null)
			shadow.insertAfter(this);
	}

}
