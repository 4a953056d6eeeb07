package app;

import app.config.ConfigNode;

import app.base.BaseState;
import app.missionstate.MissionBook;
import app.platform.Metrics;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * Shared session state; resources is read by WorshipState.checkCost.
 */
public final class GameSession extends BaseState {
    /** The player's friends (loaded by the 15 response) and the friend limit. */
    public FriendManager resources;
    public MissionBook setting;
    public boolean changed;
    public int index;
    public Text nameOne;
    public Text nameTwo;
    public Text nameThree;
    public Text nameFour;
    public ObjectList stack;
    public boolean enabled;
    public ConfigNode config;
    public Text buffer;

    public GameSession() {
        stack = new ObjectList();
        // The constructor leaves resources and setting null; only getInstance fills them.
        enabled = true;
        buffer = new Text();
    }

    /**
     * Get the singleton instance of GameSession, creating it if needed.
     * 
     * Looks up the GameSession at index 1 of the metrics store.
     * If not found, creates one together with its MissionBook and EnemyConfig,
     * and stores it at index 1.
     */
    public static GameSession getInstance() {
        // Slot 1 of the metrics store holds the session. After the first call, every call returns
        // that same object.
        ObjectList store = Metrics.getStore();
        GameSession sess = (GameSession) store.get(1);
        if (sess == null) {
            sess = new GameSession();
            sess.setting = new MissionBook();
            sess.resources = new FriendManager();
            store.setAt(1, sess);
        }
        return sess;
    }
}
