/*
 * Holds one notice's priority, show window, text and link fields, and builds its display objects
 * when attach is called with a view: a Picture loaded from textLines and, when lines has text, a
 * Canvas2 laid out at the view's width whose height becomes the entry's height.
 */
package app.notice2;

import app.base.BaseState;
import app.text.Canvas2;
import app.layout.AnimationCursor;
import app.platform.Picture;
import app.platform.Text;

public final class NoticeEntry extends BaseState {
    public int tcolour;
    public Picture textView;
    public Text lines;

    public int rowHeight;
    /**
     * Height of textView drawn at the row width, keeping the picture's aspect; set by the overlay
     * (app.village14.VillageView) once the picture has loaded.
     */
    public int pictureHeight;
    public int height;
    public AnimationCursor host;
    public Text textLines;
    public int showFrom;
    public Text linkUrl;
    public int priority;
    public int expireAt;
    public int width;
    public Canvas2 imageView;

    public int pad;

    public NoticeEntry() {
    }

    /**
     * textLines must be non-null before this call, since its length is read without a check;
     * height changes only when lines has text.
     */
    public final void attach(AnimationCursor view) {
        this.width = view.boundsFor(1).width;

        this.host = view;
        this.pad = 4;
        if (textLines.length() > 0) {
            textView = new Picture();
            textView.reloadFrom(textLines, null);
        }
        if (lines != null && lines.length() > 0) {
            // The text area is the row width less the pad on both sides, e.g. 200 - 4 * 2 = 192.
            int tw = width - pad * 2;
            imageView = new Canvas2();
            imageView.setSize(tw, 0);
            imageView.setStyle(13, -14146791, -1, 0, 6, -1);
            imageView.setText(lines);
            imageView.layout();
            height = imageView.height;
        }
    }
}
