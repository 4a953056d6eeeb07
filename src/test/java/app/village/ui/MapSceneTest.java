package app.village.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.pet.PetPlay;
import app.player.PlayerEntry;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.VillageCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class MapSceneTest {

    /** Where the map opens without a location fix (the map view's own centre), in 1/100000 degree. */
    static final int LAT = 3991500;
    static final int LNG = 11640400;

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The geo map (kind 5) opened from the world HUD's city panel (ActionHandler 2, entry 6), once it is at rest. */
    public static MapScene openMap(Play play) throws Exception {
        Hud.open(play, 6);
        play.until("the geo map", 30, () -> {
            MapScene map = GameStep.find(play, MapScene.class);
            return map != null && map.userData == 5;
        });
        return GameStep.find(play, MapScene.class);
    }

    /**
     * Job 56: the geo map reports the area it shows (user/friend/nearest 566) and shows the
     * players the server finds in it, each at its place on the map; a player far off is not shown.
     */
    @Test
    public void mapShowsThePlayersAround() throws Exception {
        play = new Play();
        GameServer.Role near = SocialPlay.addRole(play.server, "邻居");
        near.lat = LAT + 100;
        near.lng = LNG + 100;
        GameServer.Role far = SocialPlay.addRole(play.server, "远方");
        far.lat = LAT + 500000;
        far.lng = LNG;
        play.start();
        play.toWorld();

        MapScene map = openMap(play);
        // The map may still be panning to the player's position: wait until the view stands on it.
        play.until("the player placed", 20, () -> map.sprites.size() > 0 && map.sprites.get(0) != null
                && ((VillageView) map.sprites.get(0)).active && ((VillageView) map.sprites.get(0)).posX > 0
                && ((VillageView) map.sprites.get(0)).posX < map.screenWidth);

        assertTrue(play.server.callCount("user/friend/nearest") >= 1);
        assertEquals(1, map.sprites.size());
        VillageView shown = (VillageView) map.sprites.get(0);
        assertEquals(near.uid, ((PlayerEntry) shown.config).uid);
        assertTrue(shown.posX > 0 && shown.posX < map.screenWidth);
        assertFalse(play.game().clientLogic.items.size() > 1);
    }

    /**
     * Job 56: travelling to the point under the map's centre (the travel question's yes,
     * VillageActionHandler step 10) costs Travel.FBPricePKM diamonds for each started km from
     * home: a level 1 player with the diamonds travels, pays on both sides (residence/travel
     * 1505) and the trip begins on the server and the client.
     */
    @Test
    public void travelPaysItsKmInDiamonds() throws Exception {
        play = new Play();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            r.lat = LAT - 2000;
            r.lng = LNG;
            try {
                VillageCalls.home(r);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        MapScene map = openMap(play);
        play.until("the map's requests", 20, play::idle);
        assertEquals(1, play.game().getLevel());
        int diamonds = role.values[GameServer.DIAMONDS];
        app.geo.GeoCoordinate centre = app.geo.MapController2.pixelToGeo(map.screenWidth / 2, map.screenHeight / 2);
        int km = (app.geo.MapController2.calcDistance(centre.latitude, centre.longitude, LAT - 2000, LNG) + 999) / 1000;
        assertTrue(km * 2 > 1 && km * 2 <= diamonds);

        GameStep.run(play, () -> {
            VillageActionHandler yes = new VillageActionHandler();
            yes.setup(map, 10);
            yes.detach(null);
        });
        play.until("the trip", 20, () -> play.server.callCount("villagecp/residence/travel") == 1 && play.idle());

        assertEquals(diamonds - km * 2, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - km * 2, play.game().getDiamonds());
        int began = VillageCalls.home(role).getInt("travelDateline");
        assertTrue(began > 0);
        assertEquals(began, play.game().residenceInfoData.travel.travelDateline);
    }
}
