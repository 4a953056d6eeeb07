package cn.solvario.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The SDK keeps remembered passwords through Encrypt: what encode writes, decode reads back. */
public class EncryptTest {

    @Test
    public void encodeThenDecodeGivesTheValueBack() {
        String stored = Encrypt.encode("pass-123");
        assertEquals('s', stored.charAt(0));
        assertEquals('e', stored.charAt(stored.length() - 1));
        assertEquals("pass-123", Encrypt.decode(stored));
    }

    @Test
    public void decodeRefusesWhatEncodeDidNotWrite() {
        assertEquals("", Encrypt.decode("pass-123"));
        assertEquals("", Encrypt.decode(null));
    }
}
