/*
 * Tile action for grid type 25. It keeps its own disabled flag instead of the inherited state
 * field, and on execute it starts a QianxiBossEffect with action code 13 and argument 1.
 */
package app.battle.action;

import app.config.ConfigNode;

import app.platform.Arrays;
import game.battle.action.ActionHandler;
import app.effect3.QianxiBossEffect;

public final class ToggleFlagAction
  extends BaseAction
{
  public boolean disabled;
  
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
    // The flag holds whatever Arrays.invert returns for the argument. isEnabled and isBlocking
    // both read its negation, so the action blocks exactly when it reports enabled.
    this.disabled = Arrays.invert(paramBoolean);
  }
  
  @Override
  public final boolean isEnabled()
  {
    return !this.disabled;
  }
  
  @Override
  public final boolean isTerminal()
  {
    return false;
  }
  
  @Override
  public final boolean isBlocking()
  {
    return !this.disabled;
  }
  
  @Override
  public final void execute()
  {
    ActionHandler localActionHandler = new ActionHandler();
    localActionHandler.action = 13;
    QianxiBossEffect localQianxiBossEffect = new QianxiBossEffect();
    localQianxiBossEffect.start(localActionHandler, 1);
    BaseAction.save(localQianxiBossEffect);
  }
  
  public ToggleFlagAction()
  {
    this.gridType = 25;
  }
}
