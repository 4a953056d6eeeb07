package zenlavia.wom.cmge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import app.action.Hud;
import app.base.GameController;
import app.layout.AnchoredNode;
import app.layout.AnimationCursor;
import app.layout.ButtonView;
import app.layout.GameLayer;
import app.layout.IndexedNode;
import app.layout.LayoutNode;
import app.platform.ObjectList;
import app.platform.Rect2;

import com.ralsadex.hyt.unionpay.plugin.data.net.BaseRequest;
import com.ralsadex.hyt.unionpay.plugin.server.BillingServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.MenuCalls;

/**
 * The program at a console (not a test; `bash .ci/start` runs it): starts it through Play with the
 * stand-in servers, then reads one command a line from standard input and prints the screen after
 * each. The Android activities the game starts are built from their intents, as Play.signUp builds
 * the SDK's login; the one started last that has not finished is in front.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    private final PrintStream out = System.out;
    private Play play;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Console.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The game's own logging goes to standard error; standard output is the console's.
        System.setOut(System.err);
        play = new Play();
        BillingServer billing = new BillingServer();
        try {
            BaseRequest.setServerUrl(billing.start());
            play.accounts.setOrderListener(billing);
            MenuCalls.payments(play.server, play.accounts);
            play.start();
            play.until("the first scene", 30, () -> GameController.state != null && play.current() != null);
            out.println("screen " + app.platform.Screen.getCellCount() + "x" + app.platform.Screen.getTileSize()
                    + "; commands: tap X Y, drag X1 Y1 X2 Y2, back, wait N, screen, click NAME, fill NAME TEXT, quit");
            settle();
            print();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                out.println("> " + line.trim());
                try {
                    command(line.trim());
                } catch (AssertionError | RuntimeException e) {
                    out.println("! " + e);
                }
                print();
            }
        } finally {
            System.setOut(out);
            for (ActivityController<? extends Activity> controller : started) {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            play.stop();
            billing.stop();
            BaseRequest.setServerUrl(null);
        }
    }

    private void command(String line) throws Exception {
        String[] word = line.split("\\s+");
        Object front = front();
        switch (word[0]) {
        case "tap":
        case "drag":
            if (front != null) {
                throw new IllegalStateException("an Android window is in front: click, fill or back");
            }
            if (word[0].equals("tap")) {
                play.tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
            } else {
                int[] p = new int[4];
                for (int i = 0; i < 4; i++) {
                    p[i] = Integer.parseInt(word[i + 1]);
                }
                play.press(p[0], p[1]);
                play.frames(3);
                for (int step = 1; step <= 5; step++) {
                    play.move(p[0] + (p[2] - p[0]) * step / 5, p[1] + (p[3] - p[1]) * step / 5);
                    play.frame();
                }
                play.release(p[2], p[3]);
                play.frames(3);
            }
            break;
        case "back":
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
            if (front instanceof Dialog) {
                ((Dialog) front).dispatchKeyEvent(down);
                ((Dialog) front).dispatchKeyEvent(up);
            } else if (front instanceof Activity) {
                ((Activity) front).dispatchKeyEvent(down);
                ((Activity) front).dispatchKeyEvent(up);
            } else {
                // The game's view has the focus on a device: the key goes to it.
                play.view.onKeyDown(KeyEvent.KEYCODE_BACK, down);
                play.view.onKeyUp(KeyEvent.KEYCODE_BACK, up);
            }
            break;
        case "wait":
            // Stops early when an Android window comes to the front, for the user to answer it.
            for (int i = Integer.parseInt(word[1]); i > 0; i--) {
                if (frame(front)) {
                    break;
                }
            }
            break;
        case "screen":
            return;
        case "click":
        case "fill":
            if (front == null) {
                throw new IllegalStateException("no Android window in front: tap, drag or back");
            }
            View root = front instanceof Dialog ? ((Dialog) front).getWindow().getDecorView()
                    : ((Activity) front).getWindow().getDecorView();
            View view = find(root, word[1], word[0].equals("click"));
            if (view == null) {
                throw new IllegalArgumentException("no view " + word[1]);
            }
            if (word[0].equals("fill")) {
                ((TextView) view).setText(word.length > 2 ? line.split("\\s+", 3)[2] : "");
            } else if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
            break;
        default:
            throw new IllegalArgumentException("unknown command " + word[0]);
        }
        settle();
    }

    /**
     * Draws frames until the screen has stood still for 10 frames and the game is idle (at most
     * 600 frames), or until another Android window comes to the front.
     */
    private void settle() throws Exception {
        Object before = front();
        String last = describe();
        for (int i = 0, still = 0; i < 600 && (still < 10 || !idle()); i++) {
            if (frame(before)) {
                play.frames(3);
                return;
            }
            String seen = describe();
            still = seen.equals(last) ? still + 1 : 0;
            last = seen;
        }
    }

    /** No reply awaited, no pak loading, no transition running on the scene layer. */
    private boolean idle() {
        return GameController.state == null || play.game() == null
                || play.idle() && !app.platform.LoadingScreen.isLoading() && !sprite.Sprite.hasChildren(play.scenes());
    }

    /**
     * Draws a frame, then builds the activities the game started (Android starts them at once);
     * true when another Android window than the given one has come to the front.
     */
    private boolean frame(Object before) throws Exception {
        play.frame();
        Object now = front();
        return now != null && now != before;
    }

    /** Builds the activities the game (or an activity it started) started since; drops finished ones. */
    private void adopt() throws Exception {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            Class<?> type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            if (type == null || !Activity.class.isAssignableFrom(type)) {
                out.println("(started, not shown here: " + intent + ")");
                continue;
            }
            started.add(Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup());
            intents.add(intent);
        }
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                // A result goes back to the activity below if it asked for one.
                Activity below = i > 0 ? started.get(i - 1).get() : play.controller.get();
                try {
                    shadowOf(below).receiveResult(intents.get(i), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (RuntimeException notAsked) {
                    // It was started without asking for a result.
                }
                if (!activity.isDestroyed()) {
                    started.get(i).pause().stop().destroy();
                }
                started.remove(i);
                intents.remove(i);
            }
        }
    }

    /** The Android window in front: a dialog that shows, else the last started activity; null for the game. */
    private Object front() throws Exception {
        adopt();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return started.isEmpty() ? null : started.get(started.size() - 1).get();
    }

    /** A view's id name (its number where the SDK gives a bare number), or itemN for item N of a list. */
    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getParent() instanceof AdapterView
                    ? "item" + ((AdapterView<?>) view.getParent()).getPositionForView(view) : "-";
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException none) {
            return String.valueOf(view.getId());
        }
    }

    /**
     * A window's shown views under their names: name(view), else for a view with no id that takes
     * text or clicks its class's simple name and its place among the shown such views of its class
     * in the window (EditText0 is the first); "-" for the others.
     */
    private static Map<View, String> names(View root) {
        List<View> views = new ArrayList<>();
        shown(root, views);
        Map<View, String> names = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (View view : views) {
            String name = name(view);
            if (name.equals("-") && (view.onCheckIsTextEditor() || view.hasOnClickListeners())) {
                String type = view.getClass().getSimpleName().isEmpty() ? "View" : view.getClass().getSimpleName();
                name = type + (counts.merge(type, 1, Integer::sum) - 1);
            }
            names.put(view, name);
        }
        return names;
    }

    /** The shown view of this name; for a click, the one that takes clicks first (ids repeat). */
    private static View find(View root, String name, boolean click) {
        View any = null;
        for (Map.Entry<View, String> named : names(root).entrySet()) {
            View view = named.getKey();
            if (named.getValue().equals(name) && (!click || view.hasOnClickListeners()
                    || view.getParent() instanceof AdapterView)) {
                return view;
            }
            any = any == null && named.getValue().equals(name) ? view : any;
        }
        return any;
    }

    private static void shown(View view, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown(((ViewGroup) view).getChildAt(i), views);
        }
    }

    /** Toasts printed so far (the application's shown toasts, in the order shown). */
    private int toasts;

    /** The toasts shown since the last print, then the screen. */
    private void print() throws Exception {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Object text = hidden(ShadowToast.class, "text", Shadow.extract(shown.get(toasts)));
            out.println("toast \"" + oneLine(String.valueOf(text)) + "\"");
        }
        out.print(describe());
        out.flush();
    }

    private final StringBuilder screen = new StringBuilder();

    private void line(String text) {
        screen.append(text).append('\n');
    }

    /** What is on the screen: the Android window in front, or the game's scene and layouts. */
    private String describe() throws Exception {
        screen.setLength(0);
        Object front = front();
        String[] scene = new String[1];
        Hud.inGame(() -> scene[0] = play.game() == null ? "none (restarting)"
                : play.scenes().currentKind + " " + (play.current() == null ? "-" : play.current().getClass().getName()));
        if (front != null) {
            line((front instanceof Dialog ? "dialog " : "activity ") + front.getClass().getName()
                    + " (the game under it: scene " + scene[0] + ")");
            View root = front instanceof Dialog ? ((Dialog) front).getWindow().getDecorView()
                    : ((Activity) front).getWindow().getDecorView();
            for (Map.Entry<View, String> named : names(root).entrySet()) {
                View view = named.getKey();
                CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
                if (!named.getValue().equals("-") || text != null && text.length() > 0) {
                    line("  " + named.getValue() + " " + view.getClass().getSimpleName()
                            + (text != null ? " \"" + oneLine(text.toString()) + "\"" : ""));
                }
            }
        } else {
            Hud.inGame(() -> {
                line("scene " + scene[0]);
                if (play.game() != null) {
                    printGame();
                }
            });
        }
        return screen.toString();
    }

    /**
     * The popup layer and what the root holds above it; the scene layer only while the popup layer
     * is empty (it takes the taps while it holds a popup, app.engine.UiEngine).
     */
    private void printGame() {
        List<Object> layers = new ArrayList<>();
        StringBuilder popups = new StringBuilder();
        for (Object layer : new Object[] { play.game().mapState, play.game().uiEngine }) {
            ObjectList sprites = layer == null ? null : ((sprite.Scene) layer).sprites;
            for (int i = 0; sprites != null && i < sprites.size(); i++) {
                Object s = sprites.get(i);
                if (s != play.scenes() && s != play.game().mapState) {
                    popups.append(' ').append(s.getClass().getName());
                    layers.add(s);
                }
            }
        }
        if (layers.isEmpty()) {
            layers.add(play.scenes());
        } else {
            line("popups:" + popups);
        }
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        for (Object layer : layers) {
            walk(layer, seen);
        }
    }

    /** Each sprite of the tree that holds layouts: its class, its labels and the nodes that take taps. */
    private void walk(Object sprite, Map<Object, Boolean> seen) {
        List<AnimationCursor> cursors = new ArrayList<>();
        cursors(sprite, 0, seen, cursors);
        int before = screen.length();
        line("  " + sprite.getClass().getName());
        int header = screen.length();
        for (AnimationCursor cursor : cursors) {
            nodes(cursor.owner, cursor.currentNode(), cursor.offsetX, cursor.offsetY, cursor.width, cursor.height);
        }
        if (screen.length() == header) {
            // Nothing shown: no line for it.
            screen.setLength(before);
        }
        ObjectList children = sprite instanceof sprite.Scene ? ((sprite.Scene) sprite).sprites : null;
        for (int i = 0; children != null && i < children.size(); i++) {
            walk(children.get(i), seen);
        }
    }

    /** The enabled layouts an object holds in its fields, and in the fields of the game objects it holds. */
    private static void cursors(Object owner, int depth, Map<Object, Boolean> seen, List<AnimationCursor> found) {
        for (Class<?> type = owner.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(owner);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    continue;
                }
                if (value == null || seen.put(value, true) != null) {
                    continue;
                }
                if (value instanceof AnimationCursor) {
                    AnimationCursor cursor = (AnimationCursor) value;
                    // Only a cursor whose current slot is a screen is drawn as one (a slot may
                    // hold another widget, as ui88's slot 0 does on app.action.MainScreen).
                    if (cursor.visible && cursor.owner != null && screenAt(cursor.owner, cursor.frameIndex)) {
                        found.add(cursor);
                    }
                } else if (depth < 2 && !(value instanceof sprite.Sprite) && !(value instanceof app.GameState)
                        && game(value.getClass().getName())) {
                    cursors(value, depth + 1, seen, found);
                }
            }
        }
    }

    /** True when the page's widget slot holds a screen. */
    private static boolean screenAt(app.layout.Page page, int index) {
        return page != null && page.widgets != null && index >= 0 && index < page.widgets.items.length
                && page.widgets.items[index] instanceof app.layout.Screen;
    }

    private static boolean game(String name) {
        return !name.startsWith("java") && !name.startsWith("android") && !name.startsWith("app.layout.")
                && !name.startsWith("app.platform.") && !name.startsWith("org.") && !name.startsWith("[");
    }

    /** Reads a field the layout classes keep to their package. */
    private static Object hidden(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen's shown nodes: labels as the page localizes them, the nodes that take taps with their bounds. */
    private void nodes(app.layout.Page page, app.layout.Screen screen, int x, int y, int w, int h) {
        ObjectList list = (ObjectList) hidden(app.layout.Component.class, "children", screen);
        app.layout.PageList strings = (app.layout.PageList) hidden(app.layout.Page.class, "owner", page);
        for (int i = 0; list != null && i < list.items.length; i++) {
            LayoutNode node = (LayoutNode) list.items[i];
            if (node == null || !node.visible) {
                continue;
            }
            Rect2 b = node.computeBounds(x, y, w, h);
            app.platform.Text text = node instanceof GameLayer ? ((GameLayer) node).text
                    : node instanceof ButtonView ? ((ButtonView) node).text
                    : node instanceof AnchoredNode ? ((AnchoredNode) node).image : null;
            String label = text == null || strings == null || strings.localize(text).toString().isEmpty() ? ""
                    : " \"" + oneLine(strings.localize(text).toString()) + "\"";
            if (node.getId() > 0 && b.width > 0 && b.height > 0) {
                line("    #" + node.getId() + " " + b.x + "," + b.y + " " + b.width + "x" + b.height + label);
            } else if (!label.isEmpty()) {
                line("    " + label.trim());
            }
            Object parent = hidden(LayoutNode.class, "parent", node);
            if (node instanceof IndexedNode && parent != null && screenAt((app.layout.Page) hidden(
                    app.layout.Screen.class, "page", parent), ((IndexedNode) node).nodeIndex)) {
                nodes(page, ((IndexedNode) node).getNode(), b.x, b.y, b.width, b.height);
            }
        }
    }

    private static String oneLine(String text) {
        return text.replace("\n", "\\n");
    }
}
