package app.platform;

import app.base.BaseState;

/**
 * Growable byte array. data always has exactly size() bytes, so data.length is the count; every
 * append copies into a new array.
 */
public class ByteBuffer extends BaseState
{
    public byte[] data;

    public ByteBuffer()
    {
        this.data = new byte[0];
    }

    /**
     * count zero bytes.
     */
    public ByteBuffer(int count)
    {
        this.data = new byte[count];
    }

    /**
     * Wraps bytes without copying.
     */
    public ByteBuffer(byte[] bytes)
    {
        this.data = bytes == null ? new byte[0] : bytes;
    }

    public final int size()
    {
        return this.data.length;
    }

    public final byte byteAt(int index)
    {
        return this.data[index];
    }

    /**
     * Adds the low 8 bits of value at the end.
     */
    public final void append(int value)
    {
        byte[] n = new byte[this.data.length + 1];
        System.arraycopy(this.data, 0, n, 0, this.data.length);
        n[this.data.length] = (byte) value;
        this.data = n;
    }
}
