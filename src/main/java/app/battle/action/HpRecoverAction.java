/*
 * Tile action for grid type 6 that plays a timed effect loaded by name rather than a reward box.
 * execute builds an ActionHandler with action code 7 and fetches the tmeffect_qianxihp resource
 * through the server logic. It starts a TimedEffect with these, then passes the effect to
 * BaseAction.save.
 */
package app.battle.action;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import app.platform.Screen;
import game.battle.action.ActionHandler;
import app.effect3.TimedEffect;

public final class HpRecoverAction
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
    GameState localGameState = GameState.getInstance();
    
    ActionHandler localActionHandler = new ActionHandler();
    localActionHandler.action = 7;
    TimedEffect localTimedEffect = new TimedEffect();
    // Both position arguments are halves taken with integer division, so an odd count drops its
    // remainder; for example, 15 gives 7.
    int i = Screen.getCellCount() / 2;
    int j = Screen.getTileSize() / 2;
    Text localText = new Text("tmeffect_qianxihp");
    localTimedEffect.start(localActionHandler, localGameState.serverLogic.getPak(localText, null), i, j, 56);
    BaseAction.save(localTimedEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public HpRecoverAction()
  {
    this.gridType = 6;
  }
}
