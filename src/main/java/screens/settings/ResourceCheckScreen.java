package screens.settings;

import app.platform.Text;

import effects.FadeAnimation;

import engine.core.Graphics;
import engine.core.Numbers;
import app.platform.ObjectList;
import engine.core.Rect;
import engine.layout.Bar;
import engine.layout.Form;
import engine.layout.Label;
import engine.layout.Layout;
import engine.layout.ProgressBar;
import engine.loading.LoadTask;
import engine.storage.ResourceFiles;

import resources.ResourceChecker;

import ui.Animation;
import ui.Component;
import ui.Container;

/**
 * Screen that walks through the resource index, loads every resource that is
 * neither cached nor bundled and shows the progress.
 */
public final class ResourceCheckScreen extends Container {
    public Form form;
    public Label progressLabel;
    public Label statusLabel;
    public Text checkingText;
    public Text doneText;
    public Rect barArea;
    public Layout layout;

    /**
     * Pauses the app loader for as long as this screen exists. dispose() resumes it, so the two
     * calls must stay paired.
     */
    public ResourceCheckScreen() {
        app.loader.pause();
        layout = app.createLayout();
        layout.load(19, -1);
    }

    // Sizes the progress bar to the share of done out of total.
    private void updateProgress(int done, int total) {
        Rect area = barArea;
        // A zero total gives an empty bar without calling scale at all.
        int barWidth = total > 0 ? Numbers.scale(done, 0, 10, total, area.width) : 0;
        Rect bounds = new Rect();
        // The bar is placed relative to a form-sized box at the origin, so the offsets are simply
        // the bar area's own x and y.
        bounds.x = 0;
        bounds.y = 0;
        bounds.width = form.width;
        bounds.height = form.height;
        Bar bar = (ProgressBar) form.element(21);
        int offsetX = area.x - bounds.x;
        int offsetY = area.y - bounds.y;
        bar.configure(bounds.width, bounds.height, offsetX, offsetY, barWidth, area.height);
    }

    @Override
    public final Component find(Text name, boolean deep) {
        return Container.findIn(this, name, deep);
    }

    @Override
    public final Rect area(int index) {
        return null;
    }

    @Override
    public final void dispose() {
        layout.release();
        Container.disposeAll(this);
        app.loader.resume();
    }

    @Override
    public final void animate(Animation animation) {
        Component.startAnimation(this, animation);
    }

    @Override
    public final void addChild(Component child, Animation animation) {
        Container.add(this, child, animation);
    }

    @Override
    public final void paint(Graphics g) {
        form.x = (short) Component.screenX(this);
        form.y = (short) Component.screenY(this);
        form.alpha = Graphics.mixAlpha(alpha, parentAlpha);
        form.paint(g);
        Container.paintAll(this, g);
    }

    @Override
    public final void update() {
        Container.updateAll(this);
        ResourceChecker checker = app.resourceChecker;
        // The pending list is built only once, while pending is null. It holds every index entry
        // that is neither cached nor bundled, in index order, and total is fixed from its size.
        if (checker.pending == null) {
            checker.reset();
            checker.pending = new ObjectList();
            ObjectList names = ResourceChecker.readIndex(ResourceChecker.indexFile()).entries();
            int count = names.size();
            for (int i = 0; i < count; i++) {
                Text name = (Text) names.get(i);
                if (!ResourceFiles.isCached(name) && !ResourceFiles.isBundled(name)) {
                    checker.pending.add(name);
                }
            }
            checker.total = checker.pending.size();
        }
        // Loads one pending resource at a time; null once all are done.
        Text progress;
        // An empty pending list makes index 0 equal to total 0, so the screen shows the done state
        // on its first frame.
        if (checker.index >= checker.total) {
            progress = null;
        } else {
            // At most one task runs at a time. The index advances only after the current task
            // reports done, so a task that never finishes holds the count where it is.
            if (checker.task == null) {
                Text next = (Text) checker.pending.get(checker.index);
                checker.task = new LoadTask();
                checker.task.start(next, null);
            } else if (checker.task.isDone()) {
                checker.task = null;
                checker.index++;
            }
            // For example, index 2 with total 5 gives "2/5".
            progress = Text.valueOf(checker.index).append("/").append(checker.total);
        }
        if (progress != null) {
            statusLabel.text = checkingText;
            progressLabel.text = progress;
            ObjectList parts = progress.split('/');
            // Both counts are read back from this text, so it must keep the "index/total" form.
            updateProgress(((Text) parts.get(0)).toInt(), ((Text) parts.get(1)).toInt());
        } else {
            statusLabel.text = doneText;
            progressLabel.visible = false;
            // Equal arguments fill the whole bar once every resource is loaded.
            updateProgress(100, 100);
        }
        switch (form.pollClick()) {
            case 4:
                {
                    app.sound.playEffect(0);
                    FadeAnimation fade = new FadeAnimation();
                    // Closing fades from 255 down to 0, the reverse of the opening fade in
                    // SettingsScreen.open().
                    FadeAnimation.setup(fade, this, true, 6, 255, 0);
                    manager.close(this, fade);
                    break;
                }
            default:
                break;
        }
        Container.flushChanges(this);
    }

    @Override
    public final void removeChild(Component child, Animation animation) {
        Container.remove(this, child, animation);
    }

    @Override
    public final boolean isActive() {
        return Component.checkActive(this);
    }
}
