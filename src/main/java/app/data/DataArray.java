package app.data;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.Text;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON array, read through ConfigNode.getArray or parsed from text. Elements that are objects
 * are read as ConfigNode, sharing their storage with the array. toText() gives the JSON text,
 * which parse() reads back.
 */
public class DataArray extends BaseState
{
    public JSONArray json;

    public DataArray()
    {
        this.json = new JSONArray();
    }

    public DataArray(JSONArray json)
    {
        this.json = json == null ? new JSONArray() : json;
    }

    /**
     * A JSONArray, or a string holding one, as a DataArray; anything else gives an empty array.
     */
    public static DataArray toArray(Object v)
    {
        if (v instanceof JSONArray)
        {
            return new DataArray((JSONArray) v);
        }
        if (v instanceof String)
        {
            String s = ((String) v).trim();
            if (s.startsWith("["))
            {
                try
                {
                    return new DataArray(new JSONArray(s));
                }
                catch (JSONException e)
                {
                    return new DataArray();
                }
            }
        }
        return new DataArray();
    }

    /**
     * A new array of the list's items: Text as strings, ConfigNode as objects, DataArray as
     * arrays, IntHolder as numbers; other items are left out.
     */
    public static DataArray fromList(ObjectList list)
    {
        DataArray array = new DataArray();
        int n = list.size();
        for (int i = 0; i < n; i++)
        {
            Object item = list.get(i);
            if (item instanceof Text)
            {
                array.json.put(((Text) item).value);
            }
            else if (item instanceof ConfigNode)
            {
                array.json.put(((ConfigNode) item).json);
            }
            else if (item instanceof DataArray)
            {
                array.json.put(((DataArray) item).json);
            }
            else if (item instanceof IntHolder)
            {
                array.json.put(((IntHolder) item).value);
            }
        }
        return array;
    }

    /**
     * Replaces the content with the parsed JSON array text; other text throws
     * IllegalArgumentException.
     */
    public void parse(Text jsonText)
    {
        try
        {
            this.json = new JSONArray(jsonText == null ? "" : jsonText.value.trim());
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("not a JSON array: " + e.getMessage(), e);
        }
    }

    public int size()
    {
        return this.json.length();
    }

    /**
     * The element at index as a node; a null element (an empty slot, as added with add(null))
     * gives null, any other element that is not an object (or a string holding one) an empty node.
     */
    public ConfigNode get(int index)
    {
        Object v = this.json.opt(index);
        if (v == JSONObject.NULL)
        {
            return null;
        }
        if (v instanceof JSONObject)
        {
            return new ConfigNode((JSONObject) v);
        }
        if (v instanceof String && ((String) v).trim().startsWith("{"))
        {
            try
            {
                return new ConfigNode((String) v);
            }
            catch (IllegalArgumentException e)
            {
                return new ConfigNode();
            }
        }
        return new ConfigNode();
    }

    /**
     * The element at index as text: strings as they are, numbers in decimal, objects and arrays as
     * JSON text; a missing element gives an empty Text.
     */
    public Text getText(int index)
    {
        Object v = this.json.opt(index);
        if (v == null || v == JSONObject.NULL)
        {
            return new Text();
        }
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v))
        {
            return new Text(Long.toString(((Double) v).longValue()));
        }
        return new Text(v.toString());
    }

    /** Adds the node; null adds a null element (an empty slot). */
    public void add(ConfigNode node)
    {
        this.json.put(node == null ? JSONObject.NULL : node.json);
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
