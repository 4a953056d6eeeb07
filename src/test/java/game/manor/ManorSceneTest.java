package game.manor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.GameState;
import app.platform.Text;
import app.resource.ResourceFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class ManorSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 8: the data load (kind 3) reads the role's manor (manor/index, 1000) and the seed tables
     * (manor/pet/allPet, 1006), keeps the seed in .sav files and opens the world (kind 4) with the
     * role's coins, diamonds and level as the server keeps them.
     */
    @Test
    public void dataLoadOpensTheWorldWithTheRolesValues() throws Exception {
        play = new Play();
        play.server.setStartValue(GameServer.GOLD, 4321);
        play.server.setStartValue(GameServer.DIAMONDS, 77);

        play.toWorld();

        assertEquals(4, play.scenes().currentKind);
        assertEquals(3, play.scenes().history.get(0));
        assertEquals(1, play.server.callCount("manor/index/"));
        assertEquals(1, play.server.callCount("manor/pet/allPet"));
        GameState game = play.game();
        GameServer.Role role = play.server.role(game.player.uid);
        assertEquals(4321, game.getGold());
        assertEquals(77, game.getDiamonds());
        assertEquals(role.values[GameServer.LEVEL], game.player.resources.getValue(app.player.PlayerEntry.LEVEL));
        // The seed is kept for the next login, under the version the server named.
        assertTrue(ResourceFile.exists(new Text("seednames.sav")));
        assertTrue(ResourceFile.exists(new Text("buildings.sav")));
        assertEquals(game.seedVersion.newLabel.value, game.seedVersion.oldLabel.value);
    }
}
