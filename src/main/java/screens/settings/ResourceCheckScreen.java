/*
 * Each frame, updateTree builds a list of index entries that are neither cached nor loadable
 * locally, then runs one LoadTask at a time through the shared ResourceChecker instance and
 * advances its index when a task finishes. The "index/total" text fills the progress label and is
 * split back on '/' to size the bar through updateProgress. Once index reaches total, the status
 * switches to doneText and the bar is drawn full. The opener must assign form, the labels, barArea
 * and both texts before the first frame, because draw and updateTree read them directly.
 */
package screens.settings;

import app.platform.Text;

import app.GameState;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.LayoutNode;
import app.layout.PageList;
import app.platform.Arrays;
import app.platform.ObjectList;
import app.platform.Painter;
import app.platform.Rect2;
import app.resource.ResourceFile;
import app.resource.ResourceLoader;

import game.animation.MoveAnimation;

import resources.LoadTask;
import resources.ResourceChecker;

import sprite.Actor;
import sprite.Scene;
import sprite.Sprite;

/**
 * Screen that walks through the resource index, loads every resource that is
 * neither cached nor bundled and shows the progress.
 * The opener (the "download all" confirmation, app.game.setting.MenuController) sets form, the
 * labels, barArea and the two texts.
 */
public final class ResourceCheckScreen extends Scene {
    public AnimationCursor form;
    public ButtonView progressLabel;
    public ButtonView statusLabel;
    public Text checkingText;
    public Text doneText;
    public Rect2 barArea;
    public PageList layout;

    public ResourceCheckScreen() {
        // Set when the screen is built and cleared in update(), so the flag stays true from
        // construction until the screen is torn down.
        ResourceLoader.paused4 = true;
        layout = game.buildRenderInfo();
        layout.load(19, -1);
    }

    // Sizes the progress bar to the share of done out of total.
    private void updateProgress(int done, int total) {
        Rect2 area = barArea;
        // A total of 0 skips the clamp call and gives an empty bar.
        int barWidth = total > 0 ? Arrays.clamp(done, 0, 10, total, area.width) : 0;
        Rect2 bounds = new Rect2();
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = form.width;
        bounds.height = form.height;
        LayoutNode bar = form.nodeAt(21);
        // Because bounds sits at 0,0, the offsets are simply barArea's x and y. Node 21 is laid
        // out with the computed width and barArea's height.
        int offsetX = area.x - bounds.x;
        int offsetY = area.y - bounds.y;
        bar.layout(bounds.width, bounds.height, offsetX, offsetY, barWidth, area.height);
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
        layout.clear();
        Scene.resetSprites(this);
        ResourceLoader.paused4 = false;
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void addSprite(Sprite child, Actor animation) {
        Scene.addSprite(this, child, animation);
    }

    @Override
    public final void draw(Painter g) {
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = Painter.multiplyColor(zOrder, alpha);
        form.draw(g);
        Scene.drawScene(this, g);
    }

    @Override
    public final void updateTree() {
        Scene.updateScene(this);
        ResourceChecker checker = ResourceChecker.getInstance();
        // pending is null only before the first scan, so the index is read once. Later frames
        // reuse the list kept on the singleton, and reset() runs before a new list is assigned.
        if (checker.pending == null) {
            checker.reset();
            checker.pending = new ObjectList();
            ObjectList names = ResourceChecker.readIndex(ResourceChecker.indexFile());
            int count = names.size();
            for (int i = 0; i < count; i++) {
                Text name = (Text) names.get(i);
                // The && short-circuits, so tryLoad is never called for a name that already has a
                // cache. A name is queued only when both checks fail.
                if (!ResourceFile.hasCache(name) && !ResourceFile.tryLoad(name)) {
                    checker.pending.add(name);
                }
            }
            // total is fixed at scan time. For example, 40 names with 25 cached or bundled give
            // total 15.
            checker.total = checker.pending.size();
        }
        // Loads one pending resource at a time; null once all are done.
        Text progress;
        if (checker.index >= checker.total) {
            progress = null;
        } else {
            // A task is started on one frame and polled on later ones. When it is done, index
            // advances and the next task starts on the following frame, so each resource takes at
            // least two frames.
            if (checker.task == null) {
                Text next = (Text) checker.pending.get(checker.index);
                checker.task = new LoadTask();
                checker.task.start(next, null);
            } else if (checker.task.isDone()) {
                checker.task = null;
                checker.index++;
            }
            // For example, index 3 of total 15 gives "3/15".
            progress = Text.fromInt(checker.index).concat("/").appendInt(checker.total);
        }
        if (progress != null) {
            statusLabel.text = checkingText;
            progressLabel.text = progress;
            // The text is parsed back into numbers: "3/15" gives updateProgress(3, 15).
            ObjectList parts = progress.split('/');
            updateProgress(((Text) parts.get(0)).toInt(), ((Text) parts.get(1)).toInt());
        } else {
            statusLabel.text = doneText;
            progressLabel.visible = false;
            // 100/100 draws the bar at full width once every resource is done. This includes the
            // case where total was 0, because index 0 >= 0 sends control straight here.
            updateProgress(100, 100);
        }
        // Widget 4 closes the screen: a click sound plays, then a MoveAnimation started with 6,
        // 255, 0 is passed along with the removal to the parent.
        switch (form.processInput()) {
            case 4:
                {
                    game.playerStats.playSound(0);
                    MoveAnimation fade = new MoveAnimation();
                    MoveAnimation.start(fade, this, true, 6, 255, 0);
                    this.parent.removeSprite(this, fade);
                    break;
                }
            default:
                break;
        }
        Scene.handleInput(this);
    }

    @Override
    public final void removeSprite(Sprite child, Actor animation) {
        Scene.removeSprite(this, child, animation);
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
