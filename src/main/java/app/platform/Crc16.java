package app.platform;

import app.base.BaseState;

/**
 * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF, no final XOR), as the checksums of downloaded
 * packs and saved seed files use it: "123456789" gives 0x29B1. update adds bytes; crc holds the
 * value so far, 0..65535.
 */
public final class Crc16 extends BaseState
{
    public int crc = 0xFFFF;

    public Crc16()
    {
    }

    /**
     * Adds the first length bytes of data.
     */
    public final void update(byte[] data, int length)
    {
        int c = this.crc;
        for (int i = 0; i < length; i++)
        {
            c ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++)
            {
                c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
            }
            c &= 0xFFFF;
        }
        this.crc = c;
    }

    /**
     * The CRC of the first length bytes of data.
     */
    public static int crcOf(ByteBuffer data, int length)
    {
        Crc16 crc = new Crc16();
        crc.update(data.data, length);
        return crc.crc;
    }
}
