package app.platform;

import app.base.BaseState;
import app.net.FileLoader;

/**
 * An image fetched from a URL the server names (such as the icons of the "more games" list). load
 * hands a Picture to the file loader: it is read from the local copy under folder when there is
 * one, else downloaded from the URL. picture is ready once picture.loaded is set.
 */
public class RemoteImage extends BaseState
{
    public Text url;

    public Picture picture;

    public RemoteImage()
    {
    }

    /**
     * Starts loading url; the local copy is keyed by folder and the URL's last path segment, so
     * "http://host/a/icon7.png" in folder "more" is kept as "more/icon7.png".
     */
    public void load(Text url, Text folder)
    {
        this.url = new Text(url);
        String name = url.value.substring(url.value.lastIndexOf('/') + 1);
        Picture p = new Picture();
        p.label = url.value;
        p.payload = folder == null || folder.value.length() == 0 ? new Text(name) : new Text(folder.value + "/" + name);
        this.picture = p;
        FileLoader.getInstance().enqueue(p);
    }
}
