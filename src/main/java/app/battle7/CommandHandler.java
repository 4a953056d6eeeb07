/*
 * Handles VillageScene responses by code: 8000 refreshes the scene's info, and 8001 copies the
 * board's slots into resultList and either charges diamonds for them with userFlags 3, or, when
 * there are none, opens a message dialog and sets userFlags 1.
 */
package app.battle7;

import app.dialog.MenuPanel;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;

public final class CommandHandler extends Callback {

	@Override
	public final void setIndex(int i) {
	}

	@Override
	public final void setResponse(Response response) {
		switch (response.code) {
		case 8000:
			this.game.updateInfo();
			break;

		case 8001:
			this.game.resultList.clear();
			this.game.resultList.addAll(this.game.game.fruitBoard.slots);
			int count = this.game.game.fruitBoard.slots.size();
			if (count > 0) {
				// charge the price of every record
				int delta = 0 - count * this.game.game.fruitBoard.fbPrice;
				this.game.game.addDiamonds(delta);
				this.game.userFlags = 3;
			} else {
				Text text = new Text("本局已经结束。");
				MenuPanel dialog = new MenuPanel();
				dialog.openAt(text, 1, null);
				this.game.userFlags = 1;
			}
			break;

		default:
		}
	}

	public VillageScene game;

	public CommandHandler() {
		this.game = (VillageScene) this.current;
	}
}
