package app.cooldown;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.IntList;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.Text;

/** 冷却状态:冷却结束时间、红点标志与各 NPC 状态.*/
public final class CooldownState extends BaseState {
    public int cdIsRed;
    public int reserveA;
    public int cdEndTime;
    public int reserveB;
    /** NPC 状态,按 NPC 序号存取.*/
    public KeyedIntArray npcStatus;
    /**
     * npcStatus is not created here and must be assigned before any get or set call.
     */
    public IntList extraMap;

    /** 取某 NPC 状态.*/
    public final int getNpcStatus(int npcIdx) {
        return npcStatus.getValue(npcIdx);
    }

    /** 设某 NPC 状态.
     *
     * @see #getNpcStatus */
    public final void setNpcStatus(int npcIdx, int v) {
        npcStatus.setValue(npcIdx, v);
    }

    /** 从配置节点读取 cdEndTime、cdIsRed 与 NPCStatus;各字段仅在存在时读取.
     *
     * <p>NPCStatus 为逗号分隔的整数串,第 i 项写入第 i 个 NPC 状态.
     *
     * @param da 配置节点,为 null 时不做任何事.
     */
    public final void loadState(ConfigNode da) {
        // Absent fields keep their current values, so loading merges into the existing state.
        if (da == null) return;
        Text key = new Text("cdEndTime");
        if (da.has(key)) cdEndTime = da.getInt(key);
        key.setValue("cdIsRed");
        if (da.has(key)) cdIsRed = da.getInt(key);

        key.setValue("NPCStatus");
        if (da.has(key)) {
            Text npcStr = da.getText(key);
            // Example: "0,1,2" sets NPC 0 to 0, NPC 1 to 1 and NPC 2 to 2. NPCs past the end of
            // the list keep their old status.
            ObjectList parts = npcStr.split(',');
            int n = parts.size();
            for (int i = 0; i < n; i++) {
                Text p = (Text) parts.get(i);
                setNpcStatus(i, p.toInt());
            }
        }
    }

    /**
     * Reads the hunter's rules (seed "PetHunter", ResourceNames.petHunterName): CDTime, the
     * seconds each hunt adds to the cooldown (reserveB); MaxCDTime, the cooldown past which the
     * hunter turns red and must be cleared (reserveA); StarRate, the weights of star levels 1, 2, ...
     * of a hunted pet, comma-separated (extraMap). A null node changes nothing.
     */
    public final void loadConfig(ConfigNode node) {
        if (node == null) return;
        Text key = new Text("CDTime");
        if (node.has(key)) reserveB = node.getInt(key);
        key = new Text("MaxCDTime");
        if (node.has(key)) reserveA = node.getInt(key);
        key = new Text("StarRate");
        if (node.has(key)) {
            extraMap = new IntList();
            ObjectList parts = node.getText(key).split(',');
            for (int i = 0; i < parts.size(); i++) {
                extraMap.add(((Text) parts.get(i)).toInt());
            }
        }
    }
}
