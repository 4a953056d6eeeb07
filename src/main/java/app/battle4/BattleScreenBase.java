/*
 * Holds shared state for a battle result screen; onBattleStep is a no-op hook that subclasses
 * override to build and show their result panel with the given next and retry callbacks.
 */
package app.battle4;

import app.battle2.PathResult;
import app.base.BaseState;
import app.platform.Text;
import app.sprite.Sprite;
import sprite.FinishHandler;

/**
 * 战斗界面
 */
public class BattleScreenBase extends BaseState {
    // 状态
    public int layer;
    // 标题
    public Text title;
    // 背景
    public Sprite background = null;
    public PathResult battleState = new PathResult();
    public boolean canSkip = true;

    public boolean visible = true;
    public boolean veto = true;

    // 战斗结束
    public void onBattleStep(FinishHandler nextCallback,
                             FinishHandler retryCallback) {}
}
