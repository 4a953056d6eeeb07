/*
 * Handles pet succession. sendSuccessionRequest charges the player locally according to type, then
 * sends both pet ids and the charged amounts with code 6900. handleSuccessionResponse marks the
 * source pet and copies level, experience, contract, three stats and seven gift stats from the
 * reply onto the destination pet. Both pets must already be in the bag, because getPet's results
 * are used without a null check.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import game.logic.buff.BuffRules;
import app.pet.Pet;
import app.platform.Text;
import app.protocol.Callback;
import game.role.Equipment;

/**
 * 宠物继承
 */
public final class SuccessionHandler {

	private static void applyPetGiftStat(Pet pet, int gift, ConfigNode info) {
		// Looks up the gift entry by id, casts it to Equipment, and sets its level and color from
		// the reply's Level and Color fields.
		Equipment stat = (Equipment) BuffRules.lookup(pet.gifts, gift);
		stat.level = info.getInt(new Text("Level"));
		stat.color = info.getInt(new Text("Color"));
	}

	/**
	 * 发送继承请求
	 * 
	 */
	public static void sendSuccessionRequest(Callback request, int type, Pet pet1, Pet pet2) {
		GameState st = GameState.getInstance();

		Text hostType = new Text("villagecp");
		Text actName = new Text("succession");
		Text funcName = new Text("succession");

		ConfigNode payload = new ConfigNode();

		// 扣费
		int disc = 0, value = 0, inMoney = 0;
		if (type == 0) {
			int level = pet1.getLevel();
			// Type 0 floors by integer division. For example, level 25 with mValue 10, nValue 100
			// and oValue 5 charges 200 coins and 10 reputation.
			disc = level / st.successionData.mValue * st.successionData.nValue;// 继承需付的
			value = level / st.successionData.mValue * st.successionData.oValue;// 继承需付的
			st.addCoins(0 - disc);// 修改账户余额
			st.addReputation(0 - value);// 修改账户余额
			inMoney = 0;
		} else if (type == 1) {
			// Type 1 rounds up instead. For example, level 25 with fbM 10 and fbN 3 gives
			// (25+9)/10=3, so 9 farm points are charged.
			int level1 = pet1.getLevel() + st.successionData.fbM - 1;
			level1 /= st.successionData.fbM;
			int value1 = level1 * st.successionData.fbN;
			st.addFarmPoints(0 - value1);// 修改账户余额

			inMoney = value1;
			disc = 0;
			value = 0;
		} else {
			// Any other type charges nothing and sends zeros.
			inMoney = 0;
			disc = 0;
			value = 0;
		}
		// Balances are already changed before sending, and this method does not restore them.
		payload.put(new Text("Amt"), disc);
		payload.put(new Text("YueLi"), value);
		payload.put(new Text("FBAmt"), inMoney);
		payload.put(new Text("mypId_B"), pet2.petId); // dest
		payload.put(new Text("mypId_A"), pet1.petId);// src

		st.stateMachine.sendRequest(st.stateMachine.apiHost, hostType,
				actName, funcName, 6900, payload, true, true, true, request);
	}

	/**
	 *  宠物继承后发生的变化
	 */
	public static void handleSuccessionResponse(ConfigNode root) {
		GameState st = GameState.getInstance();

		int sourcePetId = root.getInt(new Text("mypId_A")); // src
		Pet sourcePet = st.pets.bag.getPet(sourcePetId);

		int destPetId = root.getInt(new Text("mypId_B")); // dest
		Pet destPet = st.pets.bag.getPet(destPetId);
		
		sourcePet.succession = 1;
		destPet.inherit = 1; //inherit=继承

		int pLevel = root.getInt(new Text("pLevel_B"));
		int pLevelExp = root.getInt(new Text("pLevelExp_B"));
		destPet.setLevel(pLevel);
		destPet.setLevelExp(pLevelExp);
		// The level-up threshold is the third stat of the new level's row in petIndex.
		destPet.setUpLevelExp(st.pets.petIndex.getLevel(pLevel).getThirdStat()); //升级所需要的经验

		// 合同
		Text contractNo = new Text("ContractId_B");

		// ContractId_B is optional; an id that indexOfContract does not find (a negative index)
		// binds nothing.
		if (root.has(contractNo)) {
			int contractId = root.getInt(contractNo);
			int index = st.contractData.indexOfContract(contractId);
			if (index >= 0) {
				st.contractData.bindOwned(destPetId, index); //setContract注册新合同
			}
		}

		int wuli = root.getInt(new Text("WuLi_B"));
		int jueji = root.getInt(new Text("JueJi_B"));
		int fashu = root.getInt(new Text("FaShu_B"));

		destPet.setWuLi(wuli);
		destPet.setJueJi(jueji);
		destPet.setFaShu(fashu);

		// get gift
		ConfigNode giftRoot = root.getNode(new Text("petGift_B"));
		ConfigNode gift = giftRoot.getNode(new Text("petGift"));

		ConfigNode info = gift.getNode(new Text("HP"));
		applyPetGiftStat(destPet, 1, info);

		info = gift.getNode(new Text("PG"));
		applyPetGiftStat(destPet, 2, info);

		info = gift.getNode(new Text("PF"));
		applyPetGiftStat(destPet, 3, info);

		info = gift.getNode(new Text("JG"));
		applyPetGiftStat(destPet, 4, info);

		info = gift.getNode(new Text("JF"));
		applyPetGiftStat(destPet, 5, info);

		// Gift id 7 is read from FG and id 6 from FF, the reverse of the key order.
		info = gift.getNode(new Text("FG"));
		applyPetGiftStat(destPet, 7, info);

		info = gift.getNode(new Text("FF"));
		applyPetGiftStat(destPet, 6, info);
	}

}
