package app.pet;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import standin.server.GameServer;
import standin.server.PetCalls;

import zenlavia.wom.cmge.Play;

/** Test helper of the Part D pet tests: a player who owns pets when the game loads. */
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

    /** The topmost sprite of the class on the popup layer (game.mapState), or null. */
    public static <T> T popup(Play play, Class<T> type) {
        for (int i = play.game().mapState.sprites.size() - 1; i >= 0; i--) {
            Object s = play.game().mapState.sprites.get(i);
            if (type.isInstance(s)) {
                return type.cast(s);
            }
        }
        return null;
    }
}
