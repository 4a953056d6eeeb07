package app.refine;

import static org.junit.Assert.assertEquals;

import app.artifact2.ArtifactPlay;
import app.artifact2.ForgeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class RefineStoneScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * The refine stone shop of a VIP 1 player (VIP quick forge shows it on an artifact: button
     * 33), with the given diamonds.
     */
    private RefineStoneScreen openShop(int diamonds) throws Exception {
        play = new Play();
        play.server.setStartValue(12, 1);
        play.server.setStartValue(GameServer.DIAMONDS, diamonds);
        play.start();
        ArtifactPlay.toPage(play);
        ForgeScreen artifact = ArtifactPlay.openArtifact(play);
        play.tap(artifact.root, 33);
        play.until("the shop", 10, () -> {
            RefineStoneScreen shop = GameStep.find(play, RefineStoneScreen.class);
            return shop != null && shop.interactive;
        });
        return GameStep.find(play, RefineStoneScreen.class);
    }

    /**
     * Job 62, buyRefineStone (7305): buying the second offer (2 stones for 20 diamonds), once
     * confirmed, adds the stones and takes the diamonds on the server, whose count of diamonds the
     * client then shows; back on the artifact the stones count.
     */
    @Test
    public void boughtStonesArePaidInDiamonds() throws Exception {
        RefineStoneScreen shop = openShop(100);
        GameServer.Role role = play.server.role(play.game().player.uid);

        play.tap(shop.scene, 4);
        play.tapDialog(4);
        play.until("the purchase", 10, () -> play.idle() && play.server.callCount("villagecp/artifacts/buyRefineStone") == 1);
        assertEquals(80, role.values[GameServer.DIAMONDS]);
        assertEquals(80, play.game().getDiamonds());
        assertEquals(7, role.tables.getJSONObject("myStuff").getInt("900"));
        assertEquals(7, play.game().vipGiftData.getCount(900));

        play.tap(shop.scene, 1);
        ForgeScreen artifact = GameStep.find(play, ForgeScreen.class);
        play.until("the artifact's stones", 10, () -> artifact.stone == 7);
    }

    /**
     * Job 62: an offer dearer than the diamonds held is refused on the client: nothing is asked,
     * sent, paid or given.
     */
    @Test
    public void anOfferBeyondTheDiamondsIsRefused() throws Exception {
        RefineStoneScreen shop = openShop(25);

        play.tap(shop.scene, 5);
        play.until("the refusal", 10, () -> play.messageText() != null);
        assertEquals("钻石不足。", play.messageText());
        assertEquals(null, play.dialogBox());
        assertEquals(0, play.server.callCount("villagecp/artifacts/buyRefineStone"));
        assertEquals(25, play.game().getDiamonds());
        assertEquals(5, play.game().vipGiftData.getCount(900));
    }
}
