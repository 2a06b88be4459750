/*
 * Configures a task's sprites from a script named after the task plus ".ini", which loadScript
 * fetches through the resource loader. applyScripts then gives each sprite the struct named after
 * it, and sprites with no matching struct are left unchanged.
 */
package com.elvario.v1_6.engine;

import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.script.TypedStruct;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.util.ArrayHashtable;

public abstract class ScriptedTask extends EngineTask {

	protected TypedStruct script;

	public ScriptedTask(String taskType, GameEngine engine) {
		super(taskType, engine);
	}

	public void applyScripts() {
		ArrayHashtable sprites = getSpriteMap();
		Object[] vec = sprites.toArray();

		for (int i = 0; i < vec.length; i++) {
			Sprite sprite = (Sprite) vec[i];

			String spriteName = sprite.getName();

			StructValue s = script.getStruct(spriteName, null);
			if (s != null) {
				sprite.configure(s);
			}
		}
	}

	public final TypedStruct getScript() {
		return script;
	}

	public void loadScript() {
		script = manager.getScript(getName() + ".ini");
	}
}
