/*
 * Keeps three reward slots and fills them from the optional "fruit", "shoppingReward" and
 * "levelRush" entries of a config node, each parsed by FruitReward.parseFruit; a missing key
 * leaves its slot as the constructor made it.
 */
package app.activity;

import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;

public final class ActivityRewards extends BaseState
{
	public FruitReward fruit;
	public FruitReward shopping;
	public FruitReward levelRush;
	
	public ActivityRewards()
	{
		this.fruit = new FruitReward();
		this.shopping = new FruitReward();
		this.levelRush = new FruitReward();
	}

	public final boolean loadActivityRewards(ConfigNode node)
	{
		boolean wasEmpty = false;

		if (node != null)
		{
			// One key object is re-pointed with setValue before each lookup, so each has/getText
			// pair must come after its own setValue.
			Text key = new Text("fruit");

			if (node.has(key))
			{
				Text value = node.getText(key);
				this.fruit.parseFruit(value);
			}

			key.setValue("shoppingReward");
			
			if (node.has(key))
			{
				Text value = node.getText(key);
				this.shopping.parseFruit(value);
			}

			key.setValue("levelRush");
			
			if (node.has(key))
			{
				Text value = node.getText(key);
				this.levelRush.parseFruit(value);
			}

			// True means a node was given, even if none of the keys were found; a null node
			// returns false.
			wasEmpty = true;
		}
		else
		{
			wasEmpty = false;
		}
		
		return wasEmpty;
	}
}
