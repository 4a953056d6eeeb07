/*
 * Shows one crop from the crop table as a grid row and clones itself to make each further row.
 * bind attaches a view tree and remembers the original crop image, and bindData stores the crop to
 * show. onShown fills in the name, a badge number with its icon, and a yield and growth-time line,
 * and starts fetching the crop's growth image. draw keeps the view at this item's screen position
 * and size, and swaps that image in once it has finished loading.
 */
package app.crop;

import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.IndexedNode;
import app.layout.TextNode;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import app.village.VillageState;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class CropNode extends GridItem {
    public PageList world;
    public AnimationCursor cropCell;
    public app.sprite.Sprite growthMarker = null;
    public app.sprite.Sprite originalMarker = null;
    public app.layout.Sprite cropSprite;
    public int slot;
    public VillageState crop;
    /**
     * Cached id of the bound crop; draw reruns onShown when the crop's id no longer matches it.
     */
    public int cropId = -0x2;
    /**
     * Set once the growth image has been placed in cropSprite; onShown clears it so the next
     * loaded image gets placed again.
     */
    public boolean bound;

    @Override
    public final Sprite findChild(Text path, boolean recursive) {
        return Scene.findSprite(this, path, recursive);
    }

    @Override
    public final Rect2 getImage(int imgIndex) {
        return null;
    }

    @Override
    public final void update() {
        if (world != null)
            world.clear();
        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState data) {
        crop = (VillageState)data;
        cropId = crop.minLevel;
    }

    @Override
    public final void addChild(Actor child) {
        Sprite.addPending(this, child);
    }

    @Override
    public final void addSprite(Sprite child, Actor state) {
        Scene.addSprite(this, child, state);
    }

    @Override
    public final void draw(Painter painter) {
        cropCell.offsetX = (short)Sprite.getGlobalX(this);
        cropCell.offsetY = (short)Sprite.getGlobalY(this);
        cropCell.width = (short)screenWidth;
        cropCell.height = (short)screenHeight;
        cropCell.scale = Painter.multiplyColor(zOrder, alpha);
        // Rebuilds the labels when the bound crop's id differs from the cached one.
        if (crop.minLevel != cropId)
            onShown();
        // Waits until the fetched image's model reports done, then shows its last column, so with
        // 4 cell masks it shows column 3; the flag makes this happen once per onShown.
        if (!bound&&growthMarker.model.isDone()) {
            bound = true;
            cropSprite.image =growthMarker;
            int newCol = cropSprite.image.model.cellMasks.size() - 1;
            cropSprite.image.setColumn(newCol);
        }
        cropCell.draw(painter);
    }

    /**
     * Frame 8 is set before refreshSize so the measured width and height are those of that frame,
     * and this item takes that size as its own screen size.
     */
    public final void bind(AnimationCursor cropCell, int slot) {
        this.cropCell = cropCell;
        this.slot = slot;
        CropNode node = this;
        node.cropCell.frameIndex = 8;
        node.cropCell.refreshSize();
        cropSprite = (app.layout.Sprite)node.cropCell.nodeAt(0x11);
        // Keeps the sprite's original image so onShown can put it back while the growth image is
        // still loading.
        originalMarker = node.cropSprite.image;
        node.screenWidth = node.cropCell.width;
        node.screenHeight = node.cropCell.height;
    }

    @Override
    public final void updateTree() {
        cropCell.processInput();
    }

    @Override
    public final void removeSprite(Sprite child, Actor state) {
        Scene.removeSprite(this, child, state);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return crop;
    }

    @Override
    public final GridItem createItem() {
        // Each new row gets its own copy of the view tree with the same slot, so rows do not share
        // cursor state; the copy is then bound like the template.
        AnimationCursor renderInfo = cropCell.copy();
        CropNode result = new CropNode();
        result.bind(renderInfo, slot);
        return result;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        ButtonView labelView = (ButtonView)cropCell.nodeAt(0x10);
        int cropId = crop.minLevel;
        labelView.text = game.npcNameData.getName(cropId);
        IndexedNode iconView = (IndexedNode)cropCell.nodeAt(3);
        TextNode badgeView = (TextNode)cropCell.nodeAt(19);
        // The badge shows the first case that applies: the required level (icon 5) while the crop
        // is below its threshold, then farm points (icon 4) when positive, and otherwise the price
        // (icon 3).
        if (crop.isBelowThreshold()) {
            Text badgeText = Text.fromInt(crop.threshold);
            badgeView.setPaddedText(badgeText, '0');
            iconView.nodeIndex = 5;
        } else if (crop.bonus > 0) {
            Text badgeText = Text.fromInt(crop.bonus);
            badgeView.setPaddedText(badgeText, '0');
            iconView.nodeIndex = 4;
        } else {
            Text badgeText = Text.fromInt(crop.maxCount);
            badgeView.setPaddedText(badgeText, '0');
            iconView.nodeIndex = 3;
        }
        // Puts the original image back and clears the flag, so draw shows the newly fetched image
        // only once it has loaded.
        cropSprite.image = originalMarker;
        bound = false;
        this.growthMarker = game.serverLogic.getPak(crop.minLevel, game.nullDb);
        GameLayer lengthView = (GameLayer)cropCell.nodeAt(0x2);
        Text growLabel = new Text("|生长时间 ");
        short fontSize = 36;
        Text yieldLabel = new Text("产量 ");
        // The line is built as the yield label, the yield, the growth label, then the time with
        // its unit.
        lengthView.fontSize = fontSize;
        lengthView.text = yieldLabel;
        int slot2 = crop.slot;
        lengthView.text = lengthView.text.appendInt(slot2);
        lengthView.text = lengthView.text.concatText(growLabel);
        Text secondsUnit = new Text("s");
        Text minutesUnit = new Text("m");
        Text hoursUnit = new Text("h");
        // Growth time is shown in seconds, minutes or hours.
        int count = crop.count;
        // A growth time of 45 is shown as "45s".
        if (count < 60) {
            Text numText = lengthView.text;
            int count2 = crop.count;
            numText = numText.appendInt(count2);
            lengthView.text = numText;
            numText = lengthView.text;
            numText = numText.concatText(secondsUnit);
            lengthView.text = numText;
        } else if (count < 3600) {
            int count3 = crop.count;
            int remain60 = count3 / 60;
            Text countText = lengthView.text;
            countText = countText.appendInt(remain60);
            lengthView.text = countText;
            countText = lengthView.text;
            countText = countText.concatText(minutesUnit);
            lengthView.text = countText;
        } else {
            // Two integer divisions truncate to whole hours: 7300 becomes 121, then 2, shown as
            // "2h".
            int count4 = crop.count;
            int remain60 = count4 / 60;
            int remainSec = remain60 / 60;
            Text secText = lengthView.text;
            secText = secText.appendInt(remainSec);
            lengthView.text = secText;
            secText = lengthView.text;
            secText = secText.concatText(hoursUnit);
            lengthView.text = secText;
        }
    }
}
