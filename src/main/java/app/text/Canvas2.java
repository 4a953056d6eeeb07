package app.text;

import java.util.ArrayList;

import app.base.BaseState;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Text;

/**
 * Lays out a block of game text inside a box and draws it. The text may carry the game's markup:
 * '|' or a newline breaks the line, "`cRRGGBB" switches the colour and "`C" goes back to the
 * style's colour, "`bRRGGBB" sets the outline colour; other "`" codes (`s, `p with one character,
 * `o) are skipped. Lines wrap at the box width, character by character.
 * <p>
 * Use: setSize, setStyle, setText, layout(); then width and height give the size the text needs
 * (layout keeps the box width, fit() shrinks it to the widest line), and draw paints it. After
 * init() the text types itself out, a character per draw, while isTyping() is true.
 */
public final class Canvas2 extends BaseState
{
    /** The box: the width lines wrap at (0 or less: no wrapping) and the height (0: unlimited). */
    public int maxWidth;
    public int maxHeight;
    /** Text size as Painter.setTextSize takes it (-1, -2, -3 are 12, 16 and 20). */
    public int fontSize = -2;
    public int color = -1;
    public int outlineColor = 0xFF000000;
    /** Extra pixels between lines. */
    public int lineSpacing;
    /** Anchor for Arrays.alignX and Arrays.alignY of each line inside the box. */
    public int align;
    /** Outline flags as Painter.drawTextWithOutline takes them (0: plain text). */
    public int flags;
    /** Multiplied into every colour when drawing; -1 leaves them as they are. */
    public int tint = -1;
    public Text text;
    /** Size the laid-out text takes. */
    public int width;
    public int height;

    private ArrayList<ArrayList<Run>> lines;
    private int lineHeight;
    private boolean typing;
    private int shown;
    private int total;

    /** One stretch of a line drawn in one colour. */
    private static final class Run
    {
        final String text;
        final int color;
        final int outline;
        final int width;

        Run(String text, int color, int outline, int width)
        {
            this.text = text;
            this.color = color;
            this.outline = outline;
            this.width = width;
        }
    }

    /**
     * Makes the text type itself out: each draw shows one more character until all are shown.
     */
    public void init()
    {
        this.typing = true;
        this.shown = 0;
    }

