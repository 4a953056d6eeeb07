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
			// The list is cleared first so each 8001 response shows exactly the current records,
			// without copies left from earlier responses.
			this.game.resultList.clear();
			this.game.resultList.addAll(this.game.game.userData.records);
			int count = this.game.game.userData.records.size();
			if (count > 0) {
				// charge the price of every record
				int delta = 0 - count * this.game.game.userData.pricePerUnit;
				// spend gets a negative amount, e.g. 3 records at 50 each pass -150.
				this.game.game.spend(delta);
				this.game.phase = 3;
			} else {
				Text text = new Text("本局已经结束。");
				MenuPanel dialog = new MenuPanel();
				dialog.openAt(text, 1, null);
				this.game.phase = 1;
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
