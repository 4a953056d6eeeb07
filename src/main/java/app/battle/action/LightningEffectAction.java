/*
 * Tile action for grid type 23. It looks up the treasure reward keyed by the map's chapter and
 * this type, then starts a QianxiBoxEffect with that cell and an ActionHandler set to action code
 * 32. The effect is handed to BaseAction.save once started.
 */
package app.battle.action;

import app.config.ConfigNode;

import app.GameState;
import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class LightningEffectAction
  extends BaseAction
{
  @Override
  public final ConfigNode createState()
  {
    return new ConfigNode();
  }
  
  @Override
  public final void applyState(ConfigNode paramConfigNode) {}
  
  @Override
  public final void setEnabled(boolean paramBoolean)
  {
    // Enabled is stored as 0 and disabled as 1; isEnabled checks for a value at or below 0.
    this.state = (paramBoolean ? 0 : 1);
  }
  
  @Override
  public final boolean isEnabled()
  {
    return this.state <= 0;
  }
  
  @Override
  public final boolean isTerminal()
  {
    return false;
  }
  
  @Override
  public final void execute()
  {
    MapCell localMapCell = GameState.getInstance().treasureData.findReward(this.game.map.chapter, this.gridType);
    ActionHandler localActionHandler = new ActionHandler();
    localActionHandler.action = 32;
    QianxiBoxEffect localQianxiBoxEffect = new QianxiBoxEffect();
    localQianxiBoxEffect.start(localActionHandler, localMapCell);
    BaseAction.save(localQianxiBoxEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public LightningEffectAction()
  {
    this.gridType = 23;
  }
}
