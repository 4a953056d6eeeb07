package app.battle8;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.PageList;
import app.map.board.RewardValue;
import app.map.treasure.QianxiBuffSkill;
import app.platform.Painter;
import app.platform.Text;
import app.sprite.Sprite;
import sprite.Scene;

/**
 * One icon of the magic tower's buff row: a square item (the row's height) showing the buff's icon
 * (column rewardType of the buff icon pak) over the layout-117 view. The template loads the
 * layout; copies made by createItem share a copy of its view. Tapping it runs the row's handler
 * (action 41, the buff tip).
 */
public final class BuffCell extends ViewItem {
    public PageList loader;
    public RewardValue buff;
    public Sprite icon;

    public BuffCell() {
        loader = null;
        buff = null;
        icon = game.serverLogic.getPak(new Text("tmeffect_bufficon"), null);
    }

    @Override
    public final void update() {
        if (loader != null) {
            loader.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        buff = (RewardValue) data;
    }

    @Override
    public final BaseState getItemData() {
        return buff;
    }

    @Override
    public final GridItem createItem() {
        BuffCell copy = new BuffCell();
        copy.setView(view.copy());
        return copy;
    }

    /** The tip text of this buff. */
    public final Text describe() {
        return QianxiBuffSkill.describeBuff(buff.rewardType, buff.rewardAmount);
    }

    @Override
    public final void updateTree() {
        view.processInput();
        handleInput(this);
    }

    @Override
    public final void draw(Painter painter) {
        int x = getGlobalX(this);
        int y = getGlobalY(this);
        drawView(painter, x, y);
        if (buff != null && icon != null && icon.model != null && icon.model.isDone()) {
            icon.setColumn(buff.rewardType);
            icon.draw(painter, x + screenWidth / 2, y + screenHeight / 2);
        }
    }
}
