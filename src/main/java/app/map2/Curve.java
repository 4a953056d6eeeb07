package app.map2;

import app.base.BaseState;
import app.platform.Arrays;

/**
 * One scaling curve — a table id plus the offset and slope used to pick
 * an entry from that table.
 */
public final class Curve extends BaseState {

   public int id;
   public int offset;
   public int slope;
   public int table;

   /** Compute result = table[offset + slope * x]. */
   public final int computeValue(int x) {
      // Example: offset 2, slope 3, x 4 gives index 14.
      int index = offset + slope * x;
      return Arrays.min(table, index);
   }
}
