/*
 * Carries out a choice made on the pet inheritance screen, chosen by action. Action 1 stores the
 * pet picked from the picker menu as source or partner. Actions 2 and 3 check the cost of the two
 * paid routes against the player's resources and send the succession request. PetInheritScene
 * binds it with bindOwner and hands it to a menu or dialog, which later calls detach.
 */
package game.inherit;

import app.GameState;
import app.base.BaseState;
import app.dialog.MenuPanel;
import app.layout.Sprite;
import app.pet.Pet;
import app.pet.scene.PetSlot;
import app.platform.Text;
import sprite.FinishHandler;

public final class InheritConfirmHandler extends FinishHandler {
    public int action;
    /**
     * Starts as the inherited current value cast to the scene; bindOwner replaces it before the
     * handler is used.
     */
    public PetInheritScene owner = (PetInheritScene) current;

    public InheritConfirmHandler() {
    }

    @Override
    public final void detach(BaseState item) {
        GameState game = GameState.getInstance();
        Sprite node = null;

        switch (this.action) {
            case 1:
                // For action 1 the item is the PetSlot picked from the list openPetPicker built. A
                // new source clears the partner, because partners are filtered by the source's
                // slot and must be picked again.
                PetSlot slot = (PetSlot) item;
                PetInheritScene scene = this.owner;
                Pet spt = slot.pet;
                if (scene.mode == 1) {
                    scene.selectedPet = spt;
                    scene.partnerPet = null;
                    node = (Sprite)scene.layout.nodeAt(3);
                } else if (scene.mode == 2) {
                    scene.partnerPet = spt;
                    node = (Sprite)scene.layout.nodeAt(6);
                }

                // The portrait goes into node 3 or 6, which the scene's draw fits to its bounds
                // every frame.
                node.image = scene.game.serverLogic.getPak(spt.template.id, null);
                scene.refreshPanels(1);
                break;
            case 2:
                int level = this.owner.selectedPet.getLevel();
                // Floor division: level 25 with mValue 10 and nValue 100 costs 25/10*100 = 200.
                // The scene's confirmation text uses the same formula and must stay in step.
                int gold = level / game.successionData.mValue * game.successionData.nValue;
                int magic = level / game.successionData.mValue * game.successionData.oValue;
                int goldHave = game.player.resources.getValue(3);
                int magicHave = game.player.resources.getValue(7);

                if (goldHave < gold) {
                    MenuPanel panel = new MenuPanel();
                    panel.openAt(new Text("金币或魔晶不足"), 1, null);
                } else if (magicHave < magic) {
                    MenuPanel panel = new MenuPanel();
                    panel.openAt(new Text("金币或魔晶不足"), 1, null);
                } else {
                    InheritResetHandler handler = new InheritResetHandler();
                    handler.owner = this.owner;
                    // Route 0 here and 1 for diamonds; InheritResetHandler receives the server
                    // reply.
                    game.stateMachine.teamHandler.sendSuccessionRequest(handler, 0, this.owner.selectedPet, this.owner.partnerPet);
                }
                break;
            case 3:
                int level2 = this.owner.selectedPet.getLevel();
                // Rounds level up to a multiple of fbM: level 25, fbM 10, fbN 5 gives (25+9)/10*5
                // = 15.
                int crystal = (level2 + game.successionData.fbM - 1) / game.successionData.fbM * game.successionData.fbN;
                int crystalHave = game.player.resources.getValue(0);

                if (crystalHave < crystal) {
                    MenuPanel panel = new MenuPanel();
                    panel.openAt(new Text("钻石不足"), 1, null);
                } else {
                    InheritResetHandler handler = new InheritResetHandler();
                    handler.owner = this.owner;
                    game.stateMachine.teamHandler.sendSuccessionRequest(handler, 1, this.owner.selectedPet, this.owner.partnerPet);
                }
        }

    }

    public final void bindOwner(PetInheritScene owner, int action) {
        this.owner = owner;
        this.action = action;
    }
}
