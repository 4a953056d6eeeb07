/*
 * DepthSorter orders these by sprite2's cellZ and calls canAct before drawing each one.
 */
package app.city;

import app.sprite.Sprite;
import app.base.BaseState;

public class SortableActor extends BaseState {
	public int depthZ;
	public int depth2X;
	public Sprite sprite2 = null;

	public void canAct() {
	}
}
