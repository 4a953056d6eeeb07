package app.action;

import app.base.GameController;
import app.city.LevelScene;
import app.dialog.ScrollableList;
import app.platform.ObjectList;
import app.reward2.FeatureReward;
import app.social2.SocialPlay;
import app.village12.ManorApi;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sprite.Sprite;
import standin.server.GameServer;

import zenlavia.wom.cmge.Play;

/**
 * Test helper for the jobs of the maps, quests, mini-games and rewards: finds things in the running game's scene tree and opens a
 * screen from the world's HUD by tapping its entry in the HUD's activity list.
 */
public final class Hud {

    private Hud() {
    }

    /** Runs a piece of game code under the lock that serialises the game's steps and draws. */
    public static void inGame(Runnable code) throws Exception {
        Field field = GameController.class.getDeclaredField("lock");
        field.setAccessible(true);
        synchronized (field.get(null)) {
            code.run();
        }
    }

    /** The world's HUD (app.action.VillageScene), once the world takes input. */
    public static VillageScene hud(Play play) throws Exception {
        play.until("the world's HUD to take input", 20, () -> play.current() instanceof LevelScene
                && ((LevelScene) play.current()).controller != null && play.current().interactive
                && !Sprite.hasChildren(play.scenes()));
        return ((LevelScene) play.current()).controller;
    }

    /** Unlocks the features on the client, as a finished mission's "enable" reward does. */
    public static void unlock(int... features) throws Exception {
        inGame(() -> {
            for (int feature : features) {
                FeatureReward reward = new FeatureReward();
                reward.featureId = feature;
                reward.unlockFeature();
            }
        });
    }

    /**
     * Opens the role's activity window of the name (period, activity, rush, build, bounty, idle:
     * role.tables "activityTime", which the manor load sends) from a minute before now for a day.
     */
    public static void window(GameServer.Role role, String name, int now) {
        try {
            JSONObject times = role.tables.optJSONObject("activityTime");
            if (times == null) {
                times = new JSONObject();
                role.tables.put("activityTime", times);
            }
            times.put(name, new JSONObject().put("start", now - 60).put("end", now + 86400));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the God of Wealth leave at once (seed CaiShen with no time), before the start: the HUD
     * offers the fruit machine (entry 25) only while he is away, and he comes at the login.
     */
    public static void godAway(Play play) throws JSONException {
        play.server.putSeed("CaiShen", new JSONObject().put("num", 4).put("time", 0)
                .put("FBPrice", new JSONArray().put(new JSONObject().put("FBPrice", 10))));
    }

    /**
     * The device's clock passes its midnight: the stand-in's clock and the game's (the server time
     * it took last, GameState.calendar, which it counts on from) move on together to just past it.
     * No tap moves a clock. They move while no reply is pending: one stamped before the move would
     * be read far off the game's clock, and the game would reload in place.
     */
    public static void pastMidnight(Play play) throws Exception {
        boolean[] moved = {false};
        play.until("no reply pending to move the clocks", 20, () -> {
            try {
                inGame(() -> {
                    if (play.game().stateMachine.getPendingRequestCount() == 0) {
                        int zone = app.platform.DateTime.getTimezoneOffsetHours() * 3600;
                        int now = play.server.now();
                        int step = ((now + zone) / 86400 + 1) * 86400 - zone + 5 - now;
                        play.server.setClockOffset(now - System.currentTimeMillis() / 1000L + step);
                        play.game().calendar.addMillis(step * 1000);
                        moved[0] = true;
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return moved[0];
        });
    }

    /**
     * Starts a new day as the day's refresh does (manor/index/refreshByDay 1109): the world is
     * built again and tells of the new day in a message, which is let go.
     */
    public static void newDay(Play play) throws Exception {
        inGame(ManorApi::refreshManorByDay);
        play.until("the new day", 20, () -> "新的一天开始了，数据已经更新。".equals(play.messageText()));
        play.until("the new day's message to go", 20, () -> play.messagePanel() == null);
    }

    /**
     * Opens entry n of the HUD's activity list as a player does: waits for its row, drags the list
     * until the row lies whole inside it when it is off screen, and taps the row.
     */
    public static void open(Play play, int entry) throws Exception {
        VillageScene hud = hud(play);
        ScrollableList list = hud.cityPanel;
        play.until("entry " + entry + " in the HUD's activity list", 10, () -> row(hud, entry) != null);
        play.until("entry " + entry + " inside the activity list", 20, () -> {
            // The list eases into place after each change: nothing is judged before it rests.
            if (list.velocity != 0 || list.scrollOffset > 0
                    || list.scrollOffset < Math.min(0, list.screenWidth - list.contentSize) * 100) {
                return false;
            }
            int x = Sprite.getGlobalX(list) + row(hud, entry).posX;
            int left = Sprite.getGlobalX(list);
            int right = left + list.screenWidth;
            if (x >= left && x + list.itemSize <= right) {
                return true;
            }
            try {
                // A drag longer than a tap's 8 px, held still before the release so that the list
                // does not coast on.
                int by = x < left ? left - x + 12 : right - x - list.itemSize - 12;
                int y = Sprite.getGlobalY(list) + list.screenHeight / 2;
                int from = left + list.screenWidth / 2;
                play.press(from, y);
                play.frames(3);
                play.move(from + by, y);
                play.frames(3);
                play.release(from + by, y);
                play.frames(3);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return false;
        });
        MapScreen row = row(hud, entry);
        play.tap(Sprite.getGlobalX(list) + row.posX + list.itemSize / 2, Sprite.getGlobalY(list) + list.screenHeight / 2);
    }

    /**
     * Opens entry n of the HUD's menu as a player does: taps the menu button (node 13) and, once
     * the menu's two popups stand, the entry's cell (5, 14, 11, 17, 12, 18 in the upper popup; 9,
     * 20, 15, 23 in the lower one).
     */
    public static void menu(Play play, int entry) throws Exception {
        VillageScene hud = hud(play);
        play.tap(hud.viewTemplate, 13);
        play.until("entry " + entry + " of the HUD's menu", 10, () -> menuEntry(hud, entry) != null);
        PageScreen cell = menuEntry(hud, entry);
        play.tap(Sprite.getGlobalX(cell) + cell.screenWidth / 2, Sprite.getGlobalY(cell) + cell.screenHeight / 2);
    }

    /** The cell of entry n in the HUD's menu popups, once they stand still; or null. */
    private static PageScreen menuEntry(VillageScene hud, int entry) {
        Sprite[] popups = { hud.topPopup, hud.bottomPopup };
        ScrollableList[] lists = { hud.topPopup == null ? null : hud.topPopup.pageCache,
                hud.bottomPopup == null ? null : hud.bottomPopup.pageCache };
        for (int p = 0; p < 2; p++) {
            if (lists[p] == null || !popups[p].interactive || Sprite.hasChildren(popups[p])
                    || lists[p].scrollOffset != 0 || lists[p].velocity != 0) {
                continue;
            }
            for (int i = 0; i < lists[p].sprites.size(); i++) {
                PageScreen cell = (PageScreen) lists[p].sprites.get(i);
                if (cell != null && cell.active && cell.target != null && cell.target.value == entry) {
                    return cell;
                }
            }
        }
        return null;
    }

    /** The row of entry n in the HUD's activity list, or null. */
    public static MapScreen row(VillageScene hud, int entry) {
        ObjectList rows = hud.cityPanel.sprites;
        for (int i = 0; i < rows.size(); i++) {
            MapScreen row = (MapScreen) rows.get(i);
            if (row != null && row.target != null && row.target.value == entry) {
                return row;
            }
        }
        return null;
    }
}
