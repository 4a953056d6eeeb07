/*
 * Reward carrying an integer amount: grant marks it done, keeps the owner and opens a MenuPanel
 * message through show, while describe returns a short label.
 */
package app.reward2;

import app.GameState;

import app.dialog.MenuPanel;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class ExpReward extends Reward
{

	public int amount;

	public ExpReward()
	{
		this.kind = 1;
	}

	@Override
	public final void grant(FinishHandler owner)
	{
		GameState client = GameState.getInstance();
		this.done = true;
		this.owner = owner;
		Text text = new Text("\u83b7\u5f97$0\u7ecf\u9a8c");
		// Puts the amount as decimal text where client.tokenDollar0 appears, so an amount of 100
		// yields the template with 100 in that place.
		text = text.replaceAll(client.tokenDollar0, Text.fromInt(this.amount));
		new MenuPanel().show(false, text, 7, 1, owner);
	}

	@Override
	public final Text describe()
	{
		GameState client = GameState.getInstance();
		Text text = new Text("\u7ecf\u9a8c $0");
		return text.replaceAll(client.tokenDollar0, Text.fromInt(this.amount));
	}
}
