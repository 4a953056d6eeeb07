/*
 * Handles the server's reply to an avatar upload started by AvatarUploadScreen. A non-negative
 * result type refreshes mission data and replaces the cached picture at the player's avatar URL
 * with the uploaded one. A negative type plays a sound and shows a failure message. Every path,
 * including the error callback setIndex, clears the state machine's seedHandler and decrements the
 * request count, which balances the increment made when the upload was sent.
 */
package app.avatar;

import avatar.cache.AvatarImageEntry;

import app.dialog.MenuPanel;

import app.platform.Text;

import app.protocol.Callback;
import app.protocol.Response;

import app.resource.ResourceFile;

public final class AvatarUploadHandler extends Callback {
    /**
     * The screen sets this to itself right after creating the handler, before the upload starts.
     */
    public AvatarUploadScreen owner = (AvatarUploadScreen) current;

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 6000:  // 头像上传结果
            {
                int type = response.type;

                if (type >= 0) {
                    owner.gameState.missionData.refreshType30();

                    // The old file at the avatar URL is deleted before the new picture is cached
                    // under the same URL, so later loadEntry calls for that URL return the
                    // uploaded image.
                    ResourceFile.delete(owner.gameState.player.avatarUrl);

                    AvatarImageEntry entry = new AvatarImageEntry();
                    entry.setImage(owner.avatarImage);
                    entry.url = owner.gameState.player.avatarUrl;
                    owner.gameState.avatarCache.saveEntry(entry);

                    // Requests state 0 on the screen's next updateTree, which puts avatarImage
                    // into image view node 10 again.
                    owner.userData = 0;
                } else {
                    owner.gameState.playerStats.playSound(13);
                    new MenuPanel().openAt(new Text("头像上传失败!"), 1, null);
                }

                owner.gameState.stateMachine.seedHandler = null;
                owner.gameState.stateMachine.decrementRequestCount();
            }
            break;
        }
    }

    @Override
    public final void setIndex(int errCode) {
        owner.gameState.stateMachine.seedHandler = null;
        owner.gameState.stateMachine.decrementRequestCount();
    }
}
