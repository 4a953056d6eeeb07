/*
 * Drives the placement cursor for a selected building on the manor map. The hover sprite's pivotY
 * holds a requested mode and pivotX holds the active one: canAct requests 5 and update requests 0.
 * initTasks runs every frame; it applies any request, clamps the sprite, and in mode 0 handles
 * flick scrolling or in modes 5 and 6 handles dragging. Both paths end in moveCursor, and the
 * selected unit's sprite then follows that cell.
 */
package app.city;

import app.base.BaseState;
import app.object.MapObject;
import app.platform.Arrays;
import app.platform.GameState;
import app.platform.IntHolder;
import app.platform.IntPair;
import app.platform.Position;
import app.platform.Rect2;
import app.sprite.Board;
import app.sprite.Sprite;
import app.state.walk.UnitAction;

public final class CursorController extends BaseState {
	public ManorScene view;
	public UnitAction selected;
	public int cursorX;
	public int cursorY;
	public int dragX;
	public int dragY;
	public boolean dragging;
	public boolean moved;
	public Sprite hoverTarget;

	public CursorController() {
		this.view = null;
		this.hoverTarget = null;
	}

	public final void canAct() {
		this.hoverTarget.pivotY = 5;
	}

	/**
	 * Cursor coordinates are read back from the sprite after ManorScene.placeAt, so they follow
	 * the cell the sprite actually ends on rather than the raw arguments.
	 */
	public final void moveCursor(int x, int y) {
		ManorScene scene = this.view;
		ManorScene.placeAt(this.hoverTarget, x, y);
		this.cursorX = this.hoverTarget.cellX;
		this.cursorY = this.hoverTarget.cellZ;
	}

	public final void update() {
		this.hoverTarget.pivotY = 0;
	}

	public final void selectAt(int x, int y) {
		if (this.selected != null) {
			MapObject object = this.selected.data;
			if (object.config == null) {
				object.config = this.view.game.farmNpcs.findConfig(object.config.index);
			}

			IntPair size = object.getPoint(object.getStage());
			ManorScene scene = this.view;
			if (!ManorScene.canPlaceArea(x, y, size.first, size.second)) {
				ManorScene owner = this.view;
				int width = size.first;
				int height = size.second;
				// The target is the tile under the middle of the 2160 by 1080 range that initTasks
				// clamps the cursor to.
				Position center = owner.worldToTile(owner.camera.toScreenX(1080),
						owner.camera.toScreenY(540));

				// Steps x and y one tile each toward that centre until the footprint fits or the
				// centre is reached; e.g. from (3,10) toward (5,5) it tries (4,9), then (5,8),
				// then (5,7).
				while (!Arrays.isTrue(ManorScene
						.canPlaceArea(x, y, width, height))) {
					if (x < center.x) {
						++x;
					} else if (x > center.x) {
						--x;
					}

					if (y < center.y) {
						++y;
					} else if (y > center.y) {
						--y;
					}

					if (y == center.y && x == center.x) {
						break;
					}
				}

				Position result = new Position();
				result.x = x;
				result.y = y;
				x = result.x;
				y = result.y;
			}

			this.moveCursor(x, y);
			this.view.setScroll(x, y);
			// The sprite column depends on footprint width: a 2-wide building shows column 5 when
			// it can be placed and column 9 when it cannot.
			int column = size.first - 1;
			if (this.view.canPlaceBuilding(x, y, object)) {
				this.hoverTarget.setColumn(column + 4);
			} else {
				this.hoverTarget.setColumn(column + 8);
			}

		}
	}

