/*
 * Holds the lottery state and rolls draws. The state is a seeded generator, an exp pool in entry 0
 * of expValues, five per-tier availability flags in rewardIds, a ten-cell primary grid and a
 * six-cell secondary grid of heroes. rollResult fills a LotteryResult from a tier's odds and
 * labels any card with the next message text. applyResult then clears the used tier, may flag the
 * next tier, and either stores the card or adds its exp. toSaveData writes both grids, exp,
 * lastSeed and version into a config node and returns it encrypted.
 */
package app.stage.lottery;

import app.platform.IndexSearcher;

import app.GameState;
import app.config.ConfigNode;

import app.crypto.Encryptor;
import app.data.DataArray;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.Text;
import app.base.BaseState;
import game.role.Hero;

public final class LotteryDraw extends BaseState {
  public int version;
  public boolean needsRefresh;
  /**
   * Index of the next message text handed out by nextMessage. It only ever increases.
   */
  public int messageIndex;
  /**
   * One flag per tier, with entry 0 starting at 1.
   */
  public KeyedIntArray rewardIds;
  public IndexSearcher rng;
  /**
   * Seed taken from rng after construction and after each roll, and written out by toSaveData.
   */
  public int lastSeed;
  public KeyedIntArray expValues;
  public ObjectList primaryGrid = null;
  public ObjectList secondaryGrid = null;
  public GameState context = (GameState) current;

  public LotteryDraw() {
    this.context = GameState.getInstance();
    this.version = 2;
    this.rng = new IndexSearcher();
    this.lastSeed = this.rng.nextSeed();
    this.expValues = new KeyedIntArray();
    this.expValues.setSize(1);
    // initGrids runs last and builds rewardIds and both grids.
    this.initGrids();
  }

  public final int getExpValues() {
    return this.expValues.getValue(0);
  }

  public final void setExpValues(int value) {
    this.expValues.setValue(0, value);
  }

  /**
   * tier selects the odds table. guaranteed skips the rolls and gives a rarity 1 card with the
   * bonus set.
   */
  public final void rollResult(int tier, LotteryResult result, boolean guaranteed) {
    // chance in percent that the draw also grants the bonus
    int bonusChance = 30;
    boolean bonus = false;
    result.tier = tier;
    if (guaranteed) {
      result.action = 1;
      result.generateCard(1, this.rng);
      result.bonus = true;
    } else {
      // One roll picks the outcome, and a second, separate roll below decides the bonus.
      int roll = this.rng.nextInt(0, 100);
      if (tier != 0) {
        if (tier != 1) {
          if (tier != 2) {
            if (tier != 3) {
              if (tier == 4) {
                if (roll < 55) {
                  result.action = 1;
                  result.generateCard(1, this.rng);
                } else if (roll < 75) {
                  result.action = 1;
                  result.generateCard(2, this.rng);
                } else if (roll < 92 || this.context.getLevel() < 30) {
                  result.action = 1;
                  result.generateCard(3, this.rng);
                } else {
                  result.action = 1;
                  result.generateCard(4, this.rng);
                }
              }

              // Tier 4 never grants the bonus. A tier above 4 also ends up here, with no outcome
              // set and no bonus.
              bonusChance = 0;
            } else {
              if (roll < 65) {
                result.action = 1;
                result.generateCard(1, this.rng);
              } else if (roll < 90) {
                result.action = 1;
                result.generateCard(2, this.rng);
              } else {
                result.action = 1;
                result.generateCard(3, this.rng);
              }

              bonusChance = 40;
            }
          } else {
            if (roll < 65) {
              result.action = 0;
              // Amount results grow with the roll; for example, roll 20 gives 20 * 30 + 4000 =
              // 4600.
              result.amount = roll * 30 + 4000;
            } else if (roll < 80) {
              result.action = 1;
              result.generateCard(1, this.rng);
            } else if (roll < 95) {
              result.action = 1;
              result.generateCard(2, this.rng);
            } else {
              result.action = 1;
              result.generateCard(3, this.rng);
            }

            bonusChance = 20;
          }
        } else {
          if (roll < 55) {
            result.action = 0;
            result.amount = roll * 30 + 4000;
          } else if (roll < 90) {
            result.action = 1;
            result.generateCard(1, this.rng);
          } else {
            result.action = 1;
            result.generateCard(2, this.rng);
          }

          bonusChance = 50;
        }
      } else if (roll < 60) {
        result.action = 0;
        result.amount = roll * 30 + 4000;
      } else {
        result.action = 1;
        result.generateCard(1, this.rng);
      }

      // With tier 1's chance of 50, a bonus roll of 49 grants the bonus and a roll of 50 does not.
      if (this.rng.nextInt(0, 100) < bonusChance) {
        bonus = true;
      }

      result.bonus = bonus;
    }

    // The seed is refreshed after every roll, whether guaranteed or not.
    this.lastSeed = this.rng.nextSeed();
    if (result.action == 1) {
      // Successive cards get successive message texts as labels.
      result.card.label = this.nextMessage();
    }

  }

