/*
 * Draws the manor map through a scrolling, zoomable camera. worldX/worldY give the world point at
 * the screen origin originX2/originY2, zoomNum/zoomDen scale world lengths to screen, and
 * offsetX/offsetY add a shake shift set by drawEffect. drawEffect calls drawLayers, which walks
 * the 27x27 tile grid diagonal by diagonal so that later diagonals draw over earlier ones. It
 * draws each visible unit once, then the deferred tasks, and finally the scene overlays.
 */
package app.city;

import app.base.BaseState;
import app.object.MapObject;
import app.platform.Arrays;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Screen;
import app.sprite.Sprite;
import app.state.village.Behavior;
import app.state.walk.UnitAction;

public final class VillageRenderer extends BaseState {
	public ManorScene model;
	public ObjectList drawList;
	public short originX2;
	public short originY2;
	public int worldX;
	public int worldY;
	public int mapWidth;
	public int mapHeight;
	public int zoomNum;
	public int zoomDen;
	public int rangeX;
	public int rangeY;
	public int selectedIndex;
	public int borderColor;
	public byte offsetX;
	public byte offsetY;
	public short rowHeight;
	public short colWidth;
	public int tileWidth;
	public int tileHeight;
	public int cellCount;
	public int cellSize;
	public byte effectType;
	public byte effectParam;
	public byte effectCount;
	public byte effectPhase;
	/** Size of the scrolled content and the scroll range the camera keeps to (IslandScene sets them). */
	public short contentWidth;
	public short contentHeight;
	public int scrollMinX;
	public int scrollMaxX;
	public int scrollMinY;
	public int scrollMaxY;

	public VillageRenderer() {
		this.model = null;
		this.drawList = null;
		this.zoomNum = 1;
		this.zoomDen = 1;
		this.selectedIndex = -1;
		this.borderColor = -16777216;
		this.drawList = new ObjectList();
		this.tileWidth = Screen.getCellCount();
		this.tileHeight = Screen.getTileSize();
	}

	private void drawLayers(Painter painter, int shiftX, int shiftY) {
		// Cleared each frame so that tasks deferred in the previous frame are not drawn again.
		this.drawList.clear();
		// Shifts are stored as bytes, so values outside -128 to 127 wrap.
		this.offsetX = (byte) shiftX;
		this.offsetY = (byte) shiftY;
		int currentWorldX = this.worldX;
		byte currentOffsetX = this.offsetX;
		int currentWorldY = this.worldY;
		byte currentOffsetY = this.offsetY;
		Rect2 view = new Rect2();
		view.x = this.toWorldX(0);
		view.x -= this.offsetX;
		view.y = this.toWorldY(0);
		view.y -= this.offsetY;
		// The visible world area shrinks as zoom grows: at zoom 2/1, a tileWidth of 240 covers 120
		// world units.
		view.width = this.tileWidth * this.zoomDen / this.zoomNum;
		view.height = this.tileHeight * this.zoomDen / this.zoomNum;

		// Walk the 27x27 tile grid one diagonal at a time (53 diagonals).
		for (int diagonal = 0; diagonal < 53; ++diagonal) {
			int row;
			int column;
			// Diagonals below 27 start on row 0 at the column equal to the diagonal; later ones
			// start on column 26. For example, diagonal 30 runs from row 4, column 26 down to row
			// 26, column 4.
			if (diagonal >= 27) {
				row = diagonal - 27 + 1;
				column = diagonal - row;
			} else {
				row = 0;
				column = diagonal;
			}

			while (true) {
				UnitAction unit =
						(UnitAction) ((ObjectList) this.model.tileRows.get
								(row)).get(column);
				if (unit != null) {
					if (unit.linked != null) {
						unit = unit.linked;
					}

					MapObject object = unit.data;
					if (object != null) {
						boolean hidden;
						if (unit != null) {
							// A sprite outside the view is still drawn if any of its tasks'
							// hitTest returns false for the view.
							hidden = isOffscreen(unit.sprite, view);
							if (unit.data != null && hidden) {
								int taskCount = unit.tasks.size();

								for (int taskIndex = 0; taskIndex < taskCount; ++taskIndex) {
									if (!((StageTask) unit.tasks.get(taskIndex)).hitTest
											(view)) {
										hidden = false;
										break;
									}
								}
							}
						} else {
							hidden = true;
						}

						if (!hidden) {
							IntPair size = object.getPoint(object.getStage());
							int objectX = object.x;
							int objectY = object.y;
							int bottomRow = size.second + objectY - 1;
							// Each object is drawn only from the tile in its x column and its last
							// footprint row, so a multi-tile building is drawn once per frame.
							if (column == objectX && row == bottomRow) {
								ObjectList deferred = new ObjectList();
								if (unit.isDone()) {
									if (!unit.moving &&
											unit.sprite.model.isDone()) {
										unit.moving = true;
									}

									unit.sprite.advanceLooped();
									int savedLoopCount = unit.sprite.loopCount;
									// Unless it is -1, loopCount is replaced for this draw by its
									// blend with the camera's selectedIndex, and the saved value
									// is restored right after drawing.
									if (unit.sprite.loopCount != -1) {
										unit.sprite.loopCount =
												Painter.multiplyColor
														(savedLoopCount, unit.battle.camera.selectedIndex);
									}

									// Drawing uses the unit's own battle camera, not this
									// renderer's fields.
									int drawX = unit.battle.camera.worldX -
											unit.battle.camera.offsetX;
									int drawY = unit.battle.camera.worldY -
											unit.battle.camera.offsetY;
									unit.sprite.drawWithOffset(painter,
											unit.battle.camera.originX2,
											unit.battle.camera.originY2, drawX,
											drawY, unit.battle.camera.zoomNum,
											unit.battle.camera.zoomDen);
									unit.sprite.loopCount = savedLoopCount;
									int taskCount = unit.tasks.size();

									for (int taskIndex = 0; taskIndex < taskCount; ++taskIndex) {
										StageTask task =
												(StageTask) unit.tasks.get
														(taskIndex);
										// Tasks of type 2, 5, 6 and 7 are held back and drawn
										// after the whole grid, above every unit; all other tasks
										// draw right after their unit.
										switch (task.type) {
											case 2:
											case 5:
											case 6:
											case 7:
												deferred.add(task);
												break;
											default: {
												int cameraX = unit.battle.camera.worldX;
												int cameraY = unit.battle.camera.worldY;
												task.draw(painter);
												break;
											}
										}
									}
								}

								this.drawList.addAll(deferred);
							}
						}
					}
				}

				if (row == diagonal || row == 26) {
					break;
				}

				++row;
				--column;
			}
		}

		int deferredCount = this.drawList.size();

		for (int index = 0; index < deferredCount; ++index) {
			StageTask task = (StageTask) this.drawList.get(index);
			int cameraX = this.worldX;
			int cameraY = this.worldY;
			task.draw(painter);
		}

		int overlayCount = this.model.overlays.size();

		// Overlays draw last and are skipped when hitTest with the view returns true.
		for (int index = 0; index < overlayCount; ++index) {
			Behavior overlay = (Behavior) this.model.overlays.get(index);
			if (!overlay.hitTest(view)) {
				overlay.paint(painter, this.selectedIndex);
			}
		}

	}

