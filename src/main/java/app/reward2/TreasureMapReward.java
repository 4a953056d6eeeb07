/*
 * Reward that adds a map id to the shared feature name table. grant records the id once through
 * unlockFeature, then shows a message using the name from npcNameData, and describe builds its
 * label from that same name.
 */
package app.reward2;

import app.GameState;

import app.dialog.MenuPanel;
import app.feature.FeatureHolder;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

/**
 * Treasure map reward — unlocks a treasure map by ID.
 */
public final class TreasureMapReward extends Reward
{

	public int mapId;

	public TreasureMapReward()
	{
		this.kind = 9;
	}

	/**
	 * Linear scan of client.features.nameTable.flags, so mapId is appended only if absent: with
	 * flags [3, 7], mapId 7 leaves the list alone, while mapId 5 makes it [3, 7, 5].
	 */
	public final void unlockFeature()
	{
		GameState client = GameState.getInstance();
		FeatureHolder featureList = client.features.nameTable;
		int newVal = this.mapId;
		int listSize = featureList.flags.size();
		int checkidx = 0;
		// check for duplicate
		boolean alreadyContains = false;
		while (checkidx < listSize) {
			int existingval = featureList.flags.get(checkidx);
			if (existingval == newVal) {
				alreadyContains = true;
				break;
			}
			++checkidx;
		}
		if (!alreadyContains) {
			featureList.flags.add(newVal);
		}
	}

	public static TreasureMapReward fromText(Text text)
	{
		// The id comes straight from Text.toInt applied to the whole text.
		int mapId = text.toInt();
		TreasureMapReward profile = new TreasureMapReward();
		profile.mapId = mapId;
		return profile;
	}

	@Override
	public final Text describe()
	{
		GameState client = GameState.getInstance();
		Text mapName = client.npcNameData.getName(this.mapId);
		Text text = new Text("\u85cf\u5b9d\u56fe$0");
		return text.replaceAll(client.tokenDollar0, mapName);
	}

	@Override
	public final void grant(FinishHandler owner)
	{
		this.done = true;
		this.owner = owner;
		// The id is recorded before the message is shown, so repeated grants leave a single entry.
		this.unlockFeature();
		GameState client = GameState.getInstance();
		Text mapName = client.npcNameData.getName(this.mapId);
		Text text = new Text("\u5f97\u5230\u85cf\u5b9d\u56fe$0");
		text = text.replaceAll(client.tokenDollar0, mapName);
		new MenuPanel().openAt(text, 1, owner);
	}
}
