package app.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import app.action.Hud;
import app.dialog.PlainList;
import app.pet.Pet;
import app.pet.PetPlay;
import app.platform.Rect2;
import app.player.PlayerEntry;
import app.social2.SocialPlay;
import app.state.village.VillageBehavior;
import app.worship.VillageWorshipScene;
import app.worship.WorshipScene;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LevelSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 40, visiting a friend: the world opened for a friend (the worship page's visit: the
     * friend as playerHolder.player, kind 4) asks for the friend's manor (manor/index/friend 1029)
     * and shows the friend's player and pets as the server keeps them; the player's own bag stays
     * as it was.
     */
    /**
     * Visits the friend from the own world as a player does: the worship page (the HUD's entry 15,
     * offered once worship is unlocked, feature 21, as its mission's reward does) lists the
     * statues of the friends who worshipped at the player's (myWorship vuIdFrom, read with the
     * day's refresh); a statue row's visit button (18) opens the friend's world.
     */
    public static void visit(Play play, GameServer.Role friend) throws Exception {
        play.until("the popups to go", 10, () -> play.game().mapState.sprites.size() == 0
                && !Sprite.hasChildren(play.game().mapState));
        GameServer.Role me = play.server.role(play.game().player.uid);
        me.tables.put("myWorship", new JSONObject().put("wLevel", 1).put("wLevelExp", 0).put("wTimes", 0)
                .put("lastDateline", 0).put("dunExpTimes", 0).put("vuId", "").put("vuIdFrom", String.valueOf(friend.uid)));
        Hud.newDay(play);
        Hud.unlock(21);
        Hud.open(play, 15);
        // The statues' list eases into place: its row is tapped once the list rests.
        play.until("the friend's statue", 20, () -> GameStep.find(play, VillageWorshipScene.class, s -> s.interactive) != null
                && GameStep.find(play, WorshipScene.class, s -> s.target.friendId == friend.uid
                        && ((PlainList) s.parent).offset == 0) != null);
        play.tap(GameStep.find(play, WorshipScene.class, s -> s.target.friendId == friend.uid).context, 18);
    }

    @Test
    public void visitShowsTheFriendsManorAsTheServerKeepsIt() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        PetPlay.toWorldWithPets(play, 1, 1);
        GameServer.Role friend = SocialPlay.addRole(play.server, "阿强");
        int friendPet;
        synchronized (play.server) {
            friendPet = PetCalls.givePet(friend, 3, 5, play.server.now());
        }
        SocialPlay.befriend(play, friend);
        PlayerEntry entry = app.GameSession.getInstance().resources.findFriend(friend.uid);
        assertNotNull(entry);

        visit(play, friend);
        play.until("the friend's manor", 20, () -> play.idle() && play.game().playerHolder.pets.size() > 0);

        Pet shown = play.game().playerHolder.getPet(friendPet);
        assertNotNull(shown);
        assertEquals(3, shown.template.id);
        assertEquals(5, shown.getLevel());
        ManorScene manor = GameStep.find(play, ManorScene.class);
        assertSame(entry, manor.mapData);
        assertEquals(1, play.game().pets.bag.getPetCount());
    }

    /**
     * Job 40, the flying treasure chest: once unlocked (feature 18, flytreasurechest, a mission's
     * reward) the own world sends a chest over the manor at frame 3599 of its count; a tap on it
     * asks for its gold (villagecp/user/onlineAmt 1095): the client adds what the server gives,
     * the seed's FlyTreasureChest Amt at level 1 (100), and the server keeps the same.
     */
    @Test
    public void tappedTreasureChestPaysItsGold() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        GameServer.Role me = play.server.role(play.game().player.uid);
        int gold = me.values[GameServer.GOLD];
        Hud.unlock(18);
        ManorScene manor = GameStep.find(play, ManorScene.class);
        // The world's frame count is set just short of the chest's frame instead of drawing 3600.
        GameStep.run(play, () -> manor.zoomLevel = 3598);
        play.until("the chest over the manor", 20, () -> {
            VillageBehavior chest = chest(manor);
            return chest != null && chest.sprite.model.isDone() && chest.sprite.pivotX == 1;
        });
        // The chest comes over a random tile, which the view may not show or the HUD may cover:
        // the map is dragged from the view's middle, a quarter of the view at most each time,
        // until the chest stands in the view's middle half, as a player brings it into sight.
        int width = manor.camera.tileWidth;
        int height = manor.camera.tileHeight;
        Rect2 at = manor.camera.getBounds(chest(manor).sprite);
        for (int i = 0; i < 20; i++) {
            int dx = width / 2 - at.x - at.width / 2;
            int dy = height / 2 - at.y - at.height / 2;
            if (Math.abs(dx) <= width / 4 && Math.abs(dy) <= height / 4) {
                break;
            }
            int x = width / 2 + Math.max(-width / 4, Math.min(width / 4, dx));
            int y = height / 2 + Math.max(-height / 4, Math.min(height / 4, dy));
            play.press(width / 2, height / 2);
            play.frames(3);
            play.move(x, y);
            play.frames(3);
            play.release(x, y);
            play.frames(10);
            at = manor.camera.getBounds(chest(manor).sprite);
        }
        play.tap(at.x + at.width / 2, at.y + at.height / 2);
        play.until("the chest's gold", 20, () -> play.idle() && play.server.callCount("villagecp/user/onlineAmt") == 1);

        assertEquals(gold + 100, me.values[GameServer.GOLD]);
        assertEquals(gold + 100, play.game().getGold());
    }

    /** The flying treasure chest over the manor, or null. */
    private static VillageBehavior chest(ManorScene manor) {
        for (int i = 0; i < manor.overlays.size(); i++) {
            if (manor.overlays.get(i) instanceof VillageBehavior) {
                return (VillageBehavior) manor.overlays.get(i);
            }
        }
        return null;
    }
}
