/*
 * Builds and shows the end-of-battle panel for a text battle. onBattleStep creates a BattleEndPage
 * on resource 57, picks frame 0 or 1 from battleState.reachable and writes the result line into
 * node 4. It then centers the panel and fades it in.
 */
package app.battle4;

import app.fight.FightResult;
import app.layout.GameLayer;
import app.platform.Text;
import game.animation.MoveAnimation;
import sprite.FinishHandler;
import sprite.Sprite;

/**
 * 战斗文本容器
 */
public final class BattleResultPage extends BattleTextState {
    public FightResult enemyInfo;
    public boolean won;
    // Avatar names that TopPopup loads into the two portraits; null shows none.
    public Text playerAvatarName;
    public Text enemyAvatarName;

    public BattleResultPage() {
        layer = 0;
    }

    @Override
    public final void onBattleStep(FinishHandler nextCallback,
                                   FinishHandler retryCallback) {
        BattleEndPage end = new BattleEndPage();
        end.nextCallback = nextCallback;
        end.retryCallback = retryCallback;
        end.battle = this;

        end.loader.load(57, -1);
        end.view = end.loader.createView(57);

        if (battleState.reachable) {
            end.view.frameIndex = 0;
        } else {
            end.view.frameIndex = 1;
        }
        GameLayer text = (GameLayer) end.view.nodeAt(4);
        Text msg = new Text("");
        // A win shows gold and reputation from enemyInfo, which must be non-null in that case;
        // otherwise the line reads victory or defeat depending on reachable.
        if (won) {
            FightResult num = enemyInfo;
            msg = msg.concatText(new Text().concat("`c473713金币 +")
                    .concat("`c008e22").appendInt(num.gold)
                    .concat("`c473713").concat("   声望 +")
                    .concat("`c008e22").appendInt(num.reputation));
        } else if (battleState.reachable) {
            msg = msg.concat("你获得了胜利！");
        } else {
            msg = msg.concat("你被打败了！");
        }
        text.text = msg;

        // Sizes are refreshed after the text is set because the centering below uses them, e.g. an
        // 800-wide screen and a 500-wide view give x = 150.
        end.view.refreshSize();
        // 移动到显示区域
        int sx = (end.screenWidth - end.view.width) / 2;
        int sy = (end.screenHeight - end.view.height) / 2;
        MoveAnimation mps = new MoveAnimation();
        MoveAnimation.start(mps, end, false, 6, 0, 255);
        Sprite.startDrag(end, mps, sx, sy, end.view.width,
                end.view.height);
    }
}
