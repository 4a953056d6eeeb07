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
  public final ConfigNode toPacket()
  {
    return new ConfigNode();
  }
  
  @Override
  public final void fromPacket(ConfigNode paramConfigNode) {}
  
  @Override
  public final void setEnabled(boolean paramBoolean)
  {
    this.disabledCount = (paramBoolean ? 0 : 1);
  }
  
  @Override
  public final boolean isEnabled()
  {
    return this.disabledCount <= 0;
  }
  
  @Override
  public final boolean isInterruptible()
  {
    return false;
  }
  
  @Override
  public final void execute()
  {
    // The type from the constructor is also the key for this cell lookup, together with the
    // board's table id.
    MapCell localMapCell = GameState.getInstance().treasureData.lookup(this.board.mapData.tableId, this.actionType);
    ActionHandler localActionHandler = new ActionHandler();
    // The action code is set before the handler is passed to the effect.
    localActionHandler.action = 19;
    QianxiBoxEffect localQianxiBoxEffect = new QianxiBoxEffect();
    localQianxiBoxEffect.start(localActionHandler, localMapCell);
    BaseAction.queue(localQianxiBoxEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public IceEffectAction()
  {
    // Type 10 is not skipped by AutoCastAction, so this action can also run through it.
    this.actionType = 10;
  }
}
