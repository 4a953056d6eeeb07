/*
 * Callback handed to loadAvatar that updates its ChatScreen on detach: panel 0 refreshes the
 * header, panel 1 runs showPanels again, and any other index does nothing.
 */
package app.profile.load;

import app.base.BaseState;
import sprite.FinishHandler;

public final class ChatTab extends FinishHandler {
  public ChatScreen owner = (ChatScreen) ChatTab.current;
  public int panelIndex;

  @Override
  public final void detach(BaseState state) {
    switch (panelIndex) {
      case 0:
        owner.refreshHeader();
      break;

      case 1:
        owner.showPanels();
      break;

      default:
      break;
    }
  }

  public final void bind(ChatScreen screen, int index) {
    owner = screen;
    panelIndex = index;
  }
}
