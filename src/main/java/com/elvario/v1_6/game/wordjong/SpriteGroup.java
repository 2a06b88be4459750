package com.elvario.v1_6.game.wordjong;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.ValueCombiner;
import com.elvario.v1_6.script.StructValue;

/**
 * Class for handling groups of sprites
 * <p>
 * Creates a fixed number of sprites from a struct and starts them together, keeping track of
 * how many of them are still running.
 *<p>
 * Properties of a sprite group:
 * <li> num: number of sprites in the group
 * <li> x: x coordinate where the sprites are created
 * <li> y: y coordinate where the sprites are created
 * <p>
 * Once created and configured, a sprite group is to be triggered via the method trigger -- it starts the life cycle of the group.
 */
public final class SpriteGroup implements ValueCombiner {
	public String spriteName;
	private int x, y;
	private boolean running = false;
	private int pendingCount;
	
	private GravitySprite[] sprites;


	public SpriteGroup(String name, EngineTask task) {
		init(name, task);
	}
	
	// initialization
	private final void init(String name, EngineTask task) {
		spriteName = name;
		pendingCount = 0;
		// Registers with the game so events named spriteName reach perform.
		task.getGame().registerAction(this);
	}
	
	public String getActionName() {
		return spriteName;
	}
	
	// some sprite have stopped, check whether some of them are still running
	public Object perform(Object o1, Object o2) {
		// Each call reports one finished sprite and must pass a GravitySprite as o1.
		((GravitySprite)o1).stop();
		--pendingCount;
		// running clears only after the last sprite reports; until then trigger does nothing.
		if (pendingCount > 0)
			return null;
		running = false;
		return null;
	}
	
	
	/** Configures the sprite group according to the data in the struct
	 * @param ss the struct with properties of the group
	 */
	public void load(StructValue ss, EngineTask task) {
		// Without "num" the existing sprites are kept and only the position is reloaded. With it,
		// the old sprites are destroyed before the new ones are made.
		if (ss.containsKey("num")) {
			releaseSprites();
			int num = ss.requireInt("num");
			sprites = new GravitySprite[num];
			for (int i = 0; i < num; ++i) {
				sprites[i] = new GravitySprite(spriteName, task);
				sprites[i].setVisible(false);
				sprites[i].configure(ss);
			}
		}
		// Read on every load, defaulting to 0 when absent.
		x = ss.getInt("x", 0);
		y = ss.getInt("y", 0);
	}
	
	/** Set new x position for the group
	 * @param xNew new x position
	 */
	public void setX(int xNew) {
		x = xNew;
	}
	
	/** Set new y position for the group
	 * @param yNew new y position
	 */
	public void setY(int yNew) {
		y = yNew;
	}

	
	/** Starts all sprites of the group at the group's x and y
	 * @param anim - passed to each sprite's drop
	 */
	public void trigger(String anim) {
		if (running)
			return;
		running = true;
		// load must have run with "num" first, or sprites is null here.
		int num = sprites.length;
		for (int i = 0; i < num; ++i) {
			// Every sprite starts from the same group point.
			sprites[i].setPosition(x, y);
			sprites[i].drop(anim);
		}
		pendingCount = num;
	}
	
	private final void releaseSprites() {
		if (null != sprites) {
			int num = sprites.length;
			for (int i = 0; i < num; ++i) {
				sprites[i].destroy();
			}
			// Clearing the field makes a repeated release do nothing.
			sprites = null;
		}
	}

	
}
