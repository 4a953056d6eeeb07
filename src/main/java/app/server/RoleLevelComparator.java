/*
 * Compares two role entries by level as second minus first, so the result is negative when the
 * first role's level is higher; for levels 30 and 12 it returns -18.
 */
package app.server;

import app.base.BaseState;
import app.ordered.ListSorter;

public final class RoleLevelComparator extends ListSorter {

    @Override
    public final int compare(BaseState first, BaseState second) {
        RoleEntry firstRole = (RoleEntry) first;
        RoleEntry secondRole = (RoleEntry) second;
        return secondRole.level - firstRole.level;
    }
}
