/*
 * Loads the artifact configuration and the player's owned artifacts, and turns slot attribute ids
 * into stat values. `loadConfig` fills `artifactMap` with ArtifactLevel rows keyed by level text,
 * and fills `artifacts` with ForgeRecipe rows. `loadArtifacts` fills `forgeRecipes` with Artifact
 * instances. `getArtifactsByOwner` looks up each slot's value for the artifact's grade through
 * `getAttrValue` and writes it into the matching bonus field through `setArtifactAttr`.
 * `rollHoleType` picks a new slot attribute from the recipe's hole list. `loadConfig` has to run
 * before any method that reads `artifactMap` or `artifacts`.
 */
package app.artifact;

import app.GameState;
import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;

public final class ArtifactManager extends BaseState {

    public int unlockFbPrice;

    /**
     * ForgeRecipe rows from the "Forge" config array; rollHoleType searches them by recipeId.
     */
    public ObjectList artifacts = null;

    /**
     * ArtifactLevel rows keyed by the decimal text of their aLevel, so getLevelConfig can find a
     * level by number.
     */
    public ObjectMap artifactMap = null;

    /**
     * Despite its name, this list holds the owned Artifact instances that loadArtifacts and
     * addArtifact add, not forge recipes.
     */
    public ObjectList forgeRecipes = null;

    public int stuffFbPrice;

    /**
     * Parsed in order from the '|'-separated "needLevel" text.
     */
    public IntList needLevels;

    public IntList needPetLevels;

    public int yueLiFbPrice;

    /**
     * This price pair and the next two come from entries 0, 1 and 2 of the "900FBPrice" array, so
     * that array needs at least three entries.
     */
    public int fbPrice0;

    public int num0;

    public int fbPrice1;

    public int num1;

    public int fbPrice2;

    public int num2;

    public ArtifactManager() {
        this.artifacts = new ObjectList();
        this.artifactMap = new ObjectMap();
        this.forgeRecipes = new ObjectList();
        this.needLevels = new IntList();
        this.needPetLevels = new IntList();
    }

    /**
     * Writes a value into the bonus field that matches an attribute id. Any other id, including 0
     * for an empty slot, matches no case and changes nothing. The same id codes appear in
     * getAttrValue and rollHoleType.
     */
    private static void setArtifactAttr(Artifact artifact, int attrId, int value) {
        switch (attrId) {
            case 50051:
                artifact.pgBonus = value;
                return;
            case 50052:
                artifact.pfBonus = value;
                return;
            case 50053:
                artifact.fgBonus = value;
                return;
            case 50054:
                artifact.ffBonus = value;
                return;
            case 50055:
                artifact.jgBonus = value;
                return;
            case 50056:
                artifact.jfBonus = value;
                return;
            case 50057:
                artifact.hpBonus = value;
                return;
            case 50058:
                artifact.bjBonus = value;
                return;
            case 50059:
                artifact.mzBonus = value;
                return;
            case 50060:
                artifact.pjBonus = value;
                return;
            case 50061:
                artifact.bsBonus = value;
                return;
            case 50062:
                artifact.rxBonus = value;
                return;
            case 50063:
                artifact.sbBonus = value;
                return;
            case 50064:
                artifact.gdBonus = value;
                return;
        }
    }

