/*
 * Robolectric test of the player card: from the social world it taps the HUD's profile node, waits
 * for the interactive FightScreen popup, and compares its nodes with the server's role for the
 * player, then closes the card.
 */
package f.fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.layout.ButtonView;
import app.social2.SocialPlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class FightScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        // Null when a test failed before creating the play.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 87: the HUD's profile button opens the player card on the player's own entry, showing
     * the name, level and reputation the server keeps; its close button takes it away.
     */
    @Test
    public void showsThePlayersOwnCard() throws Exception {
        play = new Play();
        SocialPlay.toWorld(play);
        GameServer.Role me = play.server.role(play.game().player.uid);

        play.tap(SocialPlay.hud(play).viewTemplate, 12);
        play.until("the player card", 10, () -> GameStep.popup(play, FightScreen.class, s -> s.interactive) != null);
        FightScreen card = GameStep.popup(play, FightScreen.class, s -> s.interactive);
        // A few frames let the card fill its nodes before they are read.
        play.frames(3);

        assertEquals(me.uid, card.session.uid);
        assertEquals(me.name, ((ButtonView) card.view.nodeAt(25)).text.toString());
        // The level text is "Lv." followed by the role's level value, so level 5 reads "Lv.5".
        assertEquals("Lv." + me.values[GameServer.LEVEL], ((ButtonView) card.view.nodeAt(13)).text.toString());
        assertEquals(String.valueOf(me.values[6]), ((ButtonView) card.view.nodeAt(12)).text.toString());

        play.tap(card.view, 24);
        play.until("the card to close", 10, () -> GameStep.popup(play, FightScreen.class, s -> s.interactive) == null);
    }
}
