package app.platform;

import app.base.BaseState;

/**
 * Array of shorts that grows and shrinks in place of an index; data always has exactly the
 * current count.
 */
public class ShortBuffer extends BaseState
{
    public short[] data;

    public ShortBuffer()
    {
        this.data = new short[0];
    }

    public ShortBuffer(int count)
    {
        this.data = new short[count];
    }

    /**
     * A positive delta inserts delta zeros at index, a negative one removes -delta items from
     * index, as ObjectList.resize does. [1,2,3] at index 1 becomes [1,0,2,3] with +1 and [1,3]
     * with -1.
     */
    public final void insertGap(int index, int delta)
    {
        short[] n = new short[this.data.length + delta];
        System.arraycopy(this.data, 0, n, 0, index);
        if (delta > 0)
        {
            System.arraycopy(this.data, index, n, index + delta, this.data.length - index);
        }
        else
        {
            System.arraycopy(this.data, index - delta, n, index, this.data.length + delta - index);
        }
        this.data = n;
    }
}
