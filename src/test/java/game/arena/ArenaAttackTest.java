package game.arena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.battle2.TopPopup;
import app.battle4.BattleEndPage;
import app.layout.AnchoredNode;
import app.pet.PetPlay;
import app.social2.SocialPlay;

import game.escort.EscortScene;
import game.escort.EscortSprite;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ArenaAttackTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The escort map's sprite of a role's escort once its picture is loaded, or null. */
    private EscortSprite escortOf(int uid) {
        EscortScene road = GameStep.find(play, EscortScene.class);
        if (road == null || !road.interactive) {
            return null;
        }
        for (int i = 0; i < road.sprites.size(); i++) {
            EscortSprite s = (EscortSprite) road.sprites.get(i);
            if (s.escortRoute.uid == uid && s.sprite.model.isDone()) {
                return s;
            }
        }
        return null;
    }

    /**
     * Robs the owner's escort by taps: the robbery popup's rob button (6), the fight played back
     * (kind 9) and its outcome reported (finishRob).
     */
    private void rob(GameServer.Role owner) throws Exception {
        ArenaAttack attack = openRobbery(owner, 0);
        play.tap(attack.scene, 6);
        play.untilKind(9, 30);
        play.until("the robbery reported", 10, () -> play.server.callCount("villagecp/escort/finishRob") == 1
                && play.idle());
    }

    /**
     * Plays to the world as a robber with a strong pet while another role's escort (money 2000,
     * robbed robbedTimes times) is on the road, opens the escort road (HUD entry 12, kind 8) and
     * taps that escort: returns the robbery popup once it takes input.
     */
    private ArenaAttack openRobbery(GameServer.Role owner, int robbedTimes) throws Exception {
        synchronized (play.server) {
            PetCalls.givePet(owner, 1, 1, play.server.now());
            owner.tables.put("myEscort", new JSONObject().put("NPCId", 1).put("money", 2000).put("reputation", 20)
                    .put("moneyRemnant", 2000).put("reputationRemnant", 20)
                    .put("escortDateline", play.server.now() + 3000).put("robedTimes", robbedTimes)
                    .put("escortTimes", 1));
        }
        // The HUD offers the escort road (entry 12) once escorts are unlocked (feature 20, as
        // their mission's reward does) and a robbery is left.
        Hud.unlock(20);
        Hud.open(play, 12);
        play.until("the escort on the road", 30, () -> escortOf(owner.uid) != null);
        play.frames(3);
        app.sprite.Sprite car = escortOf(owner.uid).sprite;
        // the hit box the escort map tests: the picture's bounds at the sprite's scale
        play.tap(car.cellX + (car.bounds.x + car.bounds.width / 2) * car.scaleW / 10000,
                car.cellZ + (car.bounds.y + car.bounds.height / 2) * car.scaleH / 10000);
        play.until("the robbery popup", 10, () -> {
            ArenaAttack a = GameStep.find(play, ArenaAttack.class);
            return a != null && a.interactive;
        });
        ArenaAttack attack = GameStep.find(play, ArenaAttack.class);
        assertEquals(owner.uid, attack.target.uid);
        play.frames(3);
        return attack;
    }

    /**
     * Job 33: another player's escort walks the escort road (HUD entry 12, kind 8; getProcession
     * 6603); tapping it opens the robbery popup, whose rob button fetches both teams
     * (getuserfight 6607); the fight is played back (kind 9) and its outcome reported
     * (finishRob 6608): a won robbery pays the robber the share the client computed (the rob
     * rules' profit rate of the escort's money) and takes it from the escort.
     */
    @Test
    public void robbingAnEscortFightsAndTakesItsShare() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role me = PetPlay.toWorldWithPets(play, 2, 10);
        GameServer.Role owner = SocialPlay.addRole(play.server, "镖师");
        int gold = me.values[GameServer.GOLD];
        rob(owner);
        assertEquals(1, play.server.callCount("villagecp/arena/getuserfight"));
        boolean won = ((TopPopup) play.current()).config.battleState.reachable;
        // rob rule baseProfitRate 10 (MapCalls' escort seed), both at level 1: 10% of 2000
        int share = won ? 200 : 0;
        assertEquals(gold + share, me.values[GameServer.GOLD]);
        JSONObject escort = owner.tables.getJSONObject("myEscort");
        assertEquals(2000 - share, escort.getInt("moneyRemnant"));
        assertEquals(won ? 1 : 0, escort.getInt("robedTimes"));
        assertEquals(1, play.game().escortData.robTimes);
    }

    /**
     * Job 33, the wait between robberies: after a robbery the escort road shows the rob timer
     * (the seed's rob CD, 600 s) and its clear button (3), whose dialog, confirmed, ends the wait
     * for diamonds (villagecp/escort/clearcdRob 6605): the client and the server take the
     * SpeedUp 'rob' price (1 a started 300 s of the wait left: 2) and the client's wait is over.
     */
    @Test
    public void clearingTheRobWaitCostsDiamonds() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(GameServer.DIAMONDS, 20);
        GameServer.Role me = PetPlay.toWorldWithPets(play, 2, 10);
        GameServer.Role owner = SocialPlay.addRole(play.server, "镖师");
        rob(owner);
        play.until("the fight's result page", 90, () -> GameStep.find(play, BattleEndPage.class) != null);
        BattleEndPage end = GameStep.find(play, BattleEndPage.class);
        play.frames(8);
        play.tap(end.view, 9);
        play.untilKind(8, 20);
        play.until("the rob timer and its clear button", 30, () -> {
            EscortScene road = GameStep.find(play, EscortScene.class);
            return road != null && road.interactive && road.userData == 1
                    && ((AnchoredNode) road.escortWindow.nodeAt(3)).visible;
        });
        play.tap(GameStep.find(play, EscortScene.class).escortWindow, 3);
        play.tapDialog(4);
        play.until("the server's answer", 20, () -> play.idle() && play.server.callCount("villagecp/escort/clearcdRob") == 1);

        assertEquals(18, me.values[GameServer.DIAMONDS]);
        assertEquals(18, play.game().player.resources.getValue(0));
        assertEquals(0, GameStep.find(play, EscortScene.class).remainingRobCooldown(play.game().mapHolder2.currentTime()));
    }

    /**
     * Job 33, the wait between robberies and the day's robberies over a re-login: the server
     * keeps the time of the last robbery (robDateline) and the day's robberies (robTimes) in the
     * role's escort and the client reads them back from the manor load, so after a restart both
     * count the same wait (the seed's rob CD set to an hour here, to outlast the restart's drifted
     * clock) and the same robberies: the client still holds the player back.
     */
    @Test
    public void theRobWaitOutlastsARelogin() throws Exception {
        play = new Play();
        play.server.seed().getJSONObject("escort").getJSONObject("rob").put("CD", 3600);
        play.start();
        GameServer.Role me = PetPlay.toWorldWithPets(play, 2, 10);
        GameServer.Role owner = SocialPlay.addRole(play.server, "镖师");
        rob(owner);

        GameStep.restart(play);
        int kept = me.tables.getJSONObject("myEscort").getInt("robDateline");
        assertTrue(kept + 3600 > play.server.now());
        assertEquals(kept, play.game().escortData.robDateline);
        assertTrue(play.game().escortData.remainingCd(play.game().mapHolder2.currentTime()) > 0);
        // The robbery counts today, unless the restart's ten minutes began a new day.
        int robbed = kept >= play.game().expireTime - 86400 ? 1 : 0;
        assertEquals(robbed, me.tables.getJSONObject("myEscort").getInt("robTimes"));
        assertEquals(robbed, play.game().escortData.robTimes);
    }

    /**
     * Job 33, a new day: the day's robberies start again at the role's first call of the day,
     * whichever it is; here the road's call after the fight tells the client of the new day,
     * which logs in again, and the manor load is the first to read the count: both sides count
     * none.
     */
    @Test
    public void aNewDayStartsTheRobberiesAgain() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role me = PetPlay.toWorldWithPets(play, 2, 10);
        GameServer.Role owner = SocialPlay.addRole(play.server, "镖师");
        rob(owner);
        assertEquals(1, me.tables.getJSONObject("myEscort").getInt("robTimes"));
        play.until("the fight's result page", 90, () -> GameStep.find(play, BattleEndPage.class) != null);
        BattleEndPage end = GameStep.find(play, BattleEndPage.class);
        app.GameState before = play.game();
        play.frames(8);
        play.server.setClockOffset(86400);
        play.tap(end.view, 9);
        play.until("the new day's login", 60, () -> play.game() != before && play.scenes().currentKind == 4
                && play.idle() && play.server.callCount("manor/index/") == 2);

        assertEquals(0, me.tables.getJSONObject("myEscort").getInt("robTimes"));
        assertEquals(0, play.game().escortData.robTimes);
    }

    /**
     * Job 33, the victim's limit: an escort already robbed as often as the rules allow
     * (robbedTimes 2) is spared: the rob button only says so, no fight is fetched and the
     * robber's day keeps all its robberies.
     */
    @Test
    public void escortRobbedTooOftenIsSpared() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWithPets(play, 2, 10);
        GameServer.Role owner = SocialPlay.addRole(play.server, "镖师");
        ArenaAttack attack = openRobbery(owner, 2);

        play.tap(attack.scene, 6);
        play.until("the refusal", 10, () -> "目标被拦截次数太多了，手下留情吧。".equals(play.messageText()));
        assertEquals(0, play.server.callCount("villagecp/arena/getuserfight"));
        assertEquals(0, play.game().escortData.robTimes);
        assertEquals(2000, owner.tables.getJSONObject("myEscort").getInt("moneyRemnant"));
    }
}
