package app.social2;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import app.action.VillageScene;

import org.robolectric.shadows.ShadowAlertDialog;

import sprite.Scene;
import sprite.Sprite;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

/** Test helper of the social, shop, trade and profile tests: the world's HUD, the popup layer, taps on sprites, typing. */
public final class SocialPlay {

    private SocialPlay() {
    }

    /** Plays to the world (Play.toWorld) and waits until its scene takes input (the fade is over). */
    public static void toWorld(Play play) throws Exception {
        play.start();
        play.toWorld();
        play.until("the world to take input", 10, () -> play.current().interactive && play.scenes().children.size() == 0);
    }

    /** The world's HUD (app.action.VillageScene), tagged menuView. */
    public static VillageScene hud(Play play) {
        return (VillageScene) Scene.findSprite(play.game().saveBase, play.game().menuView, true);
    }

    /**
     * Plays to the world (toWorld) and taps the HUD's portrait (node 12), which opens the player's
     * own card (f.fight.FightScreen); returns the card once it takes input.
     */
    public static f.fight.FightScreen ownCard(Play play) throws Exception {
        toWorld(play);
        play.tap(hud(play).viewTemplate, 12);
        play.until("the player card", 10,
                () -> GameStep.popup(play, f.fight.FightScreen.class, s -> s.interactive) != null);
        f.fight.FightScreen card = GameStep.popup(play, f.fight.FightScreen.class, s -> s.interactive);
        play.frames(3);
        return card;
    }

    /** True when the list's item is shown and the list has stopped moving (rows slide in at first). */
    public static boolean resting(app.dialog.ScrollableList list, app.dialog.GridItem item) {
        return item.active && list.scrollOffset == 0 && list.velocity == 0;
    }

    /** Taps the middle of a sprite. */
    public static void tap(Play play, Sprite s) throws Exception {
        play.tap(Sprite.getGlobalX(s) + s.screenWidth / 2, Sprite.getGlobalY(s) + s.screenHeight / 2);
    }

    /** Types into the system text entry the game opened (app.input.TextInput) and presses OK. */
    public static void type(Play play, String text) throws Exception {
        play.until("the text entry", 10, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        play.frames(2);
    }

    /** Until GameServer.addRole: another player on server 1 who never logs in. */
    @SuppressWarnings("unchecked")
    public static GameServer.Role addRole(GameServer server, String name) throws Exception {
        java.lang.reflect.Constructor<GameServer.Role> make = GameServer.Role.class
                .getDeclaredConstructor(int.class, String.class, int.class);
        make.setAccessible(true);
        int uid = 900000 + server.roles().size();
        GameServer.Role role = make.newInstance(uid, "other:" + uid, 1);
        role.name = name;
        role.values[GameServer.LEVEL] = 1;
        java.lang.reflect.Field roles = GameServer.class.getDeclaredField("roles");
        roles.setAccessible(true);
        synchronized (server) {
            ((java.util.Map<Integer, GameServer.Role>) roles.get(server)).put(uid, role);
        }
        return role;
    }

    /** Until GameServer.sendMessage: a private message from one role to another. */
    @SuppressWarnings("unchecked")
    public static void sendMessage(GameServer server, int from, int to, String text) throws Exception {
        java.lang.reflect.Constructor<GameServer.Message> make = GameServer.Message.class
                .getDeclaredConstructor(int.class, int.class, String.class, int.class);
        make.setAccessible(true);
        java.lang.reflect.Field messages = GameServer.class.getDeclaredField("messages");
        messages.setAccessible(true);
        synchronized (server) {
            ((java.util.List<GameServer.Message>) messages.get(server)).add(make.newInstance(from, to, text, server.now()));
        }
    }

    /**
     * Makes another player the player's friend the way the program does: the other asks
     * (user/friend/inviteFriend on the server) and the player accepts in the mailbox's requests
     * tab (acceptFriend 573 reloads the client's friend list); the mailbox is closed again.
     */
    public static void befriend(Play play, GameServer.Role other) throws Exception {
        GameServer.Role me = play.server.role(play.game().player.uid);
        me.invites.add(other.uid);
        play.tap(hud(play).viewTemplate, 15);
        play.until("the mailbox", 10, () -> GameStep.popup(play, FriendsScreen.class, s -> s.interactive) != null);
        FriendsScreen mailbox = GameStep.popup(play, FriendsScreen.class, s -> s.interactive);
        play.until("the mailbox's requests", 10, () -> play.idle());
        tap(play, (Sprite) mailbox.window.sprites.get(1));
        play.until("the request row", 10, () -> mailbox.searchTab != null && requestRow(mailbox, other.uid) != null
                && resting(mailbox.searchTab, requestRow(mailbox, other.uid)));
        play.tap(requestRow(mailbox, other.uid).state, 4);
        play.until("the accept reply", 10, () -> play.idle() && me.friends.contains(other.uid)
                && app.GameSession.getInstance().resources.findFriend(other.uid) != null);
        play.tap(mailbox.panel, 1);
        play.until("the mailbox to close", 10,
                () -> GameStep.popup(play, FriendsScreen.class, s -> s.interactive) == null);
    }

    /** The request row of the mailbox's requests tab showing the player, or null. */
    public static app.friend.request.FriendRequestScreen requestRow(FriendsScreen mailbox, int uid) {
        for (int i = 0; i < mailbox.searchTab.sprites.size(); i++) {
            Object s = mailbox.searchTab.sprites.get(i);
            if (s instanceof app.friend.request.FriendRequestScreen
                    && ((app.friend.request.FriendRequestScreen) s).friendData != null
                    && ((app.friend.request.FriendRequestScreen) s).friendData.uid == uid) {
                return (app.friend.request.FriendRequestScreen) s;
            }
        }
        return null;
    }
}
