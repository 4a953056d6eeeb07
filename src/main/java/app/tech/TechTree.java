package app.tech;

import app.config.ConfigNode;

import app.base.BaseState;
import app.data.DataArray;
import app.ordered.KeyedList;
import app.platform.ObjectList;
import app.platform.Text;

/**
 * Tracks the player's tech tree: the catalog of techs and the levels the
 * player holds. Provides lookups for stat bonuses and loaders for tech and
 * level data.
 */
public final class TechTree extends BaseState {

    /** Registry of known tech entries, keyed by tech id. */
    public KeyedList techList = null;
    /** Current level per known tech, keyed by tech id. */
    public KeyedList levelList = null;

    /** Construct an empty tech tree; allocates empty tech and level lists. */
    public TechTree() {
        techList = new KeyedList();
        levelList = new KeyedList();
    }

    /** Get the total bonus value for a tech at its current level. */
    public final int getTechBonus(int techId) {
        // Matches on the tech's effectType, not its id, and takes the first match; node is reset
        // each pass, so it is null when nothing matches.
        TechNode node = null;
        int count = levelList.items.size();
        for (int i = 0; i < count; i++) {
            node = (TechNode) levelList.get(i);
            if (node.tech != null && node.tech.effectType == techId) {
                break;
            }
            node = null;
        }
        int effectType;
        // No matching level record gives a bonus of 0.
        if (node == null) {
            effectType = 0;
        } else {
            int level = node.getLevel();
            // The bonus scales linearly with level: effectValue 5 at level 3 gives 15.
            effectType = node.tech.effectValue * level;
        }

        return effectType;
    }

    /**
     * Load full tech catalog: parse tech definitions from array and index
     * by tech id in techList.
     */
    public final boolean loadTechs(DataArray data) {
        // Cleared first, so each call replaces the whole catalog rather than merging into it.
        this.techList.clear();

        int count = data.size();
        for (int i = 0; i < count; i++) {
            ConfigNode c = data.get(i);

            TechEntry entry = new TechEntry();
            entry.valueA = c.getInt(new Text("A"));
            entry.valueB = c.getInt(new Text("B"));
            entry.valueC = c.getInt(new Text("C"));
            entry.techId = c.getInt(new Text("techId"));
            entry.level = c.getInt(new Text("level"));
            entry.desc = c.getText(new Text("desc"));

            // The effect field is "name:value", for example "hp:20". The name is compared after
            // lowercasing, and there must be at least two tokens.
            Text effectStr = c.getText(new Text("effect"));
            ObjectList tokens = effectStr.split(':');
            Text s_effectName = (Text)tokens.get(0);
            Text effectName = s_effectName.toLowerCase();

            // A name not in this list leaves effectType at the new entry's initial value.
            if (effectName.equalsText(new Text("hp"))) {
                entry.effectType = 0;
            } else if (effectName.equalsText(new Text("pg"))) {
                entry.effectType = 1;
            } else if (effectName.equalsText(new Text("pf"))) {
                entry.effectType = 2;
            } else if (effectName.equalsText(new Text("jg"))) {
                entry.effectType = 3;
            } else if (effectName.equalsText(new Text("jf"))) {
                entry.effectType = 4;
            } else if (effectName.equalsText(new Text("fg"))) {
                entry.effectType = 5;
            } else if (effectName.equalsText(new Text("ff"))) {
                entry.effectType = 6;
            } else if (effectName.equalsText(new Text("bj"))) {
                entry.effectType = 7;
            } else if (effectName.equalsText(new Text("rx"))) {
                entry.effectType = 8;
            } else if (effectName.equalsText(new Text("gd"))) {
                entry.effectType = 9;
            } else if (effectName.equalsText(new Text("pj"))) {
                entry.effectType = 10;
            } else if (effectName.equalsText(new Text("sb"))) {
                entry.effectType = 11;
            } else if (effectName.equalsText(new Text("mz"))) {
                entry.effectType = 12;
            } else if (effectName.equalsText(new Text("xg"))) {
                entry.effectType = 13;
            }

            Text s_techValue = (Text)tokens.get(1);
            entry.effectValue = s_techValue.toInt();

            // Keyed by techId as text; loadTechLevels looks entries up by the same text key.
            Text techKey = Text.fromInt(entry.techId);
            this.techList.add(entry, techKey);
        }  // end loop

        return true;
    }  // end method

    /**
     * Load per-player tech levels: for each tech level record, look up its
     * tech entry and store the level.
     */
    public final void loadTechLevels(DataArray data) {
        // Null data keeps the current levels. Otherwise the old levels are cleared before loading.
        if (data != null) {
            levelList.clear();

            int count = data.size();
            for (int i = 0; i < count; i++) {
                ConfigNode c = data.get(i);

                Text techKey = c.getText(new Text("techId"));
                // The tech id is read as text here and must match the key that loadTechs built
                // from the integer id.
                TechEntry entry = (TechEntry)this.techList.getByKey(techKey);

                Text levelKey = new Text("techLevel");
                TechNode node = new TechNode();
                node.tech = entry;
                node.setLevel(c.getInt(levelKey));

                // levelList uses the same key as techList, so each level record pairs with one
                // catalog entry.
                this.levelList.add(node, techKey);
            }  // end loop
        } // end if
    } // end method
} // end class
