package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.action.VillageScene;
import app.hero.HeroEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sprite.Sprite;
import standin.server.GameServer;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class BattleScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    private void untilState(BattleScreen profile, int state) throws Exception {
        play.until("profile page " + state, 10,
                () -> profile.userData == state && profile.pendingShift == 0 && profile.interactive);
    }

    /** Opens the profile by the HUD's profile entry (app.action.VillageScene, node 2: the avatar). */
    private BattleScreen openProfile() throws Exception {
        play.tap(GameStep.find(play, VillageScene.class).viewTemplate, 2);
        play.untilKind(15, 10);
        BattleScreen profile = (BattleScreen) play.current();
        untilState(profile, 1);
        return profile;
    }

    /**
     * Job 9: the profile (kind 15, the HUD's profile entry opens it); on its edit page the
     * player picks another nation from the seed's list and saves: user/base/updateBaseInfo (567)
     * and the server keeps the new nation, as does the client's profile.
     */
    @Test
    public void editedNationIsSavedOnTheServer() throws Exception {
        play = new Play();
        play.toWorld();
        BattleScreen profile = openProfile();

        play.tap(profile.map, 2);
        untilState(profile, 2);
        String before = profile.targetName.value;
        play.tap(profile.attackLayer, 5);
        play.until("the nation picker", 10, () -> profile.userData == 10 && profile.subScreen != null
                && profile.subScreen.sprites.size() > 1);
        play.frames(2);
        // The first nation of the list other than the present one.
        int pick = ((HeroEntry) play.game().bookRoot.bookTable.get(0)).name.value.equals(before) ? 1 : 0;
        Sprite cell = (Sprite) profile.subScreen.sprites.get(pick);
        play.tap(Sprite.getGlobalX(cell) + cell.screenWidth / 2, Sprite.getGlobalY(cell) + cell.screenHeight / 2);
        untilState(profile, 2);
        String chosen = profile.targetName.value;
        assertNotEquals(before, chosen);

        play.tap(profile.attackLayer, 2);

        play.until("the saved profile", 10, () -> play.server.callCount("user/base/updateBaseInfo") == 1 && play.idle());
        GameServer.Role role = play.server.role(play.game().player.uid);
        assertEquals(chosen, role.nation);
        assertEquals(chosen, play.game().player.area.value);
    }

    /**
     * Job 9: the profile page's settings button (node 10 of its first page) goes back to the world,
     * which then opens the settings screen by itself (the ActionDispatcher of type 4 the button
     * leaves on the game).
     */
    @Test
    public void settingsButtonOpensTheSettingsInTheWorld() throws Exception {
        play = new Play();
        play.toWorld();
        BattleScreen profile = openProfile();

        play.tap(profile.map, 10);
        play.until("the world with the settings", 20, () -> play.scenes().currentKind == 4
                && GameStep.find(play, screens.settings.SettingsScreen.class) != null);
        assertEquals(null, play.game().pendingAction);
        assertEquals(null, GameStep.find(play, BattleScreen.class));
    }

    /**
     * Job 9: with the game password "old123" kept on the device (account.sav, from an earlier
     * change) and on the server, the profile's password page (node 4 of its first page) sends a
     * new password of five characters, typed twice (cp/password 103); the server refuses it (too
     * short): its message shows, and the password kept on the device stays "old123".
     */
    @Test
    public void refusedPasswordIsNotKept() throws Exception {
        play = new Play();
        play.toWorld();
        GameServer.Role role = play.server.role(play.game().player.uid);
        app.action.Hud.inGame(() -> {
            play.game().accountStore.password = new app.platform.Text("old123");
            role.password = "old123";
        });
        BattleScreen profile = openProfile();

        play.tap(profile.map, 4);
        untilState(profile, 4);
        String[] typed = { "old123", "abc12", "abc12" };
        // The old (3), new (5) and confirm (4) fields.
        int[] fields = { 3, 5, 4 };
        for (int i = 0; i < 3; i++) {
            play.tap(profile.nameLayer, fields[i]);
            app.social2.SocialPlay.type(play, typed[i]);
            untilState(profile, 4);
        }
        play.tap(profile.nameLayer, 2);

        play.until("the server's answer", 10, () -> play.server.callCount("cp/password/") == 1 && play.idle());
        play.until("the server's message", 10, () -> "两次输入的新密码不一致或太短。".equals(play.messageText()));
        assertEquals("old123", play.game().accountStore.password.value);
    }
}
