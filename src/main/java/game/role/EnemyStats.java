/*
 * Holds an enemy's combat numbers read from a config node and serves them through the UnitStats
 * getters. load first runs UnitStats.loadBase, which fixes mBaseLevel. It then copies each
 * optional key into its field and uses mBaseLevel to fetch the enemy's LevelData for its name and
 * family id. Rate getters scale their stored value by ten, while the bonus and speed getters
 * return 0.
 */
package game.role;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;

public final class EnemyStats extends UnitStats
{
  /**
   * Each stat field stays 0 unless load finds its key; a later load overwrites only the keys
   * present in that node.
   */
  public int crit;
  public int toughness;
  public int hit;
  public int dodge;
  public int breakLevel;
  public int block;
  public int kill;
  public int morale;
  public int hp;
  public int normalAttack;
  public int skillAttack;
  public int spellAttack;
  public int normalDefense;
  public int skillDefense;
  public int spellDefense;
  public Text enemyName;
  public Text enemyId;

  /**
   * Unlike the base version, this takes the name from the LevelData that getEnemyConfig finds for
   * mBaseLevel, so mBaseLevel must be set first.
   */
  @Override
  public final Text getName()
  {
    GameState localClient = GameState.getInstance();

    FightResources localFightResources = localClient.residenceData.map;
    LevelData localEnemyConfig = localFightResources.getEnemyConfig(this.mBaseLevel);
    Text localText = localEnemyConfig.name;

    return localText;
  }

  public final void load(ConfigNode paramConfigNode)
  {
    // Must run before the lookups below. It sets mBaseLevel, which getName and the config lookup
    // key on, as well as mLevel, mTypeId and mSkillId.
    UnitStats.loadBase(this, paramConfigNode);

    Text localText = new Text();

    localText.setValue("EnemyId");
    if (paramConfigNode.has(localText))
      this.enemyId = paramConfigNode.getText(localText);
    localText.setValue("ZhiYe");
    // getId returns this value.
    if (paramConfigNode.has(localText))
      this.mCfgId = paramConfigNode.getInt(localText);
    localText.setValue("PuTongGongJi");
    if (paramConfigNode.has(localText))
      this.normalAttack = paramConfigNode.getInt(localText);
    localText.setValue("JueJiGongJi");
    if (paramConfigNode.has(localText))
      this.skillAttack = paramConfigNode.getInt(localText);
    localText.setValue("FaShuGongJi");
    if (paramConfigNode.has(localText))
      this.spellAttack = paramConfigNode.getInt(localText);
    localText.setValue("PuTongFangYu");
    if (paramConfigNode.has(localText))
      this.normalDefense = paramConfigNode.getInt(localText);
    localText.setValue("JueJiFangYu");
    if (paramConfigNode.has(localText))
      this.skillDefense = paramConfigNode.getInt(localText);
    localText.setValue("FaShuFangYu");
    if (paramConfigNode.has(localText))
      this.spellDefense = paramConfigNode.getInt(localText);
    localText.setValue("BaoJi");
    if (paramConfigNode.has(localText))
      this.crit = paramConfigNode.getInt(localText);
    localText.setValue("RenXing");
    if (paramConfigNode.has(localText))
      this.toughness = paramConfigNode.getInt(localText);
    localText.setValue("MingZhong");
    if (paramConfigNode.has(localText))
      this.hit = paramConfigNode.getInt(localText);
    localText.setValue("ShanBi");
    if (paramConfigNode.has(localText))
      this.dodge = paramConfigNode.getInt(localText);
    localText.setValue("PoJi");
    if (paramConfigNode.has(localText))
      this.breakLevel = paramConfigNode.getInt(localText);
    localText.setValue("GeDang");
    if (paramConfigNode.has(localText))
      this.block = paramConfigNode.getInt(localText);
    localText.setValue("BiSha");
    if (paramConfigNode.has(localText))
      this.kill = paramConfigNode.getInt(localText);
    localText.setValue("QiShi");
    if (paramConfigNode.has(localText))
      this.morale = paramConfigNode.getInt(localText);
    localText.setValue("HP");
    if (paramConfigNode.has(localText))
      this.hp = paramConfigNode.getInt(localText);
    // The name is stored once here; a later change to mBaseLevel does not refresh it.
    this.enemyName = getName();

    GameState localClient = GameState.getInstance();

    FightResources localFightResources = localClient.residenceData.map;
    LevelData localEnemyConfig = localFightResources.getEnemyConfig(this.mBaseLevel);

    // Replaces any mTypeId that loadBase read from a pFamilyId key with the family id of the
    // config entry.
    this.mTypeId = localEnemyConfig.pFamilyId;

    // mBonusHp mirrors the loaded HP, or stays 0 when neither this load nor an earlier one set hp.
    this.mBonusHp = this.hp;
  }

  @Override
  public final int getId()
  {
    return this.mCfgId;
  }

  @Override
  public final int getHp() {
    return this.hp;
  }

  /**
   * Enemies get no bonuses: the HP, attack and defense bonus getters return 0 whatever was loaded.
   */
  @Override
  public final int getHpBonus()
  {
    return 0;
  }

  @Override
  public final int getAttackBonus()
  {
    return 0;
  }

  @Override
  public final int getDefenseBonus()
  {
    return 0;
  }

  /**
   * The stored value is scaled by ten, e.g. a crit of 7 gives 70; the other rate getters below
   * work the same way.
   */
  @Override
  public final int getCritRate()
  {
    return this.crit * 10;
  }

  @Override
  public final int getHitRate()
  {
    return this.hit * 10;
  }

  @Override
  public final int getBreakRate()
  {
    return this.breakLevel * 10;
  }

  @Override
  public final int getKillRate()
  {
    return this.kill * 10;
  }

  /**
   * Drawn from toughness, not from a field of its own.
   */
  @Override
  public final int getCritKillRate()
  {
    return this.toughness * 10;
  }

  @Override
  public final int getDodgeRate()
  {
    return this.dodge * 10;
  }

  @Override
  public final int getBlockRate()
  {
    return this.block * 10;
  }

  @Override
  public final int getNormalAttack()
  {
    return this.normalAttack;
  }

  @Override
  public final int getNormalDefense()
  {
    return this.normalDefense;
  }

  @Override
  public final int getSkillAttack()
  {
    return this.skillAttack;
  }

  @Override
  public final int getSkillDefense()
  {
    return this.skillDefense;
  }

  @Override
  public final int getSpellAttack()
  {
    return this.spellAttack;
  }

  @Override
  public final int getSpellDefense()
  {
    return this.spellDefense;
  }

  @Override
  public final int getMorale()
  {
    return this.morale;
  }

  /**
   * Speed is not loaded for enemies and is always 0.
   */
  @Override
  public final int getSpeed()
  {
    return 0;
  }
}
