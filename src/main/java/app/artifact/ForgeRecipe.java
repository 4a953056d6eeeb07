/*
 * Holds one forge config row. recipeId is matched against Artifact.artifactId, and the row also
 * carries the result count, ingredient pairs, three hole stat-name lists and life-skill data. The
 * constructor allocates every list so that loadConfig can add to them directly.
 */
package app.artifact;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;

public final class ForgeRecipe extends BaseState {

    public int recipeId;

    public int lifeSkillId;

    public int skillType;

    public int resultCount;

    public ObjectList ingredients = null;

    public ObjectList hole1 = null;

    public ObjectList hole2 = null;

    public ObjectList hole3 = null;

    public IntList skillSet;

    public ForgeRecipe() {
        this.ingredients = new ObjectList();
        this.hole1 = new ObjectList();
        this.hole2 = new ObjectList();
        this.hole3 = new ObjectList();
        this.skillSet = new IntList();
    }
}
