/*
 * Builds manor, village, pet and treasure requests and sends them to the API host through the
 * shared GameState's state machine. Each static method gets the GameState singleton and packs its
 * arguments into a ConfigNode keyed by Text names. It then calls sendRequest with a module, a
 * controller, an action, a numeric request id, the parameters, three flags and an optional
 * callback. None of these methods reads a reply itself.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.base.BaseState;
import app.data.DataArray;
import app.farm.PetItem;
import app.object.MapObject;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Text;
import app.protocol.Callback;

public final class ManorApi extends BaseState {

    public ObjectList items = null;

    public ManorApi() {
        items = new ObjectList();
    }

    public static void refreshManorByDay() {
        GameState client = GameState.getInstance();
        // The shared refresh state is set to 2 before the request is handed to the state machine,
        // so it already reads 2 while the call is made.
        client.manorRefreshState = 2;
        // Request id 1109 carries an empty parameter node; the refresh needs no arguments.
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost, 
            new Text("manor"), 
            new Text("index"), 
            new Text("refreshByDay"), 
            1109, 
            new ConfigNode(), 
            false, true, true, 
            null);
    }

    /**
     * Sends one produce operation for the building myId. The op value, 0 to 5, picks the op text
     * from the produce-op table and may add extra keys. The shared keys op, mybId and opdate are
     * then added, and the node goes into the request as the only element of an ops array. For
     * example, op 3 with cId 7 sends ops=[{cId:7, op:selectOp, mybId:myId, opdate:now}]. Any op
     * outside 0 to 5 keeps val as a new empty Text, which is still sent under op.
     */
    public static void sendManorOp(int op, int myId, int cId) {
        GameState client = GameState.getInstance();
        ConfigNode config = new ConfigNode();
        
        Text key = new Text("op");
        Text val = new Text();
        
        // The lookup runs for every op, but only the settle case reads obj.
        MapObject obj = client.farmNpcs.findById(myId);
        
        switch (op) {
             case 0: {
                 val = client.textTable.produceOps.primaryOp;
                 break;
             }
             case 1: {
                 val = client.textTable.produceOps.secondaryOp;
                 break;
             }
             case 2: {
                 val = client.textTable.produceOps.settleOp;
                 GameState c = GameState.getInstance();
                 // The settle case casts the found object to PetItem, so for op 2 myId must name a
                 // pet item, or the cast throws ClassCastException. The idle reward worked out
                 // from that item is sent as settlementMoney, and the current map time is sent as
                 // settlementDate.
                 int settlementMoney = c.pets.bag.calcIdleReward((PetItem) obj);
                 
                 Text stK = new Text("settlementDate");
                 config.put(stK, c.mapHolder2.currentTime());
                 Text smK = new Text("settlementMoney");
                 config.put(smK, settlementMoney);
                 
                 break; 
             }
             case 3: {
                 val = client.textTable.produceOps.selectOp;
                 // A negative cId means no choice was made, so the cId key is only added when cId
                 // is 0 or more.
                 if (cId >= 0) {
                     config.put(new Text("cId"), cId);
                 }
                 break;
             }
             case 4: {
                 val = client.textTable.produceOps.extraOp;
                 break;
             }
             case 5: {
                 val = client.textTable.produceOps.confirmOp;
                 // The confirm flag is sent as the text 1, not as an integer.
                 config.put(new Text("confirm"), new Text("1"));
                 break;
             }
        }
        
        // The op key is written after the switch, so every op, unknown ones included, carries it
        // alongside mybId and opdate.
        config.put(key, val);
        
        Text myBId = new Text("mybId");
        config.put(myBId, myId);
        
        Text opdate = new Text("opdate");
        config.put(opdate, client.mapHolder2.currentTime());
        
        // Construct 'ops' array
        ObjectList ops = new ObjectList();
        // The list holds just this one node; the loop below copies it into the DataArray that goes
        // under the request's ops key.
        ops.insert(0, config);
        
        DataArray da = new DataArray();
        int s = ops.size();
        for(int i=0; i<s; i++) {
            da.add((ConfigNode)ops.get(i));
        }
        
        // Send
        GameState client2 = GameState.getInstance();
        ConfigNode req = new ConfigNode();
        Text opsK = new Text();
        opsK.setValue("ops");
        req.put(opsK, da);
        
        // Unlike the other manor calls, this one passes null as the action and uses request id
        // 1081.
        client2.stateMachine.sendRequest(
            client2.stateMachine.apiHost, 
            new Text("manorcp"), 
            new Text("produce"), 
            null, 
            1081, 
            req, 
            true, true, false, 
            null);
    }
    
    /**
     * Sends a friend-worship request holding the friend's uid, the friend's server id text, the
     * worship experience and the reputation. All four are sent as given, with no range checks. The
     * single key object is re-set before each put.
     */
    public static void sendWorship(int wExp, int reputation, int fuid, Text fsid) {
         GameState client = GameState.getInstance();
         
         Text key = new Text();
         
         ConfigNode param = new ConfigNode();
         key.setValue("fuid");
         param.put(key, fuid);
         
         key.setValue("fsid");
         param.put(key, fsid);
         
         key.setValue("wExp");
         param.put(key, wExp);
         
         key.setValue("reputation");
         param.put(key, reputation);
         
         client.stateMachine.sendRequest(
            client.stateMachine.apiHost,
            new Text("villagecp"),
            new Text("worship"),
            new Text("friendWorship"),
            1100,
            param,
            false, true, true,
            null
         );
    }

    /**
     * Builds the reward node from the positive amounts only, so a zero or negative value leaves
     * its key out. For example, amt 50, exp 0 and soul 3 give reward {Amt:50, soul:3}. A non-empty
     * stuff map is copied into a nested stuff node, while a null or empty one adds nothing. The
     * reward node and treasureId go under a root node, and firstTip is passed as the last
     * sendRequest flag.
     */
    public static void getTreasureReward(int treasureId, int amt, int fbAmt, int goodsNum, int exp, int mana, int yueLi, int monBallNum, int reputation, int soul, ObjectMap stuff, boolean firstTip) {
         GameState client = GameState.getInstance();
         
         ConfigNode reward = new ConfigNode();
         Text key = new Text();
         
         if (amt > 0) {
             key.setValue("Amt");
             reward.put(key, amt);
         }
         if (fbAmt > 0) {
             key.setValue("FBAmt");
             reward.put(key, fbAmt);
         }
         if (goodsNum > 0) {
             key.setValue("goodsNum");
             reward.put(key, goodsNum);
         }
         if (exp > 0) {
             key.setValue("exp");
             reward.put(key, exp);
         }
         if (mana > 0) {
             key.setValue("mana");
             reward.put(key, mana);
         }
         if (yueLi > 0) {
             key.setValue("YueLi");
             reward.put(key, yueLi);
         }
         if (monBallNum > 0) {
             key.setValue("monBallNum");
             reward.put(key, monBallNum);
         }
         if (reputation > 0) {
             key.setValue("reputation");
             reward.put(key, reputation);
         }
         if (soul > 0) {
             key.setValue("soul");
             reward.put(key, soul);
         }
         
         if (stuff != null) {
             int size = stuff.size();
             if (size > 0) {
                 ConfigNode stuffNode = new ConfigNode();
                 ObjectList keys = stuff.keys();
                 for(int i=0; i<size; i++) {
                     // Keys and values are both cast to Text, so every key and value in stuff must
                     // be a Text, or the cast throws.
                     Text k = (Text)keys.get(i);
                     Text val = (Text)stuff.getEntry(k);
                     stuffNode.put(k, val);
                 }
                 key.setValue("stuff");
                 reward.put(key, stuffNode);
             }
         }
         
         ConfigNode root = new ConfigNode();
         key.setValue("reward");
         root.put(key, reward);
         
         key.setValue("treasureId");
         root.put(key, treasureId);
         
         client.stateMachine.sendRequest(
             client.stateMachine.apiHost,
             new Text("villagecp"),
             new Text("treasure"),
             new Text("getReward"),
             1106,
             root,
             true, true, firstTip,
             null
         );
    }

    /**
     * Sends an empty knapsack purchase request with id 1075 and hands the caller's callback to
     * sendRequest unchanged.
     */
    public static void buyPetKnapsack(Callback callback) {
        GameState client = GameState.getInstance();
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost, 
            new Text("manorcp"),
            new Text("petKnapsack"),
            new Text("buy"),
            1075,
            new ConfigNode(),
            true, true, true,
            callback
        );
    }

    /**
     * Here the caller supplies opdate, whereas sendManorOp and createLayoutConfirm read it from
     * the map clock.
     */
    public static void enterTreasure(Callback callback, int opdateTime) {
        GameState client = GameState.getInstance();
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        key.setValue("opdate");
        param.put(key, opdateTime);
        
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost,
            new Text("villagecp"),
            new Text("treasure"),
            new Text("enter"),
            1103,
            param,
            true, true, true,
            callback
        );
    }

    /**
     * The file text is sent unchanged under the file key with request id 1105 and no callback.
     */
    public static void updateTreasureFile(Text file) {
        GameState client = GameState.getInstance();
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        key.setValue("file");
        param.put(key, file);
        
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost,
            new Text("villagecp"),
            new Text("treasure"),
            new Text("update"),
            1105,
            param,
            true, true, true,
            null
        );
    }
    
    /**
     * Sends the object's id, the current map time and a building type one higher than its config
     * kind, so kind 0 goes out as bType 1. mapObj and its config must both be non-null, since both
     * are dereferenced.
     */
    public static void createLayoutConfirm(MapObject mapObj) {
        GameState client = GameState.getInstance();
        
        ConfigNode param = new ConfigNode();
        int mapId = mapObj.objectId;
        
        Text key = new Text();
        key.setValue("id");
        param.put(key, mapObj.objectId);
        
        key.setValue("opdate");
        param.put(key, client.mapHolder2.currentTime());
        
        key.setValue("bType");
        int type = mapObj.config.kind + 1;
        param.put(key, type);
        
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost,
            new Text("manorcp"),
            new Text("layout"),
            new Text("createconfirm"),
            1084,
            param,
            true, true, false,
            null
        );
    }
    
    /**
     * Sends a pet purchase with cost and reputation at the top level and a nested pet node that
     * always has level 1. Ownership for isNew is checked when the request is built, before any
     * reply arrives.
     */
    public static void buyPet(int amt, int id, int reputation) {
         GameState client = GameState.getInstance();
         
         ConfigNode param = new ConfigNode();
         Text key = new Text();
         
         key.setValue("Amt");
         param.put(key, amt);
         
         key.setValue("reputation");
         param.put(key, reputation);
         
         ConfigNode petMsg = new ConfigNode();
         
         key.setValue("id");
         petMsg.put(key, id);
         
         key.setValue("level");
         petMsg.put(key, 1);
         
         // A pet already owned is not sent as new
         key.setValue("isNew");
         if (client.pets.isOwned(id)) {
             petMsg.put(key, 0);
         } else {
             petMsg.put(key, 1);
         }
         
         key.setValue("pet");
         param.put(key, petMsg);
         
         client.stateMachine.sendRequest(
             client.stateMachine.apiHost,
             new Text("villagecp"),
             new Text("tradepet"),
             new Text("buyPet"),
             1096,
             param,
             true, true, true,
             null
         );
    }

}