    /**
     * Returns the configured stat for an attribute id at a level. A negative level skips the
     * lookup and returns 0, using break inside the do-while(false). An id not listed also leaves
     * 0. For example, id 50057 at level 3 returns the hp of the level-3 row.
     */
    public final int getAttrValue(int attrId, int level) {
        int value = 0;

        do {
            if (level < 0) {
                break;
            }
            final ArtifactLevel levelConfig = this.getLevelConfig(level);
            switch (attrId) {
                case 50051:
                    value = levelConfig.pg;
                    break;
                case 50052:
                    value = levelConfig.pf;
                    break;
                case 50053:
                    value = levelConfig.fg;
                    break;
                case 50054:
                    value = levelConfig.ff;
                    break;
                case 50055:
                    value = levelConfig.jg;
                    break;
                case 50056:
                    value = levelConfig.jf;
                    break;
                case 50057:
                    value = levelConfig.hp;
                    break;
                case 50058:
                    value = levelConfig.bj;
                    break;
                case 50059:
                    value = levelConfig.mz;
                    break;
                case 50060:
                    value = levelConfig.pj;
                    break;
                case 50061:
                    value = levelConfig.bs;
                    break;
                case 50062:
                    value = levelConfig.rx;
                    break;
                case 50063:
                    value = levelConfig.sb;
                    break;
                case 50064:
                    value = levelConfig.gd;
                    break;
            }
        } while (false);
        return value;
    }

    public final ArtifactLevel getLevelConfig(int level) {
        // The key is built the same way as in loadConfig, so the lookup matches the stored aLevel.
        final Text text = Text.fromInt(level);
        return (ArtifactLevel) this.artifactMap.getEntry(text);
    }

    /**
     * Replaces the attribute in hole 1, 2 or 3 with a random stat name drawn from the recipe's
     * matching hole list. The recipe is the one whose recipeId equals artifact.artifactId. The old
     * attribute's bonus is set to 0, but the new attribute's value is not set here;
     * getArtifactsByOwner fills it on its next pass.
     */
    public final void rollHoleType(int holeIndex, Artifact artifact) {
        ObjectList objectList = null;
        final GameState clientInstance = GameState.getInstance();
        final int artifactId = artifact.artifactId;
        ForgeRecipe targetRecipe = null;
        // Linear search; the first recipe with a matching id is used.
        for (int i = 0, size = this.artifacts.size(); i < size; ++i) {
            final ForgeRecipe recipe = (ForgeRecipe) this.artifacts.get(i);
            if (recipe.recipeId == artifactId) {
                targetRecipe = recipe;
                break;
            }
        }
        switch (holeIndex) {
            default:
                break;
            case 1:
                objectList = targetRecipe.hole1;
                break;
            case 2:
                objectList = targetRecipe.hole2;
                break;
            case 3:
                objectList = targetRecipe.hole3;
                break;
        }
        int slotValue;
        // Re-roll until the attribute differs from all three slots.
        do {
            final int size2 = objectList.size();
            final Text text = (Text) objectList.get(clientInstance.random.nextInt(0, size2));
            // Maps the two-letter stat name to the same attribute id codes that setArtifactAttr
            // uses; an unrecognised name gives 0.
            if (text.equalsText(new Text("HP"))) slotValue = 50057;
            else if (text.equalsText(new Text("PG"))) slotValue = 50051;
            else if (text.equalsText(new Text("PF"))) slotValue = 50052;
            else if (text.equalsText(new Text("JG"))) slotValue = 50055;
            else if (text.equalsText(new Text("JF"))) slotValue = 50056;
            else if (text.equalsText(new Text("FG"))) slotValue = 50053;
            else if (text.equalsText(new Text("FF"))) slotValue = 50054;
            else if (text.equalsText(new Text("BJ"))) slotValue = 50058;
            else if (text.equalsText(new Text("RX"))) slotValue = 50062;
            else if (text.equalsText(new Text("GD"))) slotValue = 50064;
            else if (text.equalsText(new Text("PJ"))) slotValue = 50060;
            else if (text.equalsText(new Text("MZ"))) slotValue = 50059;
            else if (text.equalsText(new Text("BS"))) slotValue = 50061;
            else if (text.equalsText(new Text("SB"))) slotValue = 50063;
            else slotValue = 0;
        } while (slotValue == artifact.slotA || slotValue == artifact.slotB
                || slotValue == artifact.slotC);
        // The old slot's bonus is cleared before its id is replaced; otherwise the old stat would
        // keep a bonus that no slot accounts for.
        switch (holeIndex) {
            case 1:
                setArtifactAttr(artifact, artifact.slotA, 0);
                artifact.slotA = slotValue;
                break;
            case 2:
                setArtifactAttr(artifact, artifact.slotB, 0);
                artifact.slotB = slotValue;
                break;
            case 3:
                setArtifactAttr(artifact, artifact.slotC, 0);
                artifact.slotC = slotValue;
                break;
        }
    }

