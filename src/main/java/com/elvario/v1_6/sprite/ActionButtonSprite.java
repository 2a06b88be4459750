package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.GameEngine;
import com.elvario.v1_6.script.StructValue;

/**
 * ActionButtonSprite.java - A RollButtonSprite that fires a game action when it is activated.
 */
public class ActionButtonSprite extends RollButtonSprite {
	
	private String actionName;
	
	private Object actionParam = null;
	
	public ActionButtonSprite(boolean listen, EngineTask engine) {
		super(listen, engine);
	}


	public final void setAction(String n, Object p) {
		actionName = n;
		actionParam = p;
	}
	
	
	/**
	 * Look for a subelement named <code>&lt;action name="..."&gt;</code> 
	 * within the main button element and pick up
	 * the params.
	 * 
	 * Also calls <code>RollButtonSprite.configure()</code>.
	 */
	public final void configure(StructValue config) {
		// Without a "name" key the current action name is kept. The parameters are always replaced
		// when the sub-element is present.
		StructValue actionCfg = config.getStruct("action", null);
		if (actionCfg != null) {
			setAction(actionCfg.getString("name", actionName), GameEngine.collectArgs(actionCfg));
		}
		super.configure(config);
	}

	/**
	 * Does nothing until an action name has been set.
	 */
	protected void onActivate() {
		if (actionName != null) {
			getEngine().getGame().invokeAction(actionName, actionParam, this);
		}
	}

}
