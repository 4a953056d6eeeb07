/*
 * Compares Pets through a chain of enabled keys, where the first key that differs decides. In
 * order, these are: in formation first, lower level first, lower star first, higher star first,
 * higher level first, temp pets first, and finally the earlier createTime. setSortRules sets every
 * flag from its arguments except the higher-level key, which it always turns on.
 */
package app.pet5;

import app.base.BaseState;
import app.ordered.ListSorter;
import app.pet.Pet;

/**
 * 宠物排序比较器。
 */
public final class PetSortComparator extends ListSorter {
    /** 是否按出战状态排序 */
    public boolean sortByFormation = true;
    /** 是否按模板等级升序排序 */
    public boolean sortByLevel = false;
    /** 是否按模板星级升序排序 */
    public boolean sortByStar = false;
    /** 是否按星级降序排序 */
    public boolean sortByTime = false;
    /** 是否按等级降序排序 */
    public boolean sortById = true;
    /** 是否按临时状态排序 */
    public boolean sortByQuality = false;

    /**
     * 比较两个宠物的排序顺序。
     *
     * @param a 第一个BaseState
     * @param b 第二个BaseState
     * @return int
     */
    @Override
    public final int compare(BaseState a, BaseState b) {
        Pet p1 = (Pet) a;
        Pet p2 = (Pet) b;
        if (sortByFormation) {
            boolean f1 = p1.isFormation();
            boolean f2 = p2.isFormation();
            if (f1 != f2) {
                // Pets in the formation sort before those that are not.
                if (f1) {
                    return -1;
                }
                return 1;
            }
        }
        if (sortByLevel) {
            int p1L = p1.getLevel();
            int p2L = p2.getLevel();
            if (p1L != p2L) {
                if (p1L < p2L) {
                    return -1;
                }
                return 1;
            }
        }
        if (sortByStar) {
            int p1S = p1.getStarLevel();
            int p2S = p2.getStarLevel();
            if (p1S != p2S) {
                if (p1S < p2S) {
                    return -1;
                }
                return 1;
            }
        }
        // Despite its name, this flag sorts by star level with the higher star first.
        if (sortByTime) {
            int p1S = p1.getStarLevel();
            int p2S = p2.getStarLevel();
            if (p1S != p2S) {
                if (p1S > p2S) {
                    return -1;
                }
                return 1;
            }
        }
        // Despite its name, this flag sorts by level with the higher level first.
        if (sortById) {
            int p1S = p1.getLevel();
            int p2S = p2.getLevel();
            if (p1S != p2S) {
                if (p1S > p2S) {
                    return -1;
                }
                return 1;
            }
        }
        if (sortByQuality) {
            boolean p1F = p1.isTemp();
            boolean p2F = p2.isTemp();
            if (p1F != p2F) {
                if (p1F) {
                    return -1;
                }
                return 1;
            }
        }
        // The final tiebreak puts the smaller createTime first: 100 against 250 returns -150.
        return p1.createTime - p2.createTime;
    }

    /**
     * 设置排序规则。按等级降序排序总是开启。
     *
     * @param status 参数status
     * @param level 参数level
     * @param star 参数star
     * @param createTime 参数createTime
     * @param quality 参数quality
     */
    public final void setSortRules(boolean status, boolean level, boolean star, boolean createTime, boolean quality) {
        sortByFormation = status;
        sortByLevel = level;
        sortByStar = star;
        sortByTime = createTime;
        // When sortByLevel is on, it already decides every level difference, so this key only has
        // an effect when sortByLevel is off.
        sortById = true;
        sortByQuality = quality;
    }
}
