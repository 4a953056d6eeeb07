/*
 * One trade history row: its dateline and its fully filled message text.
 */
package app.shop;

import app.platform.Text;

import app.base.BaseState;

public final class TradeRecord extends BaseState
{
	public Text description;
	public int dateline;
}
