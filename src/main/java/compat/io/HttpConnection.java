package compat.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * One HTTP exchange over java.net: set the method and headers, write the body to the output
 * stream, then read the response code, length and body.
 */
public final class HttpConnection
{
    public static final String GET = "GET";
    public static final String POST = "POST";

    /** Connect and read timeouts in milliseconds. */
    public static int connectTimeout = 15000;
    public static int readTimeout = 30000;

    private final HttpURLConnection connection;

    HttpConnection(URL url, String writtenHost) throws IOException
    {
        this.connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        this.connection.setConnectTimeout(connectTimeout);
        this.connection.setReadTimeout(readTimeout);
        this.connection.setUseCaches(false);
        this.connection.setDoInput(true);
        if (!url.getAuthority().equals(writtenHost))
        {
            // Rerouted by the host setting: the host the code named goes along.
            this.connection.setRequestProperty("X-Forwarded-Host", writtenHost);
        }
    }

    public void setMethod(String method) throws IOException
    {
        this.connection.setRequestMethod(method);
    }

    public void setRequestProperty(String key, String value)
    {
        this.connection.setRequestProperty(key, value);
    }

    /** Opens the request body; the request is sent once the response is asked for. */
    public OutputStream openOutputStream() throws IOException
    {
        this.connection.setDoOutput(true);
        return this.connection.getOutputStream();
    }

    public int getResponseCode() throws IOException
    {
        return this.connection.getResponseCode();
    }

    /** Body length from Content-Length, or -1 when the server does not say. */
    public long getContentLength()
    {
        return this.connection.getContentLength();
    }

    /** The response body; for an error status, the error body (empty when there is none). */
    public InputStream openInputStream() throws IOException
    {
        if (this.connection.getResponseCode() >= 400)
        {
            InputStream error = this.connection.getErrorStream();
            return error != null ? error : new java.io.ByteArrayInputStream(new byte[0]);
        }
        return this.connection.getInputStream();
    }

    public void close()
    {
        this.connection.disconnect();
    }
}
