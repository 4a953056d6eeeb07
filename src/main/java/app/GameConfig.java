package app;

/**
 * Limits taken from the seed tables: maxPetLevel is the highest pet level, the size of the pet level
 * table ("petLevel"), set when that table is loaded (GameState.applySeedData). 0 until then.
 */
public final class GameConfig {
    public int maxPetLevel;
}
