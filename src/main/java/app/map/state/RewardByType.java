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

   /**
    * Each getter returns 0 unless kind matches its own number. Summing one getter over a list of
    * records therefore gives the total for that kind only. Example: kinds 3, 3 and 5 with amounts
    * 10, 20 and 7 give getKind3Amount totals 30 and getKind5Amount totals 7.
    */
   @Override
   public final int getKind3Amount() {
      return this.kind == 3 ? this.amount : 0;
   }

   @Override
   public final int getKind6Amount() {
      return this.kind == 6 ? this.amount : 0;
   }

   @Override
   public final int getKind5Amount() {
      return this.kind == 5 ? this.amount : 0;
   }

   @Override
   public final int getKind7Amount() {
      return this.kind == 7 ? this.amount : 0;
   }

   @Override
   public final int getKind9Amount() {
      return this.kind == 9 ? this.amount : 0;
   }

   @Override
   public final int getKind8Amount() {
      return this.kind == 8 ? this.amount : 0;
   }

   @Override
   public final int getKind11Amount() {
      return this.kind == 11 ? this.amount : 0;
   }

   @Override
   public final int getKind15Amount() {
      return this.kind == 15 ? this.amount : 0;
   }

   @Override
   public final int getKind16Amount() {
      return this.kind == 16 ? this.amount : 0;
   }

   @Override
   public final int getKind12Amount() {
      return this.kind == 12 ? this.amount : 0;
   }

   @Override
   public final int getKind14Amount() {
      return this.kind == 14 ? this.amount : 0;
   }

   @Override
   public final int getKind13Amount() {
      return this.kind == 13 ? this.amount : 0;
   }

   @Override
   public final int getKind17Amount() {
      return this.kind == 17 ? this.amount : 0;
   }

   @Override
   public final int getKind10Amount() {
      return this.kind == 10 ? this.amount : 0;
   }

}
