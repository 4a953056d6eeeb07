/*
 * Builds request payloads for arena fights, dungeon results and gem updates, and sends each one
 * with the shared state machine's sendRequest to apiHost under the villagecp route. Each method
 * fills a fresh ConfigNode, often renaming one Text key between puts. The dungeon and gem senders
 * also add daily-target progress right after sending, so local counters move without waiting for
 * the reply.
 */
package app.village12;

import app.GameState;
import app.data.DataArray;

import app.config.ConfigNode;
import app.platform.IntList;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.protocol.Callback;
import game.stage.MapInfo;

public final class ArenaDungeonSender {

    /**
     * Both fields are optional: oppuId is sent only when positive and sid only when non-null, so a
     * call with 0 and null sends an empty node.
     */
    public static void sendGetUserFight(Callback callback, int oppuId, Text sid) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text arena = new Text("arena");
        Text getUserFight = new Text("getuserfight");
        ConfigNode root = new ConfigNode();
        Text key = new Text();

        if (oppuId > 0) {
            key.setValue("oppuId");
            root.put(key, oppuId);
        }

        if (sid != null) {
            key.setValue("sid");
            root.put(key, sid);
        }

        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, arena, getUserFight, 2014, root, true, true, true, callback);
    }

    /**
     * mana, areaId and dunId are always sent. dunId must hold text that toInt can read, because it
     * also decides which daily task gets the progress.
     */
    public static void sendUpdateDungeon(Callback callback, int mana, Text areaId, Text dunId, int score, int exp, int amt, int fbAmt, int yueLi, ObjectMap giftStuff, int dailyIncrement, int dunTimes) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text dungeon = new Text("dungeon");
        Text updateDun = new Text("updatedun");
        ConfigNode root = new ConfigNode();
        Text key = new Text("mana");
        root.put(key, mana);
        key.setValue("areaId");
        root.put(key, areaId);
        key.setValue("dunId");
        root.put(key, dunId);

        // Three cases: a score above 0 sends the full result (score, exp, Amt, FBAmt, YueLi, plus
        // dunTimes when positive and giftStuff when given); a score of exactly 0 sends only score;
        // a negative score adds nothing after the first three fields.
        if (score > 0) {
            key.setValue("score");
            root.put(key, score);
            key.setValue("exp");
            root.put(key, exp);
            key.setValue("Amt");
            root.put(key, amt);
            key.setValue("FBAmt");
            root.put(key, fbAmt);
            if (dunTimes > 0) {
                key.setValue("dunTimes");
                root.put(key, dunTimes);
            }

            key.setValue("YueLi");
            root.put(key, yueLi);
            // Each giftStuff entry is copied into a nested node under its own key. Keys and values
            // are cast to Text, so the map must hold Text on both sides.
            if (giftStuff != null) {
                ObjectList keys = giftStuff.keys();
                ConfigNode gifts = new ConfigNode();
                key.setValue("giftStuff");
                root.put(key, gifts);

                int count = keys.size();
                for (int i = 0; i < count; i++) {
                    Text giftKey = (Text) keys.get(i);
                    gifts.put(giftKey, (Text) giftStuff.getEntry(giftKey));
                }
            }
        } else if (score == 0) {
            key.setValue("score");
            root.put(key, score);
        }

        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, dungeon, updateDun, 2007, root, true, true, true, callback);
        // Progress is added after the request is sent and whatever the score. Hard stages credit
        // the high task and all others credit the normal dungeon task.
        if (MapInfo.isHardStage(dunId.toInt())) {
            client.dailyTargetData.addProgress(client.dailyTargetData.dungeonHighTask, dailyIncrement);
        } else {
            client.dailyTargetData.addProgress(client.dailyTargetData.dungeonTask, dailyIncrement);
        }
    }

    /**
     * When hasPetGems is true, petIds and petGemFiles are read together by index, so petGemFiles
     * needs at least as many entries as petIds.
     */
    public static void sendUpdateGem(Callback callback, int amount, boolean hasPetGems, Text npcStatus, Text gemFile, IntList petIds, ObjectList petGemFiles, boolean isBlocking, int dailyIncrement) {
        GameState client = GameState.getInstance();
        Text villagecp = new Text("villagecp");
        Text gem = new Text("gem");
        Text updateGem = new Text("updategem");
        ConfigNode root = new ConfigNode();
        Text opDate = new Text("opdate");
        root.put(opDate, client.mapHolder2.currentTime());

        // The amount is sent negated, so 30 goes out as Amt -30; an amount of zero leaves the
        // field out.
        if (amount != 0) {
            opDate = new Text("Amt");
            root.put(opDate, 0 - amount);
        }

        ConfigNode myGem = new ConfigNode();
        opDate.setValue("myGem");
        root.put(opDate, myGem);
        myGem.put(new Text("freeTimes"), 0);
        myGem.put(new Text("NPCStatus"), npcStatus);
        Text gemFileKey = new Text("GemFile");
        myGem.put(gemFileKey, gemFile);

        // Each pet adds one node holding mypId and GemFile to an array, which is sent under
        // myPetGem.
        if (hasPetGems) {
            int count = petIds.size();
            DataArray petGemArray = new DataArray();
            for (int i = 0; i < count; i++) {
                ConfigNode petGem = new ConfigNode();
                int petId = petIds.get(i);
                Text petGemFile = (Text) petGemFiles.get(i);
                petGem.put(new Text("mypId"), petId);
                gemFileKey = new Text("GemFile");
                petGem.put(gemFileKey, petGemFile);
                petGemArray.add(petGem);
            }

            gemFileKey.setValue("myPetGem");
            root.put(gemFileKey, petGemArray);
        }

        client.stateMachine.sendRequest(client.stateMachine.apiHost, villagecp, gem, updateGem, 2006, root, true, true, isBlocking, callback);
        // Daily gem progress is added only for a positive increment.
        if (dailyIncrement > 0) {
            client.dailyTargetData.addProgress(client.dailyTargetData.gemTask, dailyIncrement);
        }

    }
}
