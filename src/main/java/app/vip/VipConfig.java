/*
 * Holds the VIP tier table and helpers that derive bonuses and costs from player resources.
 * loadVipEntries rebuilds entries with a placeholder at index 0 and then adds one entry per row.
 * loadVipDetails then fills limits, flags and reward queues into those existing entries, and
 * loadVipRewards sets enabled on entries from index 1 onward. Both of those only update entries,
 * so loadVipEntries must run first. getCurrentEntry and getRewardValue read entries by index,
 * while the static bonus methods map single resource values onto fixed tiers.
 */
package app.vip;

import app.data.DataArray;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import app.base.BaseState;
import app.platform.ObjectList;

public final class VipConfig extends BaseState
{
	/**
	 * Constant term added in computeCost.
	 */
	public int base;
	/**
	 * Factor applied to the square of the farm points in computeCost.
	 */
	public int multiplier;
	/**
	 * Tier entries by tier number, with a placeholder at index 0.
	 */
	public ObjectList entries = null;

	public VipConfig()
	{
		this.entries = new ObjectList();
	}

	/**
	 * Maps resource 14 to a bonus. Below 10 gives (level + 1) * 2, so 4 gives 10 and -1 gives 0.
	 * 10 to 29 gives 20, 30 to 49 keeps the default 50, 50 to 99 gives 100, and 100 or more gives
	 * 200.
	 */
	public static int getTierBonus()
	{
		int bonus = 50;
		int level = GameState.getInstance().player.resources.getValue(14);
		if (level < 10)
		{
        	bonus = (level + 1) * 2;
		}
		else if (level < 30)
		{
	        bonus = 20;
		}
		else if (level >= 50)
		{
			if (level < 100)
				bonus = 100;
			else
	    		bonus = 200;
		}
		return bonus;
	}

	/**
	 * Maps resource 15 to a bonus: zero or less gives 20, 1 to 9 gives 40, 10 to 19 gives 80, 20
	 * to 44 gives 200, and 45 or more gives 400.
	 */
	public static int getFightBonus()
	{
		int result;
		int level = GameState.getInstance().player.resources.getValue(15);
		
		if (level > 0)
		{
			if (level < 10)
	    		result = 40;
	    	else if (level < 20)
	    		result = 80;
	    	else if (level < 45)
	    		result = 200;
	    	else
	    		result = 400;
		}
		else
		{
			result = 20;
		}
		return result;
	}
	
	/**
	 * Returns the BuyFBMoney value of the entry at index; index 0 is the placeholder and tiers
	 * start at 1.
	 */
	public final int getRewardValue(int index)
	{
		return ((HeroUnit)this.entries.get(index)).buyFbMoney;
	}

	public final void loadVipRewards(ConfigNode node)
	{
		// vipReward is a comma list with one zero or non-zero flag per tier; for example, "1,0,1"
		// enables entries 1 and 3 and disables entry 2. entries must hold more items than there
		// are flags.
		ObjectList rewards = node.getText(new Text("vipReward")).split(',');
		int count = rewards.size();
		
		// Reward flags start at entry 1; entry 0 is the placeholder
		for (int i = 0; i < count; ++i)
		{
			int value = ((Text)rewards.get(i)).toInt();
			HeroUnit entry = (HeroUnit)this.entries.get(i + 1);
			
			if (value == 0)
				entry.enabled = false;
			else
				entry.enabled = true;
		}
	}

	public final boolean loadVipEntries(DataArray vipArray)
	{
		boolean wasEmpty = false;
		// Entries are rebuilt from scratch, and index 0 always gets a placeholder, even for a null
		// array, so entries is never empty after this call.
		this.entries.clear();
		
		HeroUnit placeholder = new HeroUnit();
		placeholder.index = this.entries.size();
		this.entries.add(placeholder);
		
		if (vipArray != null)
		{
			int count = vipArray.size();
			
			for (int i = 0; i < count; ++i)
			{
				ConfigNode node = vipArray.get(i);
				HeroUnit entry = new HeroUnit();
				entry.desc = node.getText(new Text("desc"));
				entry.buyFbMoney = node.getInt(new Text("BuyFBMoney"));
				// index is taken from the list size before the add, so it equals the entry's
				// position: 1, 2 and so on for the rows.
				entry.index = this.entries.size();
				this.entries.add(entry);
			}
			
			// Returns true for any given array, even an empty one, and false for null.
			wasEmpty = true;
		}
		else
		{
			wasEmpty = false;
		}
		
		return wasEmpty;
	}