	public final int initTasks() {
		this.hoverTarget.advanceLooped();
		this.hoverTarget.step();
		// Only the first out-of-range edge in this else-if chain is corrected per call; a second
		// axis that is out of range is corrected on a later call.
		if (this.hoverTarget.cellX < 0) {
			this.hoverTarget.setCellPosition(0, this.hoverTarget.cellZ);
		} else if (this.hoverTarget.cellX >= 2160) {
			this.hoverTarget.setCellPosition(2159, this.hoverTarget.cellZ);
		} else if (this.hoverTarget.cellZ < 0) {
			this.hoverTarget.setCellPosition(this.hoverTarget.cellX, 0);
		} else if (this.hoverTarget.cellZ >= 1080) {
			this.hoverTarget
					.setCellPosition(this.hoverTarget.cellX, 1079);
		}

		// A pending mode (not -1) is applied here. Leaving mode 5 clears the view flag, and
		// entering it sets the flag and reselects at the touch tile; tag restarts at 0.
		if (this.hoverTarget.pivotY != -1) {
			switch (this.hoverTarget.pivotX) {
				case 5:
					this.view.setFlag(false);
					break;
				default:
					break;
			}

			this.hoverTarget.pivotX = this.hoverTarget.pivotY;
			this.hoverTarget.pivotY = -1;
			this.hoverTarget.tag = 0;
			switch (this.hoverTarget.pivotX) {
				case 5:
					this.view.setFlag(true);
					this.selectAt(this.view.touchX, this.view.touchY);
					break;
				default:
					break;
			}
		}

		switch (this.hoverTarget.pivotX) {
			case 0:
				if (GameState.isFlicked()) {
					Position tile = this.view.getCursorTile(false);
					ManorScene scene = this.view;
					if (ManorScene.inBounds(tile.x, tile.y)) {
						this.view.setScroll(tile.x, tile.y);
						this.moveCursor(tile.x, tile.y);
					}
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			default:
				break;
			case 5:
			case 6:
				// A press within one tile of the selected footprint starts a drag; for a 2x2
				// building at touch (10,10) the tested area starts at (9,9) with width and height
				// 4.
				if (GameState.isDownNow(134217728)) {
					Position tile = this.view.getCursorTile(true);
					int stage = this.selected.data.getStage();
					IntPair size = this.selected.data.getPoint(stage);
					Rect2 area = new Rect2();
					area.x = this.view.touchX - 1;
					area.y = this.view.touchY - 1;
					area.width = size.first + 2;
					area.height = size.second + 2;
					if (Board.containsPoint(area.x, area.y, area.width,
							area.height, tile.x, tile.y)) {
						int pointerX = GameState.getPointerX();
						int pointerY = GameState.getPointerY();
						// The drag offset is the cursor's screen position minus the pointer, so
						// later moves keep the grabbed point under the pointer.
						this.dragX = this.view.camera.toScreenX(this.cursorX);
						this.dragX -= pointerX;
						this.dragY = this.view.camera.toScreenY(this.cursorY);
						this.dragY -= pointerY;
						this.dragging = true;
					} else {
						this.dragging = false;
					}
				} else if (GameState.isMoved()) {
					if (this.dragging) {
						ManorScene scene = this.view;
						int offsetX = this.dragX;
						int offsetY = this.dragY;
						Position tile = scene.tileToWorld(offsetX + GameState.getPointerX(),
								offsetY + GameState.getPointerY());
						int tileX = tile.x;
						int tileY = tile.y;
						if (ManorScene.inBounds(tileX, tileY)) {
							scene.selector.moved = false;
							// Reselecting happens only when the tile differs from the current
							// touch tile, so placement is not rechecked while the pointer stays
							// within one tile.
							if (tileX != scene.touchX) {
								scene.selector.moved = true;
							} else if (tileY != scene.touchY) {
								scene.selector.moved = true;
							}

							if (scene.selector.moved) {
								scene.setScroll(tileX, tileY);
								scene.selector.selectAt(scene.touchX,
										scene.touchY);
							}
						}

						if (this.view.listenerB != null) {
							IntHolder event = new IntHolder();
							event.value = 1;
							this.view.listenerB.detach(event);
						}
					}
				} else if (GameState.isReleasedNow(134217728)) {
					this.dragX = 0;
					this.dragY = 0;
				} else if (!GameState.wasDown(134217728)) {
					this.dragging = false;
				}

				if (this.selected != null) {
					// Depth cycles through six values from farmNpcs.counts, indexed by tag, plus
					// 10; tag increments once per call.
					int frame = this.hoverTarget.tag % 6;
					int depth = this.view.game.farmNpcs.counts.byteAt(frame) + 10;
					this.selected.sprite.setPosition(this.hoverTarget.cellX,
							this.hoverTarget.cellZ, depth);
					this.selected.originX = this.hoverTarget.cellX;
					this.selected.originY = this.hoverTarget.cellZ;
				}
				break;
		}

		++this.hoverTarget.tag;
		return 0;
	}
}
