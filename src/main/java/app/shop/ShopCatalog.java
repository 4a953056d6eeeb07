/*
 * Loads shop data from server arrays into one shared keyed catalog, and builds a list of formatted
 * trade history lines. Every item loader clears the catalog first, so the catalog only holds the
 * item class of the latest load. Each item is keyed by its id and keeps its array position in
 * index. loadTradeRecords rebuilds the record list from scratch and turns each record into text by
 * filling a four-placeholder template. The item loaders all return true and call size on the array
 * directly, so they need a non-null array; loadTradeRecords accepts null and leaves the list
 * empty.
 */
package app.shop;

import app.data.DataArray;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import app.base.BaseState;
import app.ordered.KeyedList;
import platform.analytics.Analytics;
import app.platform.ObjectList;

public final class ShopCatalog extends BaseState
{
	/**
	 * Filter text from the last loadShopItems call; no other loader changes it.
	 */
	public Text filterId;
	/**
	 * Items of the most recent load, keyed by id; the loader decides the item class, so readers
	 * must cast to the matching type.
	 */
	public KeyedList catalog = null;
	/**
	 * TradeRecord objects, in the order of the source array.
	 */
	public ObjectList tradeRecords = null;

	public ShopCatalog()
	{
		this.catalog = new KeyedList();
		this.tradeRecords = new ObjectList();
	}

	public final void loadTradeRecords(DataArray recordArray)
	{
		// The list is cleared before the null check, so a null array leaves no records instead of
		// the old ones.
		this.tradeRecords.clear();
		
		if (recordArray != null)
		{
			int count = recordArray.size();
			
			for (int i = 0; i < count; ++i)
		    {
				ConfigNode node = recordArray.get(i);
				TradeRecord record = new TradeRecord();
				GameState game = GameState.getInstance();
				Text key = new Text("dateline");
				// The dateline is stored on the record and also formatted into the $0 time text.
				record.dateline = node.getInt(key);
				key.setValue("tradeFBAMT");
				Text template;
				// Holds the signed tradeFBAMT change; the balance shown in $3 is read separately
				// from FBbalance.
				int remaining = node.getInt(key);
				
				// A non-positive amount is a spend, shown as a positive number
				if (remaining <= 0)
				{
					template = new Text("$0　$1消耗$2钻石，剩余$3钻石。");
					// Example: -30 becomes 30 in the spend template; 0 also takes this branch and
					// prints 0.
					remaining = 0 - remaining;
				}
				else
				{
					template = new Text("$0　$1获得$2钻石，剩余$3钻石。");
				}
				
				// Placeholders are filled in order: $0 gets the time from dateline, $1 shopDesc,
				// $2 the unsigned change and $3 the FBbalance value.
				Text timeText = GameState.formatTime(record.dateline);
				Text withTime = template.replaceAll(game.tokenDollar0, timeText);
				key.setValue("shopDesc");
				Text shopDesc = node.getText(key);
				Text withShop = withTime.replaceAll(game.tokenDollar1, shopDesc);
				Text amountText = Text.fromInt(remaining);
				Text withAmount = withShop.replaceAll(game.tokenDollar2, amountText);
				key.setValue("FBbalance");
				Text balanceText = Text.fromInt(node.getInt(key));
				// Example: a change of 50 and a balance of 120 take the gain template, with $2 set
				// to 50 and $3 set to 120 after the time and shop text.
				record.description = withAmount.replaceAll(game.tokenDollar3, balanceText);
				this.tradeRecords.add(record);
		    }
		}
	}

	public final boolean loadShopItems(DataArray itemArray, Text filter)
	{
		boolean result = true;
		// filterId is stored so it matches the current catalog, but the loop below does not apply
		// it to the items.
		this.filterId = filter;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			ShopItem item = new ShopItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			// Each item is added under its id text.
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	public final boolean loadPurchaseItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			PurchaseItem item = new PurchaseItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			
			// desc is optional here; without it the item keeps the Text created by its field
			// initializer.
			if (node.has(key))
				item.desc = node.getText(key);
			
			key.setValue("FBMoney");
			// FBMoney is read as an int; this config's price key holds display text, so it goes
			// into priceDesc, and the int price field is not set here.
			item.fbMoney = node.getInt(key);
			key.setValue("price");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		// Analytics.track runs once, after the whole list is loaded, and no other loader calls it.
		Analytics.track();
		return result;
	}

	/**
	 * Replaces the catalog with SpecialItem rows built from id, name, desc, price and priceDesc.
	 */
	public final boolean loadSpecialItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			SpecialItem item = new SpecialItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	/**
	 * Replaces the catalog with SaleItem rows built from the same five keys.
	 */
	public final boolean loadSaleItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			SaleItem item = new SaleItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	/**
	 * Replaces the catalog with LimitedItem rows built from the same five keys.
	 */
	public final boolean loadLimitedItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			LimitedItem item = new LimitedItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	/**
	 * Replaces the catalog with GiftItem rows built from the same five keys.
	 */
	public final boolean loadGiftItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			GiftItem item = new GiftItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	/**
	 * Replaces the catalog with BundleItem rows built from the same five keys.
	 */
	public final boolean loadBundleItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			BundleItem item = new BundleItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	/**
	 * Replaces the catalog with TimedItem rows built from the same five keys.
	 */
	public final boolean loadTimedItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			TimedItem item = new TimedItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}

	/**
	 * Replaces the catalog with PromoItem rows built from the same five keys.
	 */
	public final boolean loadPromoItems(DataArray itemArray)
	{
		boolean result = true;
		this.catalog.clear();
		int count = itemArray.size();
		
		for (int i = 0; i < count; ++i)
	    {
			ConfigNode node = itemArray.get(i);
			PromoItem item = new PromoItem();
			item.index = i;
			Text key = new Text("id");
			item.id = node.getText(key);
			key.setValue("name");
			item.name = node.getText(key);
			key.setValue("desc");
			item.desc = node.getText(key);
			key.setValue("price");
			item.price = node.getText(key);
			key.setValue("priceDesc");
			item.priceDesc = node.getText(key);
			this.catalog.add(item, item.id);
	    }
		
		return result;
	}
}