	/**
	 * Edges that only touch the view count as offscreen, and the vertical test lifts the sprite by
	 * cellDepth.
	 */
	public static boolean isOffscreen(Sprite sprite, Rect2 view) {
		return !sprite.visible ||
				sprite.cellX + sprite.bounds.x >= view.x + view.width || sprite.cellX +
				sprite.bounds.x + sprite.bounds.width <= view.x ||
				sprite.cellZ - sprite.cellDepth + sprite.bounds.y >= view.y +
						view.height || sprite.cellZ - sprite.cellDepth + sprite.bounds.y +
				sprite.bounds.height <= view.y;
	}

	/**
	 * Example: with originX2 100, worldX 50, offsetX 0 and zoom 2/1, world x 60 maps to 120, and
	 * toWorldX(120) gives back 60.
	 */
	public final int toScreenX(int x) {
		return this.originX2 + (this.offsetX - this.worldX + x) *
				this.zoomNum / this.zoomDen;
	}

	/**
	 * Converts both corners and takes their difference, so width and height match the rounded
	 * screen corners.
	 */
	public final Rect2 getBounds(Sprite sprite) {
		Rect2 bounds = new Rect2();
		bounds.x = sprite.bounds.x + sprite.cellX;
		bounds.y = sprite.bounds.y + sprite.cellZ - sprite.cellDepth;
		int right = bounds.x + sprite.bounds.width;
		int bottom = bounds.y + sprite.bounds.height;
		bounds.x = this.toScreenX(bounds.x);
		bounds.y = this.toScreenY(bounds.y);
		int screenRight = this.toScreenX(right);
		int screenBottom = this.toScreenY(bottom);
		bounds.width = screenRight - bounds.x;
		bounds.height = screenBottom - bounds.y;
		return bounds;
	}

	public final void setZoom(int numerator, int denominator) {
		this.zoomNum = numerator;
		this.zoomDen = denominator;
	}

	public final void drawEffect(Painter painter) {
		// While effectCount is positive, each frame shifts the layers by shakeOffset, vertically
		// on even phases and horizontally on odd ones. It then counts down and negates the phase.
		if (this.effectCount > 0) {
			int shift = Arrays.shakeOffset(this.effectType, this.effectPhase,
					this.effectParam, this.effectCount);
			if (this.effectPhase % 2 == 0) {
				this.drawLayers(painter, 0, shift);
			} else {
				this.drawLayers(painter, shift, 0);
			}

			--this.effectCount;
			this.effectPhase = (byte) (0 - this.effectPhase);
		} else {
			this.drawLayers(painter, 0, 0);
		}

	}

	/**
	 * Draws with the same camera position and shake shift as drawLayers, and skips hidden sprites.
	 */
	public final void drawSprite(Painter painter, Sprite sprite) {
		if (sprite.visible) {
			int drawX = this.worldX - this.offsetX;
			int drawY = this.worldY - this.offsetY;
			sprite.drawWithOffset(painter, this.originX2, this.originY2, drawX,
					drawY, this.zoomNum, this.zoomDen);
		}
	}

	public final int toScreenY(int y) {
		return this.originY2 + (this.offsetY - this.worldY + y) *
				this.zoomNum / this.zoomDen;
	}

	public final void setOrigin(int x, int y) {
		this.originX2 = (short) x;
		this.originY2 = (short) y;
	}

	public final int toWorldX(int x) {
		return (x - this.originX2) * this.zoomDen / this.zoomNum +
				this.worldX - this.offsetX;
	}

	public final int toWorldY(int y) {
		return (y - this.originY2) * this.zoomDen / this.zoomNum +
				this.worldY - this.offsetY;
	}

	/**
	 * Multiplies before dividing, so zoom 3/2 turns length 5 into 7 rather than 5.
	 */
	public final int scaleLength(int length) {
		return this.zoomNum * length / this.zoomDen;
	}
}
