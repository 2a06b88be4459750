/*
 * Builds named frame sequences for an ImageAnimator from image resources or config structs, and
 * runs that animator through an engine Task. The constructor installs the animator with a
 * suspended task, so the play calls first select a sequence and then setSpeed starts the task, or
 * suspends it at speed zero. configure loads strip_1, strip_2 and so on, selecting each one as it
 * is loaded, so the last strip loaded is the one left selected. onEnd and fireMarkerEvent pass
 * this sprite to the game as the source of a named action.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.DebugAssert;
import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.PixelImage;
import com.elvario.v1_6.engine.ZipResourceLoader;
import com.elvario.v1_6.script.StringValue;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.behavior.animation.Animator;
import com.elvario.v1_6.sprite.behavior.animation.ImageAnimator;
import com.elvario.v1_6.sprite.behavior.animation.Sequence;
import com.elvario.v1_6.task.Task;

/**
 * AnimatedSprite is an ImageSprite that uses an ImageAnimator as its "animation logic behavior"
 * class for switching between different animation sequences. 
 */
public class AnimatedSprite extends ImageSprite {
	
	/**
	 * Passed as the action parameter when onEnd invokes the stop action.
	 */
	private static final Object STOPPED_EVENT = "stopped";
	
	private static final Object MARKER_EVENT = "marker";
	
	/**
	 * Drives the animator. setAnimation creates it suspended, and setSpeed starts or suspends it.
	 */
	private Task animTask;

	private ImageAnimator animator;

	/**
	 * Last name passed through selectAnim, which uses it to avoid replaying the current sequence.
	 */
	private String currentAnim;
	
	/**
	 * Action invoked by onEnd. When null, no action fires.
	 */
	private String stopEventName;
	
	private String markerEventName;

	/**
	 * When true, onEnd hides the sprite.
	 */
	private boolean stopAtEnd = false;
	

	public AnimatedSprite(EngineTask engine) {
		super(engine);
		// Must run in the constructor because the frame methods and setSpeed dereference animator
		// and animTask.
		setAnimation(new ImageAnimator(this));
	}
	
	public final boolean addFrame(String seqName, PixelImage frameImage, int holdTime) {
		return addFrame(seqName, frameImage, holdTime, 0, 0, 0);
	}


	public final boolean addFrame(String seqName, PixelImage frameImage, int holdTime, double deltaX, double deltaY, double deltaZ) {
		return animator.addFrame(seqName, frameImage, holdTime, deltaX, deltaY, deltaZ);
	}

	
	/**
	 * Adds the frames named name + zero-padded number + ext, counting up from startNum
	 * until a name is not found.
	 */
	public final void addNumberedFrames(String seqName, String name, int startNum, int digits, String ext, int holdTime) {
		ZipResourceLoader dl = getEngine().getManager();
		String fName = name + StringValue.zeroPad(startNum, digits) + ext;
		if (!dl.containsResource(fName))
			DebugAssert.fail("anim sequence start " + fName + " not found");
		PixelImage frameImage = dl.getImageArray(fName);

		// Each image is loaded before its frame is added, and the next name is probed only
		// afterwards, so the loop ends at the first gap. With startNum 1, digits 2 and only files
		// 01 to 03 present, three frames are added and the missing 04 returns.
		for (int i = startNum;; i++) {
			addFrame(seqName, frameImage, holdTime);
			fName = name + StringValue.zeroPad(i+1, digits) + ext;
			if (dl.containsResource(fName))
				frameImage = dl.getImageArray(fName);
			else
				return;
		}
	}


	public final void addFrames(String seqName, String[] images, int holdTime) {
		ZipResourceLoader dl = getEngine().getManager();
		for (int i=0;i < images.length;i++) {
			String fName = images[i];
			if (!dl.containsResource(fName))
				DebugAssert.fail("anim sequence start " + fName + " not found");
			PixelImage frameImage = dl.getImageArray(fName);
			addFrame(seqName, frameImage, holdTime);
		}
	}

	/**
	 * The sprite is hidden before the stop action runs, so the action already sees it invisible.
	 */
	public void onEnd() {
		if (stopAtEnd) {
			setVisible(false);
		}
		if (stopEventName != null) {
			getGame().invokeAction(stopEventName, STOPPED_EVENT, this);
		}
	}

	public final void addSequence(String seqName, int capacity, double orgX, double orgY) {
		animator.addSequence(seqName, capacity, orgX, orgY);
	}

