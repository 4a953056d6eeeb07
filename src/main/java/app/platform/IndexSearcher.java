package app.platform;

import app.base.BaseState;

import java.util.Random;

/**
 * A random number source: picks indices, rolls and nonces. nextSeed starts a new reproducible
 * sequence and returns its seed.
 */
public class IndexSearcher extends BaseState
{
    private final Random random;

    public IndexSearcher()
    {
        this.random = new Random();
    }

    public IndexSearcher(long seed)
    {
        this.random = new Random(seed);
    }

    /**
     * Restarts the sequence from seed, so equal seeds give equal sequences.
     */
    public void setSeed(long seed)
    {
        this.random.setSeed(seed);
    }

    /**
     * 0..bound-1; a bound of 0 or less gives 0.
     */
    public int nextInt(int bound)
    {
        return bound <= 0 ? 0 : this.random.nextInt(bound);
    }

    /**
     * lo up to, not including, hi; hi not above lo gives lo.
     */
    public int nextInt(int lo, int hi)
    {
        return hi <= lo ? lo : lo + this.random.nextInt(hi - lo);
    }

    /**
     * lo to hi, both included: nextInRange(140401, 140412) gives one of twelve ids.
     */
    public int nextInRange(int lo, int hi)
    {
        return hi < lo ? lo : lo + this.random.nextInt(hi - lo + 1);
    }

    /**
     * Draws a new non-negative seed, reseeds this source with it and returns it, so a source
     * seeded with the returned value repeats what follows.
     */
    public int nextSeed()
    {
        int seed = this.random.nextInt(Integer.MAX_VALUE);
        this.random.setSeed(seed);
        return seed;
    }
}
