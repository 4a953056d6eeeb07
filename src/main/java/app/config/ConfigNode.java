package app.config;

import app.base.BaseState;
import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object: a server reply, a request's parameters, a config table or a saved record. Values
 * are read by key; a missing key reads as 0, an empty Text, an empty node or an empty array, so
 * callers check has() where absence matters. Child nodes and arrays share their storage with this
 * node, so a change to a child is seen through the parent. toString() and toText() give the JSON
 * text, which parse() and new ConfigNode(String) read back.
 */
public class ConfigNode extends BaseState
{
    public JSONObject json;

    public ConfigNode()
    {
        this.json = new JSONObject();
    }

    /**
     * Parses JSON object text; text that is not a JSON object throws IllegalArgumentException.
     */
    public ConfigNode(String jsonText)
    {
        this.json = parseObject(jsonText);
    }

    public ConfigNode(JSONObject json)
    {
        this.json = json == null ? new JSONObject() : json;
    }

    static JSONObject parseObject(String jsonText)
    {
        try
        {
            return new JSONObject(jsonText == null ? "" : jsonText.trim());
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("not a JSON object: " + e.getMessage(), e);
        }
    }

    /**
     * Replaces this node's content with the parsed text (see the String constructor).
     */
    public void parse(Text jsonText)
    {
        this.json = parseObject(jsonText == null ? null : jsonText.value);
    }

    public boolean has(Text key)
    {
        return key != null && this.json.has(key.value) && !this.json.isNull(key.value);
    }

    public int size()
    {
        return this.json.length();
    }

    /**
     * The keys as new Text, in the order they were read or put.
     */
    public ObjectList keys()
    {
        ObjectList list = new ObjectList();
        Iterator<String> it = this.json.keys();
        while (it.hasNext())
        {
            list.add(new Text(it.next()));
        }
        return list;
    }

    /**
     * Numbers are narrowed to int, numeric strings are parsed, true and false read as 1 and 0;
     * anything else, or a missing key, reads as 0.
     */
    public int getInt(Text key)
    {
        return toInt(this.json.opt(key.value));
    }

    /**
     * The key's number as getInt reads it, or the given value where the key is missing or null.
     */
    public int getInt(String key, int missing)
    {
        Text k = new Text(key);
        return has(k) ? getInt(k) : missing;
    }

    static int toInt(Object v)
    {
        if (v instanceof Number)
        {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean)
        {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof String)
        {
            String s = ((String) v).trim();
            try
            {
                return Integer.parseInt(s);
            }
            catch (NumberFormatException e)
            {
                try
                {
                    return (int) Double.parseDouble(s);
                }
                catch (NumberFormatException e2)
                {
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * true for JSON true, a non-zero number or the strings "true" and non-zero numbers.
     */
    public boolean getBoolean(Text key)
    {
        Object v = this.json.opt(key.value);
        if (v instanceof Boolean)
        {
            return (Boolean) v;
        }
        if (v instanceof String && "true".equalsIgnoreCase(((String) v).trim()))
        {
            return true;
        }
        return toInt(v) != 0;
    }

    /**
     * The value as text: strings as they are, numbers in decimal, nodes and arrays as JSON text.
     * A missing key or JSON null reads as an empty Text.
     */
    public Text getText(Text key)
    {
        return new Text(toText(this.json.opt(key.value)));
    }

    static String toText(Object v)
    {
        if (v == null || v == JSONObject.NULL)
        {
            return "";
        }
        if (v instanceof Double || v instanceof Float)
        {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
            {
                return Long.toString((long) d);
            }
        }
        return v.toString();
    }

    /**
     * The child object under key. A string holding a JSON object is read as that object; a
     * missing key (or null) gives a new empty node, and any other value (an array, a number, other
     * text) gives null: the seed cache (ResponseRouter, reply 1006) tells objects from arrays so.
     */
    public ConfigNode getNode(Text key)
    {
        Object v = this.json.opt(key.value);
        return v == null || v == JSONObject.NULL || isObject(key) ? toNode(v) : null;
    }

    /**
     * Whether the value under key is an object (or a string holding one), as getNode reads it;
     * false for a missing key, an array or a plain value.
     */
    public boolean isObject(Text key)
    {
        Object v = this.json.opt(key.value);
        return v instanceof JSONObject || v instanceof String && ((String) v).trim().startsWith("{");
    }

    static ConfigNode toNode(Object v)
    {
        if (v instanceof JSONObject)
        {
            return new ConfigNode((JSONObject) v);
        }
        if (v instanceof String)
        {
            String s = ((String) v).trim();
            if (s.startsWith("{"))
            {
                try
                {
                    return new ConfigNode(new JSONObject(s));
                }
                catch (JSONException e)
                {
                    return new ConfigNode();
                }
            }
        }
        return new ConfigNode();
    }

    /**
     * The array under key. A string holding a JSON array is read as that array; a missing key or
     * any other value gives a new empty array.
     */
    public DataArray getArray(Text key)
    {
        return DataArray.toArray(this.json.opt(key.value));
    }

    public void put(Text key, int value)
    {
        putValue(key, value);
    }

    public void put(Text key, Text value)
    {
        putValue(key, value == null ? null : value.value);
    }

    public void put(Text key, ConfigNode value)
    {
        putValue(key, value == null ? null : value.json);
    }

    public void put(Text key, DataArray value)
    {
        putValue(key, value == null ? null : value.json);
    }

    public void put(Text key, boolean value)
    {
        putValue(key, value);
    }

    /**
     * Stores the list as a JSON array: Text items as strings, ConfigNode items as objects,
     * DataArray items as arrays, IntHolder items as numbers.
     */
    public void put(Text key, ObjectList list)
    {
        putValue(key, list == null ? null : DataArray.fromList(list).json);
    }

    /**
     * A null value removes the key.
     */
    private void putValue(Text key, Object value)
    {
        if (value == null)
        {
            this.json.remove(key.value);
            return;
        }
        try
        {
            this.json.put(key.value, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public Text toText()
    {
        return new Text(this.json.toString());
    }

    @Override
    public String toString()
    {
        return this.json.toString();
    }
}
