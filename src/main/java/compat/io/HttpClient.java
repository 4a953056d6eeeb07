package compat.io;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens HTTP connections for the game's network workers. Every host the client names goes through
 * the host setting: the system property "compat.io.hosts" (or setHost at run time) maps a host, as
 * written in the code, to the host[:port] that is really called, e.g.
 * "10.0.0.172=127.0.0.1:8080,mv.game.example=127.0.0.1:8080"; the key "*" maps every host that has
 * no entry of its own. A host with no entry is called as written.
 */
public final class HttpClient
{
    private static final Map<String, String> hosts = new HashMap<String, String>();

    static
    {
        String setting = System.getProperty("compat.io.hosts");
        if (setting != null)
        {
            for (String pair : setting.split(","))
            {
                int eq = pair.indexOf('=');
                if (eq > 0)
                {
                    hosts.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
    }

    private HttpClient()
    {
    }

    /**
     * Points the host (as written in the code, without port) at target ("host" or "host:port");
     * "*" stands for every host without an entry. A null target removes the entry.
     */
    public static synchronized void setHost(String host, String target)
    {
        if (target == null)
        {
            hosts.remove(host);
        }
        else
        {
            hosts.put(host, target);
        }
    }

    /**
     * Where a host named in the code is really reached: its own entry, else the "*" entry, else
     * the host itself.
     */
    public static synchronized String resolveHost(String host)
    {
        String target = hosts.get(host);
        if (target == null)
        {
            target = hosts.get("*");
        }
        return target != null ? target : host;
    }

    /**
     * Opens a connection to url (http://host[:port]/path) through the host setting; nothing is
     * sent until the output or input stream is opened.
     */
    public static HttpConnection open(String url) throws IOException
    {
        URL written;
        try
        {
            written = new URL(url);
        }
        catch (MalformedURLException e)
        {
            // Hosts are stored without a scheme in places; those are plain http.
            written = new URL("http://" + url);
        }
        String authority = written.getHost();
        if (written.getPort() != -1)
        {
            authority = authority + ":" + written.getPort();
        }
        String target = resolveHost(written.getHost());
        if (target.equals(written.getHost()))
        {
            target = authority;
        }
        String file = written.getFile();
        if (file.length() == 0)
        {
            file = "/";
        }
        URL real = new URL(written.getProtocol() + "://" + target + file);
        return new HttpConnection(real, authority);
    }
}
