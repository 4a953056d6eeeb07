/*
 * Checks that Text.split keeps the empty piece between two adjacent separators and that
 * Text.formatTime writes a count of seconds as zero-padded hours:minutes:seconds.
 */
package app.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Server replies and config tables are split and timers shown through Text. */
public class TextTest {

    @Test
    public void splitKeepsEmptyPieces() {
        ObjectList parts = new Text("3,,5").split(',');
        assertEquals(3, parts.size());
        assertEquals("3", ((Text) parts.get(0)).value);
        assertEquals("", ((Text) parts.get(1)).value);
        assertEquals(5, ((Text) parts.get(2)).toInt());
    }

    @Test
    public void formatTimeShowsHoursMinutesSeconds() {
        // 3725 s is 1 h (3600), 2 min (120) and 5 s.
        assertEquals("01:02:05", Text.formatTime(3725).value);
        assertEquals("00:00:00", Text.formatTime(0).value);
    }
}
