/*
 * Tile action for grid type 17. On execute it looks up the treasure reward for the current chapter
 * and this type, then starts a QianxiBoxEffect with it and an ActionHandler carrying action code
 * 26. It hands the started effect to BaseAction.save.
 */
package app.battle.action;

import app.config.ConfigNode;

import app.GameState;
import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class BurstEffectAction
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
    // setEnabled writes only 0 or 1, and isEnabled treats any value of 0 or below as enabled.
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
    localActionHandler.action = 26;
    QianxiBoxEffect localQianxiBoxEffect = new QianxiBoxEffect();
    localQianxiBoxEffect.start(localActionHandler, localMapCell);
    BaseAction.save(localQianxiBoxEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public BurstEffectAction()
  {
    this.gridType = 17;
  }
}
