package app.platform;

import app.base.BaseState;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Objects keyed by Text. Keys compare by their characters, so a new Text with the same value finds
 * the entry. map holds the entries under the keys' String values; keys() and values() list them
 * in the order they were first put.
 */
public class ObjectMap extends BaseState
{
    public final Hashtable<String, Object> map = new Hashtable<>();

    private final ArrayList<String> order = new ArrayList<>();

    public ObjectMap()
    {
    }

    public final int size()
    {
        return this.map.size();
    }

    public final boolean hasKey(Text key)
    {
        return key != null && this.map.containsKey(key.value);
    }

    /**
     * null for a null or unknown key.
     */
    public final BaseState getEntry(Text key)
    {
        if (key == null)
        {
            return null;
        }
        return (BaseState) this.map.get(key.value);
    }

    /**
     * Replaces the entry under key; a null value removes it.
     */
    public final void putEntry(Text key, BaseState value)
    {
        if (value == null)
        {
            removeEntry(key);
            return;
        }
        if (this.map.put(key.value, value) == null)
        {
            this.order.add(key.value);
        }
    }

    public final void removeEntry(Text key)
    {
        if (key != null && this.map.remove(key.value) != null)
        {
            this.order.remove(key.value);
        }
    }

    public final void clear()
    {
        this.map.clear();
        this.order.clear();
    }

    /**
     * A new list of new Text keys, oldest first.
     */
    public final ObjectList keys()
    {
        sync();
        ObjectList list = new ObjectList();
        for (String k : this.order)
        {
            list.add(new Text(k));
        }
        return list;
    }

    /**
     * A new list of the values, in the order of keys().
     */
    public final ObjectList values()
    {
        sync();
        ObjectList list = new ObjectList();
        for (String k : this.order)
        {
            list.add((BaseState) this.map.get(k));
        }
        return list;
    }

    /**
     * Brings the order list in line when map was changed directly.
     */
    private void sync()
    {
        if (this.order.size() != this.map.size() || !this.map.keySet().containsAll(this.order))
        {
            this.order.retainAll(this.map.keySet());
            for (String k : this.map.keySet())
            {
                if (!this.order.contains(k))
                {
                    this.order.add(k);
                }
            }
        }
    }
}
