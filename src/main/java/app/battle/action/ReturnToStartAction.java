/*
 * Grid action for type 1 that sets the map marker's id to -1 and shows a fixed return-to-start
 * message. It is always enabled and always terminal, and setEnabled has no effect.
 */
package app.battle.action;

import app.GameState;
import app.config.ConfigNode;
import app.platform.Text;

import app.dialog.MenuPanel;

public final class ReturnToStartAction extends BaseAction {
    public ReturnToStartAction() {
        gridType = 1;
    }

    @Override
    public final ConfigNode createState() {
        return new ConfigNode();
    }

    @Override
    public final void applyState(ConfigNode node) {
    }

    /**
     * Ignored, so isEnabled stays true whatever value is passed.
     */
    @Override
    public final void setEnabled(boolean enabled) {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final void execute() {
        // The marker id is changed before the message opens, so the marker already holds -1 while
        // the panel is visible.
        game.marker.id = -1;

        Text message = new Text("回到了起点。");
        GameState.getInstance();

        new MenuPanel().openAt(message, 1, null);
    }

    @Override
    public final boolean isTerminal() {
        return true;
    }
}
