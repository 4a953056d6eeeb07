package app.scene4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.notice2.NoticeEntry;
import app.notice2.NoticeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class TitleSceneTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /**
     * Job 3: the title (kind 1) fetches the notices (noticeget.php, 10000), hands over to the login
     * scene (kind 2) and the notice popup shows the running notice until its close line is tapped;
     * a notice not yet started is kept but not shown.
     */
    @Test
    public void titleShowsServerNoticesAndClosesThem() throws Exception {
        play = new Play();
        int now = play.server.now();
        int running = play.server.addNotice("zh", "今晚22点停服维护", "", "", now - 60, now + 3600);
        play.server.addNotice("zh", "下周开新服", "", "", now + 86400, now + 2 * 86400);
        play.start();

        play.untilKind(2, 30);
        assertTrue(play.scenes().history.indexOf(1) >= 0);
        NoticeScreen notices = play.game().noticeScreen;
        play.until("the notice popup", 20, () -> notices.count == 1);
        assertEquals(1, notices.queued.size());
        assertEquals("今晚22点停服维护", ((NoticeEntry) notices.queued.get(0)).lines.value);
        assertEquals(2, notices.shown.size());
        // The next request asks only for notices after the newest one seen.
        assertEquals(running + 2, notices.store.startId);

        play.tap(notices.closeView, 1);
        play.until("the popup to close", 10, () -> play.game().noticeScreen == null);
        assertEquals(2, play.scenes().currentKind);
    }
}
