package game.logic.buff;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;

/**
 * Helpers over the tables that the game keeps by number: an ObjectMap keyed by the Text of an int,
 * and lists of such keys.
 */
public final class BuffRules {

    private BuffRules() {
    }

    /** The entry stored under the number, or null. */
    public static BaseState lookup(ObjectMap map, int key) {
        if (map == null) {
            return null;
        }
        return map.getEntry(Text.fromInt(key));
    }

    /** Stores the value under the number, replacing any entry there. */
    public static void putByInt(ObjectMap map, int key, BaseState value) {
        map.putEntry(Text.fromInt(key), value);
    }

    /** Removes the entry stored under the number, if any. */
    public static void removeByInt(ObjectMap map, int key) {
        map.removeEntry(Text.fromInt(key));
    }

    /**
     * Sorts a list of Text keys in place, ascending or descending. Keys that are both numbers
     * compare as numbers ("9" before "10"); other keys compare as text. Null keys go last.
     */
    public static void sortKeys(ObjectList keys, boolean ascending) {
        int count = keys.size();
        // Insertion sort: the lists are short and the order of equal keys is kept.
        for (int i = 1; i < count; i++) {
            Text key = (Text) keys.get(i);
            int j = i - 1;
            while (j >= 0) {
                int c = compare((Text) keys.get(j), key);
                if (!ascending) {
                    c = -c;
                }
                if (c <= 0) {
                    break;
                }
                keys.setAt(j + 1, keys.get(j));
                j--;
            }
            keys.setAt(j + 1, key);
        }
    }

    private static boolean isNumber(Text t) {
        String s = t.value;
        if (s == null || s.isEmpty() || s.length() > 9) {
            return false;
        }
        int start = s.charAt(0) == '-' && s.length() > 1 ? 1 : 0;
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static int compare(Text a, Text b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        if (isNumber(a) && isNumber(b)) {
            return Integer.compare(Integer.parseInt(a.value), Integer.parseInt(b.value));
        }
        return a.value == null ? (b.value == null ? 0 : -1)
                : (b.value == null ? 1 : a.value.compareTo(b.value));
    }

    /** True for a null text or one with no characters. */
    public static boolean isEmpty(Text text) {
        return text == null || text.value == null || text.value.isEmpty();
    }

    /** A flag written as text: false when empty, "0" or "false", true otherwise. */
    public static boolean parseFlag(Text text) {
        if (isEmpty(text)) {
            return false;
        }
        String s = text.value.trim();
        return !(s.isEmpty() || s.equals("0") || s.equalsIgnoreCase("false"));
    }
}
