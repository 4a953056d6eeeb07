package app.shop;

import app.base.BaseState;
import platform.lang.Text;

/**
 * Built by loadShopItems; index records the item's position in the config array.
 */
public final class ShopItem extends BaseState
{
	public Text id;
	public Text name = new Text();
	public Text desc = new Text();
	public Text price;
	public int index;
	public Text priceDesc;
}
