/*
 * Represents an owned collectible whose stats grow linearly with level, backed by a HeroConfig
 * found by resId in the client's mingGeData cache. A two-slot KeyedIntArray holds its state.
 * setExp and addExp write slot 0, which getLevelValue reads; setLevel writes slot 1, which
 * getLevelIndex reads. The stat getters combine config base and growth values with the level
 * index. getDescription and getBonusText turn these into colored display text. load and
 * toConfigNode convert to and from config nodes using the same keys.
 */
package game.role;

import app.GameState;

import app.CollectionBook;
import app.config.ConfigNode;
import app.platform.IntList;
import app.platform.KeyedIntArray;
import app.platform.Text;
import game.logic.buff.BuffRules;

public final class Hero extends RoleBase
{
  /**
   * The constructor replaces this with GameState.getInstance().
   */
  public GameState client = (GameState)Hero.current;
  public KeyedIntArray stats;
  /** The text a hunted gem carries (LotteryDraw.rollResult gives each new card the next message). */
  public Text label;

  public Hero()
  {
    this.client = GameState.getInstance();
    this.stats = new KeyedIntArray();
    // Both slots must exist before setExp or setLevel write to them.
    this.stats.setSize(2);
  }

  private void setExp(int paramInt)
  {
    this.stats.setValue(0, paramInt);
  }

  /**
   * The icon key is the config id written as decimal text.
   */
  public final Text getAvatarIcon()
  {
    return Text.fromInt(getConfig().mId);
  }

  @Override
  public final int getHp()
  {
    HeroConfig localHeroConfig = getConfig();
    int j = getLevelIndex();
    // Example: baseHp 50, hpGrowth 5 and level 4 give 50 + 5 * 3 = 65; level 1 gives the base
    // alone.
    int k = localHeroConfig.baseHp + localHeroConfig.hpGrowth * (j - 1);
    int i = k;

    return i;
  }

  public final void addExp(int paramInt)
  {
    // Adds onto slot 0 with no cap, and the level slot is left untouched; a negative amount lowers
    // the value.
    setExp(this.stats.getValue(0) + paramInt);
  }

  /**
   * Level, ResId and Exp are read without a presence check; _id is optional and leaves id
   * unchanged when absent.
   */
  public final void load(ConfigNode paramConfigNode)
  {
    Text localText = new Text();
    localText.setValue("Level");
    setLevel(paramConfigNode.getInt(localText));
    localText.setValue("ResId");
    this.resId = paramConfigNode.getInt(localText);
    localText.setValue("Exp");
    setExp(paramConfigNode.getInt(localText));
    localText.setValue("_id");
    if (paramConfigNode.has(localText))
      this.id = paramConfigNode.getText(localText);
  }

  @Override
  public final int getNormalAttack()
  {
    HeroConfig localHeroConfig = getConfig();
    int j = getLevelIndex();
    int k = localHeroConfig.baseNormalAtk + localHeroConfig.normalAtkGrowth * (j - 1);
    int i = k;

    return i;
  }

  public final void setLevel(int paramInt)
  {
    this.stats.setValue(1, paramInt);
  }

  @Override
  public final int getSkillAttack()
  {
    HeroConfig localHeroConfig = getConfig();
    int j = getLevelIndex();
    int k = localHeroConfig.baseSkillAtk + localHeroConfig.skillAtkGrowth * (j - 1);
    int i = k;

    return i;
  }

  public final void setResIdAndReset(int paramInt)
  {
    // Changing resId restarts the collectible at level 1 with 0 in slot 0.
    this.resId = paramInt;

    setLevel(1);
    setExp(0);
  }

  @Override
  public final int getSpellAttack()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseSpellAtk + (j - 1) * localHeroConfig.spellAtkGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getNormalDefense()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    // The same field serves as both base and per-level step, so the result is normalDef times the
    // level. For example, normalDef 8 at level 3 gives 8 + 2 * 8 = 24. The other two defense
    // getters follow this form.
    int k = localHeroConfig.normalDef + (j - 1) * localHeroConfig.normalDef;
    int i = k;

