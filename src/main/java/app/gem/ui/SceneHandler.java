/*
 * Callback that, when a response arrives while state is 1, makes the owning GemScreen flush its
 * refresh and clears its userFlags. Any other state is ignored.
 */
package app.gem.ui;

import app.protocol.Callback;
import app.protocol.Response;

public final class SceneHandler extends Callback {
  public GemScreen owner;
  public int state;

  @Override
  public final void setIndex(int index) {
  }

  @Override
  public final void setResponse(Response response) {
    switch(this.state) {
      case 1:
        GemScreen screen = this.owner;
        screen.flushRefresh(false);
        screen.userFlags = 0;
      default:
    }
  }
}
