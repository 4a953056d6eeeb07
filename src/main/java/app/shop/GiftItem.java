/*
 * Gift catalog row filled by ShopCatalog.loadGiftItems and keyed there by id.
 */
package app.shop;

import app.platform.Text;

import app.base.BaseState;

public final class GiftItem extends BaseState
{
	public Text id;
	public Text name = new Text();
	public Text desc = new Text();
	public Text price;
	public int index;
	public Text priceDesc;
}
