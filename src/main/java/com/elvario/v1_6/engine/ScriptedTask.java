package com.elvario.v1_6.engine;

import com.elvario.v1_6.script.StructValue;
import com.elvario.v1_6.script.TypedStruct;
import com.elvario.v1_6.sprite.Sprite;
import com.elvario.v1_6.util.ArrayHashtable;

public abstract class ScriptedTask extends EngineTask {

	protected TypedStruct script;

	public ScriptedTask(String taskType, GameEngine sl) {
		super(taskType, sl);
	}

	public void applyScripts() {
		ArrayHashtable ht = getSpriteMap();
		Object[] vec = ht.toArray();

		for (int i = 0; i < vec.length; i++) {
			Sprite sprite = (Sprite) vec[i];

			String otype = sprite.getName();

			StructValue s = script.getStruct(otype, (StructValue) null);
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
