/*
 * Holds one reward kind and amount and overrides the Talent per-type accessors so that only the
 * accessor numbered like kind reports amount, while all others report 0. Fourteen accessors cover
 * kind 3 and kinds 5 through 17. Example: kind 6 with amount 40 makes rewardOfType6 return 40 and
 * rewardOfType3 return 0. A kind of 0, 1, 2, 4 or above 17 makes every accessor here return 0,
 * though MapController2 still stores and saves such records by kind.
 */
package app.map.state;

import app.battle2.Talent;

/**
 * A typed reward amount; each accessor returns the amount only for its
 * own kind.
 */
public final class RewardByType extends Talent {

   /** The reward kind. */
   public int kind;
   /** The amount for the reward kind (only valid if kind matches the
    *  accessor). */
   public int amount;

   @Override
   public final int rewardOfType3() {
      return this.kind == 3 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType6() {
      return this.kind == 6 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType5() {
      return this.kind == 5 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType7() {
      return this.kind == 7 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType9() {
      return this.kind == 9 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType8() {
      return this.kind == 8 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType11() {
      return this.kind == 11 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType15() {
      return this.kind == 15 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType16() {
      return this.kind == 16 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType12() {
      return this.kind == 12 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType14() {
      return this.kind == 14 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType13() {
      return this.kind == 13 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType17() {
      return this.kind == 17 ? this.amount : 0;
   }

   @Override
   public final int rewardOfType10() {
      return this.kind == 10 ? this.amount : 0;
   }

}
