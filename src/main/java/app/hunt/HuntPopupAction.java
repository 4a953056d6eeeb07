/*
 * Finish callback for a hunt's catch request. In stage 1 it creates an empty list whose items use
 * HuntReportScreen, fits the list to one layout region of the owning HuntScene and adds it to that
 * scene as its popup child.
 */
package app.hunt;

import app.base.BaseState;
import app.dialog.PlainList;
import app.platform.ObjectList;
import app.platform.Rect2;
import sprite.FinishHandler;
import sprite.Scene;

public final class HuntPopupAction extends FinishHandler {

	public int stage;

	public HuntScene owner = (HuntScene) current;

	@Override
	public void detach(BaseState action_complete) {
		switch (this.stage) {
		case 1:
			HuntScene scene = this.owner;
			// The list starts empty; HuntScene.updateTree appends the turns one at a time once
			// popup is set.
			ObjectList items = new ObjectList();
			HuntReportScreen report = new HuntReportScreen();
			report.ui = report.game.buildRenderInfo();
			report.ui.load(44, -1);
			report.setView(report.ui.createView(44));
			scene.popup = new PlainList();
			PlainList.setup(scene.popup, false, items, report, null);
			scene.popup.itemGap = 2;
			Rect2 bounds = scene.view.boundsFor(4);
			// Region coordinates are made relative to the scene because the popup is added as the
			// scene's child.
			scene.popup.posX = (bounds.x - scene.posX);
			scene.popup.posY = (bounds.y - scene.posY);
			scene.popup.screenWidth = bounds.width;
			scene.popup.screenHeight = bounds.height;
			Scene.addSprite(scene, scene.popup, null);
			break;
		}
	}

}
