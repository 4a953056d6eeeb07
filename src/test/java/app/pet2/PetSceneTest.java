package app.pet2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.farm.PetItem;
import app.panel.MenuScene;
import app.pet.Pet;
import app.pet.PetPlay;
import app.platform.Rect2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pet.manor.PetManorScreen;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PetSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 42: feeding a pet on its page costs the food of its level and gives the level's feed
     * experience, one feed a tap, and lengthens its digestion time; closing the page reports the
     * feeds (manorcp/pet/feed 1085 with times), and the server's pet and food then match the
     * client's.
     */
    @Test
    public void feedsArePaidAndReportedWhenThePageCloses() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);
        GameServer.Pet served = role.pets.values().iterator().next();
        int food = role.values[GameServer.FOOD];

        PetScene page = PetPlay.openFirstPet(play);
        Pet pet = page.pet;
        for (int i = 0; i < 3; i++) {
            play.tap(page.layout, 24);
        }
        assertEquals(30, pet.getLevelExp());
        assertEquals(food - 15, play.game().player.resources.getValue(GameServer.FOOD));
        assertTrue(pet.cdEndTime > play.game().mapHolder2.currentTime());

        play.tap(page.layout, 5);
        play.until("the feeds' report", 10, () -> play.idle() && served.exp == 30);
        assertEquals(food - 15, role.values[GameServer.FOOD]);
        assertEquals(1, served.level);
        assertEquals(pet.cdEndTime, served.cdEndTime);
    }

    /**
     * Job 42, the digestion limit: feeds that push the digestion time past its limit turn it red,
     * and a red pet refuses food with a message; clearing the time (manorcp/pet/clearcd 1074, after
     * the confirmation, the feeds reported first) costs a diamond per started half hour left, on the
     * server as on the client, and the pet eats again.
     */
    @Test
    public void aRedDigestionRefusesFoodUntilDiamondsClearIt() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);
        GameServer.Pet served = role.pets.values().iterator().next();

        PetScene page = PetPlay.openFirstPet(play);
        Pet pet = page.pet;
        for (int i = 0; i < 7; i++) {
            play.tap(page.layout, 24);
        }
        assertEquals(1, pet.cdIsRed);
        play.tap(page.layout, 24);
        play.until("the refusal", 10, () -> "正在消化，请稍后再喂。".equals(play.messageText()));
        assertEquals(70, pet.getLevelExp());
        play.closeMessage();

        int diamonds = role.values[GameServer.DIAMONDS];
        int price = (pet.cdEndTime - play.game().mapHolder2.currentTime() + 1799) / 1800;
        play.tap(page.layout, 23);
        play.until("the question", 10, () -> GameStep.popup(play, app.dialog.DialogBox.class) != null);
        app.dialog.DialogBox ask = GameStep.popup(play, app.dialog.DialogBox.class);
        play.until("the question to take taps", 10, () -> ask.interactive);
        play.tap(ask.panel, 4);
        play.until("the cleared digestion", 10, () -> play.idle() && served.exp == 70 && served.cdEndTime == 0);
        assertEquals(diamonds - price, role.values[GameServer.DIAMONDS]);
        assertEquals(diamonds - price, play.game().getDiamonds());

        play.tap(page.layout, 24);
        assertEquals(80, pet.getLevelExp());
    }

    /**
     * Job 42, feeding while the pet digests: two feeds, the page closed (their report), opened
     * again from the bag and five feeds more, which turn the digestion red; its clear (23,
     * confirmed) reports them first (manorcp/pet/feed 1085, while the first feeds' digestion runs)
     * and the server keeps them, then clears it (1074) for the diamonds the client takes, priced
     * from the same timer (3 started half hours of 4200 s). The next login shows the kept
     * experience.
     */
    @Test
    public void feedsDuringDigestionAreKeptAndTheClearPricedAlike() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(10, 4);
        GameServer.Role role = PetPlay.toWorldWithPets(play, 1, 1);
        GameServer.Pet served = role.pets.values().iterator().next();
        int diamonds = role.values[GameServer.DIAMONDS];

        PetScene page = PetPlay.openFirstPet(play);
        play.tap(page.layout, 24);
        play.tap(page.layout, 24);
        play.tap(page.layout, 5);
        play.until("the first feeds' report", 10, () -> play.idle() && served.exp == 20
                && GameStep.popup(play, PetScene.class) == null);
        assertTrue(served.cdEndTime > play.server.now());
        app.pet.scene.PetScene bag = GameStep.find(play, app.pet.scene.PetScene.class);
        app.platform.Rect2 cell = bag.getImage(2000);
        play.tap(cell.x + cell.width / 2, cell.y + cell.height / 2);
        play.until("the pet's page again", 10, () -> GameStep.popup(play, PetScene.class, p -> p.interactive) != null);
        // As PetPlay.openFirstPet: the page's buttons take taps a few frames after it stands.
        play.frames(8);
        page = GameStep.popup(play, PetScene.class);
        Pet pet = page.pet;
        for (int i = 0; i < 5; i++) {
            play.tap(page.layout, 24);
        }
        assertEquals(1, pet.cdIsRed);

        play.tap(page.layout, 23);
        play.tapDialog(4);
        play.until("the cleared digestion", 10, () -> play.idle() && served.cdEndTime == 0
                && play.server.callCount("manorcp/pet/clearcd") == 1);
        assertEquals(70, served.exp);
        assertEquals(70, pet.getLevelExp());
        assertEquals(diamonds - 3, play.game().getDiamonds());
        assertEquals(diamonds - 3, role.values[GameServer.DIAMONDS]);

        GameStep.restart(play);
        assertEquals(70, play.game().pets.bag.getPet(served.myPetId).getLevelExp());
    }

    /**
     * Job 42 with job 49: a pet moved into the pet house by taps (manorcp/pet/movetobuild) works
     * there; an hour later (both sides' settlement set an hour back) a feed on its page levels it
     * up, and the report (manorcp/pet/feed 1085) carries the house's settlement: the house keeps
     * what it earned at the pet's old level (66 an hour) until then, on the server as on the
     * client.
     */
    @Test
    public void aLevelUpFeedSettlesTheWorkingPetsBuilding() throws Exception {
        play = new Play();
        play.start();
        play.server.setStartValue(GameServer.LEVEL, 5);
        int[] ids = new int[2];
        GameServer.Role role = PetPlay.toWorldWith(play, r -> {
            ids[0] = PetCalls.givePet(r, 1, 1, play.server.now());
            r.pets.get(ids[0]).exp = 90;
            ids[1] = PetCalls.giveBuilding(r, PetCalls.PET_HOUSE, 8, 9, 2);
        });
        GameServer.Pet served = role.pets.get(ids[0]);
        GameServer.Building kept = role.buildings.get(ids[1]);
        PetPlay.ring(play, 8, 9, 13);
        play.until("the building's pet screen", 20, () -> GameStep.popup(play, PetManorScreen.class, s -> s.interactive) != null);
        PetManorScreen screen = GameStep.popup(play, PetManorScreen.class);
        PetPlay.pick(play, PetPlay.openPicker(play, screen, 1000), ids[0]);
        Pet pet = play.game().pets.bag.getPet(ids[0]);
        play.until("the move", 20, () -> play.idle() && kept.petIds.contains(ids[0]) && pet.isTemp());
        PetItem house = (PetItem) play.game().farmNpcs.findById(ids[1]);
        GameStep.run(play, () -> house.slot -= 3600);
        synchronized (play.server) {
            kept.settlementDate -= 3600;
        }
        play.until("the screen to take taps", 10, () -> GameStep.popup(play, MenuScene.class) == null && screen.interactive);
        play.tap(screen.mapLayer, 1);
        play.until("the screen to close", 10, () -> GameStep.popup(play, PetManorScreen.class) == null);

        PetScene page = PetPlay.openFirstPet(play);
        play.tap(page.layout, 24);
        assertEquals(2, pet.getLevel());
        play.until("the feed's report", 10, () -> play.idle() && served.level == 2);

        assertTrue(house.state.getValue(0) >= 66);
        assertEquals(house.state.getValue(0), kept.settlementMoney);
        assertEquals(house.slot, kept.settlementDate);
    }

    /**
     * Job 42: a pet above level 20 (the stand-in hands out levels up to its seed's level table)
     * opens its page, which reads the pet's row of the level table.
     */
    @Test
    public void aLevel30PetOpensItsPage() throws Exception {
        play = new Play();
        play.start();
        PetPlay.toWorldWithPets(play, 1, 30);
        PetScene page = PetPlay.openFirstPet(play);
        play.frames(3);
        assertEquals(30, page.pet.getLevel());
    }
}
