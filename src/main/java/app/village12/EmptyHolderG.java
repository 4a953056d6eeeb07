package app.village12;

/**
 * Holds no members; it exists only as a named type (the router's achievementHandler).
 */
public final class EmptyHolderG {
}
