package app;

import app.base.BaseState;

/**
 * The switches of the in-game options menu (app/game/setting): each option page shows one and
 * flips it when tapped.
 */
public final class GameOptions extends BaseState {
    public boolean autoSave = true;
    public boolean hints = true;
    public boolean musicVolume = true;
    public boolean soundVolume = true;
    public boolean brightness;
    public boolean fullscreen = true;
    public boolean shadow = true;
    public boolean gameSpeed;
}
