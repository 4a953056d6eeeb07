package app.battle8.ui.revive;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;
import event.Event;
import sprite.FinishHandler;

/**
 * Select listener of the event window's lists. Mode 1 (event keys): keeps the picked key as the
 * dialogue and shows it. Mode 2 (event kinds): builds the event of the picked kind (0 vanish,
 * 1 trade items, 2 teleport) and hands [dialogue, event] to the window's callback, then closes
 * the window.
 */
public final class ReviveWindowHandler extends FinishHandler {
    public ReviveWindow window;
    public int mode;

    public final void bind(ReviveWindow window, int mode) {
        this.window = window;
        this.mode = mode;
    }

    @Override
    public final void detach(BaseState picked) {
        switch (mode) {
            case 1: {
                window.dialogue = (Text) picked;
                if (window.layer != null) {
                    window.layer.text = window.dialogue;
                }
                break;
            }
            case 2: {
                int kind = window.optionList.selectedIndex;
                if (kind < 0) {
                    break;
                }
                ObjectList args = new ObjectList();
                args.add(window.dialogue);
                args.add(Event.create(Text.fromInt(kind)));
                if (window.callback != null) {
                    window.callback.detach(args);
                }
                window.close();
                break;
            }
            default:
                break;
        }
    }
}
