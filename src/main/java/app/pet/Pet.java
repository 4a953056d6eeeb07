/*
 * A pet instance. load fills it from a config node in which every key is optional: level,
 * experience, star and the three bonus values go into an eight-slot int array, status into a flag
 * field, and charms and decrypted gems into maps. The constructor has already put those maps into
 * buckets under the equip, MingGe and TianFu tab keys. A flag value of -1 marks a dead pet, which
 * setTemp and setFormation leave unchanged and which isTemp and isFormation report as false.
 * toMessage builds a CombatStats from the same maps plus the owner's artifacts and contract, and
 * load ends with clearCooldown, which reads the current time from GameState.
 */
package app.pet;

import app.crypto.Encryptor;

import app.GameState;
import app.base.BaseState;
import game.logic.buff.BuffRules;
import app.config.ConfigNode;
import app.contract.ContractProgress;
import app.platform.Arrays;
import app.platform.KeyedIntArray;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.tech.TechTree;
import game.role.CombatStats;
import game.role.Equipment;
import game.role.Hero;
import game.role.ItemTab;

/**
 * A pet instance.
 */
public final class Pet extends BaseState {
    public int petId;
    public int createTime;
    public int statusFlags;
    public int bagId;
    public int cdEndTime;
    public int cdIsRed;
    public int succession;
    public int inherit;
    public PetSortEntry template;

    public ObjectMap firstBucket = null;
    public ObjectMap gems = null;
    public ObjectMap gifts = null;
    /**
     * Holds the three maps above by reference, so filling gems or gifts also fills buckets;
     * toMessage also writes its artifacts and contract entries into this map.
     */
    public ObjectMap buckets = null;
    /** 0 level, 1 level exp, 2 next-level exp, 3 WuLi, 4 FaShu, 5 JueJi, 6 star level, 7 star exp. */
    public KeyedIntArray stats = new KeyedIntArray();

    public Pet() {
        // Eight slots, one for each index listed in the stats comment.
        this.stats.setSize(8);
        this.firstBucket = new ObjectMap();
        this.gems = new ObjectMap();
        this.gifts = new ObjectMap();
        this.buckets = new ObjectMap();
        ObjectMap map = this.buckets;
        Text equipKey = ItemTab.getEquipTab();
        map.putEntry(equipKey, this.firstBucket);
        map = this.buckets;
        Text mingGeKey = ItemTab.getMingGeTab();
        map.putEntry(mingGeKey, this.gems);
        map = this.buckets;
        Text tianFuKey = ItemTab.getTianFuTab();
        map.putEntry(tianFuKey, this.gifts);
    }

    private void setStarLevel(int value) {
        this.stats.setValue(6, value);
    }

    public final int getLevel() {
        return this.stats.getValue(0);
    }

    public final void setLevel(int value) {
        this.stats.setValue(0, value);
    }

