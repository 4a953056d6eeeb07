package game.stage;

import app.base.BaseState;
import game.battle.action.MapView;

/**
 * The camera of the treasure-map board (MapView.camera): turns board coordinates into screen
 * coordinates by the board's scroll offset. Effects that scroll the board (MoveEffect) carry it as
 * the thing that follows the scroll.
 */
public final class MapLayer extends BaseState {
	public MapView view;

	public MapLayer(MapView view) {
		this.view = view;
	}

	/** Board x to screen x: the board is drawn shifted by its posX. */
	public final int toScreenX(int x) {
		return x + this.view.posX;
	}

	/** Board y to screen y: the board is drawn shifted by its posY. */
	public final int toScreenY(int y) {
		return y + this.view.posY;
	}
}
