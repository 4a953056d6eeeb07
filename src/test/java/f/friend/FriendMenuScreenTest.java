package f.friend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.GameSession;
import app.dialog.DialogBox;
import app.friends.FriendsScreen;
import app.friends.LoginDaysScreen;
import app.social2.SocialPlay;

import game.view.PlayScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FriendMenuScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 85: on a visit, the friends list's row of a friend opens the friend menu; "delete
     * friend", confirmed, sends user/friend/removeFriend (577): the server ends the friendship on
     * both sides and the friend leaves the client's list.
     */
    @Test
    public void deletesAFriend() throws Exception {
        play = new Play();
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role other = SocialPlay.addRole(play.server, "阿明");
        SocialPlay.befriend(play, other);

        GameStep.run(play, () -> {
            play.game().playerHolder.player = GameSession.getInstance().resources.findFriend(other.uid);
            play.game().saveBase.createScene(4, 1, false);
        });
        play.until("the visit's HUD", 30, () -> play.idle() && GameStep.find(play.scenes(), PlayScene.class) != null
                && play.current().interactive && play.scenes().children.size() == 0);
        PlayScene hud = GameStep.find(play.scenes(), PlayScene.class);
        play.frames(3);
        play.tap(hud.renderer, 14);
        play.until("the friends list", 10, () -> hud.subScene != null && hud.subScene.friendsList != null
                && row(hud.subScene, other.uid) != null
                && SocialPlay.resting(hud.subScene.friendsList, row(hud.subScene, other.uid)));

        SocialPlay.tap(play, row(hud.subScene, other.uid));
        play.until("the friend menu", 10,
                () -> GameStep.popup(play, FriendMenuScreen.class, s -> s.interactive) != null);
        FriendMenuScreen menu = GameStep.popup(play, FriendMenuScreen.class, s -> s.interactive);
        play.frames(3);
        FriendListItem delete = option(menu, menu.deleteLabel.toString());
        SocialPlay.tap(play, delete);
        play.until("the confirmation", 10, () -> GameStep.popup(play, DialogBox.class, s -> s.interactive) != null);
        DialogBox confirm = GameStep.popup(play, DialogBox.class, s -> s.interactive);
        play.frames(3);
        play.tap(confirm.panel, 4);
        play.until("the removal", 10, () -> play.idle() && !me.friends.contains(other.uid));

        assertFalse(other.friends.contains(me.uid));
        assertNull(GameSession.getInstance().resources.findFriend(other.uid));
        assertNull(row(hud.subScene, other.uid));
    }

    static LoginDaysScreen row(FriendsScreen list, int uid) {
        for (int i = 0; i < list.friendsList.sprites.size(); i++) {
            Object s = list.friendsList.sprites.get(i);
            if (s instanceof LoginDaysScreen && ((LoginDaysScreen) s).pageModel != null
                    && ((LoginDaysScreen) s).pageModel.uid == uid) {
                return (LoginDaysScreen) s;
            }
        }
        return null;
    }

    private static FriendListItem option(FriendMenuScreen menu, String label) {
        sprite.Scene list = (sprite.Scene) menu.sprites.get(0);
        for (int i = 0; i < list.sprites.size(); i++) {
            FriendListItem item = (FriendListItem) list.sprites.get(i);
            if (item.getItemData() != null && item.getItemData().toString().equals(label)) {
                return item;
            }
        }
        throw new AssertionError("no option " + label);
    }
}
