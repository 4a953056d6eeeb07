/*
 * Receives the reply to a forge request. On code 7300 it adds the scene's pending forgeRecord to
 * the artifact data and opens a one-button message built with the forged recipe's name. Any other
 * code is ignored, and the record is not added.
 */
package app.forge;

import app.platform.Text;

import app.dialog.MenuPanel;
import app.protocol.Callback;
import app.protocol.Response;

public final class ForgeResultHandler extends Callback {
  public ForgeScene scene;

  public ForgeResultHandler() {
    this.scene = ((ForgeScene) ForgeResultHandler.current);
  }

  @Override
  public void setIndex(int requestId) {
  }

  @Override
  public void setResponse(Response nodeToSerialize) {
    switch (nodeToSerialize.code) {
      case 7300:
        MenuPanel box = new MenuPanel();
        Text title = new Text("\u83b7\u5f97\u795e\u5668\uff1a");
        Text itemName = this.scene.game.npcNameData.getName(this.scene.recipe.recipeId);
        title = title.concatText(itemName);
        this.scene.game.artifactsData.addArtifact(this.scene.forgeRecord);
        box.openAt(title, 1, null);
        break;
    }
  }
}
