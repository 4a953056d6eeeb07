/*
 * Holds living pets in bagPets and dead ones in storedPets, both keyed by the pet id's text, and
 * computes production power from the income figures that PetIndex loads. calcPower scales a
 * template's Power by level and star rate, then cuts it for working duplicates; getPetPower,
 * calcTotalPower, calcIdleReward and calcBonus all build on it. addPet sorts pets by isDead and
 * raises the bag limit, kept in slot 10 of the player's resources, when the bag is full.
 */
package app.pet;

import app.GameState;
import app.base.BaseState;
import app.formation.Formation;
import app.dialog.MenuPanel;
import app.farm.PetItem;
import app.ordered.KeyedList;
import app.platform.Arrays;
import app.platform.IntList;
import app.platform.ObjectMap;
import app.platform.Text;

/**
 * Pet bag plus the stored pets list.
 */
public final class PetStorage extends BaseState {
    public KeyedList bagPets = null;
    public KeyedList storedPets = null;
    public Formation tempBag;

    public PetStorage() {
        this.bagPets = new KeyedList();
        this.storedPets = new KeyedList();
        this.tempBag = new Formation();
    }

    private int calcPower(PetSortEntry pet, int level, int star, boolean all) {
        int duplicates = 1;
        GameState game = GameState.getInstance();
        int power = pet.power;
        int petCount = game.pets.petIndex.rowCount;
        // Base output plus rowCount percent of it per level: power 100, rowCount 10, level 5 gives
        // (5000 + 10000) / 100 = 150.
        int basePower = (power * petCount * level + power * 100) / 100;
        // Then taken at the star's percent, with the list indexed from star 0: a rate of 80 turns
        // 150 into 120.
        basePower = (basePower * game.pets.petIndex.sortedIds.get(star)) / 100;
        // With all false, duplicates is the number of working (isTemp) pets of this template, at
        // least 1; with all true it stays 1, so there is no cut.
        if (!all) {
            duplicates = Arrays.max(1, countAliveByTemplate(pet.id));
        }
        duplicates--;
        // Each duplicate beyond the first removes maxSize percent, with a floor of 50: 3 working
        // pets at 20 give 60, and 4 working pets would give 40, which is raised to 50.
        int percent = 100 - duplicates * game.pets.petIndex.maxSize;
        if (percent < 50) {
            percent = 50;
        }
        return (basePower * percent) / 100;
    }

    private int calcTotalPower(IntList ids) {
        int size = ids.size();
        int ret = 0;
        for (int i = 0; i < size; i++) {
            int id = ids.get(i);
            // The duplicate cut applies to each id; an id found in neither list adds 0.
            int p = getPetPower(id, false);
            ret += p;
        }
        return ret;
    }

    public final int getPetPower(int id, boolean all) {
        int ret = 0;
        // Looks in the bag first, then falls back to the stored (dead) pets.
        Pet pet = getPet(id);
        boolean found = pet != null;
        if (!found) {
            Text key = Text.fromInt(id);
            pet = (Pet) this.storedPets.getByKey(key);
            found = pet != null;
        }
        if (found) {
            int level = pet.getLevel();
            int star = pet.getStarLevel();
            ret = calcPower(pet.template, level, star, all);
        }
        return ret;
    }

    public final int calcPowerFor(PetSortEntry pet, int level, int star) {
        return calcPower(pet, level, star, true);
    }

    /** 0..upLevelExp. */
    public final int calcIdleReward(PetItem item) {
        // t is the current time minus item.slot.
        int t = GameState.getInstance().mapHolder2.currentTime() - item.slot;
        int power = calcTotalPower(item.livePets);
        int upLevelExp = item.getGrowTime(item.getStage());
        int ret = 0;
        if (power > 0) {
            // Raises power by item.getState() percent, so 100 with a state of 20 becomes 120 per
            // hour.
            power += power * item.getState() / 100;
            // Whole hours needed to reach upLevelExp, rounded up and then turned into seconds to
            // cap t: 500 at 120 per hour gives 5 hours, or 18000 seconds.
            ret = (upLevelExp + power - 1) / power;
            ret *= 3600;
            if (t > ret) {
                t = ret;
            }
            // Whole hours earn the full power and the rest of the hour earns a share: t = 5400
            // gives 120 + 1800 * 120 / 3600 = 180.
            ret = t / 3600;
            int remainder = t % 3600;
            remainder *= power;
            remainder /= 3600;
            ret *= power;
            ret += remainder;
        }
        // The value in the item's state slot 0 is added even when power is 0, and the total is
        // clamped to 0 through upLevelExp.
        ret += item.state.getValue(0);
        return Arrays.clamp(ret, 0, upLevelExp);
    }

