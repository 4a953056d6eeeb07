package app.shop;

import app.base.BaseState;
import platform.lang.Text;

/**
 * description is formatted by loadTradeRecords; dateline is the raw config value.
 */
public final class TradeRecord extends BaseState
{
	public Text description;
	public int dateline;
}
