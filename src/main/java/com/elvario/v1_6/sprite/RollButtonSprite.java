/*
 * Turns mouse input into push-button behaviour. A press over the sprite flips its up/down state
 * and marks a click pending. The following release clears the pending flag, returns a non-toggle
 * button to up, and calls onActivate if the release point is still over the sprite. With
 * downTrigger set, onActivate fires on the press instead. onMotion tracks hovering and switches to
 * a roll frame, or to D when no roll image exists. addListener and removeListener also register
 * and unregister the sprite for motion events.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.event.MotionListener;
import com.elvario.v1_6.event.MouseButtonEvent;
import com.elvario.v1_6.event.MouseMotionEvent;
import com.elvario.v1_6.script.StructValue;

/**
 * Keeps four named entries, "U", "D", "U_ROLL" and "D_ROLL". selectFrame switches between them
 * to follow the up/down state and hovering.
 */
public abstract class RollButtonSprite extends ListeningSprite implements MotionListener {
	
	/**
	 * Set by a press that moved the button down, and by every press in toggle mode. onButtonUp
	 * acts only while it is set.
	 */
	private boolean clickPending;

	private boolean downTrigger = false;

	/**
	 * Whether the pointer was over the sprite at the last motion event. It is set even when
	 * rolling is disabled.
	 */
	private boolean rolling;

	private boolean isUp = true;

	/**
	 * When false, hovering never changes the frame.
	 */
	private boolean rollEnabled;
	
	/**
	 * Without roll images, hovering shows D instead.
	 */
	private boolean hasRollImage;
	
	private boolean toggleMode;

	private String clickSound = null;
	
	private String rollSound = null;
	
	/**
	 * Stays true because nothing shown here changes it, so handled press and release events are
	 * reset.
	 */
	private boolean consumeEvent = true;
	

	public RollButtonSprite(boolean listening, EngineTask engine) {
		super(listening, engine);
	}


	public final void removeListener() {
		super.removeListener();
		getEngine().removeEventHandler((MotionListener)this);
	}

	public final void handlePress(MouseButtonEvent evt) {
		togglePress();
		onPressed(evt);
	}

	public final void addListener() {
		super.addListener();
		getEngine().addEventHandler((MotionListener)this);
	}

	public final boolean isRolling() {
		if (getFrameName() == "D_ROLL" || getFrameName() == "U_ROLL")
			return true;
		return false;
	}

	public final void pressDown() {
		selectFrame("D");
		isUp = false;
	}

	public final boolean isToggle() {
		return toggleMode;
	}

	public final boolean isUpState() {
		return isUp;
	}

	public final void onMotion(MouseMotionEvent ev) {
		boolean collision = false;
		if (containsPoint(ev.getX(), ev.getY(), true)) {
			collision = true;
		}

		// The frame changes only on the transition into hover. Further motion over the sprite does
		// nothing.
		if (collision == true) {
			if (rolling == false) {
				if (rollEnabled == true) {
					if (hasRollImage == true) {
						enterRoll();
					} else {
						selectFrame("D");
					}
				}
				rolling = true;
			}
		} else if (rolling == true) {
			if (rollEnabled == true) {
				resetRoll();
			}
		}
	}

	public final void onButtonDown(MouseButtonEvent evt) {
		boolean collision = false;
		if (containsPoint(evt.getX(), evt.getY(), true)) {
			collision = true;
		}
		if (collision == true) {
			handlePress(evt);
			if (consumeEvent == true)
				evt.reset();
		}
	}

	public final void onButtonUp(MouseButtonEvent evt) {
		// Any release reaches this point while a click is pending, but handleUnclick still
		// requires the release point to be inside before activating.
		if (clickPending == true) {
			clickPending = false;
			// Toggle buttons stay in whatever state the press left them in.
			if (toggleMode == false)
				setUpState();
			handleUnclick(evt);
			if (consumeEvent == true)
				evt.reset();
		}
	}
	
	/**
	 * Subclasses that override this lose the click sound and down-trigger activation unless they
	 * call super.
	 */
	public void onPressed(MouseButtonEvent evt) {
		
		if (clickSound != null) {
			getEngine().playSound(clickSound,false);
		}
		
		if (isDownTrigger() == true) {
			onActivate();
		}
		
	}
	
