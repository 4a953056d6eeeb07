/*
 * A tab entry holding an index into the NPC name table; the static methods each return a fresh
 * Text naming one tab, and load reads nothing.
 */
package game.role;

import app.GameState;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

public class ItemTab extends BaseState
{
  public int idx;

  public static Text getMingGeTab()
  {
    Text localText = new Text();
    localText.setValue("MingGe");
    return localText;
  }

  public static Text getEquipTab() {
    Text localText = new Text();
    localText.setValue("Equip");
    return localText;
  }

  public static Text getTianFuTab() {
    Text localText = new Text();
    localText.setValue("TianFu");
    return localText;
  }

  public void load(ConfigNode paramConfigNode)
  {
  }

  public Text getName()
  {
    return GameState.getInstance().npcNameData.getName(this.idx);
  }
}
