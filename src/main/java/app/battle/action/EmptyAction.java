/*
 * No-op tile action for grid type 0. It is always enabled, never blocking, reports itself terminal
 * and does nothing when executed. setEnabled ignores its argument, and its saved state is an empty
 * ConfigNode.
 */
package app.battle.action;

import app.config.ConfigNode;


public final class EmptyAction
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
  public final void setEnabled(boolean paramBoolean) {}
  
  @Override
  public final boolean isEnabled()
  {
    return true;
  }
  
  @Override
  public final boolean isTerminal()
  {
    return true;
  }
  
  @Override
  public final void execute() {}
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public EmptyAction()
  {
    this.gridType = 0;
  }
}