    public void setSize(int maxWidth, int maxHeight)
    {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    public void setStyle(int fontSize, int color, int outlineColor, int lineSpacing, int align, int flags)
    {
        this.fontSize = fontSize;
        this.color = color;
        this.outlineColor = outlineColor;
        this.lineSpacing = lineSpacing;
        this.align = align;
        this.flags = flags;
    }

    public void setText(Text text)
    {
        this.text = text;
        this.lines = null;
        this.shown = 0;
    }

    public boolean isTyping()
    {
        if (this.lines == null) {
            this.layout();
        }
        return this.typing && this.shown < this.total;
    }

    /**
     * Breaks the text into lines that fit the box width and computes width and height. The width
     * stays the box width when one is set; the height covers every line.
     */
    public void layout()
    {
        int savedSize = Painter.getTextSize();
        Painter.setTextSize(this.fontSize);
        try {
            this.lineHeight = Painter.getLineHeight();
            this.lines = new ArrayList<ArrayList<Run>>();
            this.total = 0;
            String source = this.text == null || this.text.value == null ? "" : this.text.value;
            ArrayList<Run> line = new ArrayList<Run>();
            StringBuilder run = new StringBuilder();
            int lineWidth = 0;
            int currentColor = this.color;
            int currentOutline = this.outlineColor;
            int i = 0;
            while (i < source.length()) {
                char c = source.charAt(i);
                if (c == '`' && i + 1 < source.length()) {
                    char code = source.charAt(i + 1);
                    int next = currentColor;
                    int nextOutline = currentOutline;
                    int skip = 2;
                    if ((code == 'c' || code == 'b') && i + 8 <= source.length() && isHex(source, i + 2, 6)) {
                        int rgb = Integer.parseInt(source.substring(i + 2, i + 8), 16);
                        if (code == 'c') {
                            next = 0xFF000000 | rgb;
                        } else {
                            nextOutline = 0xFF000000 | rgb;
                        }
                        skip = 8;
                    } else if (code == 'C') {
                        next = this.color;
                    } else if (code == 's' || code == 'p') {
                        skip = 3;
                    }
                    if (next != currentColor || nextOutline != currentOutline) {
                        this.flushRun(line, run, currentColor, currentOutline);
                        currentColor = next;
                        currentOutline = nextOutline;
                    }
                    i += Math.min(skip, source.length() - i);
                    continue;
                }
                if (c == '|' || c == '\n') {
                    this.flushRun(line, run, currentColor, currentOutline);
                    this.lines.add(line);
                    line = new ArrayList<Run>();
                    lineWidth = 0;
                    i++;
                    continue;
                }
                if (c == '\r') {
                    i++;
                    continue;
                }
                int charWidth = Painter.measureText(String.valueOf(c));
                if (this.maxWidth > 0 && lineWidth > 0 && lineWidth + charWidth > this.maxWidth) {
                    this.flushRun(line, run, currentColor, currentOutline);
                    this.lines.add(line);
                    line = new ArrayList<Run>();
                    lineWidth = 0;
                }
                run.append(c);
                lineWidth += charWidth;
                this.total++;
                i++;
            }
            this.flushRun(line, run, currentColor, currentOutline);
            this.lines.add(line);
        } finally {
            Painter.setTextSize(savedSize);
        }
        int count = this.lines.size();
        this.height = count * this.lineHeight + (count - 1) * this.lineSpacing;
        this.width = this.maxWidth > 0 ? this.maxWidth : this.widestLine();
    }

    /**
     * Shrinks the width to the widest line (laying the text out first when needed).
     */
    public void fit()
    {
        if (this.lines == null) {
            this.layout();
        }
        this.width = this.widestLine();
    }

    private int widestLine()
    {
        int widest = 0;
        for (int i = 0; i < this.lines.size(); i++) {
            widest = Math.max(widest, lineWidth(this.lines.get(i)));
        }
        return widest;
    }

    private static int lineWidth(ArrayList<Run> line)
    {
        int w = 0;
        for (int i = 0; i < line.size(); i++) {
            w += line.get(i).width;
        }
        return w;
    }

    private void flushRun(ArrayList<Run> line, StringBuilder run, int color, int outline)
    {
        if (run.length() > 0) {
            String s = run.toString();
            line.add(new Run(s, color, outline, Painter.measureText(s)));
            run.setLength(0);
        }
    }

    private static boolean isHex(String s, int from, int count)
    {
        for (int i = from; i < from + count; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the laid-out text with the box's top-left corner at (x, y). Lines below a set box
     * height are left out. While typing, only the characters shown so far are drawn, and one more
     * is shown after each draw.
     */
    public void draw(Painter painter, int x, int y)
    {
        if (this.lines == null) {
            this.layout();
        }
        int savedSize = Painter.getTextSize();
        Painter.setTextSize(this.fontSize);
        try {
            int boxWidth = this.width;
            int left = this.typing ? this.shown : Integer.MAX_VALUE;
            int top = y;
            for (int i = 0; i < this.lines.size() && left > 0; i++) {
                if (this.maxHeight > 0 && top + this.lineHeight > y + this.maxHeight) {
                    break;
                }
                ArrayList<Run> line = this.lines.get(i);
                int penX = Arrays.alignX(lineWidth(line), x, boxWidth, this.align);
                int penY = Arrays.alignY(this.lineHeight, top, this.lineHeight, this.align);
                for (int r = 0; r < line.size() && left > 0; r++) {
                    Run run = line.get(r);
                    String s = run.text.length() > left ? run.text.substring(0, left) : run.text;
                    left -= s.length();
                    painter.drawTextWithOutline(s, penX, penY, Painter.multiplyColor(run.color, this.tint),
                            Painter.multiplyColor(run.outline, this.tint), this.flags);
                    penX += run.width;
                }
                top += this.lineHeight + this.lineSpacing;
            }
        } finally {
            Painter.setTextSize(savedSize);
        }
        if (this.typing && this.shown < this.total) {
            this.shown++;
        }
    }
}
