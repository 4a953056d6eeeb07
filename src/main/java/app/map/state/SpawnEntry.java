package app.map.state;

import app.GameState;
import app.base.BaseState;
import app.pet.PetSortEntry;
import game.role.CombatStats;

/**
 * One entry in MapController2.spawns — a monster tracked by its current
 * and max HP, its rank and its pet entry.
 */
public final class SpawnEntry extends BaseState {
   public int current;
   public int max;
   public PetSortEntry pet;
   public int rank;
   public int id;

   /** Initialize this entry from combat stats. */
   public final void load(CombatStats stats) {
       // current and max both start at full HP; checkDefeat later lowers current against max.
       this.current = stats.getHp();
       this.max = stats.getHp();
       this.rank = stats.rank;
       GameState game = GameState.getInstance();
       // pet comes from the global pet data by petId, not from stats itself.
       this.pet = game.pets.petIndex.getPet(stats.mBaseLevel);
   }
}
