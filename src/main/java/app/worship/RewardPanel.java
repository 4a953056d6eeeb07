/*
 * Shows one worship reward option as a list cell. setup binds a layout cursor and a confirm
 * handler, and the list clones that prototype through createItem and hands each copy a
 * WorshipReward through bindData. onShown writes the reward's blessing, reputation and cost into
 * the cursor's label nodes, and draw places the reward icon once its image has finished loading.
 * updateTree passes the reward to the confirm handler when processInput returns 3, so setup must
 * run before draw, onShown or updateTree touch the cursor.
 */
package app.worship;

import app.GameState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class RewardPanel extends GridItem {

    public PageList view;

    public AnimationCursor cursor;

    public WorshipReward reward;

    public app.layout.Sprite icon;

    public FinishHandler onConfirm;

    public int gemColor;

    public int stoneColor;

    @Override
    public Sprite findChild(Text name, boolean flag) {
        return Scene.findSprite(this, name, flag);
    }

    @Override
    public Rect2 getImage(int id) {
        return null;
    }

    @Override
    public void update() {
        if (this.view != null) {
            this.view.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public void bindData(BaseState data) {
        this.reward = (WorshipReward)data;
    }

    @Override
    public void addChild(Actor behavior) {
        Sprite.addPending(this, behavior);
    }

    @Override
    public void addSprite(Sprite sprite, Actor behavior) {
        Scene.addSprite(this, sprite, behavior);
    }

    @Override
    public void draw(Painter g) {
        // The cursor's position, size and tint are copied from the panel every frame, so the drawn
        // layout follows the cell wherever the list moves it.
        this.cursor.offsetX = (short)Sprite.getGlobalX(this);
        this.cursor.offsetY = (short)Sprite.getGlobalY(this);
        this.cursor.width = (short)this.screenWidth;
        this.cursor.height = (short)this.screenHeight;
        this.cursor.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // Icon placement waits until the image model is done, and the loaded flag keeps the column
        // choice and centering to one run per image; setup clears the flag when it assigns the
        // image.
        if(!this.icon.loaded && this.icon.image.model.isDone()) {
            this.icon.image.setColumn(this.reward.kind);
            Rect2 layerBounds = this.cursor.boundsFor(2);
            GameState.adjustViewCentered(this.icon, layerBounds, 3);
            this.icon.loaded = true;
        }
        this.cursor.draw(g);
    }

    public void setup(AnimationCursor cursor, FinishHandler onConfirm) {
        this.cursor = cursor;
        this.onConfirm = onConfirm;
        // Frame 6 selects the reward-cell layout, and refreshSize must follow so that node bounds
        // and sizes match that frame.
        this.cursor.frameIndex = 6;
        this.cursor.refreshSize();
        this.icon = (app.layout.Sprite)cursor.nodeAt(2);
        ButtonView label = (ButtonView)this.cursor.nodeAt(12);
        // Node 12's authored colour is saved before onShown overwrites it, so gem costs can
        // restore it while diamond costs use the fixed stoneColor.
        this.gemColor = label.color;
        this.stoneColor = -16744193;
        Text iconName = new Text("juanzengicon");
        this.icon.image = this.game.serverLogic.getPak(iconName, null);
        this.icon.loaded = false;
        // Size is refreshed again after the icon image is assigned, and the resulting cursor size
        // becomes the panel's screen size, which draw writes back into the cursor.
        this.cursor.refreshSize();
        this.screenWidth = this.cursor.width;
        this.screenHeight = this.cursor.height;
    }

    @Override
    public void updateTree() {
        // The handler receives this cell's reward rather than the cell itself.
        if (this.cursor.processInput() == 3) {
            this.game.playerStats.playSound(0);
            if (this.onConfirm != null) {
                this.onConfirm.detach(this.reward);
            }
        }
    }

    @Override
    public void removeSprite(Sprite sprite, Actor behavior) {
        Scene.removeSprite(this, sprite, behavior);
    }

    @Override
    public boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public BaseState getItemData() {
        return this.reward;
    }

    @Override
    public GridItem createItem() {
        // Each cell gets its own cursor copy, so per-cell label text does not overwrite other
        // cells; all copies share one confirm handler.
        AnimationCursor cloned = this.cursor.copy();
        RewardPanel next = new RewardPanel();
        next.setup(cloned, this.onConfirm);
        return next;
    }

    @Override
    public void onHidden() {
        this.active = false;
    }

    @Override
    public void onShown() {
        this.active = true;
        // The counts are substituted into the $0 token of each template; for example, dunTimes 3
        // produces the blessing label with 3.
        Text intText3 = Text.fromInt(this.reward.dunTimes);
        ButtonView dun = (ButtonView)this.cursor.nodeAt(7);
        dun.text = new Text("祝福$0次");
        dun.text = dun.text.replaceAll(this.game.tokenDollar0, intText3);
        Text intText2 = Text.fromInt(this.reward.reputation);
        ButtonView tao = (ButtonView)this.cursor.nodeAt(8);
        tao.text = new Text("声望+$0");
        tao.text = tao.text.replaceAll(this.game.tokenDollar0, intText2);
        ButtonView i3 = (ButtonView)this.cursor.nodeAt(11);
        ButtonView i4 = (ButtonView)this.cursor.nodeAt(12);
        // The gem cost wins when both costs are positive, and when neither is positive labels 11
        // and 12 keep their previous text.
        if (this.reward.yueLi > 0) {
            i3.text = new Text("消耗魔晶");
            i4.text = Text.fromInt(this.reward.yueLi);
            i4.color = this.gemColor;
        } else if (this.reward.fbAmount > 0) {
            i3.text = new Text("消耗钻石");
            i4.text = Text.fromInt(this.reward.fbAmount);
            i4.color = this.stoneColor;
        }
        AnchoredNode node3 = (AnchoredNode)this.cursor.nodeAt(3);
        node3.image = this.reward.label;
        // A kind outside 0 to 2 leaves pos1X at whatever value it already had.
        switch (this.reward.kind) {
            case 0: {
                node3.pos1X = -7024042;
                break;
            }
            case 1: {
                node3.pos1X = -8323073;
                break;
            }
            case 2: {
                node3.pos1X = -65281;
                break;
            }
            default:
                break;
        }
    }
}
