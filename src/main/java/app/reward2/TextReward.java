/*
 * Reward holding a dialog script: grant marks it done, keeps the owner and plays the stored text
 * in a new DialogScene, while describe gives no label.
 */
package app.reward2;

import app.dialog2.DialogScene;
import app.platform.Text;
import app.quest.Reward;
import sprite.FinishHandler;

/**
 * Dialog/text script reward — opens a DialogScene with the script text.
 */
public final class TextReward extends Reward
{

	public Text text;

	public TextReward()
	{
		this.kind = 0;
	}

	public final void fromText(Text text)
	{
		// Stores the given Text reference as the script for grant.
		this.text = text;
	}

	@Override
	public final void grant(FinishHandler owner)
	{
		this.done = true;
		this.owner = owner;
		
		DialogScene scene = new DialogScene();
		scene.loadScript(this.text, owner);
	}

	@Override
	public final Text describe()
	{
		// Always null: this reward supplies no label text.
		return null;
	}
}
