package app.pet4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.action.Hud;
import app.activity2.ActivityManager;
import app.activity2.TaskSlot;
import app.dialog.GridItem;
import app.hunt.HuntSceneTest;
import app.pet.PetPlay;
import app.shop2.PriceEntry;
import app.social2.SocialPlay;
import app.village.ui.MapScene;
import app.village8.VillageScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import standin.server.VillageCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetCaptureSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** The first monster the radar's sweep has found, or null. */
    private static ScanTask found(PetCaptureScene radar) {
        for (int i = 0; i < radar.monsterList.size(); i++) {
            ScanTask task = (ScanTask) radar.monsterList.get(i);
            if (task.found) {
                return task;
            }
        }
        return null;
    }

    /** A player of the level with the balls (and the radar's state) on the geo map at rest. */
    private GameServer.Role toMapWith(int balls, int level) throws Exception {
        play = new Play();
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            r.values[GameServer.MANA] = balls;
            r.values[GameServer.LEVEL] = level;
            try {
                VillageCalls.radarState(r);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        HuntSceneTest.mapAtRest(play);
        play.until("the map to take taps", 10, () -> play.current().interactive && !Sprite.hasChildren(play.scenes()));
        return role;
    }

    /** Opens the radar by a tap on the geo map's radar button (14); waits for its monsters. */
    private PetCaptureScene openRadar() throws Exception {
        play.tap(GameStep.find(play, MapScene.class).background, 14);
        play.until("the radar", 20, () -> {
            PetCaptureScene radar = GameStep.find(play, PetCaptureScene.class);
            return radar != null && radar.interactive && radar.monsterList.size() > 0 && play.idle();
        });
        return GameStep.find(play, PetCaptureScene.class);
    }

    /** Opens the radar (openRadar), waits for a found monster and taps it: its card shows. */
    private ScanTask cardOfAFoundMonster() throws Exception {
        return card(openRadar());
    }

    /** Waits for a found monster on the radar and taps it: its card shows. */
    private ScanTask card(PetCaptureScene radar) throws Exception {
        // The radar picks a monster while no card shows (canvas scale 0xffffff), the first hit of
        // its list where found monsters overlap.
        play.until("a monster found", 30, () -> found(radar) != null && radar.canvas.scale == 0xffffff);
        ScanTask task = found(radar);
        play.tap(task.point.cellX, task.point.cellZ);
        play.until("its card", 10, () -> radar.captured != null && radar.canvas.scale == -1);
        return radar.captured;
    }

    /**
     * Job 54: the radar capture opened from the geo map (button 14) reports its
     * cooldown (catch/synccd 1501), the sweep shows the monsters around; a tapped monster caught
     * with a spirit ball (catch/catch 1503) is the player's on the server and in the bag, and the
     * ball is spent on both sides. With the daily targets on (the stand-in's built-in table), the
     * radar, closed once no monster is left, counts for the day's "catchPet" target, and the server
     * keeps it (dailytarget/update 1092).
     */
    @Test
    public void radarCatchWithABallKeepsTheMonster() throws Exception {
        GameServer.Role role = toMapWith(5, 1);
        // The daily targets (17), as a mission's reward unlocks them.
        Hud.unlock(17);
        ActivityManager targets = play.game().dailyTargetData;
        play.until("the daily targets to run", 10, () -> targets.activeCount > 0);
        int pets = role.pets.size();
        ScanTask task = cardOfAFoundMonster();
        PetCaptureScene radar = GameStep.find(play, PetCaptureScene.class);
        assertEquals(1, play.server.callCount("villagecp/catch/synccd"));
        assertEquals(play.game().residenceInfoData.radar.cdEndTime, VillageCalls.radarState(role).getInt("cdEndTime"));

        play.tap(radar.canvas, 6);
        play.until("the catch", 20, () -> play.server.callCount("villagecp/catch/catch") == 1 && play.idle());

        assertEquals(pets + 1, role.pets.size());
        GameServer.Pet caught = role.pets.values().stream().reduce((a, b) -> b).get();
        assertEquals(task.pointInfo.id, caught.petId);
        assertNotNull(play.game().pets.bag.getPet(caught.myPetId));
        assertEquals(4, role.values[GameServer.MANA]);
        assertEquals(4, play.game().player.resources.getValue(5));
        assertTrue(radar.monsterList.indexOf(task) < 0);
        // The radar counts for the day's target as it closes (PetCaptureScene.update), once no
        // monster is left: the others are let go (their card's 1).
        while (radar.monsterList.size() > 0) {
            card(radar);
            play.tap(radar.canvas, 1);
            play.until("the monster gone", 10, () -> radar.captured == null && play.messagePanel() == null);
        }
        play.until("the radar closed", 10, () -> GameStep.find(play, PetCaptureScene.class) == null);
        play.until("the server to keep the day's catch", 10, () -> role.tables.optJSONObject("myDailyTarget") != null
                && role.tables.optJSONObject("myDailyTarget").optInt("catchPet") == 1);
        assertEquals(1, ((TaskSlot) targets.doneSlots.getByKey(targets.catchPetTask)).progress);
    }

    /**
     * Job 54: radar captures stack their cooldown: an opening adds PetCatch's Time to what is
     * left of it (restarting from now only when nothing is left) and reports it (synccd 1501),
     * so a second opening right after the first radar's end ends Time later than the first.
     */
    @Test
    public void capturesStackTheCooldown() throws Exception {
        GameServer.Role role = toMapWith(0, 1);
        PetCaptureScene radar = openRadar();
        assertEquals(1, play.server.callCount("villagecp/catch/synccd"));
        int first = VillageCalls.radarState(role).getInt("cdEndTime");
        assertTrue(first > play.server.now());
        // The radar goes back to the map once no monster is left: each is let go (its card's 1).
        while (radar.monsterList.size() > 0) {
            card(radar);
            play.tap(radar.canvas, 1);
            play.until("the monster gone", 10, () -> radar.captured == null && play.messagePanel() == null);
        }
        play.until("the radar closed", 10, () -> GameStep.find(play, PetCaptureScene.class) == null);
        openRadar();
        play.until("the second cooldown", 20, () -> play.server.callCount("villagecp/catch/synccd") == 2 && play.idle());

        assertEquals(first + 300, VillageCalls.radarState(role).getInt("cdEndTime"));
        assertEquals(first + 300, play.game().residenceInfoData.radar.cdEndTime);
    }

    /**
     * Job 54, the spirit ball shop (villagecp/user/monBall 6502), opened with no ball left from a
     * found monster's card (its ball button 6), lists the built-in seed's offers; one bought
     * (confirmed) adds its balls and takes its diamonds on the server as on the client.
     */
    @Test
    public void ballShopSellsTheSeedsOffers() throws Exception {
        GameServer.Role role = toMapWith(0, 1);
        int diamonds = role.values[GameServer.DIAMONDS];
        cardOfAFoundMonster();
        play.tap(GameStep.find(play, PetCaptureScene.class).canvas, 6);
        play.until("the ball shop's offers", 10, () -> {
            VillageScreen shop = GameStep.find(play, VillageScreen.class);
            return shop != null && shop.interactive && shop.battle.sprites.size() == 3
                    && SocialPlay.resting(shop.battle, (GridItem) shop.battle.sprites.get(1));
        });
        GridItem row = (GridItem) GameStep.find(play, VillageScreen.class).battle.sprites.get(1);
        PriceEntry offer = (PriceEntry) row.getItemData();
        assertEquals(3, offer.num);
        SocialPlay.tap(play, row);
        play.until("the confirmation", 10, () -> play.dialogBox() != null && play.dialogBox().interactive);
        play.tapDialog(4);
        play.until("the purchase", 10, () -> play.server.callCount("villagecp/user/monBall") == 1 && play.idle());

        assertEquals(3, role.values[GameServer.MANA]);
        assertEquals(3, play.game().player.resources.getValue(5));
        assertEquals(diamonds - 12, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - 12, play.game().getDiamonds());
    }

    /**
     * Job 54: with no spirit ball left, the card's ball button opens the spirit ball shop (ui68),
     * which shows the balls the player has; nothing is caught, and its close button closes it.
     */
    @Test
    public void catchWithNoBallOpensTheBallShop() throws Exception {
        toMapWith(0, 1);
        ScanTask task = cardOfAFoundMonster();
        PetCaptureScene radar = GameStep.find(play, PetCaptureScene.class);

        play.tap(radar.canvas, 6);
        play.until("the ball shop", 10, () -> {
            VillageScreen shop = GameStep.find(play, VillageScreen.class);
            return shop != null && shop.interactive;
        });
        VillageScreen shop = GameStep.find(play, VillageScreen.class);
        assertEquals("拥有怪兽球 0", shop.layout.text.toString());
        assertEquals(0, play.server.callCount("villagecp/catch/catch"));
        assertTrue(radar.captured == task);
        play.tap(shop.scene, 1);
        play.until("the shop to close", 10, () -> GameStep.find(play, VillageScreen.class) == null);
    }
}
