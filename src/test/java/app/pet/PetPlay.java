package app.pet;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import app.action.Hud;
import app.city.BuildingTest;
import app.city.ManorScene;
import app.platform.Rect2;
import app.social2.SocialPlay;

import org.junit.Assert;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

/** Test helper of the pet tests: a player who owns pets when the game loads. */
public final class PetPlay {

    private PetPlay() {
    }

    /**
     * Plays to the world (Play.toWorld) with a new player whose role the server gives the pets
     * (template id, level pairs) as soon as the role exists, before the manor load (manor/index)
     * hands them to the client. Returns the player's role on the server.
     */
    public static GameServer.Role toWorldWithPets(Play play, int... templateAndLevel) throws Exception {
        return toWorldWith(play, role -> {
            for (int i = 0; i + 1 < templateAndLevel.length; i += 2) {
                PetCalls.givePet(role, templateAndLevel[i], templateAndLevel[i + 1], play.server.now());
            }
        });
    }

    /**
     * Plays to the world (Play.toWorld) with a new player whose role the code fills (pets,
     * buildings) on the server as soon as the role exists, before the manor load (manor/index).
     */
    public static GameServer.Role toWorldWith(Play play, Consumer<GameServer.Role> give) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        Set<Integer> known = new HashSet<Integer>();
        for (GameServer.Role role : play.server.roles()) {
            known.add(role.uid);
        }
        Thread giver = new Thread(() -> {
            while (!done.get()) {
                synchronized (play.server) {
                    for (GameServer.Role role : play.server.roles()) {
                        if (known.add(role.uid)) {
                            give.accept(role);
                        }
                    }
                }
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "role giver");
        giver.setDaemon(true);
        giver.start();
        try {
            play.toWorld();
        } finally {
            done.set(true);
            giver.join(1000);
        }
        return play.server.role(play.game().player.uid);
    }

    /** Opens the pet bag by a tap on the HUD menu's pet entry (14). */
    public static app.pet.scene.PetScene openBag(Play play) throws Exception {
        app.pet.scene.PetScene[] bag = new app.pet.scene.PetScene[1];
        Hud.menu(play, 14);
        play.until("the bag's grid", 10, () -> (bag[0] = GameStep.find(play, app.pet.scene.PetScene.class)) != null
                && bag[0].currentArea != null && bag[0].currentArea.sprites.size() > 0);
        play.frames(8);
        return bag[0];
    }

    /**
     * Opens the pet bag (openBag) and taps its first pet, which opens the pet's page
     * (app.pet2.PetScene); returns the page once it stands.
     */
    public static app.pet2.PetScene openFirstPet(Play play) throws Exception {
        app.pet.scene.PetScene bag = openBag(play);
        Rect2 cell = bag.getImage(2000);
        Assert.assertNotNull(cell);
        play.tap(cell.x + cell.width / 2, cell.y + cell.height / 2);
        play.until("the pet's page", 10, () -> GameStep.popup(play, app.pet2.PetScene.class) != null);
        play.frames(8);
        return GameStep.popup(play, app.pet2.PetScene.class);
    }

    /**
     * Taps the middle of the world's tile (x, y), which opens the ring menu of the building on it,
     * and then the ring's item once the ring stands and the item takes taps.
     */
    public static void ring(Play play, int x, int y, int item) throws Exception {
        Hud.hud(play);
        ManorScene manor = GameStep.find(play, ManorScene.class);
        BuildingTest.tapTile(play, manor, x, y, item);
        SocialPlay.tap(play, BuildingTest.ring(manor, item));
    }

    /** Taps the pet screen's slot (its image id) and waits for the picker of idle pets to take taps. */
    public static app.panel.MenuScene openPicker(Play play, pet.manor.PetManorScreen screen, int slotImage)
            throws Exception {
        Rect2 slot = screen.getImage(slotImage);
        play.tap(slot.x + slot.width / 2, slot.y + slot.height / 2);
        play.until("the idle pets offered", 20, () -> GameStep.popup(play, app.panel.MenuScene.class) != null);
        app.panel.MenuScene picker = GameStep.popup(play, app.panel.MenuScene.class);
        play.until("the picker to take taps", 10, () -> picker.interactive && picker.dialog.scrollOffset == 0
                && picker.dialog.velocity == 0);
        return picker;
    }

    /** Taps the picker's row of the pet. */
    public static void pick(Play play, app.panel.MenuScene picker, int petId) throws Exception {
        int index = 0;
        while (((app.pet.scene.PetSlot) picker.target.get(index)).pet.petId != petId) {
            index++;
        }
        Rect2 row = picker.getImage(1000 + index);
        play.tap(row.x + row.width / 2, row.y + row.height / 2);
    }
}
