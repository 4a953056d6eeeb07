/*
 * Receives a downloaded stream on behalf of a ResourceFile. readFrom copies the bytes into the
 * owner's data and then sets the owner's done flag, which ResourceFile.fetchRemote polls while it
 * waits. If reading fails, data is stored as null, so the waiter still wakes but finds no bytes.
 */
package app.resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import app.net.StreamTask;

final class CacheLoadTask extends StreamTask {
    final ResourceFile owner;

    CacheLoadTask(ResourceFile file) {
        super();
        this.owner = file;
    }

    @Override
    public final void readFrom(InputStream output) {
        byte[] data = null;
        ByteArrayOutputStream installer = new ByteArrayOutputStream();
        try {
            while (true) {
                int ch = output.read();
                if (ch == -1) break;
                installer.write(ch);
            }
            data = installer.toByteArray();
            installer.close();
        } catch (IOException ex) {
        }
        this.owner.data = data;
        this.owner.done = true;
    }

    @Override
    public final boolean isDone() {
        return false;
    }

    @Override
    public final void run() {
    }
}
