/*
 * Blocking tile action for grid type 8. It stores a target grid position, and when executed it
 * queues a wait effect at that position followed by a fade. The position round-trips through a
 * ConfigNode under sendToGridX and sendToGridY. The action is always enabled, and setEnabled is
 * ignored.
 */
package app.battle.action;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameState;
import game.battle.action.ActionHandler;
import game.battle.action.StageScreen;
import app.effect3.FadeEffect;
import app.effect3.WaitEffect;
import sprite.Scene;

public final class TeleportAction
  extends BaseAction
{
  /**
   * The fields are declared Y before X, but createState and applyState always pair gridX with
   * sendToGridX and gridY with sendToGridY.
   */
  public int gridY;
  public int gridX;
  
  @Override
  public final ConfigNode createState()
  {
    Text localText = new Text();
    ConfigNode localConfigNode = new ConfigNode();
    localText.setValue("sendToGridX");
    localConfigNode.put(localText, this.gridX);
    localText.setValue("sendToGridY");
    localConfigNode.put(localText, this.gridY);
    return localConfigNode;
  }
  
  @Override
  public final void applyState(ConfigNode paramConfigNode)
  {
    Text localText = new Text("sendToGridX");
    this.gridX = paramConfigNode.getInt(localText);
    localText.setValue("sendToGridY");
    this.gridY = paramConfigNode.getInt(localText);
  }
  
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
    return false;
  }
  
  @Override
  public final void execute()
  {
    ActionHandler localActionHandler = new ActionHandler();
    localActionHandler.action = 44;
    WaitEffect localWaitEffect = new WaitEffect();
    int i = this.gridX;
    int j = this.gridY;
    GameState localGameState = GameState.getInstance();
    // The owner is the sprite found by searching saveBase for subScreenTreasureMap. A non-null
    // result that is not a StageScreen makes this cast throw ClassCastException.
    localWaitEffect.owner = ((StageScreen)Scene.findSprite(localGameState.saveBase, localGameState.subScreenTreasureMap, false));
    // Action code 44 reaches this effect as its finishHandler rather than through a start call.
    localWaitEffect.finishHandler = localActionHandler;
    localWaitEffect.y = j;
    localWaitEffect.x = i;
    Text localText = new Text("tmeffect_chuansong");
    localWaitEffect.sprite = localGameState.serverLogic.getPak(localText, null);
    BaseAction.save(localWaitEffect);
    // The fade is created and saved after the wait effect, so save receives the two in that order.
    // The fade starts with 255 and then 0.
    FadeEffect localFadeEffect = new FadeEffect();
    localFadeEffect.start(255, 0);
    BaseAction.save(localFadeEffect);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return true;
  }
  
  public TeleportAction()
  {
    this.gridType = 8;
  }
}
