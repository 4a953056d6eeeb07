/*
 * Models one piece of equipment that raises a single stat, chosen by its type code. Each stat
 * getter fetches the EquipConfig for the item's color and returns the base plus growth times
 * (level - 1), but only when the type matches that getter; otherwise it returns 0. parseType and
 * typeKey convert between two-letter keys and type codes 1 to 7. getTypeName and getTypeText give
 * the matching label and value for display.
 */
package game.role;

import app.GameState;

import app.config.ConfigNode;
import app.platform.Text;

public final class Equipment extends RoleBase
{
  /**
   * level and color start at 1, so a fresh item yields the base values of color 1.
   */
  public int level = 1;
  /**
   * A type code from 1 to 7 as produced by parseType; the default 0 matches no getter, so every
   * stat is 0.
   */
  public int type;
  public int color = 1;

  // The last matching key wins.
  public static int parseType(Text paramText)
  {
    // An unmatched key keeps 0. FG maps to 7 and FF to 6, the reverse of their order here; typeKey
    // uses the same pairing.
    int j = 0;

    Text localText = new Text();

    localText.setValue("HP");
    if (paramText.equalsText(localText)) j = 1;

    localText.setValue("PG");
    if (paramText.equalsText(localText)) j = 2;

    localText.setValue("PF");
    if (paramText.equalsText(localText)) j = 3;

    localText.setValue("JG");
    if (paramText.equalsText(localText)) j = 4;

    localText.setValue("JF");
    if (paramText.equalsText(localText)) j = 5;

    localText.setValue("FG");
    if (paramText.equalsText(localText)) j = 7;

    localText.setValue("FF");
    if (paramText.equalsText(localText)) j = 6;

    int i = j;

    return i;
  }

  /**
   * Inverse of parseType; codes outside 1 to 7 leave the Text empty.
   */
  public static Text typeKey(int paramInt)
  {
    Text localText = new Text();
    switch (paramInt) {
    case 1:
      localText.setValue("HP");
      break;
    case 2:
      localText.setValue("PG");
      break;
    case 3:
      localText.setValue("PF");
      break;
    case 4:
      localText.setValue("JG");
      break;
    case 5:
      localText.setValue("JF");
      break;
    case 6:
      localText.setValue("FF");
      break;
    case 7:
      localText.setValue("FG");
    }

    return localText;
  }

  /**
   * Stat tables are keyed by color only; level enters only as the growth multiplier in each
   * getter.
   */
  private EquipConfig getConfig()
  {
    GameState localClient = GameState.getInstance();
    EquipConfig localEquipConfig = localClient.giftLevelStats.getStat(this.color);

    return localEquipConfig;
  }

  /**
   * Example: baseHp 100, hpAdd 10 and level 4 give 100 + 10 * 3 = 130, returned only for type 1.
   * The getters below follow the same form with their own fields and type codes.
   */
  @Override
  public final int getHp()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.baseHp;
    int k = localEquipConfig.hpAdd * (this.level - 1);
    k += j;
    int m = this.type == 1 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Returns a value only for type 2.
   */
  @Override
  public final int getNormalAttack()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.baseAttack;
    int k = localEquipConfig.attackAdd * (this.level - 1);
    k += j;
    int m = this.type == 2 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Returns a value only for type 4, using the crit attack fields.
   */
  @Override
  public final int getSkillAttack()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.critAttack;
    int k = localEquipConfig.critAttackAdd * (this.level - 1);
    k += j;
    int m = this.type == 4 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Returns a value only for type 7.
   */
  @Override
  public final int getSpellAttack()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.magicAttack;
    int k = localEquipConfig.magicAttackAdd * (this.level - 1);
    k += j;
    int m = this.type == 7 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Returns a value only for type 3; it is the same formula with the multiplication split across
   * two lines.
   */
  @Override
  public final int getNormalDefense()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.baseDefence;
    int k = this.level - 1;
    k *= localEquipConfig.defenceAdd;
    k += j;
    int m = this.type == 3 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Returns a value only for type 5.
   */
  @Override
  public final int getSkillDefense()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.critDefence;
    int k = this.level - 1;
    k *= localEquipConfig.critDefenceAdd;
    k += j;
    int m = this.type == 5 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Returns a value only for type 6.
   */
  @Override
  public final int getSpellDefense()
  {
    EquipConfig localEquipConfig = getConfig();

    int j = localEquipConfig.magicDefence;
    int k = localEquipConfig.magicDefenceAdd * (this.level - 1);
    k += j;
    int m = this.type == 6 ? k : 0;
    int i = m;

    return i;
  }

