package app.battle2.path;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.formation.Formation;
import app.pet.Pet;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import game.role.CombatStats;
import game.role.EnemyStats;
import game.stage.DungeonStage;

/**
 * A fight team: nine slots of unit stats (null where empty, slot % 3 the column and slot / 3 the
 * row), the talents (app.battle2.Talent) that every unit of the team carries into the fight, and
 * the team's initiative (seat). BattleUtil.findPath fights two of them.
 *
 * A team comes from a server reply (load: the "myFight" and "UserFight" objects), from a dungeon
 * stage (fromStage) or from the player's own pets in their active formation (getInstance).
 */
public final class PathNode extends BaseState {
    public ObjectList units;
    public ObjectList buffs;
    public int seat;

    public PathNode() {
        units = new ObjectList();
        units.setSize(9);
        buffs = new ObjectList();
    }

    /**
     * Reads a team object: "XianGong" (initiative) and "Units", an array of up to nine unit
     * objects (null for an empty slot) in the enemy stats layout (EnemyStats.load). A null node
     * leaves the team empty.
     */
    public final void load(ConfigNode node) {
        units = new ObjectList();
        units.setSize(9);
        if (node == null) {
            return;
        }
        Text key = new Text("XianGong");
        if (node.has(key)) {
            seat = node.getInt(key);
        }
        key = new Text("Units");
        DataArray list = node.getArray(key);
        if (list == null) {
            return;
        }
        int count = Math.min(9, list.size());
        for (int slot = 0; slot < count; slot++) {
            ConfigNode unitNode = list.get(slot);
            if (unitNode != null) {
                EnemyStats stats = new EnemyStats();
                stats.load(unitNode);
                units.setAt(slot, stats);
            }
        }
    }

    /** The nine slots, null where empty. */
    public final ObjectList getUnits() {
        return units;
    }

    public final int getSeat() {
        return seat;
    }

    /** The enemy team of a dungeon stage, placed as the stage lays it out. */
    public static PathNode fromStage(DungeonStage stage) {
        PathNode team = new PathNode();
        team.units = stage.buildEnemyParty();
        return team;
    }

    /**
     * The player's own team: for each slot of the active formation, the stats of the pet placed
     * there (Pet.toMessage) at full hp, built anew on each call.
     */
    public static PathNode getInstance() {
        PathNode team = new PathNode();
        GameState game = GameState.getInstance();
        Formation formation = game.pets.bag.tempBag;
        ObjectMap pets = game.pets.bag.copyPets();
        ObjectList all = pets.values();
        int count = all.size();
        for (int slot = 0; slot < 9; slot++) {
            int petId = formation.get(slot);
            if (petId <= 0) {
                continue;
            }
            for (int i = 0; i < count; i++) {
                Pet pet = (Pet) all.get(i);
                if (pet != null && pet.petId == petId) {
                    CombatStats stats = pet.toMessage();
                    // A pet enters the fight with its full hp.
                    stats.refreshPower();
                    team.units.setAt(slot, stats);
                    break;
                }
            }
        }
        return team;
    }
}
