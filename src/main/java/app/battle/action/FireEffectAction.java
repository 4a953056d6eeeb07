/*
 * Tile action for grid type 15. execute fetches the MapCell that treasureData.findReward returns
 * for the map's chapter and this type. It starts a QianxiBoxEffect with that cell and a handler
 * set to action code 24, then passes the effect to BaseAction.save.
 */
package app.battle.action;

import app.config.ConfigNode;

import app.GameState;
import app.map2.MapCell;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBoxEffect;

public final class FireEffectAction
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
    // State is 0 when enabled and 1 when disabled; isEnabled accepts anything at or below 0.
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
    localActionHandler.action = 24;
    QianxiBoxEffect localQianxiBoxEffect = new QianxiBoxEffect();
    localQianxiBoxEffect.start(localActionHandler, localMapCell);
    BaseAction.save(localQianxiBoxEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public FireEffectAction()
  {
    this.gridType = 15;
  }
}
