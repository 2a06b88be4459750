/*
 * Fortune cookie sprite: pressing plays an opening sound and animation, whose end hides it and
 * shows the fortune reading, while releasing hides it and selects that animation.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.sprite.AnimatedSprite;

public final class CookieSprite extends AnimatedSprite {

	public CookieSprite(EngineTask task) {
		super(task);
	}
	
	public void onEnd() {
		setVisible(false);
		((WordJongGame)getEngine()).showFortuneReading();
	}
	
	public void onPress() {
		getEngine().playSound("WJ_cookieOpen", false);
		playOnce("cookie_open", true);
	}
	
	public void onRelease() {
		setVisible(false);
		selectAnim("cookie_open", true);
		return;
	}	
}
