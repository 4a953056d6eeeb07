/*
 * Handles code 0x1FA4 (8100) by loading the newPets node into a new Pet and adding it to the bag.
 * Other codes do nothing, and null is returned.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.pet.Pet;
import app.platform.Text;
import app.protocol.Response;

/**
 * 新宠物
 * <p>
 * PetHandler：8100<br>
 */
public final class PetHandler {

	public static Response handlePetResponse(int code, ConfigNode root) {
		GameState st = GameState.getInstance();

		switch (code) {
		default:
			break;

		case 0x1FA4: {// 8100
			ConfigNode newPet = root.getNode(new Text("newPets"));
			Pet pet = new Pet();
			pet.load(newPet);// 这里封装了加载
			st.pets.bag.addPet(pet, true);// 添加宠物
			break;
		}

			
		}

		return null;
	}

}
