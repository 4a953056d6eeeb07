/*
 * Handles the server reply to a paid NPC refresh by rolling a random number that moves the
 * selected NPC up or down one step. On code 6601 it compares the roll with the current NPC's
 * probability, changes escortRecord.npcId and then calls menu.refresh() to redraw the panel; other
 * codes are ignored.
 */
package app.escort.action;

import app.escort.NpcReward;
import app.protocol.Callback;
import app.protocol.Response;

/**
 * <p>运镖刷新镖银结果等候回调接口。</p>
 */
public final class EscortResultHandler extends Callback {

    public EscortMenu menu;

    public EscortResultHandler() {
        super();
        // This value is only a default; GemRefreshHandler overwrites menu with the menu that
        // opened the dialog.
        menu = (EscortMenu) current;
    }

    @Override
    public final void setIndex(int index) {
    }

    @Override
    public final void setResponse(Response response) {
        switch (response.code) {
            case 6601:
                final EscortMenu data = menu;
                // 当前选中NPC
                final int index = data.client.escortData.escortRecord.npcId;
                final NpcReward rewards = (NpcReward) data.client.escortData.npcRewards.
                        get(index);
                // 在[0,100]范围产生随机数，与当前NPC的概率比较
                final int random = data.client.random.nextInt(
                        0, 100);
                final int x = data.client.
                        escortData.npcRewards.size() - 1;
                if (rewards.probability > random) {
                    // 成功，移动到下一个NPC
                    data.client.escortData.
                            escortRecord.npcId++;
                    // The buttons are hidden only when the index before the step was already the
                    // last index.
                    if (index == x) {
                        data.setButtons(false, false);
                    }
                } else if (index > 0) {
                    // 失败，移动到上一个NPC
                    data.client.
                            escortData.
                            escortRecord.npcId--;
                }
                // 更新界面
                menu.refresh();
                break;
        }
    }
}
