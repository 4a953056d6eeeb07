/*
 * Applies daily-shop replies. Code 0x206D sets resource 0 from FBMoney, and 0x206C converts each
 * dailyShopping entry into a DailyReward and hands the list to shoppingSeedData. Returns null for
 * every code.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;
import app.protocol.Response;
import app.reward.DailyReward;

/**
 * 每日商城
 * <p>
 * ShoppingHandler：8300~8301<br>
 */
public final class ShoppingHandler {

	public static Response handleShoppingResponse(int type,ConfigNode root) {
		GameState st = GameState.getInstance();
		switch (type) {
		default:
			break;
		case 0x206D:{//8301
			  int FBMoney1 = root.getInt(new Text("FBMoney")); 
			  st.player.resources.setValue(0, FBMoney1);
			  break;
		}
		case 0x206C: {// 8300 每日购物记录
			// One Text key is reused through setValue, both for the array and for each field
			// lookup.
			Text name = new Text("dailyShopping");
		    DataArray shoppingData = root.getArray(name);
			int count = shoppingData.size();
			ObjectList fbmallList = new ObjectList();
			// An empty array still passes an empty list to loadDailyRewards.
			for (int i = 0; i < count; i++) {
				ConfigNode fbmallOrderNode = shoppingData.get(i);
				DailyReward fbmallOrder = new DailyReward();
				// shoppingDate is stored as timestamp and FBAmt as percent.
				name.setValue("shoppingDate");
				fbmallOrder.timestamp = fbmallOrderNode.getInt(name); // 获取时间  
				name.setValue("FBAmt");
				fbmallOrder.percent = fbmallOrderNode.getInt(name); // 获取价格
				fbmallList.add(fbmallOrder);
			}
			st.shoppingSeedData.loadDailyRewards(fbmallList);
			break;
		}
		 
		}
		return null;
	}

}
