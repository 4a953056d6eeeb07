package render;

/**
 * Font settings shared by the painter.
 */
public final class FontConfig
{
    /** Text size in pixels that Painter starts with; Painter.setTextSize(-2) also gives 16. */
    public static int defaultSize = 16;

    private FontConfig()
    {
    }
}
