/*
 * Base for layered stage tasks. create maps kinds 0 to 11 to one subclass each and returns null
 * for any other kind, and the shown subclasses set type to the same number. The base hooks do
 * nothing and hitTest returns false. Subclasses keep the UnitAction from tickMove in context and
 * read it in draw and hitTest, so tickMove has to come first.
 */
package app.city;

import app.platform.Painter;
import app.platform.Rect2;
import app.base.BaseState;
import app.state.walk.UnitAction;

public class StageTask extends BaseState {
	public UnitAction context = null;
	public int type;
	public boolean active;
	public int priority;
	public int layer;

	public static StageTask create(int kind) {
		StageTask task = null;
		switch (kind) {
		case 0:
			task = new PlayerTrailLayer();
			break;
		case 1:
			task = new BlockerLayer();
			break;
		case 2:
			task = new TargetLabel();
			break;
		case 3:
			task = new PassiveLayer();
			break;
		case 4:
			task = new DepthSorter();
			break;
		case 5:
			task = new DialogOverlay();
			break;
		case 6:
			task = new FocusFollower();
			break;
		case 7:
			task = new BonusTextLayer();
			break;
		case 8:
			task = new LevelIndicator();
			break;
		case 9:
			task = new ShineEffect();
			break;
		case 10:
			task = new EggCollector();
			break;
		case 11:
			task = new MinimapLayer();
			break;
		default:
			task = null;
			break;
		}

		return task;
	}

	public void canAct() {
	}

	public void tickMove(UnitAction action) {
	}

	public void draw(Painter painter) {
	}

	public boolean hitTest(Rect2 area) {
		return false;
	}

	public void update() {
	}
}
