/*
 * Maps ranks 1 to 5 to colours, as ARGB ints in fields and as six-digit hex text without a '#'.
 */
package app;

import app.platform.Text;


public final class ColorPalette {
    /**
     * Ints are 0xAARRGGBB with alpha FF, fully opaque.
     */
    public int colorGreen = 0xFF00B208;
    public int colorBlue = 0xFF0067C6;
    public int colorGold = 0xFFFA06B2;
    public int colorOrange = 0xFFF75108;
    public int colorYellow = 0xFFFFFF00;
    public int colorGray = 0xFF555555;
    public int colorBlack = 0xFF000000;
    public Text blueText = new Text("0000ff");
    public Text yellowText = new Text("ffff00");
    /**
     * Same text as yellowText.
     */
    public Text yellowHighlight = new Text("ffff00");
    public Text greenText = new Text("245000");
    public Text redText = new Text("ff0000");

    /**
     * Static, so it ignores the instance fields; rank 4 gives fa9354, not colorOrange's f75108,
     * and any value outside 1 to 5 gives black.
     */
    public static Text colorForRank(int value) {
        Text color = new Text();
        switch (value) {
            case 1:
                color.setValue("00b208");
                break;
            case 2:
                color.setValue("0067c6");
                break;
            case 3:
                color.setValue("fa06b2");
                break;
            case 4:
                color.setValue("fa9354");
                break;
            case 5:
                color.setValue("ffff00");
                break;
            default:
                color.setValue("000000");
                break;
        }
        return color;
    }

    /**
     * Rank 1 and any value other than 2 to 5 fall to the default and return green, not black as in
     * colorForRank.
     */
    public final int colorForLevel(int i) {
        switch (i) {
            case 1:
            default:
                return this.colorGreen;
            case 2:
                return this.colorBlue;
            case 3:
                return this.colorGold;
            case 4:
                return this.colorOrange;
            case 5:
                return this.colorYellow;
        }
    }
}
