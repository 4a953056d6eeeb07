/*
 * Copies succession settings from one config node into fields. It reads a top-level gLevel, then
 * reads two subtrees, FBSuccession and Succession, key by key into separate field groups. Both
 * groups read the same nine keys, and Succession also carries an O key.
 */
package app;

import app.config.ConfigNode;

import app.base.BaseState;
import app.platform.Text;

public final class SuccessionData extends BaseState {
    public int gLevel;

    // FBSuccession subtree
    public int fbContract;
    public int fbPLevelB;
    public int fbGLevelB;
    public int fbGColorB;
    public int fbWuLi;
    public int fbJueJi;
    public int fbFaShu;
    public int fbM;
    public int fbN;

    // Succession subtree
    public int contract;
    public int pLevelB;
    public int gLevelB;
    public int gColorB;
    public int wuLi;
    public int jueJi;
    public int faShu;
    public int mValue;
    public int nValue;
    public int oValue;

    /**
     * Load succession data from a configuration node.
     */
    public boolean load(ConfigNode node) {
        gLevel = node.getInt(new Text("gLevel"));

        // FBSuccession
        ConfigNode fbSub = node.getNode(new Text("FBSuccession"));
        fbContract = fbSub.getInt(new Text("contract"));
        fbPLevelB = fbSub.getInt(new Text("pLevel_B"));
        fbGLevelB = fbSub.getInt(new Text("gLevel_B"));
        fbGColorB = fbSub.getInt(new Text("gColor_B"));
        fbWuLi = fbSub.getInt(new Text("WuLi"));
        fbJueJi = fbSub.getInt(new Text("JueJi"));
        fbFaShu = fbSub.getInt(new Text("FaShu"));
        fbM = fbSub.getInt(new Text("M"));
        fbN = fbSub.getInt(new Text("N"));

        // Succession
        ConfigNode succSub = node.getNode(new Text("Succession"));
        contract = succSub.getInt(new Text("contract"));
        pLevelB = succSub.getInt(new Text("pLevel_B"));
        gLevelB = succSub.getInt(new Text("gLevel_B"));
        gColorB = succSub.getInt(new Text("gColor_B"));
        wuLi = succSub.getInt(new Text("WuLi"));
        jueJi = succSub.getInt(new Text("JueJi"));
        faShu = succSub.getInt(new Text("FaShu"));
        mValue = succSub.getInt(new Text("M"));
        nValue = succSub.getInt(new Text("N"));
        // O is read only from the Succession subtree, and the FB group has no matching field.
        oValue = succSub.getInt(new Text("O"));

        // This returns true once every read has run, and nothing in the method returns false.
        return true;
    }
}
