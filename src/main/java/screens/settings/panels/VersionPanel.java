package screens.settings.panels;

import app.GameState;
import app.base.GameContext;
import app.layout.ButtonView;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.platform.Painter;
import app.platform.Rect2;
import sprite.Actor;
import sprite.Sprite;
import app.platform.Text;

/**
 * Row that shows the installed version of the game (the package's versionName) in label 57.
 */
public final class VersionPanel extends Sprite {
    public PageList layout;
    public AnimationCursor form;

    public VersionPanel() {
        locked = true;
        layout = GameState.getInstance().buildRenderInfo();
        layout.load(19, -1);
        form = layout.createView(19);
        form.frameIndex = 1;
        form.refreshSize();
        screenWidth = form.width;
        screenHeight = form.height;
        ((ButtonView) form.nodeAt(57)).text = new Text(versionName());
    }

    /** The versionName of the installed package, or an empty text when it cannot be read. */
    public static String versionName() {
        try {
            android.app.Activity activity = GameContext.getActivity();
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception unknown) {
            return "";
        }
    }

    @Override
    public final Sprite findChild(Text name, boolean deep) {
        return null;
    }

    @Override
    public final Rect2 getImage(int index) {
        return null;
    }

    @Override
    public final void update() {
        layout.clear();
    }

    @Override
    public final void addChild(Actor animation) {
        Sprite.addPending(this, animation);
    }

    @Override
    public final void draw(Painter g) {
        // The form follows this component's position and size, so a resize by the parent takes
        // effect.
        form.offsetX = (short) Sprite.getGlobalX(this);
        form.offsetY = (short) Sprite.getGlobalY(this);
        form.scale = Painter.multiplyColor(zOrder, alpha);
        form.width = (short) screenWidth;
        form.height = (short) screenHeight;
        form.draw(g);
    }

    @Override
    public final void updateTree() {
        // The row only shows text; it takes no input of its own.
        form.processInput();
    }

    @Override
    public final boolean isBusy() {
        return Sprite.hasChildren(this);
    }
}
