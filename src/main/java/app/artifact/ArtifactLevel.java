package app.artifact;

import app.base.BaseState;
import app.platform.ObjectList;

/**
 * One refine level of the artifact config ("Level" entries, read by ArtifactManager.loadConfig
 * and keyed there by aLevel). chances is the success percent of refining from this level, gold
 * and yueLi its gold and crystal costs, stuffs the ItemPair materials it uses, punish the level
 * a failure falls back to (below 0: the artifact is lost), resolve the count of item 900 given
 * back when the artifact is lost or resolved, color the colour code of the level. The other
 * fields are the attribute bonuses the level gives (read by getAttrValue).
 */
public final class ArtifactLevel extends BaseState {
    public int aLevel;
    public int chances;
    public int gold;
    public int yueLi;
    public int punish;
    public int resolve;
    public int color;
    public ObjectList stuffs = new ObjectList();
    public int hp;
    public int pg;
    public int pf;
    public int jg;
    public int jf;
    public int fg;
    public int ff;
    public int bj;
    public int rx;
    public int gd;
    public int pj;
    public int mz;
    public int bs;
    public int sb;
}
