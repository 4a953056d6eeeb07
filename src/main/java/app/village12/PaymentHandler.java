/*
 * Sends the payment-finish request and applies payment replies by type code. handlePaymentResponse
 * switches on codes 0x1900 through 0x1912 (6400 to 6418). Even codes up to 0x190e load a paylist
 * array into a matching loginRewardData loader, 0x1910 also passes the paydesc text, and 0x1912
 * loads the shopping log. Odd codes from 0x1901 to 0x1911 copy the user's FBMoney, vipLevel and
 * vipExp into player resources and refresh missions. Unknown codes do nothing, and the method
 * returns null in every case.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.data.DataArray;
import app.platform.Text;
import app.protocol.Response;
import platform.analytics.Analytics;
import app.view.ViewHolder;

/**
 * 计费
 * <p>
 * PaymentHandler：6400~6418<br>
 */
public final class PaymentHandler {
	
	public ViewHolder view;
	
	/**
	 * 发送支付请求
	 * 
	 */
	public static void sendPaymentRequest() {
		GameState st = GameState.getInstance();

		Text hostType = new Text("villagecp");
		Text actName = new Text("pay_cmge"); // 计费点

		Text funcName = new Text("finishpayCMGE");
		ConfigNode payload = new ConfigNode();

		// Sends an empty payload to the pay_cmge action with code 0x1911, the same value handled
		// below as a purchase result, and passes no Callback.
		st.stateMachine.sendRequest(st.stateMachine.apiHost, hostType,
				actName, funcName, 0x1911, payload, false, true, true, null);
	
	}

	
	/**
	 * 付款回调
	 */
	public final Response handlePaymentResponse(int type, ConfigNode root) {
		
		GameState st = GameState.getInstance();

		// default is listed first, but it only runs for codes with no case, and it just breaks.
		switch (type) {
		default:
			break;

		// Each even code reads paylist and hands it to its own loginRewardData loader, here
		// loadPurchaseItems.
		case 0x1900: {// 6400 计费列表
			DataArray paylist1 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadPurchaseItems(paylist1);
			break;
		}

		case 0x1901: {// 6401 购买结果
			// Purchase results reuse one Text key, changing its value before each getInt. The user
			// node is dereferenced without a check, so root must contain it.
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			// Resource slot 0 takes FBMoney, 12 takes vipLevel and 13 takes vipExp; every purchase
			// case uses this same layout.
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// Only the 0x1901 case calls Analytics.track; the other purchase cases skip it.
			Analytics.track();
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}

		// 6402 follows the 6400 shape, with its own loader.
		case 0x1902: {// 6402 计费列表
			DataArray paylist2 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadSpecialItems(paylist2);
			break;
		}

		// 6403 repeats the 6401 resource update without the analytics call.
		case 0x1903: {// 6403 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;

		}
		case 0x1904: {// 6404 计费列表
			DataArray paylist3 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadSaleItems(paylist3);
			break;
		}
		// The odd codes 6405 through 6417 are copies of 6403, so a change to the purchase update
		// has to be made in each of them.
		case 0x1905: {// 6405 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		case 0x1906: {// 6406 计费列表
			DataArray paylist4 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadLimitedItems(paylist4);
			break;
		}
		case 0x1907: {// 6407 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		case 0x1908: {// 6408 计费列表
			DataArray paylist5 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadGiftItems(paylist5);
			break;
		}
		case 0x1909: {// 6409 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		case 0x190a: {// 6410 计费列表
			DataArray paylist6 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadBundleItems(paylist6);
			break;
		}
		case 0x190b: {// 6411 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		case 0x190c: {// 6412 计费列表
			DataArray paylist7 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadTimedItems(paylist7);
			break;
		}
		case 0x190d: {// 6413 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		case 0x190e: {// 6414 计费列表
			DataArray paylist8 = root.getArray(new Text("paylist"));
			st.loginRewardData.loadPromoItems(paylist8);
			break;
		}
		case 0x190f: {// 6415 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		// 6416 is the only list case that also reads the paydesc text and passes it along with the
		// paylist.
		case 0x1910: {// 6416 计费列表及说明
			DataArray paylist9 = root.getArray(new Text("paylist"));
			Text info = root.getText(new Text("paydesc"));
			st.loginRewardData.loadShopItems(paylist9, info);
			break;
		}
	 
		// 6417 has the value that sendPaymentRequest sends; like the other odd cases, it sets the
		// three resource slots from the reply's values.
		case 0x1911: {// 6417 购买结果
			Text name = new Text("user");
			ConfigNode user = root.getNode(name);
			// 获取并变更货币资源
			name.setValue("FBMoney");
			int FBMoney = user.getInt(name);
			st.player.resources.setValue(0, FBMoney);
			name.setValue("vipLevel");
			int vipLevel = user.getInt(name);
			st.player.resources.setValue(12, vipLevel);
			name.setValue("vipExp");
			int vipExp = user.getInt(name);
			st.player.resources.setValue(13, vipExp);
			// 刷新任务
			st.missionData.refreshByType500();
			break;
		}
		// 6418 reads the myShoppingLog array rather than paylist.
		case 0x1912: {// 6418 购物记录
		   DataArray shopLog = root.getArray(new Text("myShoppingLog"));
		   st.loginRewardData.loadTradeRecords(shopLog);
		   break;
		}
	}
		// Returns null for every code; the results take effect only through GameState.
		return null;
	}

}