	/**
	 * The cost grows with the square of the farm points: 3 points with multiplier 10 and base 5
	 * gives 3*3*10+5 = 95.
	 */
	public final int computeCost()
	{
		int farmPoints = GameState.getInstance().getFarmPoints();
		return farmPoints * farmPoints * this.multiplier + this.base;
	}

	public final boolean loadVipDetails(DataArray vipArray)
	{
		boolean wasEmpty = false;
		
		if (vipArray != null)
		{
			int count = vipArray.size();
			
			for (int i = 0; i < count; ++i)
			{
				ConfigNode node = vipArray.get(i);
				// Row i updates existing entry i, starting at the placeholder, so entries must
				// already hold at least as many items as there are rows.
				HeroUnit entry = (HeroUnit)this.entries.get(i);
				entry.goldTimes = node.getInt(new Text("GoldTTimes"));
				entry.manaTimes = node.getInt(new Text("ManaTTimes"));
				entry.dayLTimes = node.getInt(new Text("DayLTimes"));
				// Flag keys go through HeroUnit.parseFlag, while plain counts are read with
				// getInt.
				entry.addFight = HeroUnit.parseFlag(node, new Text("addFight"));
				entry.refreshTimes = node.getInt(new Text("refreshTTimes"));
				entry.resetMineTimes = node.getInt(new Text("resetMineTimes"));
				entry.skipFight = HeroUnit.parseFlag(node, new Text("skipFight"));
				entry.easyStrengthen = HeroUnit.parseFlag(node, new Text("easyStrengthen"));
				entry.easyCatch = HeroUnit.parseFlag(node, new Text("easyCatch"));
				entry.autoGem = HeroUnit.parseFlag(node, new Text("autoGem"));
				entry.train1 = HeroUnit.parseFlag(node, new Text("train1"));
				entry.train2 = HeroUnit.parseFlag(node, new Text("train2"));
				entry.train3 = HeroUnit.parseFlag(node, new Text("train3"));
				entry.autoDayL = HeroUnit.parseFlag(node, new Text("autoDayL"));
				entry.shake = HeroUnit.parseFlag(node, new Text("shake"));
				entry.buyNpcTrade = HeroUnit.parseFlag(node, new Text("buyNPCTrade"));
				entry.buyNpcEscort = HeroUnit.parseFlag(node, new Text("buyNPCEscort"));
				entry.viewArenaRank = HeroUnit.parseFlag(node, new Text("viewAreanRank"));
				entry.diamondSuccession = HeroUnit.parseFlag(node, new Text("diamondSuccession"));
				entry.quickEvolution = HeroUnit.parseFlag(node, new Text("quickevolution"));
				entry.quickForge = HeroUnit.parseFlag(node, new Text("quickforge"));
				entry.buyRefineStone = HeroUnit.parseFlag(node, new Text("buyRefineStone"));
				entry.tmRush = HeroUnit.parseFlag(node, new Text("tmRush"));
				Text key = new Text("vipRewardDesc");
				entry.vipRewardDesc = node.getText(key);
				key.setValue("vipReward");
				
				// vipReward is optional; when present it becomes the '|'-separated queue that
				// VipRewardGranter consumes, and when absent vipRewardList is left unchanged.
				if (node.has(key))
					entry.vipRewardList = node.getText(key).split('|');
			}
			
			wasEmpty = true;
		}
		else
		{
			wasEmpty = false;
		}
		
		return wasEmpty;
	}

	public final HeroUnit getCurrentEntry()
	{
		// Resource 12 is used directly as the list index, so 0 selects the placeholder and the
		// value must be below entries.size().
		int level = GameState.getInstance().player.resources.getValue(12);
		return (HeroUnit)this.entries.get(level);
	}
}
