/*
 * Builds and sends the catch requests to the villagecp host's catch action through the state
 * machine's sendRequest. sendSearchRequest posts the player's latitude and longitude with code
 * 1500. sendCatchRequest posts ball count, farm points, exp, the radar cooldown state and one
 * entry per monster with code 1503, and passes along the caller's Callback.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.hunt.Monster;
import app.platform.ObjectList;
import app.platform.Text;
import app.protocol.Callback;

/**
 * 捕捉相关
 */
public final class CatchHandler {

	/**
	 * 获取位置附近的怪
	 * 
	 */
	public static void sendSearchRequest() {
		GameState st = GameState.getInstance();

		Text hostType = new Text("villagecp");
		Text act = new Text("catch");
		Text funcName = new Text("search");

		ConfigNode payload = new ConfigNode();
		payload.put(new Text("lat"), st.player.location.latitude); // 纬度
		payload.put(new Text("lng"), st.player.location.longitude); // 经度

		st.stateMachine.sendRequest(st.stateMachine.apiHost, hostType,
				act, funcName, 1500, payload, false, true, true, null);
		
	}

	/**
	 * 捕捉动作
	 */
	public static void sendCatchRequest(Callback request, int ballNum, int farmPoints, int farmPet,
			ObjectList monsters) {
		GameState st = GameState.getInstance();

		Text hostType = new Text("villagecp");
		Text act = new Text("catch");
		Text funcName = new Text("catch");

		ConfigNode payload = new ConfigNode();
		payload.put(new Text("monballnum"), ballNum);
		payload.put(new Text("FBAmt"), farmPoints);
		payload.put(new Text("exp"), farmPet);

		payload.put(new Text("cdEndTime"),
				st.residenceInfoData.radar.cdEndTime);
		Text cdIsRed = new Text("cdIsRed");
		// The boolean cooldown flag is sent as 1 or 0.
		if (st.residenceInfoData.radar.cdIsRed) {
			payload.put(cdIsRed, 1);
		} else {
			payload.put(cdIsRed, 0);
		}

		int count = monsters.size();
		ObjectList pets = new ObjectList(); // 已捕捉的对像列表

		// Each monster becomes a node with id, level, starLevel and isNew; an empty monster list
		// sends an empty pets array.
		for (int i = 0; i < count; i++) {
			Monster monster = (Monster) monsters.get(i);

			ConfigNode petConfig = new ConfigNode();
			petConfig.put(new Text("id"), monster.monsterId);
			// The monster's distance field is what gets sent under the level key.
			petConfig.put(new Text("level"), monster.distance);
			petConfig.put(new Text("starLevel"), monster.stars);

			Text isNew = new Text("isNew");
			// isNew is 1 only when the pet collection does not already own that monster id.
			if (st.pets.isOwned(monster.monsterId)) { // 已经拥有则不是新的
				petConfig.put(isNew, 0);
			} else {
				petConfig.put(isNew, 1);
			}

			pets.add(petConfig);
		}

		payload.put(new Text("pets"), pets); // 捕捉的宠物列表

		st.stateMachine.sendRequest(st.stateMachine.apiHost, hostType,
				act, funcName, 1503, payload, true, true, true, request);
		
	}

}
