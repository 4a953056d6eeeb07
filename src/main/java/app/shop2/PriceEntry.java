/*
 * One price row: an amount and its "FBPrice" from PriceStore.parseEntries.
 */
package app.shop2;

import app.base.BaseState;

public final class PriceEntry extends BaseState {
	public int num;
	public int fbPrice;
}
