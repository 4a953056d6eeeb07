/*
 * Holds a long tick count; parse reads it from a Text's decimal value, and compare subtracts two
 * counts and narrows the result to int.
 */
package app.platform;

import app.base.GameContext;

public final class Timestamp extends GameContext
{
    public Timestamp(long ticks)
    {
        super();
        this.ticks = ticks;
    }

    public Timestamp()
    {
        super();
    }

    long ticks;


    public static Timestamp parse(Text value)
    {
        // Long.parseLong throws NumberFormatException for text that is not a decimal long.
        return new Timestamp(Long.parseLong(value.value));
    }

    public static int compare(Timestamp left,Timestamp right){
        return(int)(left.ticks-right.ticks);
    }

}
