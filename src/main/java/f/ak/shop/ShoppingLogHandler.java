/*
 * Handles the shopping log reply (code 6418): it shows the requested day in the date label,
 * scrolls the list back to the top and shows the empty label only when the list has no entries.
 */
package f.ak.shop;

import app.layout.ButtonView;
import app.protocol.Callback;
import app.protocol.Response;

public final class ShoppingLogHandler extends Callback {
  /**
   * requestShoppingLog replaces this default with the requesting screen.
   */
  public ShoppingLogScreen screen = (ShoppingLogScreen) ShoppingLogHandler.current;

  @Override
  public final void setResponse(Response response) {
    switch (response.code) {
      case 6418:
        ShoppingLogScreen owner = screen;
        owner.infoLabel.text = ShoppingLogScreen.formatDate(owner.currentTime);
        owner.listener.scrollOffset = 0;
        owner.listener.velocity = 0;
        // Shown only when the log is empty
        ButtonView emptyLabel = (ButtonView) owner.canvas.nodeAt(3);
        if (owner.listener.adapter.size() > 0) {
          emptyLabel.visible = false;
        } else {
          emptyLabel.visible = true;
        }
        break;

      default:
        break;
    }
  }

  @Override
  public final void setIndex(int index) {}
}
