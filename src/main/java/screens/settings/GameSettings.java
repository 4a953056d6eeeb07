/*
 * Holds the ten on/off options in one lazily built instance: get creates it and runs load before
 * handing it out, so callers see the stored values from the start. Each option maps to an int key,
 * written as 1 or 0, and fields change only in memory until save rewrites the file from all ten at
 * once.
 */
package screens.settings;

import app.base.BaseState;
import app.platform.PrefStore;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * The options of the settings screen, kept in the file settings.sav (a PrefStore of ints, 1 for
 * on). The file is read on first use; save writes it back. Clearing the ".sav" cache from the
 * settings screen removes it, which brings the defaults back.
 */
public final class GameSettings extends BaseState {
    public static final String FILE = "settings.sav";
    /**
     * Created and loaded by get on its first call; later calls return the same object.
     */
    private static GameSettings instance;

    public boolean notifications = true;
    public boolean autoUpdate = true;
    public boolean highQuality = true;
    public boolean hideEffects;
    public boolean hideNames;
    public boolean hidePlayers;
    public boolean shadows = true;
    public boolean particles = true;
    public boolean weather = true;
    public boolean highFrameRate;

    public static GameSettings get() {
        if (instance == null) {
            instance = new GameSettings();
            instance.load();
        }
        return instance;
    }

    /**
     * Any nonzero stored int reads as on, so a stored 2 gives true; an absent key returns the
     * fallback.
     */
    private static boolean flag(PrefStore store, String key, boolean fallback) {
        Text name = new Text(key);
        return store.containsKey(name) ? store.getInt(name) != 0 : fallback;
    }

    /** Reads the stored options; a missing or unreadable file keeps the defaults. */
    public final void load() {
        ResourceFile file = new ResourceFile();
        file.mode = 2;
        // A file that fails to load, has no data or holds fewer than 4 bytes counts as absent, and
        // the fields keep their defaults.
        if (!file.load(FILE) || file.data == null || file.data.length < 4) {
            return;
        }
        PrefStore store = new PrefStore();
        // No field is assigned before the read finishes, so a failing read leaves every option as
        // it was.
        try {
            store.read(file);
        } catch (RuntimeException broken) {
            return;
        }
        // Each option's current value is its fallback, so a key missing from the file keeps its
        // default.
        this.notifications = flag(store, "notifications", this.notifications);
        this.autoUpdate = flag(store, "autoUpdate", this.autoUpdate);
        this.highQuality = flag(store, "highQuality", this.highQuality);
        this.hideEffects = flag(store, "hideEffects", this.hideEffects);
        this.hideNames = flag(store, "hideNames", this.hideNames);
        this.hidePlayers = flag(store, "hidePlayers", this.hidePlayers);
        this.shadows = flag(store, "shadows", this.shadows);
        this.particles = flag(store, "particles", this.particles);
        this.weather = flag(store, "weather", this.weather);
        this.highFrameRate = flag(store, "highFrameRate", this.highFrameRate);
    }

    public final void save() {
        PrefStore store = new PrefStore();
        store.putInt(new Text("notifications"), this.notifications ? 1 : 0);
        store.putInt(new Text("autoUpdate"), this.autoUpdate ? 1 : 0);
        store.putInt(new Text("highQuality"), this.highQuality ? 1 : 0);
        store.putInt(new Text("hideEffects"), this.hideEffects ? 1 : 0);
        store.putInt(new Text("hideNames"), this.hideNames ? 1 : 0);
        store.putInt(new Text("hidePlayers"), this.hidePlayers ? 1 : 0);
        store.putInt(new Text("shadows"), this.shadows ? 1 : 0);
        store.putInt(new Text("particles"), this.particles ? 1 : 0);
        store.putInt(new Text("weather"), this.weather ? 1 : 0);
        store.putInt(new Text("highFrameRate"), this.highFrameRate ? 1 : 0);
        // Every key is written each time, so the new file replaces the old one in full.
        ResourceFile file = new ResourceFile();
        store.write(file);
        file.saveToFile(FILE);
    }
}
