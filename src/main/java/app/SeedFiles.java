package app;

import app.base.BaseState;
import app.platform.Text;

/**
 * Names of the files the client keeps its seed cache and saves in. The seed reply (1006) writes
 * one "<key>.sav" per seed table, the key list (slotA), the checksum list (path) and the seed
 * version (slotB); clearing the cache deletes those three files. recordId names the record the
 * treasure map saves its progress in. The five entries are the seed tables of the manor's building
 * groups, the defaults ConfigTable starts with: groups 1-4 are the build catalog's tabs (app/map5
 * GameScreen: nests, buildings, farmland, decorations; ResourceNames lists the tables in that
 * order), group 0 its fifth list, which no tab shows.
 */
public final class SeedFiles extends BaseState {
    /** Checksum list: one CRC per seed table, in key order. */
    public Text path = new Text("seedcrc.sav");
    /** Seed table names and whether each is an object (0) or an array (1). */
    public Text slotA = new Text("seednames.sav");
    /** Seed version label (SaveKeys.fileName). */
    public Text slotB = new Text("seedVersion.sav");
    public Text recordId = new Text("treasuremap");
    public Text firstEntry = new Text("custombuild");
    public Text secondEntry = new Text("habitats");
    public Text thirdEntry = new Text("buildings");
    public Text fourthEntry = new Text("farms");
    public Text fifthEntry = new Text("ornamental");
}
