/*
 * Displays one artifact as a grid cell built around a layout cursor, and setPanel must supply that
 * cursor before draw, updateTree or createItem run, because all three use it. bindData stores the
 * artifact, and the next updateTree sees that it differs from lastArtifact and calls onShown.
 * onShown swaps the icon node's image for one looked up by artifact id, keeping the layout's first
 * image in savedText. draw copies this sprite's position, size and alpha into the cursor every
 * frame, centres the loaded icon and rebuilds the "+grade" label before rendering.
 */
package app.artifact2;

import app.GameState;
import app.artifact.Artifact;
import app.base.BaseState;
import app.dialog.GridItem;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import app.platform.Text;
import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

public final class ArtifactPanel extends GridItem {
    /**
     * Holds the icon node's image as it was before any swap. It is the fallback passed to getPak,
     * and draw skips centring while the node still shows it.
     */
    public app.sprite.Sprite savedText;

    public app.layout.Sprite selectedNode;

    public Artifact artifact;

    public PageList stage;

    public AnimationCursor panel;

    /**
     * The artifact that onShown last rendered. updateTree compares it by reference, so binding the
     * same object again does not reload the icon.
     */
    public Artifact lastArtifact;

    public ArtifactPanel() {
        this.savedText = null;
    }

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
        if (this.stage != null) {
            this.stage.clear();
        }

        Scene.resetSprites(this);
    }

    @Override
    public final void bindData(BaseState item) {
        this.artifact = (Artifact) item;
    }

    @Override
    public final void addChild(Actor actor) {
        Sprite.addPending(this, actor);
    }

    @Override
    public final void addSprite(Sprite child, Actor actor) {
        Scene.addSprite(this, child, actor);
    }

    @Override
    public final void draw(Painter painter) {
        Scene.drawScene(this, painter);
        // Casting to short truncates any coordinate or size outside −32768..32767.
        this.panel.offsetX = (short) Sprite.getGlobalX(this);
        this.panel.offsetY = (short) Sprite.getGlobalY(this);
        this.panel.width = (short) this.screenWidth;
        this.panel.height = (short) this.screenHeight;
        this.panel.scale = Painter.multiplyColor(this.zOrder, this.alpha);
        // Centring waits until onShown has replaced the image and its model reports done. After
        // that it repeats on every frame.
        if (this.selectedNode != null && this.selectedNode.image != this.savedText
            && this.selectedNode.image.model.isDone()) {
            Rect2 bounds = this.panel.boundsFor(14);
            GameState.adjustViewCentered(this.selectedNode, bounds, 3);
        }

        if (this.artifact != null) {
            // The label is hidden and reset to "+" on every frame. For grade 3 it becomes "+3" in
            // that grade's colour and follows the icon's visibility; grade 0 leaves it hidden.
            ButtonView gradeView = (ButtonView) this.panel.nodeAt(15);
            gradeView.visible = false;
            int grade = this.artifact.getGrade();
            gradeView.text = new Text("+");
            if (grade > 0) {
                Text gradeText = Text.fromInt(grade);
                gradeView.text = gradeView.text.concatText(gradeText);
                gradeView.color = this.game.artifactsData.getColor(grade);
                gradeView.visible = this.selectedNode.visible;
            }
        }

        this.panel.draw(painter);
    }

    public final void setPanel(AnimationCursor panel) {
        this.panel = panel;
        // Frame 14 is chosen before refreshSize so that the measured width and height, which this
        // sprite copies, belong to that frame.
        this.panel.frameIndex = 14;
        this.panel.refreshSize();
        this.screenWidth = this.panel.width;
        this.screenHeight = this.panel.height;
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        this.panel.processInput();
        // Reloading happens here rather than in bindData, so a cell picks up a new artifact on its
        // next tree update.
        if (this.lastArtifact != this.artifact) {
            this.onShown();
        }

        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor actor) {
        Scene.removeSprite(this, child, actor);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }

    @Override
    public final BaseState getItemData() {
        return this.artifact;
    }

    @Override
    public final GridItem createItem() {
        // A new cell is built around panel.copy() and not this cell's cursor. Its artifact stays
        // unbound until bindData.
        AnimationCursor copy = this.panel.copy();
        ArtifactPanel item = new ArtifactPanel();
        item.setPanel(copy);
        return item;
    }

    @Override
    public final void onHidden() {
    }

    @Override
    public final void onShown() {
        this.lastArtifact = this.artifact;
        // The node is fetched again on each call, so it always reflects the cursor's current node
        // 14.
        this.selectedNode = (app.layout.Sprite) this.panel.nodeAt(14);
        // Only the first call captures the image, so later artifacts still fall back to the layout
        // image and not to an earlier pak.
        if (this.savedText == null) {
            this.savedText = this.selectedNode.image;
        }
        // Both nodes are hidden first, so a cell whose artifact is null shows neither the icon nor
        // the grade.
        this.selectedNode.visible = false;
        ((ButtonView) this.panel.nodeAt(15)).visible = false;
        if (this.artifact != null) {
            this.panel.frameIndex = 14;
            Text artifactId = Text.fromInt(this.artifact.artifactId);
            this.selectedNode.visible = true;
            // The lookup key is the artifact id rendered as text, with the saved layout image as
            // the second argument.
            this.selectedNode.image = this.game.serverLogic.getPak(artifactId, this.savedText);
        }

    }
}
