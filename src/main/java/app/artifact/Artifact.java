/*
 * Holds one owned artifact: its ids, the owning pet, the attribute ids placed in its three slots,
 * and one bonus field per stat. The RoleBase stat getters return those bonus fields, and
 * ArtifactManager fills them from its level table. The grade is kept in `attrs` rather than in a
 * field, and `getUpgradeCost` derives its price from that grade.
 */
package app.artifact;

import game.role.RoleBase;
import app.platform.KeyedIntArray;

public final class Artifact extends RoleBase {

    public int artifactId;

    public int myArtifactId;

    public int ownerPetId;

    public int pgBonus;

    public int pfBonus;

    public int jgBonus;

    public int jfBonus;

    public int fgBonus;

    public int ffBonus;

    public int bjBonus;

    public int rxBonus;

    public int gdBonus;

    public int pjBonus;

    public int mzBonus;

    public int bsBonus;

    public int sbBonus;

    public int hpBonus;

    /**
     * Attribute id in hole 1, set by ArtifactManager.rollHoleType; 0 means no attribute, and
     * setArtifactAttr ignores 0.
     */
    public int slotA;

    public int slotB;

    public int slotC;

    // Slot 0 holds the artifact grade.
    public KeyedIntArray attrs = new KeyedIntArray();

    public Artifact() {
        // Five entries are allocated so that index 0, read by getGrade and written by setGrade, is
        // valid.
        this.attrs.setSize(5);
    }

    @Override
    public final int getHp() {
        return this.hpBonus;
    }

    @Override
    public final int getNormalAttack() {
        return this.pgBonus;
    }

    @Override
    public final int getSkillAttack() {
        return this.jgBonus;
    }

    @Override
    public final int getSpellAttack() {
        return this.fgBonus;
    }

    public final int getUpgradeCost() {
        // Cost is 50 per grade, plus 200 for each grade above 10. For example, grade 8 costs 400,
        // and grade 12 costs 600 + 400 = 1000.
        int grade = this.getGrade();
        return (grade <= 10) ? grade * 50 : grade * 50 + (grade - 10) * 200;
    }

    public final int getGrade() {
        return this.attrs.getValue(0);
    }

    public final void setGrade(int grade) {
        this.attrs.setValue(0, grade);
    }

    @Override
    public final int getNormalDefense() {
        return this.pfBonus;
    }

    @Override
    public final int getSkillDefense() {
        return this.jfBonus;
    }

    @Override
    public final int getSpellDefense() {
        return this.ffBonus;
    }

    @Override
    public final int getCritLevel() {
        return this.bjBonus;
    }

    @Override
    public final int getResilienceLevel() {
        return this.rxBonus;
    }

    @Override
    public final int getHitLevel() {
        return this.mzBonus;
    }

    @Override
    public final int getDodgeLevel() {
        return this.sbBonus;
    }

    @Override
    public final int getBreakLevel() {
        return this.pjBonus;
    }

    @Override
    public final int getBlockLevel() {
        return this.gdBonus;
    }

    @Override
    public final int getKillLevel() {
        return this.bsBonus;
    }

    public final int getExtraBonus() {
        // Always returns 0.
        return 0;
    }

}
