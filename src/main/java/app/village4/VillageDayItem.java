/*
 * A grid cell for one RechargeDay of the village recharge calendar. setFrame caches frame nodes 4,
 * 6, 7 and 8, the original date-label text and picture list 4 of the frame's owner. draw
 * recomputes everything on every frame: the icon and amount come from the first positive reward
 * field, the claimed marker follows the claimed flag, and the date label reads as today when the
 * current time falls in this day's window. Otherwise the label shows a numeral filled into the
 * saved template. updateTree and the show and hide hooks do nothing.
 */
package app.village4;

import app.base.BaseState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageDrawNode;
import app.layout.PageList;
import app.layout.TransformedNode;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Picture;
import app.platform.Rect2;
import app.platform.Text;
import app.recharge.RechargeCalendar;
import app.rechargeday.RechargeDay;
import app.dialog.GridItem;

import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class VillageDayItem extends GridItem {
    public PageList view;
    public AnimationCursor frame;
    public RechargeDay data;
    public ImageDrawNode bonusIcon;
    public ButtonView amountLabel;
    public TransformedNode dayIcon;
    public ButtonView dateLabel;
    public Text dateText;
    public ObjectList rewardList = null;


    @Override
    public final Sprite findChild(Text name, boolean recursive) {

        return Scene.findSprite(this, name, recursive);
    }

    @Override
    public final BaseState getItemData() {

        return this.data;
    }

    @Override
    public final Rect2 getImage(int index) {

        return null;
    }

    /**
     * Must run before draw, which dereferences every node cached here.
     */
    public final void setFrame(AnimationCursor frame) {
        this.frame = frame;
        this.frame.frameIndex = 3;
        this.frame.refreshSize();
        this.bonusIcon = (ImageDrawNode) this.frame.nodeAt(4);
        this.amountLabel = (ButtonView) this.frame.nodeAt(6);
        this.dayIcon = (TransformedNode) this.frame.nodeAt(7);
        this.dateLabel = (ButtonView) this.frame.nodeAt(8);
        // Keeps the label's original text as a template, because draw overwrites dateLabel.text on
        // each frame. Later frames still need a $0 token to replace.
        this.dateText = this.dateLabel.text;
        // Pictures are picked by slot: 0 for amount, 1 for coins, 2 for farmPoints, 3 for food and
        // 4 for wood.
        this.rewardList = this.frame.owner.getChildren(4);
        this.screenWidth = this.frame.width;
        this.screenHeight = this.frame.height;
    }

    @Override
    public final void bindData(BaseState data) {

        this.data = (RechargeDay) data;
    }

    @Override
    public final void update() {
        PageList pageList = this.view;
        if (pageList != null) {
            pageList.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final boolean isBusy() {

        return Sprite.hasChildren(this);
    }


    @Override
    public final GridItem createItem() {
        AnimationCursor pad = this.frame.copy();
        VillageDayItem item = new VillageDayItem();
        item.setFrame(pad);
        return item;
    }


    @Override
    public final void updateTree() {
    }

    @Override
    public final void onHidden() {

    }

    @Override
    public final void onShown() {

    }

    @Override
    public final void addChild(Actor actor) {

        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor actor) {

        Scene.addSprite(this, sprite, actor);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor actor) {

        Scene.removeSprite(this, sprite, actor);
    }

    @Override
    public final void draw(Painter painter) {
        this.frame.offsetX = (short) Sprite.getGlobalX(this);
        this.frame.offsetY = (short) Sprite.getGlobalY(this);
        this.frame.width = (short) this.screenWidth;
        this.frame.height = (short) this.screenHeight;
        this.frame.scale = Painter.multiplyColor(this.zOrder, this.alpha);

        // show the first reward kind this day grants
        if (this.data.amount > 0) {
            // Checks run in the order amount, farmPoints, coins, food, wood, which differs from
            // the slot order. If no field is positive, the icon and label keep whatever they
            // showed before.
            this.bonusIcon.image = (Picture) this.rewardList.get(0);
            this.amountLabel.text = Text.fromInt(this.data.amount);
        } else if (this.data.farmPoints > 0) {
            this.bonusIcon.image = (Picture) this.rewardList.get(2);
            this.amountLabel.text = Text.fromInt(this.data.farmPoints);
        } else if (this.data.coins > 0) {
            this.bonusIcon.image = (Picture) this.rewardList.get(1);
            this.amountLabel.text = Text.fromInt(this.data.coins);
        } else if (this.data.food > 0) {
            this.bonusIcon.image = (Picture) this.rewardList.get(3);
            this.amountLabel.text = Text.fromInt(this.data.food);
        } else if (this.data.wood > 0) {
            this.bonusIcon.image = (Picture) this.rewardList.get(4);
            this.amountLabel.text = Text.fromInt(this.data.wood);
        } else if (this.data.gold <= 0) {
            int bonus = this.data.exp;
        }


        // The marker is shown only for a claimed day, and is recomputed on every draw.
        this.dayIcon.visible = this.data.claimed;

        boolean canClaim = false;
        RechargeCalendar calendar = this.game.redPacketData;
        int dayIndex = this.data.dayIndex;
        int now = calendar.game.mapHolder2.currentTime();
        // canClaim becomes true only when the current time lies in the window whose index equals
        // this day's dayIndex. For dayIndex 2 and now equal to the epoch plus 2 × 86400 + 100,
        // window 2 matches. Windows are inclusive and end 86399 seconds after they start.
        for (int index = 0; index < calendar.game.redPacketData.days; index++) {
            // day windows start at a fixed epoch and last 86400 seconds each
            int dayStart = 1360425600 + 86400 * index;
            if (now >= dayStart && now <= dayStart + 86400 - 1) {
                if (dayIndex == index) {
                    canClaim = true;
                    break;
                }
            }
        }

        if (canClaim) {
            this.dateLabel.text = new Text("今天");
        } else {
            Text text = new Text("");

            // Maps dayIndex 0 to 9 onto the Chinese numerals one to ten. Any other index leaves
            // the text empty.
            switch (this.data.dayIndex) {
                case 0:
                    text.setValue("一");
                    break;
                case 1:
                    text.setValue("二");
                    break;
                case 2:
                    text.setValue("三");
                    break;
                case 3:
                    text.setValue("四");
                    break;
                case 4:
                    text.setValue("五");
                    break;

                case 5:
                    text.setValue("六");
                    break;
                case 6:
                    text.setValue("七");
                    break;
                case 7:
                    text.setValue("八");
                    break;
                case 8:
                    text.setValue("九");
                    break;
                case 9:
                    text.setValue("十");
                    break;
                default:
                    break;
            }
            // Replaces $0 in the saved template rather than in the label's current text.
            this.dateLabel.text = this.dateText.replaceAll(this.game.tokenDollar0, text);
        }

        // Only the frame is drawn; this cell draws no child scene.
        this.frame.draw(painter);
    }

}
