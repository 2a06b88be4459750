/*
 * Groups child sprites that move with this sprite. Children live either in a plain list, which
 * draw renders in order, or in a keyed table. Both kinds are shifted, measured and destroyed along
 * with the parent. attachChild removes each new child from the engine and offsets it by this
 * sprite's position minus its registration point, and later setX, setY, setRegX and setRegY calls
 * shift every child by the change. initialize creates both containers, so it must run before any
 * child is added.
 */
package com.elvario.v1_6.sprite;

import com.elvario.v1_6.engine.EngineTask;
import com.elvario.v1_6.engine.Renderer;
import com.elvario.v1_6.util.ArrayHashtable;
import com.elvario.v1_6.util.ListNode;
import com.elvario.v1_6.util.ObjectList;

/**
 * A sprite that holds a list of child sprites and a table of keyed child sprites,
 * and moves them along with itself.
 */
public class CompositeSprite extends Sprite {
	
	/**
	 * Only the plain list is drawn by draw. Keyed children are moved, measured and destroyed
	 * with this sprite but not drawn here.
	 */
	private ObjectList children;
	
	private ArrayHashtable keyedChildren;

	public CompositeSprite(EngineTask engine) {
		super(engine);
	}

	protected void initialize(String name) {
		children = new ObjectList();
		keyedChildren = new ArrayHashtable();
		super.initialize(name);
	}

	public void clearChildren() {
		markDirty();
		// Children are popped until popValue returns null, so each list child is destroyed once
		// and the list ends up empty.
		Sprite child = (Sprite)children.popValue();
		while (child != null) {
			child.destroy();
			child = (Sprite)children.popValue();
		}
	}


	/**
	 * Apply destroy() to all keyed children
	 */
	public final void clearKeyed() {
		markDirty();
		// The table is copied to an array before destroying, and it is cleared only after every
		// keyed child has been destroyed.
		Object[] kids = keyedChildren.toArray();
		for (int i=0;i < kids.length;i++) {
			Sprite s = (Sprite)kids[i];
			s.destroy();
		}
		keyedChildren.clear();
	}

	public final int childCount() {return children.size();}


	/**
	 * Computes the bounding height over both containers, starting from the first list child. An
	 * empty list returns 0 even when keyed children exist. List children spanning 10 to 30 and 25
	 * to 50 give 50 - 10 = 40.
	 */
	public double getHeight() {
		if (children.size() == 0) return 0;
		ListNode n = children.getHead();
		Sprite s = (Sprite)n.getValue();
		double top = s.getTop();
		double bot = s.getBottom();
		n = n.getNext();
		while (n != null) {
			s = (Sprite)n.getValue();
			double cTop = s.getTop();
			double cBot = s.getBottom();
			if (cTop < top) top = cTop;
			if (cBot > bot) bot = cBot;
			n = n.getNext();
		}
		Object[] kids = keyedChildren.toArray();
		for (int i=0;i < kids.length;i++) {
			s = (Sprite)kids[i];
			double cTop = s.getTop();
			double cBot = s.getBottom();
			if (cTop < top) top = cTop;
			if (cBot > bot) bot = cBot;
		}
		return bot - top;
	}

	/**
	 * Uses the same scheme as getHeight, applied to left and right edges. An empty list returns 0
	 * even when keyed children exist.
	 */
	public double getWidth() {
		if (children.size() == 0) return 0;
		ListNode n = children.getHead();
		Sprite s = (Sprite)n.getValue();
		double left = s.getLeft();
		double right = s.getRight();
		n = n.getNext();
		while (n != null) {
			s = (Sprite)n.getValue();
			double cLeft = s.getLeft();
			double cRight = s.getRight();
			if (cLeft < left) left = cLeft;
			if (cRight > right) right = cRight;
			n = n.getNext();
		}
		Object[] kids = keyedChildren.toArray();
		for (int i=0;i < kids.length;i++) {
			s = (Sprite)kids[i];
			double cLeft = s.getLeft();
			double cRight = s.getRight();
			if (cLeft < left) left = cLeft;
			if (cRight > right) right = cRight;
		}
		return right - left;
	}

	
	public final boolean isDrawable() {
		return true;
	}
	
	
	public void destroy() {
		// Both kinds of children are destroyed before super.destroy runs on this sprite.
		clearChildren();
		clearKeyed();
		super.destroy();
	}

