/*
 * Compares Text entries by their integer values; a negative result means the left number is
 * smaller.
 */
package app.ordered;

import app.base.BaseState;
import app.platform.Text;

public final class ValueComparator extends ListSorter {

    @Override
    public final int compare(BaseState a, BaseState b) {
        Text left = (Text) a;
        Text right = (Text) b;
        return left.toInt() - right.toInt();
    }

}
