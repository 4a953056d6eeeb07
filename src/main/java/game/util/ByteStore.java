package game.util;

import app.base.BaseState;

/**
 * A block of bytes: one entry of a resource pack, or the bytes of a resource file.
 */
public final class ByteStore extends BaseState
{
    public byte[] data;

    public ByteStore(byte[] data)
    {
        this.data = data;
    }

    /**
     * Returns a copy of data with count zero bytes opened at position; the bytes from position on
     * move up by count. A null array counts as empty.
     */
    public static byte[] insertBytes(byte[] data, int position, int count)
    {
        if (data == null) {
            data = new byte[0];
        }
        byte[] grown = new byte[data.length + count];
        System.arraycopy(data, 0, grown, 0, position);
        System.arraycopy(data, position, grown, position + count, data.length - position);
        return grown;
    }
}
