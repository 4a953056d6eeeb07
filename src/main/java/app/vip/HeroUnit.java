package app.vip;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * One VIP tier of VipConfig.entries (tier n at position n, a placeholder at 0): the daily
 * allowances and the feature flags the tier unlocks, as loadVipEntries and loadVipDetails read
 * them from the VIP table.
 */
public final class HeroUnit extends BaseState
{
	/** Position in VipConfig.entries, which is the tier. */
	public int index;
	/** Tier description ("desc"), shown as the tier's name. */
	public Text desc = new Text();
	/** Diamonds that buy dungeon money at this tier ("BuyFBMoney"). */
	public int buyFbMoney;
	/** Whether the tier has a reward to claim (VipConfig.loadVipRewards). */
	public boolean enabled;

	/** Daily gold trades ("GoldTTimes"). */
	public int goldTimes;
	/** Daily free mana ("ManaTTimes"). */
	public int manaTimes;
	/** Daily card lotteries ("DayLTimes"). */
	public int dayLTimes;
	/** Daily refreshes ("refreshTTimes"). */
	public int refreshTimes;
	/** Daily mine resets ("resetMineTimes"). */
	public int resetMineTimes;

	public boolean addFight;
	public boolean skipFight;
	public boolean easyStrengthen;
	public boolean easyCatch;
	public boolean autoGem;
	public boolean train1;
	public boolean train2;
	public boolean train3;
	public boolean autoDayL;
	public boolean shake;
	public boolean buyNpcTrade;
	public boolean buyNpcEscort;
	public boolean viewArenaRank;
	public boolean diamondSuccession;
	public boolean quickEvolution;
	public boolean quickForge;
	public boolean buyRefineStone;
	public boolean tmRush;

	/** Text of the tier's reward ("vipRewardDesc"). */
	public Text vipRewardDesc = new Text();
	/** The tier's reward entries ("vipReward", split on '|'), empty when the tier has none. */
	public ObjectList vipRewardList = new ObjectList();

	/**
	 * Reads a feature flag of the VIP table: true, "true" or any nonzero number enables it; a
	 * missing key leaves it off.
	 */
	public static boolean parseFlag(ConfigNode node, Text key)
	{
		if (!node.has(key))
			return false;
		return node.getBoolean(key);
	}
}
