/*
 * Reward carrying an integer amount: grant marks it done, keeps the owner and opens a MenuPanel
 * message via openAbove, while describe returns a short label.
 */
package app.reward2;

import app.GameState;

import app.dialog.MenuPanel;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class DiamondReward extends Reward
{

	public int amount;

	public DiamondReward()
	{
		this.kind = 4;
	}

	@Override
	public final void grant(FinishHandler owner)
	{
		GameState client = GameState.getInstance();
		this.done = true;
		this.owner = owner;
		Text text = new Text("\u83b7\u5f97$0\u94bb\u77f3");
		// Puts the amount as decimal text where client.tokenDollar0 appears, so an amount of 20
		// yields the template with 20 in that place.
		text = text.replaceAll(client.tokenDollar0, Text.fromInt(this.amount));
		new MenuPanel().openAbove(text, 1, owner);
	}

	@Override
	public final Text describe()
	{
		GameState client = GameState.getInstance();
		Text text = new Text("\u94bb\u77f3 $0");
		return text.replaceAll(client.tokenDollar0, Text.fromInt(this.amount));
	}
}
