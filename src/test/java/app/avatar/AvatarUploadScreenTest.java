/*
 * Drives the running game inside Robolectric through one avatar upload. The test opens the avatar
 * window from the player's own card, answers the camera request with a generated bitmap, and taps
 * upload. It then compares the server's role with the client's avatar url and avatar cache. Each
 * test creates its own Play, and the @After method stops it.
 */
package app.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import app.social2.SocialPlay;

import f.fight.FightScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.GameServer;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class AvatarUploadScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        // play is still null if the test failed before creating it, so the check keeps teardown
        // from hiding that failure behind a NullPointerException.
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 89: from the player's own card the avatar window opens; a camera picture is chosen
     * (ImagePicker request 11) and uploaded (multipart user/avatar 6000): the server keeps the
     * picture and the avatar cache holds it under the player's avatar url.
     */
    @Test
    public void uploadsACameraPicture() throws Exception {
        play = new Play();
        FightScreen card = SocialPlay.ownCard(play);
        GameServer.Role me = play.server.role(play.game().player.uid);
        play.tap(card.view, 10);
        play.until("the avatar window", 10,
                () -> GameStep.popup(play, AvatarUploadScreen.class, s -> s.interactive) != null);
        // The popup is looked up again because the wait's lambda keeps no result; the interactive
        // filter makes the later taps land on a ready window.
        AvatarUploadScreen window = GameStep.popup(play, AvatarUploadScreen.class, s -> s.interactive);
        play.frames(3);

        play.tap(window.scene, 3);
        ShadowActivity activity = shadowOf(play.controller.get());
        // peek leaves the recorded intent in place, so getNextStartedActivityForResult on the next
        // line can still take it.
        play.until("the camera", 10, () -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult camera = activity.getNextStartedActivityForResult();
        assertEquals(11, camera.requestCode);
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3080c0);
        // The picture comes back as the "data" extra, the way a camera thumbnail is returned; a
        // 160×120 bitmap filled with one opaque colour gives the upload non-empty bytes.
        activity.receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        play.until("the chosen picture", 10, () -> window.imageSelected);

        play.tap(window.scene, 1);
        // The wait covers both sides: the server holds the bytes, and the client has finished with
        // the reply, so the asserts below don't race it.
        play.until("the upload's reply", 20, () -> me.avatarImage != null
                && play.game().stateMachine.seedHandler == null && play.idle());

        assertTrue(me.avatarImage.length > 0);
        assertEquals(me.avatar, play.game().player.avatarUrl.toString());
        // == rather than equals proves that the window shows the very object cached under the
        // player's avatar url.
        assertTrue(window.avatarImage == play.game().avatarCache
                .loadEntry(play.game().player.avatarUrl, null).getImage());
    }
}
