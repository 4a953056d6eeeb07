package screens.settings.panels;

import app.platform.GameState;
import app.platform.Text;

import engine.core.Audio;
import engine.core.Graphics;
import engine.core.Rect;
import engine.layout.CheckBox;
import engine.layout.Form;
import engine.layout.Layout;

import game.GameApp;
import game.audio.SoundManager;

import ui.Animation;
import ui.Component;

/**
 * Option row with a check box that turns the sound on or off.
 */
public final class SoundPanel extends Component {
    public Layout layout;
    public Form form;

    public SoundPanel() {
        clickable = true;
        layout = GameApp.getInstance().createLayout();
        layout.load(19, -1);
        form = layout.form(19);
        form.page = 6;
        form.build();
        width = form.width;
        height = form.height;
        // The check box starts from game.sound.enabled, not from the layout's default.
        syncCheckBox();
    }

    private void syncCheckBox() {
        GameApp game = GameApp.getInstance();
        ((CheckBox) form.element(37)).checked = game.sound.enabled;
    }

    @Override
    public final Component find(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect area(int index) {
        return null;
    }

    @Override
    public final void dispose() {
        layout.release();
    }

    @Override
    public final void animate(Animation animation) {
        Component.startAnimation(this, animation);
    }

    @Override
    public final void paint(Graphics g) {
        form.x = (short) Component.screenX(this);
        form.y = (short) Component.screenY(this);
        form.alpha = Graphics.mixAlpha(alpha, parentAlpha);
        form.width = (short) width;
        form.height = (short) height;
        form.paint(g);
    }

    @Override
    public final void update() {
        int clicked = form.pollClick();
        if (GameState.isReleased()) {
            switch (clicked) {
                case 37:
                    {
                        GameApp game = GameApp.getInstance();
                        // Turning sound off stops the music and forgets the track. Turning it on
                        // also forgets the track before playMusic(1), so the old track number does
                        // not carry over.
                        if (game.sound.enabled) {
                            SoundManager sound = game.sound;
                            Audio.stopMusic();
                            game.sound.enabled = false;
                            game.sound.currentTrack = -1;
                            break;
                        }
                        game.sound.enabled = true;
                        game.sound.currentTrack = -1;
                        game.sound.playMusic(1);
                        break;
                    }
                default:
                    break;
            }
        }
        // The check box is rewritten from game.sound.enabled only when consume returns true. After
        // each refresh it matches the stored flag rather than its own click state.
        if (GameState.consume(134217728)) {
            syncCheckBox();
        }
    }

    @Override
    public final boolean isActive() {
        return Component.checkActive(this);
    }
}
