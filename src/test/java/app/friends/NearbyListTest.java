/*
 * Robolectric test that plays the game up to a simulated GPS fix and then checks the friends
 * list's nearby tab. Location and the GPS provider are switched on in the shadow LocationManager
 * before entering the world, and the fix is fed in afterwards. Two roles are then added on the
 * server and only one is befriended, so the other can only reach the list as a nearby player. The
 * play field is shared with the after-test hook, which stops it.
 */
package app.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.dialog.DialogBox;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {

    private Play play;

    /**
     * Runs after every test; the null check covers a test that failed before creating the game.
     */
    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 84, the players around: with the device's position found (a GPS fix after the login's
     * location search), the friends list on a visit asks for the players nearby
     * (user/friend/nearestNoMap 560 with the position as latlng); its second tab ("周围") lists
     * them. The server keeps the player's position; the tab shows the other player of the server.
     */
    @Test
    public void nearbyTabListsThePlayersAround() throws Exception {
        play = new Play();
        play.start();
        LocationManager location = (LocationManager) play.controller.get().getSystemService(Context.LOCATION_SERVICE);
        // Switched on before toWorld, so the login's location search finds an enabled GPS
        // provider.
        shadowOf(location).setLocationEnabled(true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        play.toWorld();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(location).simulateLocation(fix);
        play.until("the position", 10, () -> play.game().stateCode == 2);
        GameServer.Role me = play.server.role(play.game().player.uid);
        GameServer.Role friend = SocialPlay.addRole(play.server, "阿明");
        GameServer.Role stranger = SocialPlay.addRole(play.server, "阿强");
        SocialPlay.befriend(play, friend);

        FriendsScreen list = FriendsScreenTest.openFriendsList(play, friend);
        play.until("the players around", 10, () -> play.idle() && play.server.callCount("user/friend/nearestNoMap") > 0);
        // The server stores degrees times 100000: 31.23 gives 3123000 and 121.47 gives 12147000.
        assertEquals(3123000, me.lat);
        assertEquals(12147000, me.lng);
        // Tapping before the second tab exists and is active would miss it.
        play.until("the tabs", 10, () -> list.friendList.sprites.size() == 2
                && ((app.dialog.GridItem) list.friendList.sprites.get(1)).active);
        sprite.Sprite tab = (sprite.Sprite) list.friendList.sprites.get(1);
        // Taps the tab's centre: its global position plus half its screen size.
        play.tap(sprite.Sprite.getGlobalX(tab) + tab.screenWidth / 2, sprite.Sprite.getGlobalY(tab) + tab.screenHeight / 2);
        // nearbyList stays null until the tab has been opened, so it is checked first.
        play.until("the nearby list", 10, () -> list.nearbyList != null && list.currentView == list.nearbyList
                && nearbyRow(list, stranger.uid) != null);
        LoginDaysScreen row = nearbyRow(list, stranger.uid);
        assertNotNull(row);
        assertEquals("阿强", row.pageModel.name.toString());
        assertTrue("no location prompt", GameStep.popup(play, DialogBox.class, s -> s.interactive) == null);
    }

    /**
     * Returns the first LoginDaysScreen row whose model has this uid, or null; rows without a
     * model are skipped, and nearbyList must not be null.
     */
    static LoginDaysScreen nearbyRow(FriendsScreen list, int uid) {
        for (int i = 0; i < list.nearbyList.sprites.size(); i++) {
            Object s = list.nearbyList.sprites.get(i);
            if (s instanceof LoginDaysScreen && ((LoginDaysScreen) s).pageModel != null
                    && ((LoginDaysScreen) s).pageModel.uid == uid) {
                return (LoginDaysScreen) s;
            }
        }
        return null;
    }

}
