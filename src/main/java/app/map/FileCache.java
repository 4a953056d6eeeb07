package app.map;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;

import app.base.GameContext;

/**
 * Downloaded resources and saves kept in the app's private files folder. A resource path such as
 * "data/ui2.ui" is stored under one flat file name, since private files may not hold a '/'.
 */
public final class FileCache extends GameContext {

    private FileCache() {
    }

    /**
     * The private file name for a path: '%' becomes "%25" and '/' becomes "%2F", so distinct paths
     * keep distinct names and a name keeps the path's suffix.
     */
    public static String toCacheName(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.replace("%", "%25").replace("/", "%2F");
    }

    private static File fileFor(String path) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return new File(activity.getFilesDir(), toCacheName(path));
    }

    public static boolean exists(String path) {
        File file = fileFor(path);
        return file != null && file.isFile();
    }

    /**
     * The cached bytes for the path, or null when nothing is cached or it cannot be read.
     */
    public static byte[] readBytes(String path) {
        File file = fileFor(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
