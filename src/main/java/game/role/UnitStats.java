/*
 * Base for battle units. loadBase fills the shared id, level, type and skill fields from a config
 * node, and every stat getter here returns 0 for subclasses to override. Names come from the NPC
 * name table, keyed by mBaseLevel.
 */
package game.role;

import app.GameState;

import app.base.BaseState;
import app.config.ConfigNode;
import app.pet.PetSortEntry;
import app.platform.Text;

public class UnitStats extends BaseState
{
  public int mCfgId;
  public int mBaseLevel;
  public int mLevel;
  public int mSkillId;
  public int mTypeId;
  public int mBonusHp;

  public static void loadBase(UnitStats paramUnitStats, ConfigNode paramConfigNode)
  {
    Text localText = new Text();
    localText.setValue("pId");
    // When both pId and ResId are present, ResId is read last and wins; likewise pLevel wins over
    // Level below.
    if (paramConfigNode.has(localText)) paramUnitStats.mBaseLevel = paramConfigNode.getInt(localText);

    localText.setValue("ResId");
    if (paramConfigNode.has(localText)) paramUnitStats.mBaseLevel = paramConfigNode.getInt(localText);

    localText.setValue("Level");
    if (paramConfigNode.has(localText)) paramUnitStats.mLevel = paramConfigNode.getInt(localText);

    localText.setValue("pLevel");
    if (paramConfigNode.has(localText)) paramUnitStats.mLevel = paramConfigNode.getInt(localText);

    localText.setValue("pFamilyId");
    if (paramConfigNode.has(localText)) paramUnitStats.mTypeId = paramConfigNode.getInt(localText);

    GameState localClient = GameState.getInstance();
    // Uses the mBaseLevel settled above; with no pet entry, an empty LevelData supplies the
    // default skill id.
    PetSortEntry localPetSortEntry = localClient.pets.petIndex.getPet(paramUnitStats.mBaseLevel);
    LevelData localEnemyConfig = localPetSortEntry == null ? new LevelData() : localPetSortEntry.comparator;
    paramUnitStats.mSkillId = localEnemyConfig.jueZhaoId;
    localText.setValue("JueZhaoId");
    // A JueZhaoId key in the node overrides the config's default skill.
    if (paramConfigNode.has(localText)) paramUnitStats.mSkillId = paramConfigNode.getInt(localText);
  }

  public Text getName()
  {
    GameState localClient = GameState.getInstance();

    FightResources localFightResources = localClient.residenceData.map;
    localFightResources.getEnemyConfig(this.mBaseLevel);
    // The name comes from the NPC name table, keyed by the same mBaseLevel.
    Text localText = localClient.npcNameData.getName(this.mBaseLevel);

    return localText;
  }

  /**
   * The name the battle record shows for the unit; units drawn from a template override it.
   */
  public Text getImagePath()
  {
    return getName();
  }

  public int getId()
  {
    return this.mCfgId;
  }

  /**
   * Every stat getter in this class returns 0; EnemyStats overrides them with loaded values.
   */
  public int getHp()
  {
    return 0;
  }

  public int getHpBonus()
  {
    return 0;
  }

  public int getAttackBonus()
  {
    return 0;
  }

  public int getDefenseBonus()
  {
    return 0;
  }

  public int getCritRate()
  {
    return 0;
  }

  public int getHitRate()
  {
    return 0;
  }

  public int getBreakRate()
  {
    return 0;
  }

  public int getKillRate()
  {
    return 0;
  }

  public int getCritKillRate()
  {
    return 0;
  }

  public int getDodgeRate()
  {
    return 0;
  }

  public int getBlockRate()
  {
    return 0;
  }

  public int getNormalAttack()
  {
    return 0;
  }

  public int getNormalDefense()
  {
    return 0;
  }

  public int getSkillAttack()
  {
    return 0;
  }

  public int getSkillDefense()
  {
    return 0;
  }

  public int getSpellAttack()
  {
    return 0;
  }

  public int getSpellDefense()
  {
    return 0;
  }

  public int getMorale()
  {
    return 0;
  }

  public int getSpeed()
  {
    return 0;
  }
}
