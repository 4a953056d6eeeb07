/*
 * Declares an empty final class that has no fields or methods.
 */
package app.village12;

public final class ReservedB {
}
