/*
 * Animates one DigitSlot wheel. After a start delay it adds a fixed increment to the slot's packed
 * value on each update. It stops once the slot's target digit is known and the roll has just
 * entered that digit. The owning scene sets the slot, delays and increment before adding the task.
 */
package game.village3;

import app.GameState;
import app.platform.Painter;
import sprite.Actor;

public final class MiningTask extends Actor {

    public DigitSlot stones;
    public GameState gameState;

    public int ticks;
    public int stepTicks;
    public int minTicks;
    public int increment;

    public int state;

    public MiningTask() {
        this.stones = (DigitSlot) MiningTask.current;
        this.gameState = GameState.getInstance();
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }

        this.ticks++;

        switch (this.state) {
            case 1:
                if (this.ticks >= this.stepTicks) {
                    this.state = 2;
                    this.ticks = 0;
                }
                break;

            case 2:
                // Roll the slot forward, wrapping after ten full digits
                this.stones.packed += this.increment;

                if (this.stones.packed >= 100000) {
                    this.stones.packed -= 100000;
                }

                // Stop once the target digit is known and the roll has reached it
                if (this.stones.digit >= 0 && this.ticks >= this.minTicks) {
                    // A low part no larger than increment means the digit was entered on this
                    // tick; e.g. with digit 3 and increment 2500, going from 29000 to 31500 stops
                    // the wheel and snaps it to 30000.
                    if (this.stones.getHigh() == this.stones.digit && this.stones.getLow() <= this.increment) {
                        this.state = 3;
                        this.ticks = 0;
                        this.stones.packed = this.stones.digit * 10000;
                    }
                }
                break;

            // Marks the task done one update after it stops.
            case 3:
                this.done = true;
                break;
        }
    }

    @Override
    public final void draw(Painter g) {
    }
}
