package navigation;

import app.GameState;
import app.fight.ArenaScreen;
import app.fight.FightData;
import app.fight.RoleBase;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.platform.Text;

/**
 * Opens a role's window from the screen the role was picked in. The arena's role window (RoleBase,
 * layout 45, its button 10) shows the role last picked in the arena's list
 * (ArenaScreen.selectedOpponent) as the list's row shows it: name (node 2), level (7), ranking (31)
 * and avatar (9). With no role picked yet it shows the player's own.
 */
public final class Navigator {

    public static void open(ArenaScreen arena, RoleBase window) {
        GameState game = GameState.getInstance();
        FightData role = arena.selectedOpponent;
        if (role == null) {
            role = new FightData();
            role.oppName = game.player.name;
            role.oppLevel = game.getLevel();
            role.oppRanking = arena.arenaData.rank;
            role.oppAvatar = game.player.avatarUrl;
        }
        ((ButtonView) window.layout.nodeAt(2)).text = role.oppName;
        ((ButtonView) window.layout.nodeAt(7)).text = Text.fromInt(role.oppLevel);
        ((ButtonView) window.layout.nodeAt(31)).text = new Text("\u6392\u540d\uff1a").appendInt(role.oppRanking);
        ImageView2 avatar = (ImageView2) window.layout.nodeAt(9);
        avatar.image = game.avatarCache.loadEntry(role.oppAvatar, avatar.image).getImage();
    }
}
