/*
 * Shows the escort result dialog and ends the escort when its button is pressed. show() loads
 * layout 99, keeps node 1's text as a template, displays zeros, animates the dialog in at the
 * centre of the screen and requests getMyEscort, whose 6609 reply fills the real values through
 * EscortCallback and setLabel. Button 3 removes the player's record from escortList, resets the
 * escort data, sends finishEscort and animates the dialog out. show() must run before draw,
 * updateTree or setLabel, because it creates panel and text.
 */
package app.escort.dialog;

import app.config.ConfigNode;

import app.GameState;
import app.escort.EscortData;
import app.escort.EscortRecord;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village12.EscortHandler;
import game.animation.MoveAnimation;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Sprite;

public final class EscortDialog extends Sprite {

    /**
     * 来自{@link #ui}缓存
     */
    public AnimationCursor panel;

    /**
     * 来自{@link #panel}的文本模板。
     */
    public Text text;

    /**
     * 所属客户端
     */
    public GameState client = (GameState) current;

    /**
     * 界面中所有元素的定义
     */
    public PageList ui;

    /**
     * 处理模态窗口关闭后的回调动作
     */
    public FinishHandler listener;

    /**
     * Replaces the field initializer's cast of current with the singleton and builds the layout
     * definitions that show() loads into.
     */
    public EscortDialog() {
        super();
        client = GameState.getInstance();
        ui = client.buildRenderInfo();
    }

    /**
     * 查找指定名称的子窗口，该方法为抽象父类要求，对无子元素的类为
     * 无用。
     */
    @Override
    public final Sprite findChild(Text name, boolean direct) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return this.panel.boundsFor(index);
    }

    /**
     * 执行窗口清除工作
     */
    @Override
    public final void update () {
        ui.clear();
        if ( listener != null )
            listener.detach(null);
    }

    /**
     * 根据指定参数设置界面下部的文本属性。
     * @param subtotal 运镖所得金币
     * @param totalTime 运镖所得声望
     */
    public final void setLabel(int subtotal, int totalTime) {
        // The first argument fills $1 and the second fills $2 of the template saved by show(); the
        // result replaces node 1's text.
        final Text gold, fame;
        gold = Text.fromInt(subtotal);
        fame = Text.fromInt(totalTime);
        ((GameLayer) panel.nodeAt(1)).text = text.replaceAll(client.tokenDollar1, gold).
                replaceAll(client.tokenDollar2, fame);
    }

    @Override
    public final void addChild(Actor actor) {
        addPending(this, actor);
    }

    @Override
    public final void draw(Painter g) {
        panel.offsetX = (short) getGlobalX(this);
        panel.offsetY = (short) getGlobalY(this);
        panel.scale = Painter.multiplyColor(
                zOrder, this.alpha);
        panel.draw(g);
    }

    @Override
    public final void updateTree() {
        // Only node 3 is handled; every other index is ignored.
        int indexOfSelection = panel.processInput();
        switch (indexOfSelection) {
            case 3:
                if (client.hasActiveFlag()) {
                    client.playerStats.playSound(13);
                    // 刷新上层UI界面
                    client.stateMachine.buildingHandler.refreshManorByDay();
                } else {
                    client.playerStats.playSound(0);
                    final EscortData stats = client.escortData;
                    final int opdate = stats.game.mapHolder2.currentTime();
                    // 移除自己的运镖记录
                    if (stats.escortList != null) {
                        // Scans from the end and removes only the last record whose uid matches
                        // the player.
                        for (int i = stats.escortList.size() - 1; i >= 0; i--) {
                            if (((EscortRecord) stats.escortList.get(i)).uid == stats.game.player.uid) {
                                stats.escortList.removeAt(i);
                                break;
                            }
                        }
                    }
                    // 重置运镖数据
                    stats.refreshTimes = 0;
                    stats.escortRecord.money = 0;
                    stats.escortRecord.npcId = 0;
                    stats.escortRecord.loadNpc();
                    final EscortHandler data = stats.game.stateMachine.sceneHandler;
                    final GameState rs = GameState.getInstance();
                    final Text cmd = new Text("villagecp");
                    final Text module = new Text("escort");
                    final Text action = new Text("finishEscort");
                    final ConfigNode params = new ConfigNode();
                    final Text key = new Text();
                    key.setValue("opdate");
                    params.put(key, opdate);
                    // Sends finishEscort with code 6606 and the current time as opdate, with no
                    // callback.
                    rs.stateMachine.sendRequest(rs.stateMachine.apiHost, cmd, module, action, 6606, params, true, true, true,
                            null);
                    // 收起界面
                    final MoveAnimation m = new MoveAnimation();
                    MoveAnimation.start(m, this, true, 6, 0xFF, 0);
                    parent.removeSprite(this, m);
                }
                break;
        }
    }

    @Override
    public final boolean isBusy() {
        return hasChildren(this);
    }

    /**
     * 显示运镖奖励结果界面。
     */
    public final void show () {
        listener = null;
        // 加载界面
        this.ui.load(99, -1);
        this.panel = this.ui.createView(99);
        this.panel.refreshSize();
        // 获取文本模板，供刷新运镖结果时使用
        text = ((GameLayer) panel.nodeAt(1)).text;
        setLabel (0, 0);
        // 播放进入动画
        final MoveAnimation m = new MoveAnimation();
        MoveAnimation.start(m, this, false, 6, 0, 0xFF);
        // 居中放置界面
        startDrag(this, m,
                (this.screenWidth - this.panel.width) / 2,
                (this.screenHeight - this.panel.height) / 2,
                this.panel.width, this.panel.height);
        // 请求当前运镖信息
        final EscortCallback data = new EscortCallback();
        data.dialog = this;
        final EscortHandler handler = client.stateMachine.sceneHandler;
        final GameState rs = GameState.getInstance();
        final Text cmd = new Text("villagecp");
        final Text module = new Text("escort");
        final Text action = new Text("getMyEscort");
        final ConfigNode params = new ConfigNode();
        // Code 6609 with this dialog's callback; the reply overwrites the zeros shown above.
        rs.stateMachine.sendRequest(rs.stateMachine.apiHost, cmd, module, action, 6609, params, false, true, true,
                data);
    }

}
