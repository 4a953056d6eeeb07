/*
 * Orders PetSortEntry items ascending by sortIndex; for example, 3 comes before 7 because 3 - 7 is
 * negative.
 */
package village.pet;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.pet.PetSortEntry;

/**
 * 按排序序号比较宠物条目。
 */
public final class PetIndexComparator extends ListSorter {

	@Override
	public final int compare(BaseState o1, BaseState o2) {
		PetSortEntry e1 = (PetSortEntry) o1;
		PetSortEntry e2 = (PetSortEntry) o2;
		return e1.sortIndex - e2.sortIndex;
	}
}
