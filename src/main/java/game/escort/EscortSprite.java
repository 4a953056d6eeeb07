/*
 * Draws one escort procession on the EscortScene map. updateTree places the npc sprite using the
 * parent scene's camera and zoom: across the map by the elapsed share of the escort's duration,
 * and down the map by its roll. Once the end time passes, the sprite removes itself and, for the
 * player's own escort, opens an EscortDialog. draw animates the sprite and labels the player's own
 * escort with the player's name. The parent must be an EscortScene.
 */
package game.escort;

import app.platform.Rect2;
import app.platform.Text;

import app.GameState;
import app.escort.EscortRecord;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Painter;
import app.sprite.Box;
import app.sprite.Sprite;
import app.escort.dialog.EscortDialog;
import sprite.Actor;

public final class EscortSprite extends sprite.Sprite {
	public EscortRecord escortRoute;
	public GameState gameInstance;
	public Sprite sprite;

	public EscortSprite() {
		gameInstance = GameState.getInstance();
		sprite = null;
	}

	public final sprite.Sprite findChild(Text name, boolean recursive) {
		return null;
	}

	public final Rect2 getImage(int id) {
		return null;
	}

	public final void update() { }

	public final void addChild(Actor child) {
		addPending(this, child);
	}

	public final void draw(Painter g) {
		sprite.setDirection(2);
		sprite.advanceLooped();
		sprite.draw(g, 0, 0);
		boolean flag = escortRoute.uid == gameInstance.player.uid && sprite.model.isDone();
		if (flag) {
			// The player's own escort shows the player's name above the sprite.
			Box box = (Box)sprite.frames.get(1);
			// The name's height is the frame box's y scaled by scaleW, which works because the
			// width and height scales are kept equal.
			int dy = sprite.cellZ + box.y * sprite.scaleW / 10000;
			Painter.setTextSize(11);
			g.drawTextAligned(gameInstance.player.name, -16777216, -1, sprite.cellX, dy, box.width, 0, 495, 33);
		}
	}

	public final void updateTree() {
		updateChildren(this);
		EscortScene scene = (EscortScene)parent;
		int i = gameInstance.mapHolder2.currentTime();
		// The start time is the end time minus the npc duration. End 1000 and duration 600 give a
		// start of 400, so at time 700 d is half the span and the sprite sits at the camera
		// centre.
		int adjust = escortRoute.escortDateline - escortRoute.npc.duration;
		int max = scene.villageRect.width * scene.zoomLevel / 100;
		// Horizontal position follows the escort's progress towards its end time.
		int d = Arrays.interpolate(i, adjust, 0, escortRoute.escortDateline, max);
		int centerX = scene.villageRect.x * 100 + scene.cameraX - max / 2;
		int px = centerX + d;
		int x = Arrays.round(px) / 100;
		int h2 = scene.villageRect.height * scene.zoomLevel / 100;
		// A roll in 0..10000 maps onto the zoomed map height.
		d = Arrays.interpolate(escortRoute.roll, 0, 0, 10000, h2);
		int centerY = scene.villageRect.y * 100 + scene.cameraY - h2 / 2;
		int py = centerY + d;
		int y = Arrays.round(py) / 100;
		sprite.setFixedXY(x, y);
		// At base zoom 10000 the scale is 2500, a quarter of full size.
		sprite.scaleW = scene.zoomLevel / 4;
		sprite.scaleH = sprite.scaleW;
		boolean flag1 = i >= escortRoute.escortDateline;
		if (flag1) {
			boolean flag = escortRoute.uid == gameInstance.player.uid;
			if (flag) {
				EscortDialog dlg = new EscortDialog();
				dlg.show();
			}
			scene.removeSprite(this, null);
		}
	}

	public final boolean isBusy() {
		return hasChildren(this);
	}
}
