package game.village;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class VillageStatementTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 57: the village statement (game.view.PlayScene's village button opens
     * game.village.VillageScene): its button asks the server for the statement
     * (village/statement), which the game keeps as the village's name and the screen shows.
     */
    @Test
    public void statementIsFetchedAndShown() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        VillageScene[] scene = new VillageScene[1];
        // No tap reaches it: its only opener, the visiting HUD's village button (game.view.PlayScene
        // case 9, node 9 of ui20), is hidden by app.city.LevelScene when it builds that HUD.
        GameStep.run(play, () -> {
            scene[0] = new VillageScene();
            scene[0].showPanel();
        });
        play.until("the statement panel", 10, () -> scene[0].parent != null && scene[0].interactive);

        play.tap(scene[0].layout, 2);
        play.until("the statement", 10, () -> play.game().villageInfo.name != null);

        String expected = play.server.seed().getJSONObject("VillageStatement").getString("1");
        assertEquals(expected, play.game().villageInfo.name.toString());
        play.until("the panel to close", 10, () -> scene[0].parent == null);
    }
}
