package app.shop2;

import app.config.ConfigNode;

import app.GameState;
import app.base.BaseState;
import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;
import app.rechargeday.RechargeDay;

public final class PriceStore extends BaseState {

	public ObjectList entries;
	public ObjectList pending;

	public PriceStore() {
		entries = null;
		pending = null;
		entries = new ObjectList();
		pending = new ObjectList();
	}

	/**
	 * Returns null when pending is empty, when the days elapsed reach pending's size, or when none
	 * of the first count records has that dayIndex.
	 */
	public final RechargeDay findTodayEntry() {
		RechargeDay entry = null;
		int count = pending.size();
		if(count > 0) {
			GameState game = GameState.getInstance();
			// Whole days between the player's start time and now, in the player's time zone.
			int date = (game.player.startTime + game.timeZoneOffset * 3600) / 86400;
			// Dividing each time before subtracting counts day boundaries. A start at 23:00 and a
			// now of 01:00 the next day gives 1.
			date = (game.mapHolder2.currentTime() + game.timeZoneOffset * 3600) / 86400 - date;
			if(date < count) {
				int i = 0;

				while(true) {
					if(i >= count) {
						break;
					}

					RechargeDay record = (RechargeDay) this.pending.get(i);
					if(record.dayIndex == date) {
						entry = record;
						break;
					}

					++i;
				}
			}
		}
		return entry;
	}

	public final boolean parseEntries(DataArray developEventArray) {
		boolean ok = false;
		// Cleared even when the array is null, which leaves an empty list and a false result.
		entries.clear();
		if(developEventArray != null) {
			int count = developEventArray.size();

			for(int i = 0; i < count; ++i) {
				ConfigNode node = developEventArray.get(i);
				PriceEntry entry = new PriceEntry();
				Text key = new Text("num");
				entry.num = node.getInt(key);
				key.setValue("FBPrice");
				entry.fbPrice = node.getInt(key);
				// Inserting at 0 reverses the order, so the last node ends up first.
				this.entries.insert(0, entry);
			}

			ok = true;
		}
		return ok;
	}

	/**
	 * Fills pending, the login reward days (screens.loginreward, the HUD's login reward entry),
	 * from the seed's "Sign" rows: row n is what day n after the account's first day grants. A
	 * row names its amounts as the server grants them: exp, Amt (coins), FBAmt (farm points),
	 * goods (wood), mana (food), monBall (mana) and reputation (gold). No day is claimed yet: the
	 * manor load marks the day last claimed (GameState.applyServerData).
	 */
	public final boolean loadSignDays(DataArray rows) {
		pending.clear();
		if(rows == null) {
			return false;
		}
		int count = rows.size();
		for(int i = 0; i < count; ++i) {
			ConfigNode node = rows.get(i);
			RechargeDay day = new RechargeDay();
			day.dayIndex = i;
			day.exp = node.getInt(new Text("exp"));
			day.coins = node.getInt(new Text("Amt"));
			day.farmPoints = node.getInt(new Text("FBAmt"));
			day.wood = node.getInt(new Text("goods"));
			day.food = node.getInt(new Text("mana"));
			day.mana = node.getInt(new Text("monBall"));
			day.gold = node.getInt(new Text("reputation"));
			pending.add(day);
		}
		return true;
	}
}
