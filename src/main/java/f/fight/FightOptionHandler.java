/*
 * Refreshes parts of a FightScreen's view when its detach is called after the nickname or avatar
 * window closes. FightScreen creates this handler and calls init first. Option 1 copies the
 * player's current name into node 0x19, which is the same node 25 that FightScreen fills on
 * entering state 0. Option 2 reloads the player's avatar from the avatar cache into image node
 * 0xe.
 */
package f.fight;

import app.GameState;
import app.base.BaseState;
import app.layout.ButtonView;
import app.layout.ImageView2;
import avatar.cache.AvatarImageEntry;
import sprite.FinishHandler;

public final class FightOptionHandler extends FinishHandler {
    public int option;
    public FightScreen screen;

    {
        this.screen = (FightScreen) current;
    }

    @Override
    public final void detach(BaseState data) {
        // Any option other than 1 or 2 leaves the view untouched.
        switch (option) {
            case 1:
                GameState state = GameState.getInstance();
                ButtonView buttonView = (ButtonView) this.screen.view.nodeAt(0x19);
                buttonView.text = state.player.name;
                break;
            case 2:
                AvatarImageEntry image = this.screen.game.avatarCache.loadEntry(this.screen.game.player.avatarUrl, this.screen.game.defaultAvatar.avatarImage);
                ImageView2 entries = (ImageView2) this.screen.view.nodeAt(0xe);
                entries.image = image.image;
                break;
        }
    }

    public final void init(FightScreen screen, int option) {
        this.screen = screen;
        this.option = option;
    }
}
