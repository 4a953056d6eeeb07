package app.crypto;

import app.base.BaseState;
import app.platform.ByteBuffer;
import app.platform.Text;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The encoding of request payloads, save files and battle records. transform scrambles bytes
 * with a repeating key and is its own inverse; encode turns bytes into Base64 text and decode
 * turns that text back into bytes. encrypt is transform then encode, decrypt is decode then
 * transform, so decrypt(encrypt(b)) gives b back.
 */
public final class Encryptor extends BaseState
{
    private static final byte[] KEY = {
        (byte) 0x5a, (byte) 0x3c, (byte) 0x96, (byte) 0xe1, (byte) 0x27, (byte) 0x7d, (byte) 0xb4, (byte) 0x0f,
        (byte) 0xc8, (byte) 0x61, (byte) 0x1e, (byte) 0xa5, (byte) 0x43, (byte) 0xd9, (byte) 0x8b, (byte) 0x72
    };

    private Encryptor()
    {
    }

    /**
     * Each byte is XORed with the key byte at its position and with the low bits of the position,
     * so transform(transform(b)) equals b. Returns a new array.
     */
    public static byte[] transform(byte[] data)
    {
        if (data == null)
        {
            return new byte[0];
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length] ^ (i * 31 & 0xFF));
        }
        return out;
    }

    /**
     * transform of the text's UTF-8 bytes.
     */
    public static byte[] transform(Text text)
    {
        return transform(text.toByteBuffer().data);
    }

    /**
     * Base64 text (no line breaks) of the bytes.
     */
    public static Text encode(byte[] data)
    {
        return new Text(Base64.getEncoder().encodeToString(data == null ? new byte[0] : data));
    }

    public static Text encode(ByteBuffer data)
    {
        return encode(data.data);
    }

    /**
     * Base64 text of the text's UTF-8 bytes.
     */
    public static Text encode(Text text)
    {
        return encode(text.toByteBuffer().data);
    }

    /**
     * The bytes of Base64 text; white space is ignored and text that is not Base64 throws
     * IllegalArgumentException.
     */
    public static byte[] decode(Text text)
    {
        return decodeString(text.value);
    }

    private static byte[] decodeString(String s)
    {
        return Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    }

    public static Text encrypt(ByteBuffer data)
    {
        return encode(transform(data.data));
    }

    /**
     * encrypt of the text's UTF-8 bytes.
     */
    public static Text encrypt(Text text)
    {
        return encrypt(text.toByteBuffer());
    }

    public static byte[] decrypt(Text text)
    {
        return transform(decode(text));
    }

    /**
     * decrypt of encrypted text given as its ASCII bytes.
     */
    public static byte[] decrypt(byte[] encoded)
    {
        return transform(decodeString(new String(encoded, StandardCharsets.US_ASCII)));
    }
}
