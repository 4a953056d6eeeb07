package app.platform;

import app.base.BaseState;

import java.nio.charset.StandardCharsets;

/**
 * The game's string. value is read and written directly, and setValue and trim change it in place
 * (trim also returns this Text). Every other operation (concat, concatText, appendInt,
 * replaceAll, substring, ...) leaves this Text alone and returns a new one, so texts shared
 * through tables and templates are never changed by building a label from them. A Text is handed
 * on wherever a BaseState is held (lists, maps, layouts).
 */
public class Text extends BaseState
{
    public String value;

    public Text()
    {
        this.value = "";
    }

    public Text(String value)
    {
        this.value = value == null ? "" : value;
    }

    public Text(Text other)
    {
        this.value = other == null ? "" : other.value;
    }

    public static Text fromInt(int number)
    {
        return new Text(Integer.toString(number));
    }

    public static Text fromChar(char c)
    {
        return new Text(String.valueOf(c));
    }

    /**
     * Decodes UTF-8 bytes; null gives an empty Text.
     */
    public static Text fromUtf8(byte[] data)
    {
        if (data == null)
        {
            return new Text();
        }
        return new Text(new String(data, StandardCharsets.UTF_8));
    }

    /**
     * A count of seconds as HH:MM:SS (hours take more digits past 99); negative counts show as
     * 00:00:00. 3725 gives "01:02:05", 65 gives "00:01:05".
     */
    public static Text formatTime(int seconds)
    {
        if (seconds < 0)
        {
            seconds = 0;
        }
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        int secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours < 10)
        {
            sb.append('0');
        }
        sb.append(hours).append(':');
        if (minutes < 10)
        {
            sb.append('0');
        }
        sb.append(minutes).append(':');
        if (secs < 10)
        {
            sb.append('0');
        }
        sb.append(secs);
        return new Text(sb.toString());
    }

    public static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }

    public static byte[] toUtf8Bytes(String s)
    {
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    public Text setValue(String s)
    {
        this.value = s == null ? "" : s;
        return this;
    }

    public int length()
    {
        return this.value.length();
    }

    public char charAt(int index)
    {
        return this.value.charAt(index);
    }

    /**
     * Parses the trimmed value as a decimal int ("12", "+7", "-3"; a decimal fraction is cut,
     * "12.9" gives 12); an empty or non-numeric value gives 0.
     */
    public int toInt()
    {
        String s = this.value.trim();
        if (s.startsWith("+"))
        {
            s = s.substring(1);
        }
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            try
            {
                return (int) Double.parseDouble(s);
            }
            catch (NumberFormatException e2)
            {
                return 0;
            }
        }
    }

    public boolean equalsText(Text other)
    {
        return other != null && this.value.equals(other.value);
    }

    public int compareTo(Text other)
    {
        return this.value.compareTo(other.value);
    }

    /**
     * A new Text of this value followed by s; this Text is left unchanged.
     */
    public Text concat(String s)
    {
        return new Text(this.value + s);
    }

    /**
     * A new Text of this value followed by other's (nothing for null).
     */
    public Text concatText(Text other)
    {
        return new Text(other == null ? this.value : this.value + other.value);
    }

    /**
     * A new Text of this value followed by the number in decimal.
     */
    public Text appendInt(int number)
    {
        return new Text(this.value + number);
    }

    /**
     * Drops leading and trailing white space in place.
     */
    public Text trim()
    {
        this.value = this.value.trim();
        return this;
    }

    public Text toLowerCase()
    {
        return new Text(this.value.toLowerCase());
    }

    /**
     * Every occurrence of target is replaced; this Text is left unchanged, so a template can be
     * filled again and again.
     */
    public Text replaceAll(Text target, Text replacement)
    {
        if (target == null || target.value.length() == 0)
        {
            return new Text(this.value);
        }
        return new Text(this.value.replace(target.value, replacement == null ? "" : replacement.value));
    }

    public Text replaceChar(char from, char to)
    {
        return new Text(this.value.replace(from, to));
    }

    public Text substring(int begin, int end)
    {
        return new Text(this.value.substring(begin, end));
    }

    public Text substringFrom(int begin)
    {
        return new Text(this.value.substring(begin));
    }

    public int indexOfChar(int c)
    {
        return this.value.indexOf(c);
    }

    public int indexOfCharFrom(int c, int from)
    {
        return this.value.indexOf(c, from);
    }

    public int indexOfTextFrom(Text part, int from)
    {
        return this.value.indexOf(part.value, from);
    }

    public int indexOfText(Text part)
    {
        return this.value.indexOf(part.value);
    }

    public boolean startsWith(Text prefix)
    {
        return this.value.startsWith(prefix.value);
    }

    public boolean contains(Text part)
    {
        return this.value.contains(part.value);
    }

    /**
     * A new Text of at least width characters, filled on the left with pad: fromInt(7).padLeft(2,
     * '0') is "07"; a longer value is kept whole.
     */
    public Text padLeft(int width, char pad)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = this.value.length(); i < width; i++)
        {
            sb.append(pad);
        }
        return new Text(sb.append(this.value).toString());
    }

    /**
     * Splits at each separator into a list of Text. Empty pieces are kept, so "a,,b" gives three
     * pieces and "" gives one empty piece.
     */
    public ObjectList split(char separator)
    {
        ObjectList parts = new ObjectList();
        int start = 0;
        String s = this.value;
        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == separator)
            {
                parts.add(new Text(s.substring(start, i)));
                start = i + 1;
            }
        }
        parts.add(new Text(s.substring(start)));
        return parts;
    }

    /**
     * The value as UTF-8 bytes.
     */
    public ByteBuffer toByteBuffer()
    {
        return new ByteBuffer(toUtf8Bytes(this.value));
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof Text && this.value.equals(((Text) other).value);
    }

    @Override
    public int hashCode()
    {
        return this.value.hashCode();
    }

    @Override
    public String toString()
    {
        return this.value;
    }
}
