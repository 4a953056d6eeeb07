/*
 * Mutable holder for a single int, starting at zero.
 */
package app.platform;

import app.base.GameContext;

public final class IntHolder extends GameContext
{
    public IntHolder(){
        this.value=0;
    }
    public int value;
}
