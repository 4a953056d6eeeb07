/*
 * Drives a rename end to end in a Robolectric-run game session: a tap on the player's own card
 * opens the nickname window, a name is typed and confirmed, and the test checks the new name on
 * the server's role and on the card.
 */
package nickname;

import static org.junit.Assert.assertEquals;

import app.layout.ButtonView;
import app.social2.SocialPlay;

import f.fight.FightScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class NicknameWindowTest {

    private Play play;

    @After
    public void stop() throws Exception {
        // play stays null when the Play constructor throws, so guard before stopping.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 88: from the player's own card the nickname window opens; the typed name is saved with
     * user/base/updateBaseInfo (567), kept by the server and shown on the card.
     */
    @Test
    public void renamesThePlayer() throws Exception {
        play = new Play();
        FightScreen card = SocialPlay.ownCard(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        play.tap(card.view, 7);
        play.until("the nickname window", 10,
                () -> GameStep.popup(play, NicknameWindow.class, s -> s.interactive) != null);
        // Fetched again because the wait above only checks that the window exists.
        NicknameWindow window = GameStep.popup(play, NicknameWindow.class, s -> s.interactive);
        play.frames(3);

        play.tap(window.scene, 7);
        SocialPlay.type(play, "小明");
        play.until("the typed name", 10, () -> window.nickname.toString().equals("小明"));
        play.tap(window.scene, 2);
        // Requiring idle lets the server's reply land before the role's name is asserted.
        play.until("the rename", 10, () -> play.idle() && play.game().player.name.toString().equals("小明"));
        play.until("the window to close", 10, () -> window.parent == null);

        assertEquals("小明", me.name);
        // Card node 25 must show the new name.
        assertEquals("小明", ((ButtonView) card.view.nodeAt(25)).text.toString());
    }
}