    public final int calcBonus(PetItem item, IntList ids) {
        int power = calcTotalPower(ids);
        int bonus;
        if (power > 0) {
            // The same getState() percent boost as calcIdleReward, but with no time factor.
            bonus = power + power * item.getState() / 100;
        } else {
            bonus = 0;
        }
        return bonus;
    }

    /**
     * Only bag pets are included, and the map holds the same Pet objects as the bag.
     */
    public final ObjectMap copyPets() {
        ObjectMap map = new ObjectMap();
        Text key;
        int count = this.bagPets.items.size();
        for (int i = 0; i < count; i++) {
            Pet pet = (Pet) this.bagPets.get(i);
            key = Text.fromInt(pet.petId);
            map.putEntry(key, pet);
        }
        return map;
    }

    public final void removeStored(int petId) {
        Text key = Text.fromInt(petId);
        this.storedPets.removeByKey(key);
    }

    public final void addPet(Pet pet, boolean isAdd) {
        GameState game = GameState.getInstance();
        if (!pet.isDead()) {
            // Raise the bag limit until the new pet fits.
            while (isFull()) {
                int value = getPetCount() + 1;
                game.player.resources.setValue(10, value);
            }
            Text key = Text.fromInt(pet.petId);
            this.bagPets.add(pet, key);
            // The notice shows whenever this pet took the last place, which includes every time
            // the limit was raised just above.
            if (isFull()) {
                Text t = new Text("背包已满，新获得怪兽将被放到临时背包。");
                MenuPanel dialog = new MenuPanel();
                dialog.openAt(t, 1, null);
            }
            PetManager pets = game.pets;
            Text templateKey = Text.fromInt(pet.template.id);
            // The template is recorded as owned once, and sendNewPets then leaves it out.
            boolean has = pets.ownedIds.hasKey(templateKey);
            if (!has) {
                pets.ownedIds.putEntry(templateKey, templateKey);
            }
            if (isAdd) {
                GameState.getInstance().missionData.refreshByType188();
            }
        } else {
            Text key = Text.fromInt(pet.petId);
            this.storedPets.add(pet, key);
        }
        // These refreshes run for living and dead pets alike, while the type-188 refresh runs only
        // for living ones.
        if (isAdd) {
            game.missionData.refreshByType180();
            game.missionData.unlockFeature();
        }
    }

    public final int getPetCount() {
        return this.bagPets.items.size();
    }

    public final int countByTemplate(int templateId) {
        int petCount = getPetCount();
        int ret = 0;
        for (int i = 0; i < petCount; i++) {
            Pet pet = (Pet) this.bagPets.get(i);
            if (pet.template.id == templateId) {
                ret++;
            }
        }
        return ret;
    }

    public final int getStoredCount() {
        return this.storedPets.items.size();
    }

    public final Pet getPet(int petId) {
        Text key = Text.fromInt(petId);
        return (Pet) this.bagPets.getByKey(key);
    }

    public final int countAliveByTemplate(int templateId) {
        int ret = 0;
        int count = this.bagPets.items.size();
        for (int i = 0; i < count; i++) {
            Pet pet = (Pet) this.bagPets.get(i);
            // Only working (isTemp) pets are counted, and calcPower uses this count as the number
            // of duplicates.
            if (pet.isTemp() && (pet.template.id == templateId)) {
                ret++;
            }
        }
        return ret;
    }

    public final boolean isFull() {
        GameState game = GameState.getInstance();
        int petCount = getPetCount();
        // The bag limit is slot 10 of the player's resources, the same slot addPet raises.
        int maxPetCount = game.player.resources.getValue(10);
        return petCount >= maxPetCount;
    }
}
