package app.platform;

import android.content.Context;

import app.base.BaseState;
import app.base.GameContext;
import app.resource.ResourceFile;

/**
 * The client's own settings: the resource server that packs are fetched from (sent by the server
 * list) and the package name the app runs under.
 */
public class GameConfig extends BaseState
{
    private static GameConfig instance;

    public Text baseUrl = new Text();

    public static synchronized GameConfig getInstance()
    {
        if (instance == null)
        {
            instance = new GameConfig();
        }
        return instance;
    }

    /**
     * Sets the resource server's base URL, which ResourceFile downloads from.
     */
    public static void setBaseUrl(Text url)
    {
        getInstance().baseUrl = new Text(url);
        ResourceFile.baseUrl = url == null ? null : url.value;
    }

    /**
     * The running app's package name, or an empty Text before a context is set. contextRef holds
     * the GL renderer (GameView), which is no Context: the activity's is taken then.
     */
    public static Text getPackageName()
    {
        Object ref = GameContext.contextRef == null ? null : GameContext.contextRef.get();
        if (!(ref instanceof Context) && GameContext.activityRef != null)
        {
            ref = GameContext.activityRef.get();
        }
        return ref instanceof Context ? new Text(((Context) ref).getPackageName()) : new Text();
    }
}
