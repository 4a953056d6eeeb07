package app;

import app.base.BaseState;
import app.dialog.MenuPanel;
import app.platform.Text;

/**
 * The bags a treasure-board reward lands in (GameState.bag): the gem bag and the monster space.
 * The board stops moving while either is full, and tells the player so.
 */
public final class BagState extends BaseState {

    /** True while the gem bag or the monster space has no free slot. */
    public final boolean isFull() {
        GameState game = GameState.getInstance();
        return game.mingGeData.collection.isSecondaryFull() || game.pets.bag.isFull();
    }

    /** The notice shown when a full bag blocks a move: it names the bag that is full. */
    public static void showFullNotice() {
        GameState game = GameState.getInstance();
        Text message;
        if (game.mingGeData.collection.isSecondaryFull()) {
            message = new Text("\u5B9D\u77F3\u80CC\u5305\u5DF2\u6EE1\u3002");
        } else {
            message = new Text("\u602A\u517D\u7A7A\u95F4\u6CA1\u6709\u7A7A\u4F4D\u3002");
        }
        new MenuPanel().openAt(message, 1, null);
    }
}
