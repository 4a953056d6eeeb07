/*
 * Handles replies to requests started by BattleScreen: a password change (code 103), a name and
 * area update (code 567) and an avatar upload (code 6000). On success the new values go into
 * shared game state, and target.userFlags is set to 1 so the screen returns to page 1 on its next
 * update. Each upload path clears the state machine's seedHandler and lowers its request count,
 * matching the increment made when the upload started.
 */
package app.session;

import app.GameState;
import avatar.cache.AvatarImageEntry;
import app.dialog.MenuPanel;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import app.resource.ResourceFile;

public final class ActionHandler extends Callback {

    /**
     * Starts as the static current value cast to BattleScreen; BattleScreen sets it right after
     * construction.
     */
    public BattleScreen target = (BattleScreen) ActionHandler.current;

    @Override
    public final void setIndex(int status) {
        switch (status) {
            case 6000: {
                GameState.getInstance().playerStats.playSound(13);
                Text msg = new Text("头像上传失败!");
                new MenuPanel().openAt(msg, 1, null);
                GameState.getInstance().stateMachine.seedHandler = null;
                target.game.stateMachine.decrementRequestCount();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void setResponse(Response resp) {
        GameState gameState = GameState.getInstance();
        switch (resp.code) {
            case 103:
                // A positive type counts as failure and changes nothing. Otherwise the new
                // password becomes the stored one and is saved.
                if (resp.type > 0) {
                    break;
                }
                gameState.accountStore.password = target.newPassword;
                gameState.accountStore.save();
                target.userFlags = 1;
                break;
            case 567:
                // On failure the server's message is shown and the edits stay pending. On success
                // the edited name and hero name become the player's.
                if (resp.type > 0) {
                    new MenuPanel().openAt(resp.message, 1, null);
                    break;
                }
                gameState.player.name = target.nameValue;
                gameState.player.area = target.targetName;
                target.userFlags = 1;
                break;
            case 6000:
                // For uploads, a type of zero or more is success: the old cached file is deleted
                // and the chosen picture is saved under the same URL, so later cache loads return
                // it.
                if (resp.type >= 0) {
                    gameState.missionData.refreshType30();
                    ResourceFile.delete(target.game.player.avatarUrl);
                    AvatarImageEntry entry = new AvatarImageEntry();
                    entry.setImage(target.sprite);
                    entry.url = target.game.player.avatarUrl;
                    target.game.avatarCache.saveEntry(entry);
                    target.userFlags = 1;
                } else {
                    gameState.playerStats.playSound(13);
                    new MenuPanel().openAt(new Text("头像上传失败!"), 1, null);
                }
                gameState.stateMachine.seedHandler = null;
                gameState.stateMachine.decrementRequestCount();
                break;
            default:
                break;
        }
    }

}
