package game.scene2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import app.action.Hud;
import app.sprite.Sprite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class PlaySceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Taps the middle of a die where it lies (its frame's box at its place). */
    private void tapDie(PlayScene dice, int index) throws Exception {
        Sprite die = (Sprite) dice.pieces.get(index);
        play.tap(die.bounds.x + die.cellX + die.bounds.width / 2, die.bounds.y + die.cellZ + die.bounds.height / 2);
    }

    /**
     * Job 65: key 2 (flag 4) in the world opens the dice game (app/city/ManorScene); "throw" flings
     * the five dice, which roll, bounce inside the table and come to rest each showing a face. A
     * tap on a die ends the roll: the dice can be thrown again, and the close button closes. The
     * world's root overlay creates the day's daily targets, and a new day brings a new record.
     */
    @Test
    public void thrownDiceComeToRestOnAFace() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();

        play.view.onKeyDown(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
        play.frames(2);
        play.view.onKeyUp(KeyEvent.KEYCODE_2, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_2));
        play.until("the dice game", 10, () -> GameStep.popup(play, PlayScene.class) != null);
        PlayScene dice = GameStep.popup(play, PlayScene.class);
        play.until("the dice", 10, () -> dice.userData == 1 && dice.interactive);
        assertEquals(5, dice.pieces.size());

        play.tap(dice.board, 3);
        play.until("the dice rolling", 5, () -> dice.userData == 3);
        play.until("the dice at rest", 30, () -> dice.userData == 2);

        for (int i = 0; i < 5; i++) {
            Sprite die = (Sprite) dice.pieces.get(i);
            assertEquals(0, die.velocityX);
            assertEquals(0, die.velocityY);
            assertTrue("face column " + die.column, die.column >= 0 && die.column <= 5);
            assertTrue("face row " + die.row, die.row >= 0 && die.row <= 2);
            // A die stops at most one step past the table's edge: under 12.8 px on its way to a
            // stop, up to 16 px when a collision threw it (the wall turns it on the next pass).
            assertTrue("x " + die.cellX, die.cellX >= dice.bounds.x - 16 && die.cellX <= dice.bounds.x + dice.bounds.width + 16);
            assertTrue("y " + die.cellZ, die.cellZ >= dice.bounds.y - 16 && die.cellZ <= dice.bounds.y + dice.bounds.height + 16);
        }

        tapDie(dice, 2);
        play.until("the roll ended", 5, () -> dice.userData == 1);
        play.tap(dice.board, 3);
        play.until("the second throw", 5, () -> dice.userData == 3);
        play.until("the dice at rest again", 30, () -> dice.userData == 2);
        tapDie(dice, 0);
        play.until("the roll ended again", 5, () -> dice.userData == 1);
        play.tap(dice.board, 1);
        play.until("the dice game closed", 10, () -> GameStep.popup(play, PlayScene.class) == null);

        // Once the daily targets are unlocked (feature 17, as their mission's reward does), the
        // root overlay (app/village14/VillageView) creates the day's record (dailytarget/create
        // 1091); after the device's midnight the day's refresh brings the new day's record.
        Hud.unlock(17);
        play.until("the day's targets created", 10, () -> play.server.callCount("villagecp/dailytarget/create") == 1 && play.idle());
        GameServer.Role role = play.server.roles().get(0);
        int yesterday = play.server.now();
        Hud.pastMidnight(play);
        Hud.newDay(play);
        assertTrue(role.tables.getJSONObject("myDailyTarget").getInt("createDate") > yesterday);
        assertTrue(play.game().dailyTargetData.loaded);
    }
}
