/*
 * Reward that turns on one numbered feature flag in the shared GameState. fromText maps a
 * lowercased name to a feature id. grant sets the flag through unlockFeature, which resyncs the
 * menu switches, and then shows a message naming the feature. describe builds a label from the
 * same display name.
 */
package app.reward2;

import app.GameState;

import app.dialog.MenuPanel;
import app.feature.FeatureFlags;
import app.platform.AppUtil;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

/**
 * Feature unlock reward — activates a game feature/flag.
 */
public final class FeatureReward extends Reward
{

	/**
	 * Feature index as returned by FeatureFlags.indexOfName; unlockFeature acts only on values 1
	 * to 35.
	 */
	public int featureId;

	public FeatureReward()
	{
		this.kind = 8;
	}

	/**
	 * Sets exactly one client.features flag chosen by featureId, then calls syncUnlockFlags; flags
	 * are only ever set to true, so granting the same feature twice leaves it unchanged.
	 */
	public final void unlockFeature()
	{
		GameState client = GameState.getInstance();
		// An id outside 1..35 matches no case, so no flag changes, yet syncUnlockFlags below still
		// runs.
		switch (this.featureId) {
			case 1:
				client.features.feature1 = true;
				break;
			case 2:
				client.features.feature2 = true;
				break;
			case 3:
				client.features.feature3 = true;
				break;
			case 4:
				client.features.feature4 = true;
				break;
			case 5:
				client.features.feature5 = true;
				break;
			case 6:
				client.features.feature6 = true;
				break;
			case 7:
				client.features.feature7 = true;
				break;
			case 8:
				client.features.feature8 = true;
				break;
			case 9:
				client.features.feature9 = true;
				break;
			case 10:
				client.features.feature10 = true;
				break;
			case 11:
				client.features.feature11 = true;
				break;
			case 12:
				client.features.feature12 = true;
				break;
			case 13:
				client.features.feature13 = true;
				break;
			case 14:
				client.features.feature14 = true;
				break;
			case 15:
				client.features.feature15 = true;
				break;
			case 16:
				client.features.feature16 = true;
				break;
			case 17:
				client.features.feature17 = true;
				break;
			case 18:
				client.features.feature18 = true;
				break;
			case 19:
				client.features.feature19 = true;
				break;
			case 20:
				client.features.feature20 = true;
				break;
			case 21:
				client.features.feature21 = true;
				break;
			case 22:
				client.features.feature22 = true;
				break;
			case 23:
				client.features.feature23 = true;
				break;
			case 24:
				client.features.feature24 = true;
				break;
			case 25:
				client.features.feature25 = true;
				break;
			case 26:
				client.features.feature26 = true;
				break;
			case 27:
				client.features.feature27 = true;
				break;
			case 28:
				client.features.feature28 = true;
				break;
			case 29:
				client.features.feature29 = true;
				break;
			case 30:
				client.features.feature30 = true;
				break;
			case 31:
				client.features.feature31 = true;
				break;
			case 32:
				client.features.feature32 = true;
				break;
			case 33:
				client.features.feature33 = true;
				break;
			case 34:
				client.features.feature34 = true;
				break;
			case 35:
				client.features.feature35 = true;
				break;
		}
		// The menu's switches follow the feature flags.
		client.syncUnlockFlags();
	}

	public static FeatureReward fromText(Text text)
	{
		FeatureReward profile;
		// The lookup is always made with the lowercase form of the name.
		text = text.toLowerCase();
		int fid = FeatureFlags.indexOfName(text);
		// Only a positive index counts as found; 0 or a negative result yields null plus a debug
		// log line holding the unmatched name, so callers must handle null.
		if (fid > 0) {
			profile = new FeatureReward();
			profile.featureId = fid;
		} else {
			profile = null;
			AppUtil.logDebug(new Text("\u672a\u8bc6\u522b\u6fc0\u6d3b ").concatText(text));
		}
		return profile;
	}

	@Override
	public final Text describe()
	{
		Text text = null;
		// When featureId has no display name, the method returns null instead of a label.
		Text featureName = FeatureFlags.getDisplayName(this.featureId);
		if (featureName != null) {
			GameState client = GameState.getInstance();
			text = new Text("\u5f00\u542f$0\u529f\u80fd");
			text = text.replaceAll(client.tokenDollar0, featureName);
		}
		return text;
	}

	@Override
	public final void grant(FinishHandler owner)
	{
		GameState client = GameState.getInstance();
		this.done = true;
		this.owner = owner;
		// The flag is set before the message is built, so it is already on while the openAt panel
		// is showing.
		this.unlockFeature();
		Text featureName = FeatureFlags.getDisplayName(this.featureId);
		Text text = new Text("$0\u529f\u80fd\u5df2\u7ecf\u5f00\u542f");
		text = text.replaceAll(client.tokenDollar0, featureName);
		new MenuPanel().openAt(text, 1, owner);
	}
}
