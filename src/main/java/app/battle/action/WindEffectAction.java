/*
 * Tile action for grid type 26. execute gets the chapter's reward MapCell for this type from
 * treasureData, sets action code 33 on a new ActionHandler, and starts a QianxiBoxEffect with
 * both. The effect then goes to BaseAction.save.
 */
package app.battle.action;

import app.config.ConfigNode;

import app.GameState;
import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class WindEffectAction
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
    // Only 0 (enabled) and 1 (disabled) are written; isEnabled accepts any value of 0 or below.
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
    localActionHandler.action = 33;
    QianxiBoxEffect localQianxiBoxEffect = new QianxiBoxEffect();
    localQianxiBoxEffect.start(localActionHandler, localMapCell);
    BaseAction.save(localQianxiBoxEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public WindEffectAction()
  {
    this.gridType = 26;
  }
}
