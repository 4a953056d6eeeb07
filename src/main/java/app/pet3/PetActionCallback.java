/*
 * Carries out the choice made in a pet page confirmation dialog. The dialog calls detach, and the
 * actionCode stored by configure picks the step for the owning PetHomePage. Codes 2 and 4 only
 * write the owner's userFlags, which the page turns into its next state on its next updateTree.
 * Code 3 pays the adoption cost and sends the claim request.
 */
package app.pet3;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;
import app.village12.ManorApi;
import app.base.BaseState;
import sprite.FinishHandler;

public final class PetActionCallback extends FinishHandler {
	public PetHomePage owner;
	public int actionCode;

	public PetActionCallback() {
		// Starts from the static current cast to PetHomePage; configure overrides it.
		this.owner = (PetHomePage) PetActionCallback.current;
	}

	@Override
	public final void detach(BaseState state) {
		switch (this.actionCode) {
		case 3:
			GameState ginst = GameState.getInstance();
			// The cost is deducted before the request is sent, and the reply code 1076 is handled
			// by the attached PetEventListener.
			int fp = 0 - ginst.bookData.cost;
			ginst.addFarmPoints(fp);
			PetEventListener listener = new PetEventListener();
			listener.owner = this.owner;
			ManorApi manorApi = ginst.stateMachine.buildingHandler;
			int petId = this.owner.currentPet.petId;
			GameState state1 = GameState.getInstance();
			Text s_module = new Text("manorcp");
			Text s_target = new Text("pet");
			Text s_action = new Text("claim");
			ConfigNode params = new ConfigNode();
			Text s_key = new Text();
			s_key = s_key.concat("id");
			params.put(s_key, petId);
			state1.stateMachine.sendRequest(state1.stateMachine.apiHost, s_module,
					s_target, s_action, 1076, params, true, true, true, listener);
			break;

		case 4:
			this.owner.userFlags = 0;
			break;

		case 2:
			this.owner.userFlags = 1;
			break;

		case 0:
			this.owner.refreshStats();
			break;

		default:
			break;
		}
	}

	public final void configure(PetHomePage home, int code) {
		this.owner = home;
		this.actionCode = code;
	}
}
