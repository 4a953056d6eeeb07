package app.platform;

import app.base.BaseState;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A moment in milliseconds since 1970 with the time zone its calendar fields are read in (UTC
 * unless applyZone sets another). new DateTime() is now.
 */
public class DateTime extends BaseState
{
    public long millis;

    public TimeZone zone = TimeZone.getTimeZone("GMT");

    public DateTime()
    {
        this.millis = System.currentTimeMillis();
    }

    public DateTime(long millis)
    {
        this.millis = millis;
    }

    /**
     * Seconds since 1970 now.
     */
    public static int currentSeconds()
    {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * A DateTime at the decimal milliseconds in text; text that is not a number throws
     * NumberFormatException.
     */
    public static DateTime parse(Text millisText)
    {
        return new DateTime(Long.parseLong(millisText.value.trim()));
    }

    /**
     * The device's own time zone.
     */
    public static TimeZone local()
    {
        return TimeZone.getDefault();
    }

    /**
     * Whole hours the device's zone is ahead of UTC now (8 for China).
     */
    public static int getTimezoneOffsetHours()
    {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public void applyZone(TimeZone zone)
    {
        this.zone = zone;
    }

    public Timestamp toTimestamp()
    {
        return new Timestamp(this.millis);
    }

    public void setTimestamp(Timestamp timestamp)
    {
        this.millis = timestamp.ticks;
    }

    public void addMillis(int delta)
    {
        this.millis += delta;
    }

    public void addHours(int hours)
    {
        this.millis += hours * 3600000L;
    }

    /**
     * This moment in whole seconds since 1970.
     */
    public int currentTime()
    {
        return (int) (this.millis / 1000L);
    }

    private Calendar calendar()
    {
        Calendar c = Calendar.getInstance(this.zone);
        c.setTimeInMillis(this.millis);
        return c;
    }

    public int year()
    {
        return calendar().get(Calendar.YEAR);
    }

    /**
     * 0 for January to 11 for December.
     */
    public int month()
    {
        return calendar().get(Calendar.MONTH);
    }

    /**
     * 1 to 31.
     */
    public int dayOfMonth()
    {
        return calendar().get(Calendar.DAY_OF_MONTH);
    }
}
