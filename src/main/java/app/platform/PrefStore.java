package app.platform;

import app.base.BaseState;
import app.resource.ResourceFile;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings kept as key/value pairs in a file in the app's files folder: ints, Text and lists of
 * Text under Text keys. write appends the pairs to a ResourceFile, which the caller saves; read
 * takes them back from a loaded ResourceFile at its position. Layout: the pair count (int), then
 * for each pair the key (long name), a type byte (0 int, 1 text, 2 list) and the value: an int, a
 * long name, or an item count (int) followed by that many long names.
 */
public class PrefStore extends BaseState
{
    private static final int TYPE_INT = 0;

    private static final int TYPE_TEXT = 1;

    private static final int TYPE_LIST = 2;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public PrefStore()
    {
    }

    public boolean containsKey(Text key)
    {
        return this.values.containsKey(key.value);
    }

    /**
     * The keys as new Text, in the order they were first put or read.
     */
    public ObjectList keys()
    {
        ObjectList list = new ObjectList();
        for (String k : this.values.keySet())
        {
            list.add(new Text(k));
        }
        return list;
    }

    public void putInt(Text key, int value)
    {
        this.values.put(key.value, Integer.valueOf(value));
    }

    public void putText(Text key, Text value)
    {
        this.values.put(key.value, value == null ? "" : value.value);
    }

    /**
     * Stores the list's items as text; each item must be a Text.
     */
    public void putList(Text key, ObjectList list)
    {
        int n = list.size();
        String[] items = new String[n];
        for (int i = 0; i < n; i++)
        {
            items[i] = ((Text) list.get(i)).value;
        }
        this.values.put(key.value, items);
    }

    /**
     * An int value, a text value read as a number, or 0.
     */
    public int getInt(Text key)
    {
        Object v = this.values.get(key.value);
        if (v instanceof Integer)
        {
            return (Integer) v;
        }
        if (v instanceof String)
        {
            return new Text((String) v).toInt();
        }
        return 0;
    }

    /**
     * A text value, an int value in decimal, or an empty Text for a missing key.
     */
    public Text getText(Text key)
    {
        Object v = this.values.get(key.value);
        if (v instanceof String || v instanceof Integer)
        {
            return new Text(String.valueOf(v));
        }
        return new Text();
    }

    /**
     * A new list of new Text items; empty for a missing key or a non-list value.
     */
    public ObjectList getList(Text key)
    {
        ObjectList list = new ObjectList();
        Object v = this.values.get(key.value);
        if (v instanceof String[])
        {
            for (String s : (String[]) v)
            {
                list.add(new Text(s));
            }
        }
        return list;
    }

    public void write(ResourceFile file)
    {
        file.writeInt(this.values.size());
        for (Map.Entry<String, Object> e : this.values.entrySet())
        {
            file.writeName(new Text(e.getKey()));
            Object v = e.getValue();
            if (v instanceof Integer)
            {
                file.writeByte(TYPE_INT);
                file.writeInt((Integer) v);
            }
            else if (v instanceof String)
            {
                file.writeByte(TYPE_TEXT);
                file.writeName(new Text((String) v));
            }
            else
            {
                String[] items = (String[]) v;
                file.writeByte(TYPE_LIST);
                file.writeInt(items.length);
                for (String s : items)
                {
                    file.writeName(new Text(s));
                }
            }
        }
    }

    /**
     * Adds the pairs stored in file from its position; a pair read again replaces the old value.
     */
    public void read(ResourceFile file)
    {
        int count = file.readInt();
        for (int i = 0; i < count; i++)
        {
            String key = file.readLongName().value;
            int type = file.readByte();
            if (type == TYPE_INT)
            {
                this.values.put(key, Integer.valueOf(file.readInt()));
            }
            else if (type == TYPE_TEXT)
            {
                this.values.put(key, file.readLongName().value);
            }
            else
            {
                int n = file.readInt();
                String[] items = new String[n];
                for (int j = 0; j < n; j++)
                {
                    items[j] = file.readLongName().value;
                }
                this.values.put(key, items);
            }
        }
    }
}
