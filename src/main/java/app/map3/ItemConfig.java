package app.map3;

import app.base.BaseState;

/**
 * Price settings for one item, filled from the FBPrice, FBPriceSpan and FBPriceMax keys.
 */
public final class ItemConfig extends BaseState {
	public int id;
	public int price;
	public int priceSpan;
	public int priceMax;
	public int reserved;

	public ItemConfig() {
	}
}
