/*
 * Drives a butterfly sprite that moves either straight toward a point through a seek behavior or
 * along an arched cubic Bezier through a path behavior, with both behaviors starting inactive
 * until moveTo or flyTo switches one on and stopMovement switching both off. The path behavior's
 * event is named as this action, so its event reaches perform and plays the morph animation and
 * sound. When onEnd runs while the letter tray is busy, it returns to the butterfly animation,
 * takes a bonus id, clears the tray's busy flag and refreshes its helper sprites.
 */
package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.sprite.AnimatedSprite;
import com.elvario.v1_6.sprite.behavior.PathFollowBehavior;
import com.elvario.v1_6.sprite.behavior.SeekBehavior;
import com.elvario.v1_6.sprite.behavior.animation.Sequence;
import com.elvario.v1_6.util.paths.BezierPath;

final class ButterflySprite extends AnimatedSprite implements ValueCombiner {
	
	SeekBehavior moveBehavior;
	PathFollowBehavior pathBehavior;

	public ButterflySprite(EngineTask task, StructValue ss) {
		super(task);
		configure(ss);
		// append the frames in reverse so the animation plays back and forth
		Sequence seq = getSequence("butterfly");
		int frames = seq.getFrameCount();
		// Starting at frames - 2 keeps the last frame from playing twice: five frames 0 to 4
		// become 0 1 2 3 4 3 2 1 0, and a single frame appends nothing.
		for (int i = frames - 2; i >= 0; --i)
			seq.addFrame(seq.getFrame(i));
		moveBehavior = new SeekBehavior("butterfly_move");
		addBehavior(moveBehavior);
		// Both behaviors stay off here so the sprite rests until a move is requested.
		moveBehavior.setActive(false);
		pathBehavior = new PathFollowBehavior("butterfly_path");
		addBehavior(pathBehavior);
		pathBehavior.setActive(false);
		// The event name must match getActionName, which routes the path's end event to perform and so
		// to morph.
		pathBehavior.setEvent("butterfly_action", this);
		getGame().registerAction(this);
	}
	
	public String getActionName() {
		return "butterfly_action";
	}
	
	public Object perform(Object target, Object signature) {
		morph();							// butterfly has reached the tile to morph - do it
		return null;
	}
	
	public void onEnd() {
		WordJongGame game = (WordJongGame)getEngine();
		WordJongBoard tray = game.getLetterTray();
		// Only a busy tray is reset, so a later onEnd after the tray is freed leaves the bonus and
		// tray alone.
		if (tray.isBusy()) {
			selectAnim("butterfly", false);
			BonusManager bonuses = game.getBonusManager();
			bonuses.takeBonusId();
			tray.setBusy(false);
			tray.updateHelperSprites();
		}
	}
	
	public void morph() {
		playOnce("morph", false);
		getEngine().playSound("WJ_wTileMat", false);
	}
	
	public void moveTo(double dstX, double dstY) {
		moveBehavior.setTarget(dstX, dstY, 450.0);
		moveBehavior.setActive(true);
	}
	
	public boolean flyTo(double dstX, double dstY) {
		// Unlike moveTo, a new flight is refused while one is under way, and false tells the
		// caller so.
		if (pathBehavior.isActive())
			return false;
		// cubic curve: start, two arching control points, destination
		double[] path = new double[8];
		path[0] = getX();
		path[1] = getY();
		path[6] = dstX;
		path[7] = dstY;
		// From (0,100) to (60,40), dx is 10 and dy is -10, giving control points (10,50) and
		// (50,50), which share one y.
		double dx = (path[6] - path[0]) / 6, dy = (path[7] - path[1]) / 6;
		path[2] = path[0] + dx;
		path[3] = Math.min(path[1], path[7]) - dy;
		path[4] = path[6] - dx;
		path[5] = path[3];
		BezierPath bpath = new BezierPath();
		bpath.appendCubic(path, 450, 100);
		pathBehavior.setPath(bpath);
		pathBehavior.setActive(true);
		return true;
	}
	
	public void stopMovement() {
		moveBehavior.setActive(false);
		pathBehavior.setActive(false);
	}

}