  public final void applyResult(LotteryResult result) {
    if (result != null) {
      // Tier 0 is never cleared, so it stays available. Any other tier is set to 0 once used.
      if (result.tier != 0) {
        this.rewardIds.setValue(result.tier, 0);
      }

      if (result.bonus) {
        // For example, a bonus on tier 2 sets entry 3 to 1, while on tier 4 the index 5 is out of
        // range and nothing is set.
        int bonusTier = result.tier + 1;
        if (bonusTier < this.rewardIds.size()) {
          this.rewardIds.setValue(bonusTier, 1);
        }
      }

      if (result.action == 1) {
        // A card with newExp 0 goes into the first empty primary cell, and if no cell is empty it
        // is not stored. Otherwise newExp is added to the exp pool.
        if (result.newExp == 0) {
          int count = this.primaryGrid.size();

          for (int index = 0; index < count; ++index) {
            if ((Hero) this.primaryGrid.get(index) == null) {
              this.primaryGrid.setAt(index, result.card);
              break;
            }
          }

        } else {
          this.expValues.addToValue(0, result.newExp);
        }
      }
    }
  }

  /**
   * Puts the hero in the first empty secondary cell and returns true, or returns false when every
   * cell is taken.
   */
  public final boolean addToSecondaryGrid(Hero hero) {
    int count = this.secondaryGrid.size();

    for (int index = 0; index < count; ++index) {
      if ((Hero) this.secondaryGrid.get(index) == null) {
        this.secondaryGrid.setAt(index, hero);
        return true;
      }
    }

    return false;
  }

  public final void initGrids() {
    this.rewardIds = new KeyedIntArray();
    this.primaryGrid = new ObjectList();
    this.primaryGrid.setSize(10);
    this.secondaryGrid = new ObjectList();
    this.secondaryGrid.setSize(6);
    this.rewardIds.setSize(5);
    this.rewardIds.setValue(0, 1);
  }

  /**
   * Returns true when no primary cell is null, which includes a grid of size 0.
   */
  public final boolean isPrimaryFull() {
    int count = this.primaryGrid.size();

    for (int index = 0; index < count; ++index) {
      if ((Hero) this.primaryGrid.get(index) == null) {
        return false;
      }
    }

    return true;
  }

  /**
   * Joins the tier flags with commas; for example, flags 1, 0, 1, 0, 0 give "1,0,1,0,0".
   */
  public final Text buildRewardList() {
    Text list = new Text();
    int count = this.rewardIds.size();
    int last = count - 1;

    for (int index = 0; index < count; ++index) {
      list = list.appendInt(this.rewardIds.getValue(index));
      if (index != last) {
        list = list.concat(",");
      }
    }

    return list;
  }

  public final Text toSaveData() {
    new Text();
    ConfigNode root = new ConfigNode();
    Text key = new Text();
    DataArray gridData = new DataArray();
    int primaryCount = this.primaryGrid.size();

    // Only non-null heroes are written, so the saved list does not keep cell positions.
    for (int index = 0; index < primaryCount; ++index) {
      Hero hero = (Hero) this.primaryGrid.get(index);
      if (hero != null) {
        gridData.add(hero.toConfigNode());
      }
    }

    key.setValue("gridStatus");
    root.put(key, gridData);
    DataArray packageData = new DataArray();
    int secondaryCount = this.secondaryGrid.size();

    for (int index = 0; index < secondaryCount; ++index) {
      Hero hero = (Hero) this.secondaryGrid.get(index);
      if (hero != null) {
        packageData.add(hero.toConfigNode());
      }
    }

    key.setValue("gridPackageStatus");
    root.put(key, packageData);
    key.setValue("exp");
    root.put(key, this.getExpValues());
    key.setValue("lastSeed");
    root.put(key, this.lastSeed);
    key.setValue("version");
    root.put(key, this.version);
    // The config tree is turned into text and then bytes, and the encrypted result is returned.
    return Encryptor.encrypt(root.toText().toByteBuffer());
  }

  public final boolean isSecondaryFull() {
    int count = this.secondaryGrid.size();

    for (int index = 0; index < count; ++index) {
      if ((Hero) this.secondaryGrid.get(index) == null) {
        return false;
      }
    }

    return true;
  }

  public final Text nextMessage() {
    // Reads the message text at messageIndex from the game's message holder, then advances the
    // index.
    Text message = this.context.messageHolder.getTexts().get(this.messageIndex);
    ++this.messageIndex;
    return message;
  }
}
