/*
 * Orders list entries that are Text values using Text.compareTo; entries of any other type fail
 * the cast.
 */
package app.village12;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.platform.Text;

public final class TextComparator extends ListSorter {

    @Override
    public final int compare(BaseState left, BaseState right) {
        return ((Text) left).compareTo((Text) right);
    }
}
