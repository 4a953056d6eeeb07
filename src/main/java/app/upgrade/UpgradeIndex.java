/*
 * Holds a single level value and has no behavior.
 */
package app.upgrade;

public final class UpgradeIndex {
   public int level;
}