    return i;
  }

  @Override
  public final int getSkillDefense()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.skillDef + (j - 1) * localHeroConfig.skillDef;
    int i = k;

    return i;
  }

  @Override
  public final int getSpellDefense()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.spellDef + (j - 1) * localHeroConfig.spellDef;
    int i = k;

    return i;
  }

  /**
   * The level stats from here on use base plus growth times (level - 1), as getHp does.
   */
  @Override
  public final int getCritLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseCrit + (j - 1) * localHeroConfig.critGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getResilienceLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseResilience + (j - 1) * localHeroConfig.resilienceGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getHitLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseHit + (j - 1) * localHeroConfig.hitGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getDodgeLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseDodge + (j - 1) * localHeroConfig.dodgeGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getBreakLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseBreak + (j - 1) * localHeroConfig.breakGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getBlockLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseBlock + (j - 1) * localHeroConfig.blockGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getKillLevel()
  {
    int j = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int k = localHeroConfig.baseKill + (j - 1) * localHeroConfig.killGrowth;
    int i = k;

    return i;
  }

  @Override
  public final int getMorale()
  {
    int k = getLevelIndex();
    HeroConfig localHeroConfig = getConfig();
    int i = localHeroConfig.baseMorale + (k - 1) * localHeroConfig.moraleGrowth;

    return i;
  }

  @Override
  public final int getRating()
  {
    // Integer division, so a level value of 95 rates 2.
    int i = getLevelValue() / 40;
    return i;
  }

  public final int getLevelValue()
  {
    return this.stats.getValue(0);
  }

  public final int getLevelIndex()
  {
    return this.stats.getValue(1);
  }

  /**
   * A gem's power: one point plus one for every ten of its level value, e.g. 25 gives 3. The
   * gem total (CombatStats.getFighterSum) adds these up.
   */
  public final int getPower()
  {
    return getLevelValue() / 10 + 1;
  }

  /**
   * Writes the keys that load reads, so a node from here loads back to the same level, resId and
   * slot-0 value. _id is written only when id is set.
   */
  public final ConfigNode toConfigNode() {
    ConfigNode localConfigNode = new ConfigNode();
    Text localText = new Text();
    localText.setValue("Level"); localConfigNode.put(localText, getLevelIndex());
    localText.setValue("ResId"); localConfigNode.put(localText, this.resId);
    localText.setValue("Exp"); localConfigNode.put(localText, getLevelValue());

    if (this.id != null) {
      localText.setValue("_id");
      localConfigNode.put(localText, this.id);
    }
    return localConfigNode;
  }

  public final HeroConfig getConfig() {
    CollectionBook localCollectionBook = this.client.mingGeData;
    int i = this.resId;
    // Every stat and display method reaches its config through this lookup on resId.
    HeroConfig localHeroConfig = (HeroConfig)BuffRules.lookup(localCollectionBook.cache, i);

    return localHeroConfig;
  }

  public final boolean isMaxLevel()
  {
    // A level index of 12 or more counts as max.
    return getLevelIndex() >= 12;
  }

  public final int getCost()
  {
    // Adds the first entry of the quality's mingGeData table to the slot-0 value, e.g. 30 plus a
    // first entry of 100 gives 130.
    int i = getLevelValue() + this.client.mingGeData.findEntry(getConfig().quality).get(0);
    return i;
  }

  /**
   * Qualities 1 to 4 each get a markup prefix; any other quality gives empty text, so the name
   * shows without it.
   */
  public final Text getColorPrefix() {
    HeroConfig localHeroConfig = getConfig();
    Text localText = new Text();
    switch (localHeroConfig.quality) {
    case 1:
      localText = localText.concat("`c30e304");
      break;
    case 2:
      localText = localText.concat("`c00aeef");
      break;
    case 3:
      localText = localText.concat("`cff00ff");
      break;
    case 4:
      localText = localText.concat("`cfff100");
    }

    return localText;
  }

  /**
   * Covers the same quality cases as getColorPrefix but returns an int; other qualities return 0.
   */
  public final int getTypeColor()
  {
    int m = getConfig().quality;

    int i = 0;

    switch (m) {
    case 1:
      i = -13573372;
      break;
    case 2:
      i = -16732433;
      break;
    case 3:
      i = -65281;
      break;
    case 4:
      i = -3840;
    }

    return i;
  }

  public final Text getDescription()
  {
    int k = getLevelIndex();
    int j = getLevelValue();

    HeroConfig localHeroConfig = getConfig();
    // The first line holds the prefix, name and level; the second line starts with the white
    // markup, then the slot-0 value and a slash.
    Text localText1 = getColorPrefix().concatText(localHeroConfig.getName()).concat(" Lv.").appendInt(k).concat("\n").concat("`cffffff").concat("经验：").appendInt(j).concat("/");
    HeroConfig localHeroConfig2 = getConfig();

    // The quality's table, indexed by level index, supplies the figure after the slash.
    IntList localIntList = this.client.mingGeData.findEntry(localHeroConfig2.quality);

    int i = 0;
    int m = localIntList.size();
    int n = getLevelIndex();

    // Past the end of the table the last entry is shown.
    if (n >= m) {
      // Example: with a table of 5 entries at level 7, entry 4 is shown.
      m--;
      i = localIntList.get(m);
    } else {
      i = localIntList.get(n);
    }

    Text localText2 = localText1.appendInt(i).concat("\n");
    // The bonus list follows after the red markup.
    Text localText3 = localText2.concat("`cff0000").concatText(getBonusText());

    return localText3;
  }

  /**
   * Appends one label and value for each stat whose base config field is above 0, in a fixed order
   * and with nothing between entries. A config with no positive field gives empty text.
   */
  public final Text getBonusText()
  {
    Text localText1 = new Text();
    HeroConfig localHeroConfig = getConfig();

    if (localHeroConfig.baseNormalAtk > 0) {
      int k = getNormalAttack();
      localText1 = localText1.concat("普通攻击+").appendInt(k);
    }

    if (localHeroConfig.baseSkillAtk > 0) {
      int m = getSkillAttack();
      localText1 = localText1.concat("绝技攻击+").appendInt(m);
    }

    if (localHeroConfig.baseSpellAtk > 0) {
      int n = getSpellAttack();
      localText1 = localText1.concat("法术攻击+").appendInt(n);
    }

    if (localHeroConfig.normalDef > 0) {
      int i1 = getNormalDefense();
      localText1 = localText1.concat("普通防御+").appendInt(i1);
    }

    if (localHeroConfig.skillDef > 0) {
      int i2 = getSkillDefense();
      localText1 = localText1.concat("绝技防御+").appendInt(i2);
    }

    if (localHeroConfig.spellDef > 0) {
      int i3 = getSpellDefense();
      localText1 = localText1.concat("法术防御+").appendInt(i3);
    }

    if (localHeroConfig.baseCrit > 0) {
      int i4 = getCritLevel();
      localText1 = localText1.concat("暴击等级+").appendInt(i4);
    }

    if (localHeroConfig.baseDodge > 0) {
      int i5 = getDodgeLevel();
      localText1 = localText1.concat("闪避等级+").appendInt(i5);
    }

    if (localHeroConfig.baseBlock > 0) {
      int i6 = getBlockLevel();
      localText1 = localText1.concat("格挡等级+").appendInt(i6);
    }

    if (localHeroConfig.baseKill > 0) {
      int i7 = getKillLevel();
      localText1 = localText1.concat("必杀等级+").appendInt(i7);
    }

    if (localHeroConfig.baseResilience > 0) {
      int i8 = getResilienceLevel();
      localText1 = localText1.concat("韧性等级+").appendInt(i8);
    }

    if (localHeroConfig.baseHit > 0) {
      int i9 = getHitLevel();
      localText1 = localText1.concat("命中等级+").appendInt(i9);
    }

    if (localHeroConfig.baseBreak > 0) {
      int i10 = getBreakLevel();
      localText1 = localText1.concat("破击等级+").appendInt(i10);
    }

    if (localHeroConfig.baseHp > 0) {
      int i11 = getHp();
      localText1 = localText1.concat("生命+").appendInt(i11);
    }

    if (localHeroConfig.baseMorale > 0) {
      int i12 = getMorale();
      localText1 = localText1.concat("气势+").appendInt(i12);
    }

    return localText1;
  }
}
