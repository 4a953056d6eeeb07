/*
 * Reads the minimum amount and the rate from the "ExchangeFB" child of a config node, returning
 * true when a node was given and false for null.
 */
package app.exchange;

import app.config.ConfigNode;
import app.platform.Text;

import app.base.BaseState;

public final class ExchangeConfig extends BaseState
{
	public int minAmount;
	public int rate;

	public final boolean parseExchange(ConfigNode node)
	{
		boolean wasEmpty = false;
		
		if (node != null)
		{
			// A non-null node must contain ExchangeFB, because its two ints are read without a has
			// check.
			ConfigNode exchange = node.getNode(new Text("ExchangeFB"));
			this.minAmount = exchange.getInt(new Text("MinAmt"));
			this.rate = exchange.getInt(new Text("Rate"));
			wasEmpty = true;
		}
		else
		{
			wasEmpty = false;
		}
		
		return wasEmpty;
	}	
}