	public void draw(Renderer renderer) {
		// super.draw runs first, so children paint over this sprite. Hidden children are skipped.
		super.draw(renderer);
		ListNode n = children.getHead();
		while (n != null) {
			Sprite s = (Sprite)n.getValue();
			if (s.isVisible()) {
				s.draw(renderer);
			}
			n = n.getNext();
		}
	}
	

	public void addChild(Sprite child) {
		// The child is already offset to this sprite's position by the time it joins the list.
		attachChild(child);
		children.addNode(child);
	}

	protected final Sprite getKeyed(Object key) {return (Sprite)keyedChildren.get(key);}

	protected final ObjectList getChildList() {return children;}

	/**
	 * An unknown key does nothing. A found child is destroyed first and then removed from the
	 * table.
	 */
	protected final void removeKeyed(Object key) {
		Sprite s = (Sprite)keyedChildren.get(key);
		if (s != null) {
			s.destroy();
			keyedChildren.remove(key);
		}
	}


	protected final void addKeyed(Object key, Sprite child) {
		attachChild(child);
		keyedChildren.put(key, child);
	}

	
	/**
	 * Children move opposite to the change, so going from regX 0 to 5 moves each child by -5
	 * before super stores the new value.
	 */
	public final void setRegX(double val) {
		double cx = getRegX();
		if (cx != val) {
			shiftX(cx - val);
		}
		super.setRegX(val);
	}

	public final void setRegY(double val) {
		double cy = getRegY();
		if (cy != val) {
			shiftY(cy - val);
		}
		super.setRegY(val);
	}

	/**
	 * Children move by the difference before super.setX records the new value. Going from x 40 to
	 * 100 moves each child by +60.
	 */
	public final void setX(double val) {
		double cx = getX();
		if (cx != val) {
			shiftX(val - cx);
		}
		super.setX(val);
	}

	public final void setY(double val) {
		double cy = getY();
		if (cy != val) {
			shiftY(val - cy);
		}
		super.setY(val);
	}
	
	
	/**
	 * Draws nothing of its own; all visible content comes from the children drawn in draw.
	 */
	protected final void drawAt(Renderer renderer, int x, int y) {
		;
	}

	protected final void shiftX(double amt) {
		markDirty();
		ListNode n = children.getHead();
		while (n != null) {
			Sprite s = (Sprite)n.getValue();
			s.moveX(amt);
			n = n.getNext();
		}
		Object[] kids = keyedChildren.toArray();
		for (int i=0;i < kids.length;i++) {
			Sprite s = (Sprite)kids[i];
			s.moveX(amt);
		}
	}


	protected final void shiftY(double amt) {
		markDirty();
		ListNode n = children.getHead();
		while (n != null) {
			Sprite s = (Sprite)n.getValue();
			s.moveY(amt);
			n = n.getNext();
		}
		Object[] kids = keyedChildren.toArray();
		for (int i=0;i < kids.length;i++) {
			Sprite s = (Sprite)kids[i];
			s.moveY(amt);
		}
	}


	/**
	 * Takes the child out of the engine, then offsets it by x - regX and y - regY. With x 100 and
	 * regX 20, a child at x 5 ends up at 85.
	 */
	private final void attachChild(Sprite s) {
		markDirty();
		s.removeFromEngine();
		s.moveX(getX() - getRegX());
		s.moveY(getY() - getRegY());
	}
	
}
