/*
 * Declares an empty final class; it has no fields or methods.
 */
package app.village12;

public final class EmptyPlaceholder {
}
