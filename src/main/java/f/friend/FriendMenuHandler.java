/*
 * Reacts to a choice in the friend popup menu held by FriendMenuScreen. With action 0, the
 * detached data is the chosen label text, compared against the screen's five label fields. The
 * match decides whether to add the friend, visit their base, open chat, send a fight request, or
 * ask for confirmation before deleting. The delete choice creates a second handler with action 1
 * for the confirmation dialog. Action 1 removes the friend locally, rebuilds the friends screen
 * and sends the removeFriend request.
 */
package f.friend;

import app.GameSession;
import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.dialog.DialogBox;
import app.friends.FriendsScreen;
import app.platform.Text;
import app.profile.load.ChatScreen;
import app.social.invite.AddFriendDialog;
import app.village12.ArenaDungeonSender;
import app.village12.UserInfoApi;
import sprite.FinishHandler;
import sprite.Scene;

public final class FriendMenuHandler extends FinishHandler {
    public int action;
    public FriendMenuScreen owner;

    {
        this.owner = (FriendMenuScreen) current;
    }

    @Override
    public final void detach(BaseState data) {
        switch (this.action) {
            case 0:
                Text text = (Text) data;
                // Labels are compared by text content; a text matching none of them does nothing
                // and leaves the menu open.
                if (text.equalsText(this.owner.addFriendLabel)) {
                    // A full friend list skips the dialog without notice, but the menu still
                    // closes.
                    if (!GameSession.getInstance().resources.isFriendListFull()) {
                        new AddFriendDialog().openAddFriendDialog(this.owner.menu);
                    }
                    this.owner.showMenu();
                } else if (text.equalsText(this.owner.visitLabel)) {
                    // The friend becomes the game's current player before createScene(4, 1, false)
                    // builds the next scene.
                    this.owner.game.playerHolder.player = this.owner.menu;
                    this.owner.game.saveBase.createScene(4, 1, false);
                    this.owner.showMenu();
                } else if (text.equalsText(this.owner.messageLabel)) {
                    new ChatScreen().open(null, this.owner.menu.uid);
                    this.owner.showMenu();
                } else if (text.equalsText(this.owner.challengeLabel)) {
                    // The menu stays open here; FriendFightHandler closes it when the reply has
                    // type 0.
                    FriendFightHandler fightHandler = new FriendFightHandler();
                    fightHandler.owner = this.owner;
                    ArenaDungeonSender.sendGetUserFight(
                            fightHandler, this.owner.menu.uid, this.owner.menu.name);
                } else if (text.equalsText(this.owner.deleteLabel)) {
                    FriendMenuHandler deleteHandler = new FriendMenuHandler();
                    deleteHandler.init(this.owner, 1);
                    // The dialog gets the new action-1 instance, so its detach runs the removal
                    // branch below.
                    new DialogBox().open(new Text("\u5220\u9664\u597d\u53cb"),
                            new Text("\u5220\u9664\u597d\u53cb\u4e0d\u80fd\u6062\u590d\uff0c\u662f\u5426\u7ee7\u7eed\uff1f"), 0x6,
                            deleteHandler, null);
                }
                break;
            case 1:
                // The friend leaves the local list at once; the removeFriend reply (577) carries
                // no list to reload it from.
                GameSession session = GameSession.getInstance();
                // Friends are keyed by the uid turned into Text, and flag is cleared on the same
                // PlayerEntry the menu holds.
                session.resources.friends.removeByKey(Text.fromInt(this.owner.menu.uid));
                this.owner.menu.flag = false;

                // A FriendsScreen must be found under userListView for rebuildEntries to run.
                FriendsScreen friendsScreen = (FriendsScreen) Scene
                        .findSprite(this.owner.game.uiEngine, this.owner.game.userListView, true);
                friendsScreen.rebuildEntries();
                UserInfoApi userInfoApi = this.owner.game.stateMachine.matchHandler;
                int userId = this.owner.menu.uid;
                GameState gameState = GameState.getInstance();
                Text text1 = new Text("user");
                Text text2 = new Text("friend");
                Text text3 = new Text("removeFriend");
                // The request body carries only fuid set to the friend's uid.
                ConfigNode config = new ConfigNode();
                Text fuid = new Text();
                fuid.setValue("fuid");
                config.put(fuid, userId);
                gameState.stateMachine.sendRequest(gameState.stateMachine.apiHost, text1, text2, text3, 0x241, config, false, true, true, null);
                this.owner.showMenu();
        }
    }

    public final void init(FriendMenuScreen owner, int action) {
        this.owner = owner;
        this.action = action;
    }
}
