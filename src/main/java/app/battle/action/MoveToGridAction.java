/*
 * Blocking tile action for grid type 27. Its grid target round-trips through a ConfigNode under
 * the keys sendToGridX and sendToGridY. execute builds an ActionScreen from resource 117 at frame
 * 49, centres its view, and starts a MoveAnimation and a drag over it. The action is always
 * enabled, and setEnabled does nothing.
 */
package app.battle.action;

import app.config.ConfigNode;
import app.platform.Text;

import game.animation.MoveAnimation;
import game.battle.action.ActionHandler;
import game.ui.screen.ActionScreen;
import sprite.Sprite;

public final class MoveToGridAction
  extends BaseAction
{
  public int gridX;
  public int gridY;
  
  @Override
  public final ConfigNode createState()
  {
    Text localText = new Text();
    ConfigNode localConfigNode = new ConfigNode();
    localText.setValue("sendToGridX");
    // A single Text object serves as the key for both entries, so its value is reset before each
    // put.
    localConfigNode.put(localText, this.gridX);
    localText.setValue("sendToGridY");
    localConfigNode.put(localText, this.gridY);
    return localConfigNode;
  }
  
  @Override
  public final void applyState(ConfigNode paramConfigNode)
  {
    Text localText = new Text("sendToGridX");
    // These keys must match the ones createState writes, or the round trip will not restore the
    // same target.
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
    localActionHandler.action = 35;
    ActionScreen localStageScreen = new ActionScreen();
    localStageScreen.handler = localActionHandler;
    localStageScreen.root.load(117, -1);
    localStageScreen.view = localStageScreen.root.createView(117);
    localStageScreen.view.frameIndex = 49;
    // refreshSize runs after frameIndex is set, so the width and height read below are taken after
    // the frame change.
    localStageScreen.view.refreshSize();
    // Centre the world layer on the screen
    int i = (localStageScreen.screenWidth - localStageScreen.view.width) / 2;
    // For example, a 480-wide screen and a 200-wide view give an x offset of (480 - 200) / 2 =
    // 140. A view wider than the screen gives a negative offset.
    int j = (localStageScreen.screenHeight - localStageScreen.view.height) / 2;
    MoveAnimation localMoveAnimation = new MoveAnimation();
    MoveAnimation.start(localMoveAnimation, localStageScreen, false, 6, 0, 255);
    Sprite.startDrag(localStageScreen, localMoveAnimation, i, j, localStageScreen.view.width, localStageScreen.view.height);
  }
  
  @Override
  public final boolean isBlocking()
  {
    return true;
  }
  
  public MoveToGridAction()
  {
    this.gridType = 27;
  }
}