  /**
   * Equipment gives no level stats or morale; every getter from here through getMorale returns 0.
   */
  @Override
  public final int getCritLevel()
  {
    return 0;
  }

  @Override
  public final int getResilienceLevel() {
    int i = 0;

    return i;
  }

  @Override
  public final int getHitLevel() {
    int i = 0;

    return i;
  }

  @Override
  public final int getDodgeLevel() {
    int i = 0;

    return i;
  }

  @Override
  public final int getBreakLevel() {
    int i = 0;

    return i;
  }

  @Override
  public final int getBlockLevel() {
    int i = 0;

    return i;
  }

  @Override
  public final int getKillLevel() {
    int i = 0;

    return i;
  }

  @Override
  public final int getMorale() {
    int i = 0;

    return i;
  }

  /**
   * Example: level 5 and color 3 give 2 * 5 + 20 * 2 = 50.
   */
  @Override
  public final int getRating() {
    int i = 2 * this.level + 20 * (this.color - 1);

    return i;
  }

  public final Text getColorIcon() {
    GameState localClient = GameState.getInstance();
    // Color 1 reads name id 50101 and each higher color adds one, so color 3 reads 50103.
    int i = 50101 + this.color - 1;
    Text localText = localClient.npcNameData.getName(i);

    return localText;
  }

  /**
   * Holds only the number of the one stat that matches type; an unknown type gives empty text.
   */
  public final Text getTypeText() {
    Text localText = new Text();
    switch (this.type) {
    case 1:
      localText = localText.appendInt(getHp());
      break;
    case 2:
      localText = localText.appendInt(getNormalAttack());
      break;
    case 7:
      localText = localText.appendInt(getSpellAttack());
      break;
    case 4:
      localText = localText.appendInt(getSkillAttack());
      break;
    case 3:
      localText = localText.appendInt(getNormalDefense());
      break;
    case 5:
      localText = localText.appendInt(getSkillDefense());
      break;
    case 6:
      localText = localText.appendInt(getSpellDefense());
    }

    return localText;
  }

  /**
   * Label for the stat type, covering the same cases as getTypeText.
   */
  public final Text getTypeName() {
    Text localText = new Text();
    switch (this.type) {
    case 1:
      localText.setValue("生　　命");
      break;
    case 2:
      localText.setValue("普通攻击");
      break;
    case 7:
      localText.setValue("法术攻击");
      break;
    case 4:
      localText.setValue("绝技攻击");
      break;
    case 3:
      localText.setValue("普通防御");
      break;
    case 5:
      localText.setValue("绝技防御");
      break;
    case 6:
      localText.setValue("法术防御");
    }

    return localText;
  }

  /**
   * ResId, Level and Color are read without a presence check; Type is optional and keeps its prior
   * value when absent.
   */
  public final void load(ConfigNode paramConfigNode)
  {
    Text localText = new Text();

    localText.setValue("ResId");
    this.resId = paramConfigNode.getInt(localText);

    localText.setValue("Level");
    this.level = paramConfigNode.getInt(localText);

    localText.setValue("Color");
    this.color = paramConfigNode.getInt(localText);

    localText.setValue("Type");
    if (paramConfigNode.has(localText))
      this.type = paramConfigNode.getInt(localText);
  }
}