	public final void handleUnclick(MouseButtonEvent evt) {
		if (isDownTrigger() == false) {
			boolean collision = false;
			if (containsPoint(evt.getX(), evt.getY(), true)) {
				collision = true;
			}
			if (collision == true) {
				onActivate();
			}
		}
	}

	public void enterRoll() {
		
		if (rollSound != null) {
			getEngine().playSound(rollSound, false);
		}
		
		// The roll frame follows the current state: U_ROLL while up, D_ROLL while down.
		if (isUpState() == true) {
			selectFrame("U_ROLL");
		} else {
			selectFrame("D_ROLL");
		}
	}

	/**
	 * The single roll image serves both roll states.
	 */
	public final void setImages(PixelImage imgDown, PixelImage imgUp, PixelImage imgRoll) {
		putFrame("D", imgDown);
		putFrame("U_ROLL", imgRoll);
		putFrame("U", imgUp);
		putFrame("D_ROLL", imgRoll);
		setRollEnabled(true);
		selectFrame("U");
		hasRollImage = true;
	}

	public final void setImagesNoRoll(PixelImage imgDown, PixelImage imgUp) {
		putFrame("D", imgDown);
		putFrame("U", imgUp);
		removeFrame("U_ROLL");
		removeFrame("D_ROLL");
		setRollEnabled(false);
		selectFrame("U");
		hasRollImage = false;
	}

	public final void setClickSound(String name) {
		clickSound = name;
	}
	
	public final void setRollSound(String name) {
		rollSound = name;
	}

	/**
	 * Every image key is optional. Without rollImage, hovering is disabled. rollImage2, when
	 * present, is the pressed roll frame; otherwise rollImage is used for both. toggle, the sounds
	 * and downTrigger default to their current values, so a repeated configure keeps the earlier
	 * settings.
	 */
	public void configure(StructValue val) {
		
		String strUp;
		if ((strUp = val.getString("upImage", null)) != null) {
			putFrame("U", getEngine().getManager().getImageArray(strUp));
			selectFrame("U");
		}
		
		String strDown;
		if ((strDown = val.getString("downImage", null)) != null) {
			putFrame("D", getEngine().getManager().getImageArray(strDown));
		}
		
		String strRoll;
		if ((strRoll = val.getString("rollImage", null)) != null) {
			putFrame("U_ROLL", getEngine().getManager().getImageArray(strRoll));
			
			setRollEnabled(true);
			hasRollImage = true;
			
			String strRollDown;
			if ((strRollDown = val.getString("rollImage2",null)) != null) {
				putFrame("D_ROLL", getEngine().getManager().getImageArray(strRollDown));
			} else {
				putFrame("D_ROLL", getEngine().getManager().getImageArray(strRoll));
			}			
		} else {
			setRollEnabled(false);
			hasRollImage = false;
		}
		
		setToggle(val.getBoolean("toggle", isToggle()));
		setClickSound(val.getString("clickSound", clickSound));
		setRollSound(val.getString("rollSound", rollSound));
		setDownTrigger(val.getBoolean("downTrigger", isDownTrigger()));
		super.configure(val);
	}

	protected void onActivate() {
		;
	}

	public final void setRollEnabled(boolean useRollImage) {
		rollEnabled = useRollImage;
	}

	public final void setToggle(boolean useToggle) {
		toggleMode = useToggle;
	}
	
	public final void setDownTrigger(boolean useDownTrigger) {
		downTrigger = useDownTrigger;
	}
	
	public final boolean isDownTrigger() {
		return downTrigger;
	}

	/**
	 * In toggle mode, the first press goes down and the second goes up, and both set clickPending.
	 * In normal mode, only a press from up sets it.
	 */
	public final void togglePress() {
		if (isUp == true) {
			pressDown();
			clickPending = true;
		} else {
			setUpState();
		}
		if (toggleMode == true) {
			clickPending = true;
		}
	}

	/**
	 * With roll images, the frame returns from the roll state that matches the button state.
	 * Without them, U is restored only when up, because the hover frame D is also the pressed
	 * frame.
	 */
	public void resetRoll() {
		if (hasRollImage == true) {
			if (getFrameName() == "U_ROLL") {
				selectFrame("U");
			} else if (getFrameName() == "D_ROLL") {
				selectFrame("D");
			}
		} else {
			if (isUp == true) {
				selectFrame("U");
			}
		}
		rolling = false;
	}

	public final void setUpState() {
		selectFrame("U");
		isUp = true;
	}

}
