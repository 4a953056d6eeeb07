/*
 * Parses an "id|count" text into two ints; for example, "12|3" gives fruitId 12 and fruitCount 3.
 */
package app.activity;

import app.platform.Text;

import app.base.BaseState;
import app.platform.ObjectList;

public final class FruitReward extends BaseState
{
	public int fruitId;
	public int fruitCount;

	public final void parseFruit(Text text)
	{
		// Needs at least two '|' parts; any further parts are ignored.
		ObjectList parts = text.split('|');
		this.fruitId = ((Text)parts.get(0)).toInt();
		this.fruitCount = ((Text)parts.get(1)).toInt();
	}
}
