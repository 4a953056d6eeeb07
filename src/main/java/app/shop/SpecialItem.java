/*
 * Special catalog row filled by ShopCatalog.loadSpecialItems and keyed by id.
 */
package app.shop;

import app.platform.Text;

import app.base.BaseState;

public final class SpecialItem extends BaseState
{
	public int index;
	public Text id;
	public Text name = new Text();
	public Text desc = new Text();
	public Text price;
	public Text priceDesc;
}
