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

    /**
     * The geo map (kind 5) opened from the world HUD's city panel (ActionHandler 2, entry 6), once
     * it is at rest and its fade-in has ended (taps during the fade are ignored).
     */
    public static MapScene openMap(Play play) throws Exception {
        Hud.open(play, 6);
        play.until("the geo map to take input", 30, () -> {
            MapScene map = GameStep.find(play, MapScene.class);
            return map != null && map.userData == 5 && play.current().interactive
                    && !sprite.Sprite.hasChildren(play.scenes());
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
        assertFalse(play.game().nearbyPlayers.items.size() > 1);
    }

    /**
     * Job 56: travelling to the point under the map's centre (the travel question's yes,
     * VillageActionHandler step 10) costs Travel.FBPricePKM diamonds for each started km from
     * home: a level 1 player with the diamonds travels, pays on both sides (residence/travel
     * 1505) and the trip begins on the server and the client. Ending it (1506) brings the player
     * home on both sides and the map stays there, until a drag pans it: then the player's place
     * follows the map's new centre.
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

        // The map's travel button (ui36 node 4) is hidden by app/village13/VillageScene and
        // nothing shows it: no tap reaches the travel question, so its yes is run.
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

        // Ending the trip is the same hidden button's question (是否立即结束旅行？): its yes is run.
        GameStep.run(play, () -> {
            VillageActionHandler end = new VillageActionHandler();
            end.setup(map, 12);
            end.detach(null);
        });
        // The UI thread may move the map only after the game's next step, as on a device: one
        // frame is drawn and the game steps before the main looper (the UI thread here) runs.
        play.gl(() -> play.renderer.onDrawFrame(play.gl));
        GameStep.run(play, () -> { });
        // The map ends where the client's place is once the way home has been drawn.
        play.until("the way home", 20, () -> play.server.callCount("villagecp/residence/endTravel") == 1
                && play.idle() && app.geo.MapController2.mapCore.mapView.getMapCenter().getLatitudeE6()
                        == play.game().player.location.latitude * 10);
        assertEquals(LAT - 2000, play.game().residenceInfoData.travel.location.latitude);
        assertEquals(LAT - 2000, role.lat);
        assertEquals(LNG, role.lng);
        assertEquals(LAT - 2000, play.game().player.location.latitude);
        assertEquals(LNG, play.game().player.location.longitude);

        // A drag pans the map view itself, as the map SDK does on the UI thread (the test's
        // thread here): once the move home has run, the map's follow takes the place under the
        // new centre, and the area it reports from there (user/friend/nearest 566) brings the
        // player the stand-in keeps there.
        GameServer.Role there = SocialPlay.addRole(play.server, "远处");
        there.lat = LAT + 3000;
        there.lng = LNG;
        app.geo.MapController2.mapCore.mapView.getController().setCenter(
                new com.baidu.mapapi.GeoPoint((LAT + 3000) * 10, LNG * 10));
        play.until("the place panned to", 20, () -> play.game().player.location.latitude == LAT + 3000
                && play.idle() && map.sprites.size() == 1);
        assertEquals(LNG, play.game().player.location.longitude);
        assertEquals(there.uid, ((PlayerEntry) ((VillageView) map.sprites.get(0)).config).uid);
    }

    /**
     * The radar upgrade (app/pet4/UpgradeView, ui71) from the map's button 1: a level 6 player
     * upgrades the radar to level 2 for its 20 diamonds (catch/radaruplevel 1504) on both sides,
     * and the map shows the new level.
     */
    @Test
    public void radarUpgradesFromTheMap() throws Exception {
        play = new Play();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            r.values[GameServer.LEVEL] = 6;
            r.values[GameServer.DIAMONDS] = 100;
        });
        MapScene map = app.hunt.HuntSceneTest.mapAtRest(play);
        assertEquals(1, play.game().residenceInfoData.radar.level);

        play.tap(map.background, 1);
        play.until("the radar upgrade", 10, () -> GameStep.popup(play, app.pet4.UpgradeView.class) != null
                && GameStep.popup(play, app.pet4.UpgradeView.class).interactive);
        play.tap(GameStep.popup(play, app.pet4.UpgradeView.class).sprite, 3);
        play.until("the upgrade", 20, () -> play.server.callCount("villagecp/catch/radaruplevel") == 1
                && play.idle() && GameStep.popup(play, app.pet4.UpgradeView.class) == null);

        assertEquals(2, VillageCalls.radarState(role).getInt("radarLevel"));
        assertEquals(2, play.game().residenceInfoData.radar.level);
        assertEquals(80, role.values[GameServer.DIAMONDS]);
        assertEquals(80, play.game().getDiamonds());
        assertEquals("雷达2级", map.titleLabel.text.toString());
    }
}
