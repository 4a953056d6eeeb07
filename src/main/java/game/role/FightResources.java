/*
 * Loads the fight resource pack on construction, keeping every entry as UTF-8 text in pack order
 * and parsing entry 1 as the fight config node. getEnemyConfig resolves an id to its LevelData
 * through the pet index in GameState.
 */
package game.role;

import app.GameState;

import app.base.BaseState;
import app.config.ConfigNode;
import app.pet.PetSortEntry;
import app.platform.ObjectList;
import app.platform.Text;
import app.resource.ResourcePack;

public final class FightResources extends BaseState
{
  public ObjectList entries = null;
  public ConfigNode config;

  public FightResources()
  {
    this.entries = new ObjectList();

    ResourcePack localResourcePack = new ResourcePack();

    localResourcePack.load(new Text("data/fightres.pak"));

    // The pack needs at least two entries for the get(1) below.
    int i = localResourcePack.count();

    for (int j = 0; j < i; j++)
    {
      Text localText = Text.fromUtf8(localResourcePack.getEntry(j).data);
      this.entries.add(localText);
    }

    // The second entry of the pack holds the fight configuration.
    Text localText = (Text)this.entries.get(1);
    this.config = new ConfigNode();
    this.config.parse(localText);
  }

  /**
   * Returns the comparator field of the pet index entry for this id; it does not touch this
   * instance's state.
   */
  public static LevelData getEnemyConfig(int paramInt)
  {
    GameState localClient = GameState.getInstance();
    PetSortEntry localPetSortEntry = localClient.pets.petIndex.getPet(paramInt);
    LevelData localEnemyConfig = localPetSortEntry.comparator;

    return localEnemyConfig;
  }
}
