/*
 * Result of one lottery roll: tier, bonus flag, action (0 for an amount, 1 for a card), amount,
 * card and exp. generateCard picks a random hero id from the id range for the given rarity.
 */
package app.stage.lottery;

import app.platform.IndexSearcher;

import app.GameState;

import app.base.BaseState;
import game.role.Hero;

public final class LotteryResult extends BaseState {
  public int tier;
  public boolean bonus;
  public int action;
  public int amount;
  public Hero card;
  public int newExp;

  public final void generateCard(int rarity, IndexSearcher random) {
    // draw again until the card is allowed at the current limit
    while (true) {
      GameState client = GameState.getInstance();
      this.card = new Hero();
      // A rarity outside 1 to 4 keeps resId at 0, which is then passed unchanged to
      // setResIdAndReset.
      int resId = 0;
      if (rarity != 1) {
        if (rarity != 2) {
          if (rarity != 3) {
            if (rarity == 4) {
              resId = random.nextInRange(140401, 140412);
            }
          } else {
            resId = random.nextInRange(140301, 140310);
          }
        } else {
          resId = random.nextInRange(140201, 140211);
        }
      } else {
        resId = random.nextInRange(140101, 140103);
      }

      this.card.setResIdAndReset(resId);
      if (this.card.getConfig().requiredLevel <= client.getLevel()) {
        return;
      }
    }
  }
}
