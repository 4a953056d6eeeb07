/*
 * Acts as the finish handler for the forge screen's dialogs, and detach does the work selected by
 * mode. Mode 0 unlocks the first empty extra slot after the player confirms and then sends the
 * unlock request. Mode 1 only refreshes the owner's labels. bind must set owner first, because
 * both modes dereference it.
 */
package app.artifact2;

import app.config.ConfigNode;

import app.GameState;
import app.artifact.Artifact;
import app.base.BaseState;
import app.data.DataArray;
import app.dialog.MenuPanel;
import app.platform.Text;
import app.village12.FBMoneyHandler;
import sprite.FinishHandler;

public final class ForgeTask extends FinishHandler {
    public ForgeScreen owner = null;

    /**
     * Set by bind: 0 means unlock and 1 means refresh. Any other value makes detach do nothing.
     */
    public int mode;

    @Override
    public final void detach(BaseState state) {
        switch (this.mode) {
            case 0: {
                ForgeScreen screen = this.owner;
                int cost = screen.game.artifactsData.unlockFbPrice;
                // If resource 0 is below the unlock price, sound 13 plays, a message shows and
                // nothing is spent.
                if (screen.game.player.resources.getValue(0) < cost) {
                    screen.game.playerStats.playSound(13);
                    (new MenuPanel()).openAt(new Text("钻石不足"), 1, null);
                    return;
                }

                screen.game.playerStats.playSound(0);
                // The price is deducted locally. Slot B (roll 2) is filled before slot C (roll 3),
                // and when both are filled no roll happens but the request is still sent.
                screen.game.addFarmPoints(0 - cost);
                if (screen.artifact.slotB == 0) {
                    screen.game.artifactsData.rollHoleType(2, screen.artifact);
                } else if (screen.artifact.slotC == 0) {
                    screen.game.artifactsData.rollHoleType(3, screen.artifact);
                }

                RefineMessageHandler handler = new RefineMessageHandler();
                handler.owner = screen;
                FBMoneyHandler moneyHandler = screen.game.stateMachine.giftHandler;
                Artifact artifact = screen.artifact;
                GameState game = GameState.getInstance();
                Text module = new Text("villagecp");
                Text section = new Text("artifacts");
                Text action = new Text("unlock");
                // The request charges FBAmt and sends all three slot ids, so the server receives
                // the newly rolled slot under code 7302.
                ConfigNode request = new ConfigNode();
                Text key = new Text();
                ConfigNode expense = new ConfigNode();
                key.setValue("FBAmt");
                expense.put(key, game.artifactsData.unlockFbPrice);
                key.setValue("expense");
                request.put(key, expense);
                DataArray artifacts = new DataArray();
                ConfigNode entry = new ConfigNode();
                key.setValue("act");
                entry.put(key, new Text("update"));
                key.setValue("myartifactsId");
                entry.put(key, artifact.myArtifactId);
                key.setValue("AId");
                entry.put(key, artifact.slotA);
                key.setValue("BId");
                entry.put(key, artifact.slotB);
                key.setValue("CId");
                entry.put(key, artifact.slotC);
                artifacts.add(entry);
                key.setValue("artifacts");
                request.put(key, artifacts);
                game.stateMachine.sendRequest(game.stateMachine.apiHost, module, section, action, 7302, request, true, true, true, handler);
                return;
            }
            case 1:
                // Recomputes the owner's labels and cached costs, for example after the stone info
                // panel finishes.
                this.owner.updateLabels();
                return;
            default:
        }
    }

    /**
     * Must be called before the task is handed to a dialog or panel.
     */
    public final void bind(ForgeScreen screen, int mode) {
        this.owner = screen;
        this.mode = mode;
    }
}
