package app.layout;

/**
 * A text style a screen can put on a ButtonView (ButtonView.style): when set, its colours, outline
 * and size are drawn instead of the ones the layout gave the node.
 */
public final class ButtonStyle {
  public int color = -1;
  public int outlineColor = 0xff000000;
  public int outlineFlags = 1;
  /** As ButtonView.fontSize: -1 to -3 for 12, 16 and 20. */
  public short fontSize = -2;
}
