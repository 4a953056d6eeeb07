package screens.lifeskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.action.Hud;
import app.dialog.ScrollGridView;
import app.pet.PetPlay;
import app.skill.SkillCursor;
import sprite.Scene;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServer;
import standin.server.PetCalls;
import zenlavia.wom.cmge.GameStep;
import zenlavia.wom.cmge.Play;

@RunWith(RobolectricTestRunner.class)
public class LifeSkillPageTest {

    private Play play;

    @After
    public void stop() throws Exception {
        if (play != null) {
            play.stop();
        }
    }

    /** Plays to the world with the life skills hall (building 3005) at 8,9. */
    private GameServer.Role toWorld() throws Exception {
        return PetPlay.toWorldWith(play, r -> PetCalls.giveBuilding(r, 3005, 8, 9, 1));
    }

    /**
     * Job 15: the life skills hall's ring menu (item 30) lists the skills; the
     * first skill's learn button pays its soul and the server keeps the skill (create, 7500); the
     * second press raises it (update, 7501) and pays the next level's soul.
     */
    @Test
    public void learnThenRaiseASkill() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = toWorld();
        // Soul the player earned before (the server keeps it); the day's refresh brings it.
        role.values[8] = 100;
        Hud.newDay(play);
        assertEquals(100, play.game().player.resources.getValue(8));
        assertEquals(2, play.game().lifeSkills.skillIndex.items.size());

        PetPlay.ring(play, 8, 9, 30);
        Scene popups = play.game().mapState;
        play.until("the life skills", 10, () -> GameStep.find(popups, LifeSkillPage.class) != null
                && GameStep.find(popups, LifeSkillPage.class).interactive
                && GameStep.find(popups, LifeSkillView.class) != null);
        LifeSkillView first = null;
        ScrollGridView grid = GameStep.find(GameStep.find(popups, LifeSkillPage.class), ScrollGridView.class);
        for (int i = 0; i < grid.sprites.size(); i++) {
            LifeSkillView view = (LifeSkillView) grid.sprites.get(i);
            if (view.skillInfo.entry.skillId == 30101) {
                first = view;
            }
        }
        assertNotNull("skill 30101 not listed", first);
        SkillCursor skill = first.skillInfo;
        // The grid slides its rows into place after it opens: tap once the row stands still.
        LifeSkillView row = first;
        int[] last = { -1 };
        play.until("the skill row in place", 10, () -> {
            int y = row.view.offsetY;
            boolean still = row.view.offsetX != 0 && y == last[0];
            last[0] = y;
            return still;
        });

        play.tap(first.view, 8);
        play.until("the server's answer", 10, () -> play.idle() && role.tables.optJSONArray("myLifeSkill") != null);
        JSONArray rows = role.tables.getJSONArray("myLifeSkill");
        assertEquals(30101, rows.getJSONObject(0).getInt("skillId"));
        assertEquals(1, rows.getJSONObject(0).getInt("skillLevel"));
        assertEquals(95, role.values[8]);
        assertEquals(95, play.game().player.resources.getValue(8));
        assertEquals(1, skill.stageIndex);

        play.tap(first.view, 8);
        play.until("the server's answer", 10, () -> play.idle() && role.values[8] == 85);
        assertEquals(2, role.tables.getJSONArray("myLifeSkill").getJSONObject(0).getInt("skillLevel"));
        assertEquals(85, play.game().player.resources.getValue(8));
    }

    /**
     * Job 15: without the soul a level costs, the learn button only says so ("灵识不够。"): no
     * request, nothing paid, the skill stays unlearnt.
     */
    @Test
    public void learningWithoutSoulIsRefused() throws Exception {
        play = new Play();
        play.start();
        GameServer.Role role = toWorld();
        assertEquals(0, play.game().player.resources.getValue(8));
        PetPlay.ring(play, 8, 9, 30);
        Scene popups = play.game().mapState;
        play.until("the life skills", 10, () -> GameStep.find(popups, LifeSkillPage.class) != null
                && GameStep.find(popups, LifeSkillPage.class).interactive
                && GameStep.find(popups, LifeSkillView.class) != null);
        ScrollGridView grid = GameStep.find(GameStep.find(popups, LifeSkillPage.class), ScrollGridView.class);
        LifeSkillView row = (LifeSkillView) grid.sprites.get(0);
        int[] last = { -1 };
        play.until("the skill row in place", 10, () -> {
            int y = row.view.offsetY;
            boolean still = row.view.offsetX != 0 && y == last[0];
            last[0] = y;
            return still;
        });

        play.tap(row.view, 8);
        play.until("the refusal", 10, () -> GameStep.find(popups, app.dialog.MenuPanel.class) != null);
        play.frames(5);
        assertEquals(null, role.tables.optJSONArray("myLifeSkill"));
        assertEquals(0, row.skillInfo.entryIndex);
        assertEquals(0, row.skillInfo.stageIndex);
        assertEquals(0, play.game().player.resources.getValue(8));
    }
}
