/*
 * Tile action for grid type 10. execute pairs the reward MapCell for the current chapter and this
 * type with an ActionHandler carrying action code 19, then starts a QianxiBoxEffect from them.
 * BaseAction.save receives the started effect.
 */
package app.battle.action;

import app.config.ConfigNode;

import app.GameState;
import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class IceEffectAction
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
    // setEnabled stores 0 for true and 1 for false; isEnabled treats 0 or less as enabled.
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
    localActionHandler.action = 19;
    QianxiBoxEffect localQianxiBoxEffect = new QianxiBoxEffect();
    localQianxiBoxEffect.start(localActionHandler, localMapCell);
    BaseAction.save(localQianxiBoxEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public IceEffectAction()
  {
    this.gridType = 10;
  }
}