	public final Animator getAnimation() {
		return animator;
	}
	
	public final Sequence getSequence(String name) {
		return animator.getSequence(name);
	}

	public final boolean isFinished() {
		return !animator.isPlaying();
	}

	public final boolean isAnimating() {
		return animator.isPlaying();
	}
	
	public final void setLoop(boolean val) {
		animator.setLooping(val);
	}

	/**
	 * <pre>
	 * selectAnim(seqName, changeWhilePlaying);
	 * setLoop(true);
	 * setSpeed(1.0);
	 * </pre>
	 * @see #selectAnim
	 */
	public final void playAnim(String seqName, boolean changeWhilePlaying) {
		selectAnim(seqName, changeWhilePlaying);
		// setSpeed(1) starts animTask, which stays suspended from setAnimation or from an earlier
		// speed of zero until a call like this one.
		setLoop(true);
		setSpeed(1);
	}

	/**
	 * A "frames" list takes precedence over base/ext numbering. "hold" (default 66) is passed as
	 * every frame's hold time, and the sequence reserves room for 10 frames.
	 */
	public final void loadSequence(StructValue cfg) {
		String seqName = cfg.requireString("name");
		// The hold time is read as a double and truncated, so 66.9 becomes 66.
		int holdTime = (int)cfg.getDouble("hold", 66);
		addSequence(seqName, 10, cfg.getDouble("regX", 0), cfg.getDouble("regY", 0));

		String[] frames;
		// A non-null frames value must be a String array, otherwise the cast throws
		// ClassCastException.
		if ((frames = (String[])cfg.getValue("frames", null)) != null) {
			addFrames(seqName, frames, holdTime);
		} else {
			String path = cfg.requireString("base");
			String ext = cfg.requireString("ext");
			// startNum is read as a double and truncated, while digits is read as an int. Both
			// default to 0.
			addNumberedFrames(seqName, path, (int)cfg.getDouble("startNum", 0), cfg.getInt("digits", 0), ext, holdTime);
		}

		Sequence seq = getSequence(seqName);
		seq.trim();

		// Passing true calls animator.play even when this name is already current.
		selectAnim(seqName, true);

		// Markers are read as marker1, marker2 and so on until the first one is missing. Frame
		// numbers are 1-based, so marker1 with frame 3 labels the frame at index 2.
		for (int i=1;;i++) {
			StructValue markerVal = cfg.getStruct("marker" + i, null);
			if (markerVal != null) {
				int pos = markerVal.requireInt("frame") - 1;
				String name = markerVal.requireString("name");
				seq.getFrame(pos).setLabel(name);
			}
			else break;
		}
	}
	
	public final void fireMarkerEvent(String name) {
		if (markerEventName != null) {
			getGame().invokeAction(markerEventName, MARKER_EVENT, this);
		}
	}

	public final void playOnce(String seqName, boolean changeWhilePlaying) {
		selectAnim(seqName, changeWhilePlaying);
		setLoop(false);
		setSpeed(1);
	}
	
	public final void setSpeed(double val) {
		animator.setPlaySpeed(val);
		// Any nonzero speed starts the task, negative ones included. Only exactly zero suspends
		// it.
		if (val != 0)
			animTask.start();
		else
			animTask.suspend();
	}

	
	/**
	 * Set an animation logic controller for this animated sprite.
	 */
	public final void setAnimation(ImageAnimator ani) {
		// The old task is disposed before the replacement is created, so a single task is left
		// driving this sprite.
		if (animTask != null) {
			animTask.dispose();
			animTask = null;
			animator = null;
		}

		animator = ani;
		animTask = new Task(animator, getEngine());
		animTask.setPriority(999);
		// The new task starts suspended and only setSpeed starts it.
		animTask.suspend();
	}
	
	public final void configure(StructValue cfg) {

		// Every strip is loaded before super.configure, so the base configuration runs after all
		// the sequences exist.
		for (int i=1;;i++) {
			StructValue strip = cfg.getStruct("strip_" + i, null);
			if (strip == null) {
				break;
			}

			loadSequence(strip);
		}
		super.configure(cfg);
	}

	public final void selectAnim(String seqName, boolean change) {

		boolean has = currentAnim != null && currentAnim.equals(seqName);
		// animator.play is skipped only when seqName is already current and change is false.
		if (!has || (has && change)) {
			currentAnim = seqName;
			animator.play(seqName);
		}
	}
}
