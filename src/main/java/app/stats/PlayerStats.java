package app.stats;

import app.base.BaseState;
import app.platform.Sound;

/**
 * The player's sound feedback: the music of the current scene and the one-shot effects (click 0,
 * refusal 13, ...). soundEnabled is the sound setting; when it is off nothing plays.
 */
public final class PlayerStats extends BaseState {
    public boolean soundEnabled = true;
    /** The music track the scenes asked for last, kept while sound is off so it can resume. */
    public int current = -1;

    /** Starts the looping music for a scene. */
    public final void play(int id) {
        this.current = id;
        if (this.soundEnabled) {
            Sound.playMusic(id);
        }
    }

    /** Plays a one-shot effect. */
    public final void playSound(int id) {
        if (this.soundEnabled) {
            Sound.playEffect(id);
        }
    }

    /**
     * Turns the sound setting on or off: off stops the music, on starts the current scene's music
     * again.
     */
    public final void setSoundEnabled(boolean enabled) {
        this.soundEnabled = enabled;
        if (!enabled) {
            Sound.stopSound();
        } else if (this.current >= 0) {
            Sound.playMusic(this.current);
        }
    }
}
