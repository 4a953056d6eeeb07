/*
 * Shows one friend statue row in the worship friend list. setup stores the cursor and two click
 * handlers, and bindData stores a WorshipTarget and runs onShown at once. onShown formats the
 * visit message, grows the row to fit the wrapped text and sets node 6's alternateMode when
 * checkCost is non-zero. updateTree forwards the target to one handler or the other, but only on a
 * flick.
 */
package app.worship;

import app.platform.GameState;

import app.GameSession;
import app.WorshipState;
import app.base.BaseState;
import app.dialog.GridItem;
import app.player.PlayerEntry;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.GameLayer;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.text.Canvas2;
import sprite.Actor;
import sprite.FinishHandler;
import sprite.Scene;
import sprite.Sprite;

public final class WorshipScene extends GridItem {

    public WorshipTarget target;
    public PageList view;

    public FinishHandler onFinish;
    public FinishHandler onSecondary;

    public AnimationCursor context;

    @Override
    public Sprite findChild(Text text, boolean flag) {
        return Scene.findSprite(this, text, flag);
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
    public void bindData(BaseState target) {
        this.target = (WorshipTarget) target;
        // Layout runs on every bind, so the row height follows each newly bound target.
        onShown();
    }

    @Override
    public void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public void addSprite(Sprite sprite, Actor behavior) {
        Scene.addSprite(this, sprite, behavior);
    }

    @Override
    public void draw(Painter painter) {
        this.context.offsetX = (short) Sprite.getGlobalX(this);
        this.context.offsetY = (short) Sprite.getGlobalY(this);
        // screenWidth and screenHeight, which onShown may have grown, are pushed back into the
        // cursor every frame.
        this.context.width  = (short)this.screenWidth;
        this.context.height = (short)this.screenHeight;
        this.context.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        this.context.draw(painter);
    }

    public void setup(AnimationCursor cursor, FinishHandler onFinish, FinishHandler onSecondary) {
        this.context = cursor;
        this.onFinish = onFinish;
        this.onSecondary = onSecondary;
        // Frame 7 selects the friend-row layout, and its refreshed size becomes the row's starting
        // size.
        this.context.frameIndex = 7;
        this.context.refreshSize();
        this.screenWidth = this.context.width;
        this.screenHeight = this.context.height;
    }

    @Override
    public void updateTree() {
        int node = this.context.processInput();
        // A processInput result of 6 goes to onFinish and 18 goes to onSecondary; in
        // VillageWorshipScene those are modes 3 and 2.
        if (GameState.isFlicked()) {
            switch (node) {
                case 6: {
                    if (this.onFinish != null) {
                        this.onFinish.detach(this.target);
                    }
                    break;
                }
                case 18: {
                    if (this.onSecondary != null) {
                        this.onSecondary.detach(this.target);
                    }
                    break;
                }
                default:
                    break;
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
        return this.target;
    }

    @Override
    public GridItem createItem() {
        // Each row gets its own cursor copy, and all copies share both handlers.
        AnimationCursor cloned = this.context.copy();
        WorshipScene next = new WorshipScene();
        next.setup(cloned, this.onFinish, this.onSecondary);
        return next;
    }

    @Override
    public void onHidden() {
    }

    @Override
    public void onShown() {
        GameSession session = GameSession.getInstance();

        // baseHeight is the current height, so on a later bind it is the previous result and a
        // row's height never decreases.
        int baseHeight = this.screenHeight;
        WorshipState meditation = this.game.worship;
        Text template1 = new Text("`c0000ff$0`C来瞻仰了兽神|兽神神像获得`c0000ff$1`C点经验");
        PlayerEntry entry = session.resources.findFriend(this.target.friendId);
        // The second placeholder is filled with currentItem.startValue.
        Text levelText = Text.fromInt(this.game.worship.currentItem.startValue);

        // If the friend is not found, the row keeps its earlier text and height.
        if (entry != null) {
            Text msg1 = template1.replaceAll(this.game.tokenDollar0, entry.name);
            Text msg2 = msg1.replaceAll(this.game.tokenDollar1, levelText);
            Rect2 textRect = this.context.boundsFor(22);
            GameLayer layout = (GameLayer) this.context.nodeAt(22);
            Canvas2 library = new Canvas2();

            // The canvas is sized to the text box from layer 22.
            library.setSize(textRect.width, textRect.height);
            library.setStyle(layout.fontSize, layout.color, layout.outlineColor, layout.lineSpacing, layout.align, layout.outlineFlags);
            library.setText(msg2);
            library.layout();

            // 按文字排版后的高度拉伸条目，但不小于原高度
            int contentHeight = library.height;
            // The new height is the wrapped text height plus the layout's non-text margin; for
            // example, cursor 80, text box 30 and text 50 give 100.
            this.screenHeight = contentHeight + (this.context.height - textRect.height);
            this.screenHeight = Arrays.max(baseHeight, this.screenHeight);
            this.context.height = (short) this.screenHeight;
            layout.text = msg2;
        }
        ((AnchoredNode) this.context.nodeAt(6)).alternateMode = Arrays.differs(this.game.worship.checkCost(this.target.friendId), 0);
    }
}