    public final void addArtifact(Artifact artifact) {
        this.forgeRecipes.add(artifact);
    }

    /**
     * Replaces the owned-artifact list with one Artifact for each data node. A null array leaves
     * the list untouched. Both paths return true.
     */
    public final boolean loadArtifacts(DataArray dataArray) {
        if (dataArray != null) {
            this.forgeRecipes.clear();
            if (dataArray != null) {
                for (int i = 0, count = dataArray.size(); i < count; ++i) {
                    ConfigNode artifactNode = dataArray.get(i);
                    Artifact artifact = new Artifact();
                    // One key object is reused for every field by calling setValue before each
                    // read.
                    Text key = new Text("artifactsId");
                    artifact.artifactId = artifactNode.getInt(key);
                    key.setValue("myArtifactsId");
                    artifact.myArtifactId = artifactNode.getInt(key);
                    key.setValue("mypId");
                    artifact.ownerPetId = artifactNode.getInt(key);
                    key.setValue("artifactsLevel");
                    // The grade goes into attrs slot 0 through setGrade, not into a field.
                    artifact.setGrade(artifactNode.getInt(key));
                    key.setValue("AId");
                    artifact.slotA = artifactNode.getInt(key);
                    key.setValue("BId");
                    artifact.slotB = artifactNode.getInt(key);
                    key.setValue("CId");
                    artifact.slotC = artifactNode.getInt(key);
                    this.addArtifact(artifact);
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Parses the whole artifact configuration: level requirements, prices, the level table and the
     * forge recipes. The lists are appended to and never cleared, so a second call adds duplicate
     * needLevels, needPetLevels and artifacts entries.
     */
    public final boolean loadConfig(ConfigNode configNode) {
        this.unlockFbPrice = configNode.getInt(new Text("unlockFBPrice"));
        Text text = configNode.getText(new Text("needLevel"));
        ObjectList levels = text.split('|');
        for (int i = 0, count = levels.size(); i < count; ++i) {
            int level = ((Text) levels.get(i)).toInt();
            this.needLevels.add(level);
        }
        text = configNode.getText(new Text("needPetLevel"));
        levels = text.split('|');
        for (int i = 0, count2 = levels.size(); i < count2; ++i) {
            int petLevel = ((Text) levels.get(i)).toInt();
            this.needPetLevels.add(petLevel);
        }
        this.stuffFbPrice = configNode.getInt(new Text("StuffFBPrice"));
        this.yueLiFbPrice = configNode.getInt(new Text("YueLiFBPrice"));
        final DataArray dataArray = configNode.getArray(new Text("900FBPrice"));
        ConfigNode priceNode = dataArray.get(0);
        this.fbPrice0 = priceNode.getInt(new Text("FBPrice"));
        this.num0 = priceNode.getInt(new Text("num"));
        priceNode = dataArray.get(1);
        this.fbPrice1 = priceNode.getInt(new Text("FBPrice"));
        this.num1 = priceNode.getInt(new Text("num"));
        priceNode = dataArray.get(2);
        this.fbPrice2 = priceNode.getInt(new Text("FBPrice"));
        this.num2 = priceNode.getInt(new Text("num"));
        final DataArray levelArray = configNode.getArray(new Text("Level"));
        for (int i = 0, levelCount = levelArray.size(); i < levelCount; ++i) {
            ConfigNode levelNode = levelArray.get(i);
            ArtifactLevel artifactLevel = new ArtifactLevel();
            artifactLevel.aLevel = levelNode.getInt(new Text("aLevel"));
            artifactLevel.chances = levelNode.getInt(new Text("chances"));
            artifactLevel.gold = levelNode.getInt(new Text("gold"));
            artifactLevel.yueLi = levelNode.getInt(new Text("YueLi"));
            artifactLevel.punish = levelNode.getInt(new Text("punish"));
            artifactLevel.resolve = levelNode.getInt(new Text("resolve"));
            artifactLevel.color = levelNode.getInt(new Text("color"));
            text = levelNode.getText(new Text("stuff"));
            // Upgrade materials are ';'-separated "id|count" entries. For example, "1001|2;1002|5"
            // gives the pairs (1001,2) and (1002,5). An entry with fewer than two '|' parts is
            // skipped.
            levels = text.split(';');
            for (int j = 0, stuffCount = levels.size(); j < stuffCount; j++) {
                text = (Text) levels.get(j);
                final ObjectList stuffParts = text.split('|');
                if (stuffParts.size() > 1) {
                    final ItemPair itemPair = new ItemPair();
                    itemPair.itemId = ((Text) stuffParts.get(0)).toInt();
                    itemPair.count = ((Text) stuffParts.get(1)).toInt();
                    artifactLevel.stuffs.add(itemPair);
                }
            }
            artifactLevel.hp = levelNode.getInt(new Text("HP"));
            artifactLevel.pg = levelNode.getInt(new Text("PG"));
            artifactLevel.pf = levelNode.getInt(new Text("PF"));
            artifactLevel.jg = levelNode.getInt(new Text("JG"));
            artifactLevel.jf = levelNode.getInt(new Text("JF"));
            artifactLevel.fg = levelNode.getInt(new Text("FG"));
            artifactLevel.ff = levelNode.getInt(new Text("FF"));
            artifactLevel.bj = levelNode.getInt(new Text("BJ"));
            artifactLevel.rx = levelNode.getInt(new Text("RX"));
            artifactLevel.gd = levelNode.getInt(new Text("GD"));
            artifactLevel.pj = levelNode.getInt(new Text("PJ"));
            artifactLevel.mz = levelNode.getInt(new Text("MZ"));
            artifactLevel.bs = levelNode.getInt(new Text("BS"));
            artifactLevel.sb = levelNode.getInt(new Text("SB"));
            // Keyed by aLevel so that getLevelConfig and getColor can find this row.
            Text key = Text.fromInt(artifactLevel.aLevel);
            this.artifactMap.putEntry(key, artifactLevel);
        }
        final DataArray forgeArray = configNode.getArray(new Text("Forge"));
        for (int i = 0, forgeCount = forgeArray.size(); i < forgeCount; i++) {
            Text key;
            int resultValue;
            ConfigNode forgeNode = forgeArray.get(i);
            ForgeRecipe recipe = new ForgeRecipe();
            recipe.recipeId = forgeNode.getInt(new Text("id"));
            ObjectList stuffList = forgeNode.getText(new Text("stuff")).split(';');
            // The first entry gives the result count, the rest are ingredients.
            for (int j = 0, stuffCount2 = stuffList.size(); j < stuffCount2; j++) {
                text = (Text) stuffList.get(j);
                ObjectList stuffParts = text.split('|');
                // Each entry must have at least two '|' parts. In the first entry only the second
                // part, the count, is read.
                Text key1 = (Text) stuffParts.get(0);
                key = (Text) stuffParts.get(1);
                switch (j) {
                    case 0:
                        // For example, "0|1;2001|3" sets resultCount to 1 and adds the ingredient
                        // (2001,3).
                        recipe.resultCount = key.toInt();
                        continue;
                    default:
                        ItemPair itemPair = new ItemPair();
                        itemPair.itemId = key1.toInt();
                        itemPair.count = key.toInt();
                        recipe.ingredients.add(itemPair);
                        continue;
                }
            }
            // Each hole list holds ';'-separated stat names, the same names that rollHoleType maps
            // to attribute ids.
            recipe.hole1 = forgeNode.getText(new Text("hole1")).split(';');
            recipe.hole2 = forgeNode.getText(new Text("hole2")).split(';');
            recipe.hole3 = forgeNode.getText(new Text("hole3")).split(';');
            // The format is "id:type|x|value;...". The id goes to lifeSkillId, and each entry sets
            // skillType, so the last entry wins. Each entry adds its third part to skillSet and
            // ignores its second part. For example, "5:1|0|30;1|0|40" gives lifeSkillId 5,
            // skillType 1 and skillSet [30,40].
            ObjectList lifeSkill = forgeNode.getText(new Text("lifeskill")).split(':');
            recipe.lifeSkillId = ((Text) lifeSkill.get(0)).toInt();
            ObjectList skills = ((Text) lifeSkill.get(1)).split(';');
            for (int k = 0, skillCount = skills.size(); k < skillCount; k++) {
                final ObjectList objectList = ((Text) skills.get(k)).split('|');
                recipe.skillType = ((Text) objectList.get(0)).toInt();
                resultValue = ((Text) objectList.get(2)).toInt();
                recipe.skillSet.add(resultValue);
            }
            this.artifacts.add(recipe);
        }
        return true;
    }

    /**
     * Maps the level row's color code 1 to 6 to a fixed int constant; any other code returns -1.
     */
    public final int getColor(int level) {
        final Text key = Text.fromInt(level);
        int color;
        switch (((ArtifactLevel) this.artifactMap.getEntry(key)).color) {
            case 1:
                color = -16731640;
                break;
            case 2:
                color = -16750650;
                break;
            case 3:
                color = -391502;
                break;
            case 4:
                color = -32768;
                break;
            case 5:
                color = -1947128;
                break;
            case 6:
                color = -65536;
                break;
            default:
                color = -1;
                break;
        }
        return color;
    }

    public final Text getAttrText(int attrId, int level) {
        // Builds the display text as the name for the attribute id, then "+", then the value. For
        // example, a name N with value 120 gives "N+120".
        Text text = GameState.getInstance().npcNameData.getName(attrId);
        int value = this.getAttrValue(attrId, level);
        final Text plusText = new Text("+");
        final Text valueText = Text.fromInt(value);
        return text.concatText(plusText).concatText(valueText);
    }

    public final void removeArtifact(Artifact artifact) {
        this.forgeRecipes.remove(artifact);
    }

    /**
     * Returns the owner's artifacts keyed by the text of myArtifactId. As a side effect, it writes
     * each slot's level value for the artifact's grade into that artifact's bonus fields. A slot
     * id of 0 writes nothing, and bonus fields of stats not in any slot are left as they were.
     */
    public final ObjectMap getArtifactsByOwner(int ownerId) {
        final ObjectMap objectMap = new ObjectMap();
        for (int i = 0, count = this.forgeRecipes.size(); i < count; ++i) {
            final Artifact artifact = (Artifact) this.forgeRecipes.get(i);
            if (artifact.ownerPetId == ownerId) {
                final int grade = artifact.getGrade();
                int attrValue = this.getAttrValue(artifact.slotA, grade);
                setArtifactAttr(artifact, artifact.slotA, attrValue);
                int attrValue1 = this.getAttrValue(artifact.slotB, grade);
                setArtifactAttr(artifact, artifact.slotB, attrValue1);
                int attrValue2 = this.getAttrValue(artifact.slotC, grade);
                setArtifactAttr(artifact, artifact.slotC, attrValue2);
                objectMap.putEntry(Text.fromInt(artifact.myArtifactId), artifact);
            }
        }
        return objectMap;
    }

    public final int countArtifactsByOwner(int ownerId) {
        // Counts the owned artifacts whose ownerPetId equals ownerId, scanning the whole list.
        int count = this.forgeRecipes.size();
        int resultCount = 0;
        for (int i = 0; i < count; i++) {
            final Artifact artifact = (Artifact) this.forgeRecipes.get(i);
            int result = resultCount;
            if (artifact.ownerPetId == ownerId) result = resultCount + 1;
            resultCount = result;
        }
        return resultCount;
    }
}
