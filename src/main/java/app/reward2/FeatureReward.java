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

	public int featureId;

	public FeatureReward()
	{
		this.kind = 8;
	}

	/**
	 * Sets the featureUnlocked flag whose number equals featureId, for 1 to 35. Any other id
	 * changes nothing. Setting a flag again has no further effect.
	 */
	public final void unlockFeature()
	{
		GameState client = GameState.getInstance();
		switch (this.featureId) {
			case 1:
				client.nameData.featureUnlocked1 = true;
				break;
			case 2:
				client.nameData.featureUnlocked2 = true;
				break;
			case 3:
				client.nameData.featureUnlocked3 = true;
				break;
			case 4:
				client.nameData.featureUnlocked4 = true;
				break;
			case 5:
				client.nameData.featureUnlocked5 = true;
				break;
			case 6:
				client.nameData.featureUnlocked6 = true;
				break;
			case 7:
				client.nameData.featureUnlocked7 = true;
				break;
			case 8:
				client.nameData.featureUnlocked8 = true;
				break;
			case 9:
				client.nameData.featureUnlocked9 = true;
				break;
			case 10:
				client.nameData.featureUnlocked10 = true;
				break;
			case 11:
				client.nameData.featureUnlocked11 = true;
				break;
			case 12:
				client.nameData.featureUnlocked12 = true;
				break;
			case 13:
				client.nameData.featureUnlocked13 = true;
				break;
			case 14:
				client.nameData.featureUnlocked14 = true;
				break;
			case 15:
				client.nameData.featureUnlocked15 = true;
				break;
			case 16:
				client.nameData.featureUnlocked16 = true;
				break;
			case 17:
				client.nameData.featureUnlocked17 = true;
				break;
			case 18:
				client.nameData.featureUnlocked18 = true;
				break;
			case 19:
				client.nameData.featureUnlocked19 = true;
				break;
			case 20:
				client.nameData.featureUnlocked20 = true;
				break;
			case 21:
				client.nameData.featureUnlocked21 = true;
				break;
			case 22:
				client.nameData.featureUnlocked22 = true;
				break;
			case 23:
				client.nameData.featureUnlocked23 = true;
				break;
			case 24:
				client.nameData.featureUnlocked24 = true;
				break;
			case 25:
				client.nameData.featureUnlocked25 = true;
				break;
			case 26:
				client.nameData.featureUnlocked26 = true;
				break;
			case 27:
				client.nameData.featureUnlocked27 = true;
				break;
			case 28:
				client.nameData.featureUnlocked28 = true;
				break;
			case 29:
				client.nameData.featureUnlocked29 = true;
				break;
			case 30:
				client.nameData.featureUnlocked30 = true;
				break;
			case 31:
				client.nameData.featureUnlocked31 = true;
				break;
			case 32:
				client.nameData.featureUnlocked32 = true;
				break;
			case 33:
				client.nameData.featureUnlocked33 = true;
				break;
			case 34:
				client.nameData.featureUnlocked34 = true;
				break;
			case 35:
				client.nameData.featureUnlocked35 = true;
				break;
		}
	}

	/**
	 * The name is lower-cased before lookup, so matching ignores case. A lookup result of 0 or
	 * below logs the text and returns null, so callers must check for null. A returned reward
	 * always has featureId of at least 1.
	 */
	public static FeatureReward fromText(Text text)
	{
		FeatureReward profile;
		text = text.toLowerCase();
		int fid = FeatureFlags.indexOfName(text);
		if (fid > 0) {
			profile = new FeatureReward();
			profile.featureId = fid;
		} else {
			profile = null;
			AppUtil.logDebug(new Text("\u672a\u8bc6\u522b\u6fc0\u6d3b ").concatText(text));
		}
		return profile;
	}

	/**
	 * Returns null when the feature has no display name, so a reward can exist without a
	 * description.
	 */
	@Override
	public final Text describe()
	{
		Text text = null;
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
		// The feature is unlocked before the message is built, so the flag is set before the panel
		// opens.
		GameState client = GameState.getInstance();
		this.done = true;
		this.owner = owner;
		this.unlockFeature();
		Text featureName = FeatureFlags.getDisplayName(this.featureId);
		Text text = new Text("$0\u529f\u80fd\u5df2\u7ecf\u5f00\u542f");
		text = text.replaceAll(client.tokenDollar0, featureName);
		new MenuPanel().openAt(text, 1, owner);
	}
}
