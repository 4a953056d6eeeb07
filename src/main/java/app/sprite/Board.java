/*
 * Provides an eight-slot list where each slot holds its own empty list, plus static integer tests
 * for rectangle overlap and point containment.
 */
package app.sprite;

import app.platform.ObjectList;

public final class Board extends ObjectList {
    public Board() {
        super(8);

        for (int i = 0; i < 8; ++i) {
            items[i] = new ObjectList();
        }
    }

    /**
     * Edges that only touch do not overlap: x=0, w=10 against x2=10 fails because 10 < 10 is
     * false. A size of zero or less never overlaps anything.
     */
    public static boolean rectsOverlap(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        return w > 0 && h > 0 && w2 > 0 && h2 > 0 && x < x2 + w2 && x2 < x + w && y < y2 + h2 && y2 < y + h;
    }

    /**
     * The range is inclusive, x to x+w-1, so x=0 and w=10 accept 0 through 9.
     */
    public static boolean containsPoint(int x, int y, int w, int h, int x2, int y2) {
        return x2 >= x && x2 <= x + w - 1 && y2 >= y && y2 <= y + h - 1;
    }


}
