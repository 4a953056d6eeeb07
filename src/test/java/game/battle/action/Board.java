package game.battle.action;

import app.pet.PetPlay;
import app.action.Hud;
import app.platform.Text;
import app.reward2.TreasureMapReward;
import app.ui.dice.DiceScene;
import app.ui.treasure.RewardPanel;

import standin.server.BuildingCalls;
import standin.server.GameServer;
import standin.server.PetCalls;
import standin.server.TreasureCalls;
import sprite.Sprite;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

/**
 * Test helper for the treasure map (jobs 17, 18, 35, 70): plays to the world with a pet in the
 * formation and the forest map unlocked, enters the board from the list, and throws a die.
 */
public final class Board {

    private Board() {
    }

    /**
     * To the world with one pet in the formation (set as the formation screen app/battle3/BattleScreen
     * sets it), the treasure pavilion (at 8,9) and the forest map unlocked (as a mission's
     * TreasureMapReward does). Returns the role.
     */
    public static GameServer.Role toWorld(Play play) throws Exception {
        GameServer.Role role = app.pet.PetPlay.toWorldWith(play, r -> {
            PetCalls.givePet(r, 1, 5, play.server.now());
            PetCalls.giveBuilding(r, BuildingCalls.TREASURE_HALL, 8, 9, 1);
        });
        sameFormation(play);
        return role;
    }

    /**
     * Puts the player's first pet in the formation's centre (as the formation screen does; nothing
     * restores the formation at login) and unlocks the forest map and the HUD's treasure entry
     * (feature 18), as their missions' rewards do.
     */
    public static void sameFormation(Play play) throws Exception {
        Hud.inGame(() -> {
            app.pet.Pet pet = (app.pet.Pet) play.game().pets.bag.bagPets.get(0);
            play.game().pets.bag.tempBag.set(4, pet.petId);
            TreasureMapReward.fromText(new Text(String.valueOf(TreasureCalls.MAP_ID))).unlockFeature();
        });
        Hud.unlock(18);
    }

    /** Opens the treasure map list from the HUD (entry 18) and waits for its row. */
    public static RewardPanel openList(Play play) throws Exception {
        Hud.open(play, 18);
        return listRow(play);
    }

    /**
     * Opens the treasure map list while the HUD does not offer it, and waits for its row (see
     * unoffered).
     */
    public static RewardPanel openListUnoffered(Play play) throws Exception {
        unoffered(play);
        return listRow(play);
    }

    /**
     * Opens what the HUD's treasure entry (18) opens while the HUD does not offer it (it does only
     * while a map can be entered or the HUD found today's board saved when it was built): the
     * treasure pavilion's ring menu entry (32), the pavilion at 8,9 (toWorld's), does the same.
     */
    public static void unoffered(Play play) throws Exception {
        PetPlay.ring(play, 8, 9, 32);
    }

    /** Waits for the treasure map list (opened or reopened by the world) and returns its row. */
    public static RewardPanel listRow(Play play) throws Exception {
        play.until("the treasure map list", 10, () -> {
            RewardPanel row = GameStep.find(play, RewardPanel.class);
            return row != null && row.parent != null && row.parent.parent != null
                    && ((Sprite) row.parent.parent).interactive;
        });
        return GameStep.find(play, RewardPanel.class);
    }

    /** Enters the forest map from its row (68) and waits until the board takes input. */
    public static StageScreen enter(Play play) throws Exception {
        play.tap(openList(play).scene, 68);
        return awaitInput(play);
    }

    /** Waits until the board is in play (state 2), still, with no reply pending. */
    public static StageScreen awaitInput(Play play) throws Exception {
        play.until("the board to take input", 20, () -> {
            StageScreen board = GameStep.find(play, StageScreen.class);
            return board != null && board.userData == 2 && board.interactive && play.idle()
                    && !Sprite.hasChildren(board) && board.children.size() == 0
                    && play.game().mapState.sprites.size() == 0;
        });
        return GameStep.find(play, StageScreen.class);
    }

    /** Opens the dice picker (node 5) and waits until its six faces stand still. */
    public static DiceScene openDice(Play play, StageScreen board) throws Exception {
        play.tap(board.worldLayer, 5);
        play.until("the dice picker", 10, () -> {
            DiceScene dice = GameStep.find(play, DiceScene.class);
            return dice != null && dice.interactive && dice.dialog.sprites.size() == 6;
        });
        DiceScene dice = GameStep.find(play, DiceScene.class);
        int[] last = { Integer.MIN_VALUE };
        play.until("the faces to stand still", 5, () -> {
            int x = ((Sprite) dice.dialog.sprites.get(5)).posX;
            boolean still = x == last[0];
            last[0] = x;
            return still;
        });
        return dice;
    }

    /** Picks a face (1-6) in the open dice picker and uses it (14). */
    public static void throwDie(Play play, DiceScene dice, int face) throws Exception {
        if (face > 1) {
            Sprite row = (Sprite) dice.dialog.sprites.get(face - 1);
            play.tap(Sprite.getGlobalX(row) + row.screenWidth / 2, Sprite.getGlobalY(row) + row.screenHeight / 2);
            play.until("face " + face + " chosen", 5, () -> dice.dialog.selectedIndex == face - 1);
        }
        play.tap(dice.scene, 14);
    }
}
