package app;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * The labels handed out to new cards in turn (app.stage.lottery.LotteryDraw.nextMessage: each
 * hunted gem card takes the next one, and the index only grows). Label i is the decimal text of
 * i; each is made once and then shared.
 */
public final class MessageHolder extends BaseState {
    private final TextList texts = new TextList();

    public final TextList getTexts() {
        return texts;
    }

    /** Texts by index, made on first use. */
    public static final class TextList extends BaseState {
        private final ObjectList cache = new ObjectList();

        public final Text get(int index) {
            if (index < 0) {
                return Text.fromInt(index);
            }
            while (cache.size() <= index) {
                cache.add(Text.fromInt(cache.size()));
            }
            return (Text) cache.get(index);
        }

        public final int size() {
            return cache.size();
        }
    }
}
