package f.friend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.GameSession;
import app.action.Hud;
import app.dialog.DialogBox;
import app.friends.FriendsScreen;
import app.friends.LoginDaysScreen;
import app.social2.SocialPlay;
import app.worship.VillageWorshipScene;
import app.worship.WorshipScene;

import game.view.PlayScene;

import org.json.JSONObject;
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

        visit(other);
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

    /**
     * Visits the friend from the own world as a player can: the friend has worshipped at the
     * player's statue (the server keeps it in myWorship vuIdFrom; the day's refresh brings it),
     * and the worship page (HUD entry 15, offered once worship is unlocked: feature 21, as its
     * mission's reward does) lists the friend's statue, whose visit button (18) is tapped.
     */
    private void visit(GameServer.Role friend) throws Exception {
        play.server.role(play.game().player.uid).tables.put("myWorship", new JSONObject().put("wLevel", 1)
                .put("wLevelExp", 0).put("wTimes", 0).put("lastDateline", 0).put("dunExpTimes", 0).put("vuId", "")
                .put("vuIdFrom", String.valueOf(friend.uid)));
        // The day's refresh comes while the mailbox still fades out: its fade goes with it.
        Hud.newDay(play);
        Hud.unlock(21);
        Hud.open(play, 15);
        play.until("the friend's statue", 10, () -> GameStep.find(play, WorshipScene.class) != null);
        WorshipScene row = GameStep.find(play, WorshipScene.class);
        int[] last = { -1 };
        play.until("the statue's row in place", 10, () -> {
            int y = sprite.Sprite.getGlobalY(row);
            boolean still = row.active && y == last[0]
                    && GameStep.find(play, VillageWorshipScene.class).interactive;
            last[0] = y;
            return still;
        });
        play.tap(row.context, 18);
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