    public final void load(ConfigNode node) {
        Text tag = new Text();
        tag.setValue("mypId");
        if (node.has(tag)) {
            this.petId = node.getInt(tag);
        }
        tag.setValue("pId");
        if (node.has(tag)) {
            GameState game = GameState.getInstance();
            int templateId = node.getInt(tag);
            // The template comes from the global pet index; PetManager.loadOwned skips any pet
            // whose template is still null after load.
            this.template = game.pets.petIndex.getPet(templateId);
        }
        tag.setValue("dateline");
        if (node.has(tag)) {
            this.createTime = node.getInt(tag);
        }
        tag.setValue("pLevel");
        if (node.has(tag)) {
            setLevel(node.getInt(tag));
        }
        tag.setValue("starLevel");
        if (node.has(tag)) {
            int starLevel = node.getInt(tag);
            // The star level is at least 1: a stored 0 or a negative value such as -2 becomes 1,
            // and a missing key also gives 1.
            if (starLevel <= 0) {
                starLevel = 1;
            }
            setStarLevel(starLevel);
        } else {
            setStarLevel(1);
        }
        tag.setValue("pStarLevelExp");
        if (node.has(tag)) {
            int starLevelExp = node.getInt(tag);
            this.stats.setValue(7, starLevelExp);
        }
        tag.setValue("WuLi");
        if (node.has(tag)) {
            setWuLi(node.getInt(tag));
        }
        tag.setValue("JueJi");
        if (node.has(tag)) {
            setJueJi(node.getInt(tag));
        }
        tag.setValue("FaShu");
        if (node.has(tag)) {
            setFaShu(node.getInt(tag));
        }
        tag.setValue("pLevelExp");
        if (node.has(tag)) {
            setLevelExp(node.getInt(tag));
        }
        tag.setValue("pUpLevelExp");
        if (node.has(tag)) {
            setUpLevelExp(node.getInt(tag));
        }
        tag.setValue("pStatusTemp");
        if (node.has(tag)) {
            // Only the low byte is compared, so 1 marks the pet dead with flags -1. Any other
            // value resets the flags to 0 before the formation bit is read.
            if ((byte) node.getInt(tag) == 1) {
                this.statusFlags = -1;   // death flag
            } else {
                this.statusFlags = 0;
                tag.setValue("pStatusFormation");
                if (node.has(tag)) {
                    // Formation is read only when pStatusTemp is present and not 1; bit 0 of its
                    // byte decides the flag that isFormation tests.
                    setFormation(Arrays.isBitSet((byte) node.getInt(tag), 0));
                }
            }
        }
        tag.setValue("mybId");
        if (node.has(tag)) {
            this.bagId = node.getInt(tag);
        }
        tag.setValue("cdEndTime");
        if (node.has(tag)) {
            this.cdEndTime = node.getInt(tag);
        }
        tag.setValue("cdIsRed");
        if (node.has(tag)) {
            this.cdIsRed = node.getInt(tag);
        }
        tag.setValue("petGift");
        // Each child key of petGift becomes one charm; its int type is parsed from the key, and
        // the charm is stored in gifts under that type.
        if (node.has(tag)) {
            ConfigNode sub = node.getNode(tag);
            ObjectList keys = sub.keys();
            int count = keys.size();
            for (int i = 0; i < count; i++) {
                Text giftKey = (Text) keys.get(i);
                ConfigNode node2 = sub.getNode(giftKey);
                Equipment charm = new Equipment();
                charm.load(node2);
                int charmType = Equipment.parseType(giftKey);
                charm.type = charmType;
                BuffRules.putByInt(this.gifts, charmType, charm);
            }
        }
        tag.setValue("GemFile");
        if (node.has(tag)) {
            Text line = node.getText(tag);
            // When BuffRules.isEmpty reports the text as empty, gems are left untouched. Otherwise
            // the bytes are decrypted, read as UTF-8 and parsed as a nested config, and each child
            // becomes a Hero stored in gems under its own key.
            boolean notDead = BuffRules.isEmpty(line);
            if (!notDead) {
                byte[] data = line.toByteBuffer().data;
                byte[] decrypted = Encryptor.decrypt(data);
                line = Text.fromUtf8(decrypted);
                ConfigNode child = new ConfigNode();
                child.parse(line);
                ObjectList keys = child.keys();
                int count2 = keys.size();
                for (int j = 0; j < count2; j++) {
                    Text gemKey = (Text) keys.get(j);
                    ConfigNode node4 = child.getNode(gemKey);
                    Hero inlay = new Hero();
                    inlay.load(node4);
                    this.gems.putEntry(gemKey, inlay);
                }
            }
        }
        tag.setValue("Succession");
        if (node.has(tag)) {
            this.succession = node.getInt(tag);
        }
        tag.setValue("Inherit");
        if (node.has(tag)) {
            this.inherit = node.getInt(tag);
        }
        // Runs last so that a cooldown loaded above is zeroed at once if it has already expired.
        clearCooldown();
    }

    public final int getLevelExp() {
        return this.stats.getValue(1);
    }

