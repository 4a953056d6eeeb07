/*
 * Reward carrying an integer amount: grant marks it done, keeps the owner and opens a MenuPanel
 * message via openWith, while describe returns a short label.
 */
package app.reward2;

import app.GameState;

import app.dialog.MenuPanel;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

public final class StrengthReward extends Reward
{

	public int amount;

	public StrengthReward()
	{
		this.kind = 5;
	}

	@Override
	public final void grant(FinishHandler owner)
	{
		GameState client = GameState.getInstance();
		this.done = true;
		this.owner = owner;
		Text text = new Text("\u83b7\u5f97$0\u4f53\u529b");
		text = text.replaceAll(client.tokenDollar0, Text.fromInt(this.amount));
		// Unlike the sibling rewards, openWith is given only the text and the owner, with no extra
		// numeric argument.
		new MenuPanel().openWith(text, owner);
	}

	@Override
	public final Text describe()
	{
		GameState client = GameState.getInstance();
		Text text = new Text("\u4f53\u529b $0");
		return text.replaceAll(client.tokenDollar0, Text.fromInt(this.amount));
	}
}
