package game.village3;

import app.base.BaseState;

/**
 * digit is the target, -1 while unknown; packed is what is drawn.
 */
public final class DigitSlot extends BaseState {

    public int digit;
    // Shown digit times 10000 plus the progress of rolling to the next one
    public int packed;

    public final int getHigh() {
        return this.packed / 10000;
    }

    public final int getLow() {
        return this.packed % 10000;
    }
}
