/*
 * Applies reward replies: code 0x2198 loads the myReward array into myRewards tasks, and 0x2199
 * adds a pet from newPets. Other codes do nothing, and null is returned.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.data.DataArray;
import app.pet.Pet;
import app.platform.Text;
import app.protocol.Response;

/**
 * 领取奖励与宠物
 * <p>
 * RewardHandler：8600~8601<br>
 */
public final class RewardHandler {

	public static Response handleRewardResponse(int type, ConfigNode root) {

		GameState st = GameState.getInstance();

		switch (type) {
		default:
			break;

		case 0x2198:{//8600
			DataArray myReward = root.getArray(new Text("myReward"));
            st.myRewards.loadTasks(myReward);
           
			break;
		}

		case 0x2199: {// 8601 领取宠物
			Text name = new Text("newPets");
			// The newPets node is optional here, so a reply without it adds nothing.
			if (root.has(name)) {
				ConfigNode newPet = root.getNode(name);
				Pet pet = new Pet();
				pet.load(newPet);
				st.pets.bag.addPet(pet, true);
			}
			break;
		}
		
		}

		return null;
	}

}