    public final void setLevelExp(int value) {
        this.stats.setValue(1, value);
    }

    /**
     * Has no effect on a dead pet, so a bit change never overwrites the -1 death value.
     */
    public final void setTemp(boolean vaction) {
        if (!isDead()) {
            this.statusFlags = Arrays.setBit(this.statusFlags, vaction, 1);
        }
    }

    public final int getStarLevel() {
        return this.stats.getValue(6);
    }

    public final void setUpLevelExp(int value) {
        this.stats.setValue(2, value);
    }

    public final void setFormation(boolean isfunc) {
        if (!isDead()) {
            this.statusFlags = Arrays.setBit(this.statusFlags, isfunc, 2);
        }
    }

    public final int getWuLi() {
        return this.stats.getValue(3);
    }

    public final void setWuLi(int v) {
        this.stats.setValue(3, v);
    }

    public final int getFaShu() {
        return this.stats.getValue(4);
    }

    public final void setFaShu(int v) {
        this.stats.setValue(4, v);
    }

    public final int getJueJi() {
        return this.stats.getValue(5);
    }

    public final void setJueJi(int v) {
        this.stats.setValue(5, v);
    }

    /**
     * inst.groups is this pet's own buckets map, so the artifacts and contract entries are written
     * into the pet as well.
     */
    public final CombatStats toMessage() {
        TechTree heroData = GameState.getInstance().techData;
        GameState game = GameState.getInstance();
        CombatStats inst = new CombatStats();
        inst.mLevel = getLevel();
        inst.rank = this.petId;
        // Needs template to be set; a pet loaded without pId has none.
        inst.mBaseLevel = this.template.id;
        inst.mSkillId = inst.getData().jueZhaoId;
        inst.mTypeId = this.template.rank;
        inst.groupA = this.firstBucket;
        inst.groupB = this.gems;
        inst.groupC = this.gifts;
        inst.groups = this.buckets;
        inst.attackBonus = getWuLi();
        inst.defenceBonus = getFaShu();
        inst.speedBonus = getJueJi();
        inst.formulas = heroData;
        Text artifactsKey = new Text("artifacts");
        ObjectMap artifactGroup = game.artifactsData.getArtifactsByOwner(this.petId);
        inst.groups.putEntry(artifactsKey, artifactGroup);
        Text infoKey = new Text("ContractInfo");
        ContractProgress contract = game.contractData.getOwned(this.petId);
        if (contract != null) {
            ObjectMap wrap = new ObjectMap();
            wrap.putEntry(infoKey, contract);
            inst.groups.putEntry(infoKey, wrap);
        }
        // Power is computed only after every group and bonus has been set above.
        inst.refreshPower();
        return inst;
    }

    public final boolean isTemp() {
        if (isDead()) {
            return false;
        }
        // The dead check comes first because -1 has every bit set, so the bit test alone would
        // report true for a dead pet.
        return Arrays.hasBit(this.statusFlags, 1);
    }

    public final boolean isFormation() {
        if (isDead()) {
            return false;
        }
        return Arrays.hasBit(this.statusFlags, 2);
    }

    public final boolean isDead() {
        // -1 is the only death value; load sets it when pStatusTemp is 1.
        return this.statusFlags == -1;
    }

    public final void clearCooldown() {
        int timeNow = GameState.getInstance().mapHolder2.currentTime();
        // An end time at or before now, including the default 0, resets both cooldown fields to 0;
        // a future end time is kept.
        if (this.cdEndTime <= timeNow) {
            this.cdEndTime = 0;
            this.cdIsRed = 0;
        }
    }

    /**
     * True as soon as any key in gems maps to a non-null Hero; an empty map gives false.
     */
    public final boolean hasGem() {
        int count = this.gems.size();
        ObjectList keys = this.gems.keys();
        for (int i = 0; i < count; i++) {
            Text key = (Text) keys.get(i);
            Hero inst = (Hero) this.gems.getEntry(key);
            if (inst != null) {
                return true;
            }
        }
        return false;
    }
}
