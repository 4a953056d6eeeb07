/*
 * Keeps two keyed lists, each keyed by the decimal text of an id: exchange records, and per-pet
 * slots that each hold one int. loadExchanges and loadSkillSlots each clear their list before
 * refilling it from a data array, so a null array leaves that list empty and returns false.
 * getSlotValue and setSlotValue go through findOrCreateSlot, so the first access to an unknown id
 * inserts a slot holding 0, even when the call only reads. getExchange and getExchangeNum look
 * records up by their psId.
 */
package app.melledor;

import app.data.DataArray;

import app.base.BaseState;
import app.config.ConfigNode;
import app.ordered.KeyedList;
import app.platform.Text;

/**
 * Pet-skill exchange records and per-skill counts.
 */
public final class MelleDorStore extends BaseState {
    public KeyedList exchangeRecords = null;
    public KeyedList skillSlots = null;

    public MelleDorStore() {
        this.exchangeRecords = new KeyedList();
        this.skillSlots = new KeyedList();
    }

    /**
     * Returns the slot keyed by petId, or adds a new one with value 0 first, so even a read leaves
     * an entry in skillSlots.
     */
    private MelleDorSlot findOrCreateSlot(int petId) {
        Text key = Text.fromInt(petId);
        MelleDorSlot slot;
        if (this.skillSlots.containsKey(key)) {
            slot = (MelleDorSlot) this.skillSlots.getByKey(key);
        } else {
            slot = new MelleDorSlot();
            slot.petId = petId;
            slot.values.setValue(0, 0);
            this.skillSlots.add(slot, key);
        }
        return slot;
    }

    public final int getSlotValue(int petId) {
        return findOrCreateSlot(petId).values.getValue(0);
    }

    public final void setSlotValue(int petId, int value) {
        findOrCreateSlot(petId).values.setValue(0, value);
    }

    public final boolean loadExchanges(DataArray data) {
        boolean result = false;
        // Cleared before the null check, so a null array empties the list instead of keeping the
        // earlier records.
        this.exchangeRecords.clear();
        if (data != null) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                ConfigNode node = data.get(i);
                PetExchangeRecord record = new PetExchangeRecord();
                // One Text is reused as the field key by resetting its value for each column; the
                // list key is then rebuilt from psId.
                Text key = new Text("psId");
                record.psId = node.getInt(key);
                key.setValue("exchangepId");
                record.exchangePId = node.getInt(key);
                key.setValue("takeType");
                record.takeType = node.getInt(key);
                key.setValue("exchangeNum");
                record.exchangeNum = node.getInt(key);
                key.setValue("starLevel");
                record.starLevel = node.getInt(key);
                key.setValue("buyType");
                record.buyType = node.getInt(key);
                key.setValue("psPrice");
                record.psPrice = node.getInt(key);
                // Records are keyed by psId, the same key form getExchange builds from its id.
                key = Text.fromInt(record.psId);
                this.exchangeRecords.add(record, key);
            }
            result = true;
        }
        return result;
    }

    public final int getExchangeNum(int id) {
        return getExchange(id).exchangeNum;
    }

    public final boolean loadSkillSlots(DataArray data) {
        boolean result = false;
        // Cleared before the null check, so a null array drops every slot, including ones that
        // setSlotValue created.
        this.skillSlots.clear();
        if (data != null) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                ConfigNode node = data.get(i);
                MelleDorSlot slot = new MelleDorSlot();
                Text key = new Text("psId");
                slot.petId = node.getInt(key);
                key.setValue("psNum");
                // psNum becomes the slot's single value, the one getSlotValue returns.
                int value = node.getInt(key);
                slot.values.setValue(0, value);
                Text slotKey = Text.fromInt(slot.petId);
                this.skillSlots.add(slot, slotKey);
            }
            result = true;
        }
        return result;
    }

    public final PetExchangeRecord getExchange(int id) {
        Text key = Text.fromInt(id);
        return (PetExchangeRecord) this.exchangeRecords.getByKey(key);
    }
}
