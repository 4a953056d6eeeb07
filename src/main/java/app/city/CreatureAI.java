/*
 * Drives a small creature that idles and wanders inside one frame box of the current scene's
 * sprite, the box picked by the pet template's slot. Each canAct call first applies any change
 * queued in nextState2, which resets the tick counter and sets up animation and velocity, then
 * runs the current state and finally increments the tag as a per-state tick counter. State 0 waits
 * for the sprite model to finish, state 1 idles in place for a random number of ticks, and state 2
 * moves toward a random destination. depth2X and depthZ are offsets added to the scene sprite's
 * fixed position.
 */
package app.city;

import app.GameState;
import app.base.BaseState;
import app.farm.PetItem;
import app.pet.Pet;
import app.platform.Arrays;
import app.platform.Conversions;
import app.platform.Position;
import app.sprite.Box;
import app.state.walk.UnitAction;

public final class CreatureAI extends SortableActor {
    /**
     * Cast from BaseState.current when the object is built, so the creature must be created while
     * a UnitAction is the current state.
     */
    public UnitAction scene = (UnitAction) BaseState.current;
    public Pet body;
    public PetItem target;
    public int state2;
    /**
     * A value of -1 means no change is pending; any other value is applied, and reset to -1, at
     * the start of the next canAct call.
     */
    public int nextState2;
    /**
     * Fixed-point target compared against depth2X and depthZ; state 2 writes its fields in place,
     * so it must be assigned before the first switch into state 2.
     */
    public Position destination;
    public GameState game = GameState.getInstance();

    @Override
    public final void canAct() {
        int cellX;
        int cellY;
        int cellZ;
        if (this.nextState2 != -1) {
            this.state2 = this.nextState2;
            this.nextState2 = -1;
            // Resetting tag restarts the tick count that state 1 compares against its random
            // threshold.
            this.sprite2.tag = 0;
            switch (this.state2) {
                case 1: {
                    this.sprite2.setColumn(0);
                    break;
                }
                case 2: {
                    // The destination is drawn inside the frame box at the template's slot and
                    // converted to fixed point, matching the units of depth2X and depthZ.
                    Box bounds = (Box) this.scene.sprite.frames.get(this.body.template.slot);
                    int destX = bounds.x + bounds.width;
                    int destY = bounds.y + bounds.height;
                    int pickX = this.game.random.nextInt(bounds.x, destX);
                    int pickY = this.game.random.nextInt(bounds.y, destY);
                    this.destination.x = Conversions.toFixed(pickX);
                    this.destination.y = Conversions.toFixed(pickY);
                    // Each axis gets a random speed whose sign points toward the destination, and
                    // an axis already on target gets zero; the facing follows the horizontal sign.
                    // A random magnitude of zero also leaves that axis stopped at once.
                    this.sprite2.velocityX = (short) Conversions.random(0, 400);
                    if (this.destination.x < this.depth2X) {
                        this.sprite2.velocityX = (short) (this.sprite2.velocityX * -1);
                        this.sprite2.setDirection(0);
                    } else if (this.destination.x == this.depth2X) {
                        this.sprite2.velocityX = 0;
                    } else {
                        this.sprite2.setDirection(2);
                    }

                    this.sprite2.velocityY = (short) Conversions.random(0, 400);
                    if (this.destination.y < this.depthZ) {
                        this.sprite2.velocityY = (short) (this.sprite2.velocityY * -1);
                    } else if (this.destination.y == this.depthZ) {
                        this.sprite2.velocityY = 0;
                    }

                    if (this.sprite2.column != 2) {
                        this.sprite2.setColumn(2);
                    }
                }
            }
        }

        switch (this.state2) {
            case 0:
                if (this.sprite2.model.isDone()) {
                    this.nextState2 = 1;
                }
                break;
            case 1:
                this.sprite2.advanceLooped();
                cellX = this.scene.sprite.fixedX;
                cellX += this.depth2X;
                cellY = this.scene.sprite.fixedY;
                cellY += this.depthZ;
                cellZ = this.scene.sprite.fixedZ;
                // Slot 2 creatures sit 30 units, in fixed point, above the scene sprite's depth
                // instead of sharing it.
                if (this.body.template.slot == 2) {
                    cellZ = Conversions.toFixed(30) + this.scene.sprite.fixedZ;
                }

                this.sprite2.setFixedPosition(cellX, cellY, cellZ);
                // The threshold is redrawn between 40 and 80 on every tick, so how long the
                // creature idles varies from run to run.
                int t = this.game.random.nextInt(40, 80);
                if (this.sprite2.tag > t) {
                    this.nextState2 = 2;
                }
                break;
            case 2: {
                this.sprite2.advanceLooped();
                this.depth2X += this.sprite2.velocityX;
                this.depthZ += this.sprite2.velocityY;
                cellX = this.scene.sprite.fixedX;
                cellX += this.depth2X;
                cellY = this.scene.sprite.fixedY;
                cellY += this.depthZ;
                cellZ = this.scene.sprite.fixedZ;
                if (this.body.template.slot == 2) {
                    cellZ = Conversions.toFixed(30) + this.scene.sprite.fixedZ;
                }

                this.sprite2.setFixedPosition(cellX, cellY, cellZ);
                int deltaX = this.destination.x - this.depth2X;
                int deltaY = this.destination.y - this.depthZ;
                int distX = Arrays.abs(deltaX);
                int distY = Arrays.abs(deltaY);
                // An axis counts as arrived within one fixed-point unit of its target, and arrival
                // zeroes that axis's velocity.
                int tolerance = Conversions.toFixed(1);
                if (distX <= tolerance) {
                    this.sprite2.velocityX = 0;
                }

                if (distY <= tolerance) {
                    this.sprite2.velocityY = 0;
                }

                // As soon as either axis stops, slot 2 creatures queue state 2 again and pick a
                // new destination, while others go back to idling in state 1; the other axis is
                // not finished first.
                if (this.body.template.slot == 2) {
                    if (this.sprite2.velocityX == 0) {
                        this.nextState2 = 2;
                        break;
                    }

                    if (this.sprite2.velocityY == 0) {
                        this.nextState2 = 2;
                        break;
                    }
                } else {
                    if (this.sprite2.velocityX == 0) {
                        this.nextState2 = 1;
                        break;
                    }

                    if (this.sprite2.velocityY == 0) {
                        this.nextState2 = 1;
                        break;
                    }
                }
                break;
            }
            default:
                break;
        }

        // The increment comes last, so the first tick after a state change sees tag 0.
        this.sprite2.tag++;
    }
}
