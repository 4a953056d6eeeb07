package app.shop;

import app.base.BaseState;
import platform.lang.Text;

/**
 * Built by loadTimedItems; index records the item's position in the config array.
 */
public final class TimedItem extends BaseState
{
	public Text id;
	public Text name = new Text();
	public Text desc = new Text();
	public Text price;
	public int index;
	public Text priceDesc;
}
