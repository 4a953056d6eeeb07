/*
 * Runs one randomly chosen tile action from the board in place of an effect of its own. execute
 * keeps the first action of each eligible grid type it finds, then calls execute on one of them
 * picked by the game state's random source.
 */
package app.battle.action;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import app.ordered.KeyedList;

public final class AutoCastAction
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
    int i = this.game.cells.size();
    
    // Collect one action per eligible type from the board, then run one of them
    KeyedList localKeyedList = new KeyedList();
    // The board is scanned as a square, with both loops bounded by the size of game.cells.
    for (int j = 0; j < i; j++) {
      for (int k = 0; k < i; k++)
      {
        BaseAction localBaseAction = this.game.getTile(j, k);
        switch (localBaseAction.gridType)
        {
        // The skipped types include 0 (EmptyAction), 5 (this class, so execute never picks another
        // auto-cast tile and re-enters itself), 8 (TeleportAction), 25 (ToggleFlagAction) and 27
        // (MoveToGridAction).
        case 0: 
        case 1: 
        case 2: 
        case 5: 
        case 7: 
        case 8: 
        case 24: 
        case 25: 
        case 27: 
          break;
        default: 
          Text localText = Text.fromInt(localBaseAction.gridType);
          // Keying on the type collapses duplicates to the first tile in scan order. For example,
          // types 10, 10 and 15 give a two-entry list, so each type gets the same odds however
          // many tiles carry it.
          if (!localKeyedList.containsKey(localText)) {
            localKeyedList.add(localBaseAction, localText);
          }
          break;
        }
      }
    }
    int m = localKeyedList.items.size();
    int n = localGameState.random.nextInt(0, m);
    
    BaseAction localBaseAction = (BaseAction)localKeyedList.get(n);
    localBaseAction.execute();
  }
  
  @Override
  public final boolean isBlocking()
  {
    return false;
  }
  
  public AutoCastAction()
  {
    this.gridType = 5;
  }
}
