/*
 * Holds an activity's status and its rules text. The text starts as the built-in default below and
 * is replaced by the node's Desc value whenever loadDescription gets a non-null node.
 */
package app.activity3;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

/** 冲级活动规则:rulesText 默认为内置规则文本,可由配置中的 Desc 覆盖.*/
public final class ActivityRules extends BaseState {
    public int status;
    /**
     * The default is kept only if loadDescription is never called with a non-null node, because
     * that method replaces the whole value.
     */
    public Text rulesText = new Text("\u51b2\u7ea7\u6d3b\u52a8\u89c4\u5219\uff08\u6d3b\u52a8\u671f\u95f4\u6709\u6548\uff09\uff1a|1\u3001\u7ea7\u522b\u6700\u9ad8\u7684\u73a9\u5bb6\uff0c\u5956\u52b11500\u94bb\u77f3|2\u3001\u7ea7\u522b\u7b2c\u4e8c\u7684\u73a9\u5bb6\uff0c\u5956\u52b11000\u94bb\u77f3|3\u3001\u7ea7\u522b\u7b2c\u4e09\u7684\u73a9\u5bb6\uff0c\u5956\u52b1800\u94bb\u77f3|4\u3001\u5176\u4ed6\u8fbe\u523040\u7ea7\u7684\u73a9\u5bb6\uff0c\u5956\u52b1400\u94bb\u77f3|5\u3001\u5176\u4ed6\u8fbe\u523030\u7ea7\u7684\u73a9\u5bb6\uff0c\u5956\u52b1100\u94bb\u77f3|`caf2902\uff08\u82e5\u7ea7\u522b\u76f8\u540c\uff0c\u5219\u672c\u7ea7\u7ecf\u9a8c\u591a\u8005\u83b7\u80dc\uff09`C|");

    /** 从配置节点读取 "Desc" 作为规则文本.
     *
     * @param da 配置节点
     * @return 节点非空时为 true,否则为 false
     */
    public final boolean loadDescription(ConfigNode da) {
        if (da == null) return false;
        // Desc is read without a has() check, so the default is overwritten even when the node
        // lacks that key.
        rulesText = da.getText(new Text("Desc"));
        return true;
    }
}
