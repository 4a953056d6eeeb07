/*
 * Hands out a VIP entry's queued rewards one at a time. Each grant call removes the first
 * "type:amount" text from vipEntry.vipRewardList, applies it to the game state and opens a popup.
 * That popup's VipRewardCallback calls grant again when it finishes, so rewards chain until the
 * queue is empty. When the queue is empty, the stored callback, if set, is given vipEntry. The
 * list is consumed in place, so a later grant does not repeat rewards already given.
 */
package app.vip;

import app.platform.Text;

import app.GameState;
import app.task2.TaskEntry;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.platform.ObjectList;
import sprite.FinishHandler;

public final class VipRewardGranter extends BaseState
{
	/**
	 * Entry whose vipRewardList is the queue; it must be non-null, and loadVipDetails sets it only
	 * for rows that have a vipReward key.
	 */
	public HeroUnit vipEntry;
	/**
	 * Notified once the queue runs out; may be null.
	 */
	public FinishHandler callback;

	// Grants the next pending reward; closing its popup grants the one after
	public final void grant()
	{
	    // Runs on every call before the queue is checked, including the last call that finds the
	    // queue empty.
	    app.platform.GameState.disable();

	    if ((this.vipEntry.vipRewardList.size() > 0 ? 1 : 0) != 0)
	    {
	        VipRewardCallback rewardCallback = new VipRewardCallback();
	        rewardCallback.owner = this;
	        // Type 0 is the value for which VipRewardCallback.detach calls grant again.
	        rewardCallback.rewardType = 0;
	        HeroUnit entry = this.vipEntry;
	        GameState game = GameState.getInstance();
	        Text reward = (Text)entry.vipRewardList.get(0);
	        // The reward is removed before it is applied, so the next grant call finds the
	        // following reward at position 0.
	        entry.vipRewardList.removeAt(0);
	        // Example: a reward text split on ':' gives a type name for TaskEntry.resourceTypeOf
	        // and an amount such as "100"; the message shows that amount text as it stands.
	        ObjectList parts = reward.split(':');
	        int type = TaskEntry.resourceTypeOf((Text)parts.get(0));
	        Text amount = (Text)parts.get(1);
	        Text text;
	        MenuPanel popup;

	        // Cases 0 to 7 add amount.toInt() through a GameState adder and differ only in message
	        // and popup placement. A type outside 0 to 9 applies nothing and opens no popup, so
	        // grant is not called again and the stored callback does not run.
	        switch (type)
	        {
	            case 0:
	            {
	                game.addFarmPoints(amount.toInt());
	                text = new Text("获得$0钻石。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openAbove(text, 1, rewardCallback);
	                break;
	            }
	            case 1:
	            {
	                game.addCoins(amount.toInt());
	                text = new Text("获得$0金币。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openLeftOf(text, 1, rewardCallback);
	                break;
	            }
	            case 2:
	            {
	                game.addGold(amount.toInt());
	                text = new Text("获得$0声望。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openOver(text, 1, rewardCallback);
	                break;
	            }
	            case 3:
	            {
	                game.addWood(amount.toInt());
	                text = new Text("获得$0食物。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openBelow(text, 1, rewardCallback);
	                break;
	            }
	            case 4:
	            {
	                game.addReputation(amount.toInt());
	                text = new Text("获得$0魔晶。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openAt(text, 1, rewardCallback);
	                break;
	            }
	            case 5:
	            {
	                game.addFood(amount.toInt());
	                text = new Text("获得$0体力。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openWith(text, rewardCallback);
	                break;
	            }
	            case 6:
	            {
	                game.addStone(amount.toInt());
	                text = new Text("获得$0灵识。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openAt(text, 1, rewardCallback);
	                break;
	            }
	            case 7:
	            {
	                game.addMana(amount.toInt());
	                text = new Text("获得$0精灵球。").replaceAll(game.tokenDollar0, amount);
	                popup = new MenuPanel();
	                popup.openRightOf(text, 1, rewardCallback);
	                break;
	            }
	            case 8:
	            {
	                // The amount is an item id: one of it goes to the bag, and its name fills the message.
	                int id = amount.toInt();
	                // Adds one item of that id to vipGiftData, and the message shows the name from
	                // npcNameData instead of a count.
	                game.vipGiftData.addItem(id, 1);
	                text = new Text("获得$0。");
	                Text npcName = game.npcNameData.getName(id);
	                text = text.replaceAll(game.tokenDollar0, npcName);
	                popup = new MenuPanel();
	                popup.openAt(text, 1, rewardCallback);
	                break;
	            }
	            case 9:
	            {
	                // Amount is "id,level"
	                text = new Text("获得$0星$1。");
	                // Example: "301,3" puts npcNameData's name for 301 into $1 and 3 into $0; this
	                // case adds nothing to the game state.
	                ObjectList pair = amount.split(',');
	                int id2 = ((Text)pair.get(0)).toInt();
	                Text name2 = game.npcNameData.getName(id2);
	                text = text.replaceAll(game.tokenDollar1, name2);
	                // The level goes through toInt and fromInt, so the message shows the parsed
	                // number, not the raw characters.
	                Text level2 = Text.fromInt(((Text)pair.get(1)).toInt());
	                text = text.replaceAll(game.tokenDollar0, level2);
	                popup = new MenuPanel();
	                popup.openAt(text, 1, rewardCallback);
	                break;
	            }
	            default:
	                break;
	        }
	    }
	    else if (this.callback != null)
	    {
	        // Reached only when the queue is empty; the handler receives vipEntry as its state
	        // argument.
	        this.callback.detach(this.vipEntry);
	    }
	}
}
