/*
 * Loads the tip strings for one language into a key-to-text map and exposes them as fields. Keys
 * come from tips_name.dat and values from tips_<lang>.dat, matched by position in the two files.
 * loadTips then fills tipText0 through tipText22 from the keys Data0 through Data22, using an
 * empty Text for any key the data lacks. A repeat call with the language already loaded returns at
 * once, and the fields are null until the first call.
 */
package app.game;

import app.base.BaseState;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * All tip strings live in one object; loadTips is the only method that sets them, and each new
 * language overwrites them in place.
 */
public final class TipsStrings extends BaseState
{
    /**
     * Each tipTextN is set from the map key "DataN" by loadTips, or to an empty Text when that key
     * is missing.
     */
    public Text tipText0;
    public Text tipText1;
    public Text tipText2;
    public Text tipText3;
    public Text tipText4;
    public Text tipText5;
    public Text tipText6;
    public Text tipText7;
    public Text tipText8;
    public Text tipText9;
    public Text tipText10;
    public Text tipText11;
    public Text tipText12;
    public Text tipText13;
    public Text tipText14;
    public Text tipText15;
    public Text tipText16;
    public Text tipText17;
    public Text tipText18;
    public Text tipText19;
    public Text tipText20;
    public Text tipText21;
    /**
     * Last language passed to loadTips, checked to skip a reload; it is null until the first call.
     */
    public Text language;
    /**
     * Created on the first load and cleared and refilled on later ones, so it always holds only
     * the latest language's entries.
     */
    public ObjectMap textMap;

    public TipsStrings()
    {
        this.textMap = null;
    }

