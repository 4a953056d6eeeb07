package screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.action.Hud;
import app.city.LevelScene;
import screens.settings.panels.DownloadAllPanel;
import screens.settings.panels.LogoutPanel;
import screens.settings.panels.NotificationPanel;
import sprite.Scene;
import sprite.Sprite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 21: the HUD menu's settings entry (9) opens the settings screen; the
     * notification check box of the system page turns the notices off, and closing the screen
     * keeps the choice in settings.sav.
     */
    private SettingsScreen open() throws Exception {
        play = new Play();
        play.start();
        play.toWorld();
        Hud.menu(play, 9);
        Scene popups = (Scene) play.game().mapState;
        play.until("the settings screen", 10, () -> GameStep.find(popups, SettingsScreen.class) != null);
        return GameStep.find(popups, SettingsScreen.class);
    }

    @Test
    public void settingsKeepTheNotificationChoice() throws Exception {
        SettingsScreen settings = open();
        Scene popups = (Scene) play.game().mapState;
        play.until("the system page", 10, () -> GameStep.find(settings, NotificationPanel.class) != null);
        NotificationPanel notices = GameStep.find(settings, NotificationPanel.class);
        boolean before = GameSettings.get().notifications;
        play.until("the settings to take taps", 10, () -> settings.interactive);
        play.tap(notices.form, 47);
        assertEquals(!before, GameSettings.get().notifications);

        play.tap(settings.form, 8);
        play.until("the settings screen to close", 10, () -> GameStep.find(popups, SettingsScreen.class) == null);
        GameSettings stored = new GameSettings();
        stored.load();
        assertEquals(!before, stored.notifications);
    }

    /**
     * Job 21, "download all": the resource tab's download-all row asks first; yes opens the check,
     * which reads the resource index (resindex.txt), finds each resource at hand and ends with its
     * done text; closing it, the game goes on in the world.
     */
    @Test
    public void downloadAllRunsToItsEnd() throws Exception {
        SettingsScreen settings = open();
        Scene popups = (Scene) play.game().mapState;
        play.until("the settings to take taps", 10, () -> settings.interactive);
        app.platform.Rect2 tab = settings.tabs.tabBounds(1);
        play.tap(Sprite.getGlobalX(settings.tabs) + tab.x + tab.width / 2,
                Sprite.getGlobalY(settings.tabs) + tab.y + tab.height / 2);
        play.until("the resource page", 10, () -> GameStep.find(settings, DownloadAllPanel.class) != null);
        play.frames(3);
        play.tap(GameStep.find(settings, DownloadAllPanel.class).form, 14);
        play.tapDialog(4);
        play.until("the check to end", 20, () -> {
            ResourceCheckScreen check = GameStep.find(popups, ResourceCheckScreen.class);
            return check != null && check.interactive && check.statusLabel.text == check.doneText;
        });
        assertTrue(resources.ResourceChecker.readIndex(resources.ResourceChecker.indexFile()).size() > 100);
        play.tap(GameStep.find(popups, ResourceCheckScreen.class).form, 4);
        play.until("the check to close", 10, () -> GameStep.find(popups, ResourceCheckScreen.class) == null);
        play.frames(3);
        assertTrue(play.current() instanceof LevelScene);
    }

    /**
     * Job 21, logout: the system page's logout row asks first; yes forgets the SDK login and, once
     * nothing is pending, the game goes back to the login scene, which opens the SDK's login view.
     */
    @Test
    public void logoutGoesBackToTheLogin() throws Exception {
        SettingsScreen settings = open();
        play.until("the system page", 10, () -> GameStep.find(settings, LogoutPanel.class) != null);
        play.until("the settings to take taps", 10, () -> settings.interactive);
        app.GameState before = play.game();
        play.tap(GameStep.find(settings, LogoutPanel.class).form, 7);
        play.tapDialog(4);
        play.until("the login scene", 30, () -> play.game() != before && play.scenes().currentKind == 2);
        play.until("the SDK login view", 20, () -> shadowOf(play.controller.get()).peekNextStartedActivity() != null);
        assertFalse(before.accountState.isLoggedIn());
    }
}
