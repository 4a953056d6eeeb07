/*
 * Grid item that shows one friend's avatar and name for a bound text key. bindCursor wires in an
 * animation cursor, taking node 7 as the image view and node 8 as the label, and copies its
 * measured size into the item. createItem builds each new item from a copy of that cursor.
 * bindData only stores the key; the next draw notices the new key, and onShown then looks up the
 * friend and fills the image and label before the cursor is drawn at the item's global position.
 */
package app.trade;

import app.GameSession;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.ImageView2;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.player.PlayerEntry;
import avatar.cache.AvatarImageEntry;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Grid item that shows an entry's avatar image and label, looked up by the bound key.
 */
public final class PlayerState extends GridItem {
    /**
     * Cursor drawn for this item and the template for createItem; draw and createItem need
     * bindCursor to have set it first.
     */
    public AnimationCursor frame;
    public ImageView2 spriteSheet;
    public ButtonView tileSet;
    public Text currentKey;
    /**
     * Key that was last shown; draw compares it with currentKey by reference, and onShown copies
     * currentKey here so each new key refreshes only once.
     */
    public Text previousKey;
    public PageList sessionLink;

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return Scene.findSprite(this, name, deep);
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        // The page list is optional, so it is cleared only when one is attached.
        if (sessionLink != null) {
            sessionLink.clear();
        }
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState evt) {
        // No refresh happens here; the changed key is picked up on the next draw.
        currentKey = (Text) evt;
    }

    @Override
    public final void addChild(Actor sprite) {
        Sprite.addPending(this, sprite);
    }

    @Override
    public final void addSprite(Sprite sprite, Actor evt) {
        Scene.addSprite(this, sprite, evt);
    }

    @Override
    public final void draw(Painter surface) {
        Scene.drawScene(this, surface);
        // Refresh the shown content when the bound key has changed.
        if (currentKey != previousKey) {
            onShown();
        }
        // The cursor is placed at the item's global position each frame and given the size
        // measured in bindCursor.
        frame.offsetX = (short) Sprite.getGlobalX(this);
        frame.offsetY = (short) Sprite.getGlobalY(this);
        frame.width = (short) screenWidth;
        frame.height = (short) screenHeight;
        frame.scale = Painter.multiplyColor(zOrder, alpha);
        frame.draw(surface);
    }

    public final void bindCursor(AnimationCursor cursor) {
        frame = cursor;
        cursor.frameIndex = 5;
        spriteSheet = (ImageView2) cursor.nodeAt(7);
        tileSet = (ButtonView) cursor.nodeAt(8);
        // Size is refreshed before width and height are read, so the item matches the cursor's
        // measured bounds.
        cursor.refreshSize();
        screenWidth = cursor.width;
        screenHeight = cursor.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite sprite, Actor evt) {
        Scene.removeSprite(this, sprite, evt);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return currentKey;
    }

    @Override
    public final GridItem createItem() {
        // Each new item is bound to a copy of this cursor, so it finds its image and label at the
        // same node positions.
        AnimationCursor template = frame.copy();
        PlayerState entry = new PlayerState();
        entry.bindCursor(template);
        return entry;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        GameSession session = GameSession.getInstance();
        previousKey = currentKey;
        // The key is read as an integer id; when no friend matches it, the label shows the key
        // itself and the image stays as it was.
        int playerIndex = currentKey.toInt();
        PlayerEntry player = session.resources.findFriend(playerIndex);
        if (player != null) {
            // The current image goes to the avatar cache, and the returned entry's image replaces
            // it.
            AvatarImageEntry avatar = game.avatarCache.loadEntry(player.avatarUrl, spriteSheet.image);
            spriteSheet.image = avatar.getImage();
            tileSet.text = player.name;
        } else {
            tileSet.text = currentKey;
        }
    }

}