    /**
     * Reads the key list, then the values for lang, then resolves the twenty-three fields from the
     * filled map; the lookups depend on the map having been filled first.
     */
    public final void loadTips(Text lang)
    {
        if (this.language != null && this.language.equalsText(lang))
        {
            return;
        }
        // Recorded before reading, so a load that throws partway still makes a repeat call with
        // the same lang return early.
        this.language = lang;
        // The names file holds the keys; the language file holds the values in the same order.
        ObjectList names = new ObjectList();
        Text namesPath = new Text("tips_name.dat");

        ResourceFile resourceFile = new ResourceFile();
        resourceFile.loadResource(namesPath);

        // An unsigned 16-bit count, from 0 to 65535 keys; each key's position pairs it with the
        // value at the same position in the language file.
        int nameCount = resourceFile.readUnsignedShort();
        names.setSize(nameCount);

        int idx = 0;
        do
        {
            if (idx >= nameCount)
            {
                break;
            }
            names.setAt(idx, resourceFile.readName());
            idx++;
        } while (true);
        if (this.textMap == null)
        {
            this.textMap = new ObjectMap();
        }
        else
        {
            // Clearing drops the previous language's entries so that none survives into this one.
            this.textMap.clear();
        }

        // For example, a lang of "en" yields the path "tips_en.dat".
        Text dataPath = new Text("tips_");
        dataPath = dataPath.concatText(lang);
        Text suffix = new Text(".dat");
        dataPath = dataPath.concatText(suffix);

        resourceFile = new ResourceFile();
        resourceFile.loadResource(dataPath);

        int dataCount = resourceFile.readUnsignedShort();
        idx = 0;
        do
        {
            if (idx >= dataCount)
            {
                break;
            }
            Text value = resourceFile.readName();
            // Relies on the data file having no more values than the names file has keys.
            Text key = (Text)names.get(idx);

            this.textMap.putEntry(key, value);
            idx++;
        } while (true);

        // A key missing from either file leaves its field as an empty Text rather than null.
        Text key0 = new Text("Data0");
        if (this.textMap.hasKey(key0))
        {
            this.tipText0 = (Text)this.textMap.getEntry(key0);
        }
        else
        {
            this.tipText0 = new Text();
        }

        Text key1 = new Text("Data1");
        if (this.textMap.hasKey(key1))
        {
            this.tipText1 = (Text)this.textMap.getEntry(key1);
        }
        else
        {
            this.tipText1 = new Text();
        }

        Text key2 = new Text("Data2");
        if (this.textMap.hasKey(key2))
        {
            this.tipText2 = (Text)this.textMap.getEntry(key2);
        }
        else
        {
            this.tipText2 = new Text();
        }

        Text key3 = new Text("Data3");
        if (this.textMap.hasKey(key3))
        {
            this.tipText3 = (Text)this.textMap.getEntry(key3);
        }
        else
        {
            this.tipText3 = new Text();
        }

        Text key4 = new Text("Data4");
        if (this.textMap.hasKey(key4))
        {
            this.tipText4 = (Text)this.textMap.getEntry(key4);
        }
        else
        {
            this.tipText4 = new Text();
        }

        Text key5 = new Text("Data5");
        if (this.textMap.hasKey(key5))
        {
            this.tipText5 = (Text)this.textMap.getEntry(key5);
        }
        else
        {
            this.tipText5 = new Text();
        }

        Text key6 = new Text("Data6");
        if (this.textMap.hasKey(key6))
        {
            this.tipText6 = (Text)this.textMap.getEntry(key6);
        }
        else
        {
            this.tipText6 = new Text();
        }

        Text key7 = new Text("Data7");
        if (this.textMap.hasKey(key7))
        {
            this.tipText7 = (Text)this.textMap.getEntry(key7);
        }
        else
        {
            this.tipText7 = new Text();
        }

        Text key8 = new Text("Data8");
        if (this.textMap.hasKey(key8))
        {
            this.tipText8 = (Text)this.textMap.getEntry(key8);
        }
        else
        {
            this.tipText8 = new Text();
        }

        Text key9 = new Text("Data9");
        if (this.textMap.hasKey(key9))
        {
            this.tipText9 = (Text)this.textMap.getEntry(key9);
        }
        else
        {
            this.tipText9 = new Text();
        }

        Text key10 = new Text("Data10");
        if (this.textMap.hasKey(key10))
        {
            this.tipText10 = (Text)this.textMap.getEntry(key10);
        }
        else
        {
            this.tipText10 = new Text();
        }

        Text key11 = new Text("Data11");
        if (this.textMap.hasKey(key11))
        {
            this.tipText11 = (Text)this.textMap.getEntry(key11);
        }
        else
        {
            this.tipText11 = new Text();
        }

        Text key12 = new Text("Data12");
        if (this.textMap.hasKey(key12))
        {
            this.tipText12 = (Text)this.textMap.getEntry(key12);
        }
        else
        {
            this.tipText12 = new Text();
        }

        Text key13 = new Text("Data13");
        if (this.textMap.hasKey(key13))
        {
            this.tipText13 = (Text)this.textMap.getEntry(key13);
        }
        else
        {
            this.tipText13 = new Text();
        }

        Text key14 = new Text("Data14");
        if (this.textMap.hasKey(key14))
        {
            this.tipText14 = (Text)this.textMap.getEntry(key14);
        }
        else
        {
            this.tipText14 = new Text();
        }

        Text key15 = new Text("Data15");
        if (this.textMap.hasKey(key15))
        {
            this.tipText15 = (Text)this.textMap.getEntry(key15);
        }
        else
        {
            this.tipText15 = new Text();
        }

        Text key16 = new Text("Data16");
        if (this.textMap.hasKey(key16))
        {
            this.tipText16 = (Text)this.textMap.getEntry(key16);
        }
        else
        {
            this.tipText16 = new Text();
        }

        Text key17 = new Text("Data17");
        if (this.textMap.hasKey(key17))
        {
            this.tipText17 = (Text)this.textMap.getEntry(key17);
        }
        else
        {
            this.tipText17 = new Text();
        }

        Text key18 = new Text("Data18");
        if (this.textMap.hasKey(key18))
        {
            this.tipText18 = (Text)this.textMap.getEntry(key18);
        }
        else
        {
            this.tipText18 = new Text();
        }

        Text key19 = new Text("Data19");
        if (this.textMap.hasKey(key19))
        {
            this.tipText19 = (Text)this.textMap.getEntry(key19);
        }
        else
        {
            this.tipText19 = new Text();
        }

        Text key20 = new Text("Data20");
        if (this.textMap.hasKey(key20))
        {
            this.tipText20 = (Text)this.textMap.getEntry(key20);
        }
        else
        {
            this.tipText20 = new Text();
        }

        Text key21 = new Text("Data21");
        if (this.textMap.hasKey(key21))
        {
            this.tipText21 = (Text)this.textMap.getEntry(key21);
        }
        else
        {
            this.tipText21 = new Text();
        }

        Text key22 = new Text("Data22");
        if (this.textMap.hasKey(key22))
        {
            // Returning here skips the fallback below, so this block behaves like the if-else
            // blocks above it.
            this.tipText22 = (Text)this.textMap.getEntry(key22);
            return;
        }
        this.tipText22 = new Text();
    }

    /**
     * The last tip field, filled from "Data22"; it is declared after loadTips but set by it like
     * the others.
     */
    public Text tipText22;
}
