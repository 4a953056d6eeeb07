/*
 * Sends user profile, location and friend requests through the shared state machine and turns
 * reply data into objects. The profile and location updates all go to user/base/updateBaseInfo,
 * each with its own request id (567, 569, 570 or 575) and only the fields it sets. Friend lookups
 * go to user/friend. loadNearestUsers reads a nearestUser array from a reply, builds one
 * PlayerEntry per element and hands them all to the nearby-player list in a single call.
 */
package app.village12;

import app.GameState;
import app.config.ConfigNode;

import app.data.DataArray;
import app.platform.ObjectList;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import app.player.PlayerEntry;
import game.replydata.DataResponse;

public final class UserInfoApi {

    /**
     * Wraps the config unchanged in a new DataResponse, so it never returns null.
     */
    public static Response toUserInfo(ConfigNode config) {
        DataResponse response = new DataResponse();
        response.data2 = config;
        return response;
    }

    /**
     * Sends the player's current latitude and longitude from the shared player state, with no
     * callback.
     */
    public static void updateLocation() {
        GameState client = GameState.getInstance();
        
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        key.setValue("lat");
        param.put(key, client.player.location.latitude);
        key.setValue("lng");
        param.put(key, client.player.location.longitude);
        
        client.stateMachine.sendRequest(
            client.stateMachine.apiHost, 
            new Text("user"), 
            new Text("base"), 
            new Text("updateBaseInfo"), 
            569, 
            param, 
            false, true, false, 
            null
        );
    }

    /**
     * The sex value is sent as the raw int given, with no range check.
     */
    public static void updateSex(int sex) {
        GameState client = GameState.getInstance();
        
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        key.setValue("sex");
        param.put(key, sex);
        
        client.stateMachine.sendRequest(client.stateMachine.apiHost, 
            new Text("user"), 
            new Text("base"), 
            new Text("updateBaseInfo"), 
            575, 
            param, 
            false, true, true, 
            null);
    }

    public static void updateHideFlag(Callback callback) {
        GameState client = GameState.getInstance();
        // The boolean hidden flag is sent as an integer: 1 when hidden, 0 otherwise.
        int hide = 0;
        if (client.player.hidden) {
            hide = 1;
        }
        
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        key.setValue("isHide");
        param.put(key, hide);
        
        client.stateMachine.sendRequest(client.stateMachine.apiHost, 
             new Text("user"), 
             new Text("base"), 
             new Text("updateBaseInfo"), 
             570, 
             param, 
             false, true, true, 
             callback);
    }

    /**
     * The single int passed as uids is sent under the fuids key.
     */
    public static void requestFriendInfos(Callback callback, int uids) {
        GameState client = GameState.getInstance();
        
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        key.setValue("fuids");
        param.put(key, uids);
        
        client.stateMachine.sendRequest(client.stateMachine.apiHost, 
             new Text("user"), 
             new Text("friend"), 
             new Text("baseInfo"), 
             561, 
             param, 
             false, true, true, 
             callback);
    }

    public static void updateProfile(Callback callback, Text uName, Text nation) {
        GameState client = GameState.getInstance();
        
        ConfigNode param = new ConfigNode();
        Text key = new Text();
        
        key.setValue("uName");
        param.put(key, uName);
        
        key.setValue("nation");
        param.put(key, nation);
        
        // The level sent is the value of getFarmPoints, and isHide repeats the hidden flag as 1 or
        // 0, so each profile update also carries these two fields.
        int level = client.getFarmPoints();
        key.setValue("level");
        param.put(key, level);
        
        key.setValue("isHide");
        int isHide = client.player.hidden ? 1 : 0;
        param.put(key, isHide);
        
        client.stateMachine.sendRequest(client.stateMachine.apiHost, 
            new Text("user"), 
            new Text("base"), 
            new Text("updateBaseInfo"), 
            567, 
            param, 
            false, true, true, 
            callback);
    }
    
     /**
      * Asks for the player's friend invites with id 572 and an empty parameter node.
      */
     public static void requestFriendInvite() {
        GameState client = GameState.getInstance();
        client.stateMachine.sendRequest(client.stateMachine.apiHost, 
            new Text("user"), 
            new Text("friend"), 
            new Text("getMyFriendInvite"), 
            572, 
            new ConfigNode(), 
            false, true, true, 
            null);
    }

    /**
     * Builds one PlayerEntry per element of "nearestUser" and adds the players not yet known to
     * the nearby list (GameState.nearbyPlayers, an app.ItemList that keeps at most 200).
     */
    public static void loadNearestUsers(ConfigNode config) {
        GameState client = GameState.getInstance();
        
        // Elements are read by index from 0 to size minus 1; an empty array builds no entries, and
        // addItems then gets an empty list.
        DataArray array = config.getArray(new Text("nearestUser"));
        int size = array.size();
        ObjectList list = new ObjectList();
        
        for (int i = 0; i < size; i++) {
            ConfigNode data = array.get(i);
            PlayerEntry entry = new PlayerEntry();
            
            Text tag = new Text();
            tag.setValue("uId");
            entry.uid = data.getInt(tag);
            
            tag.setValue("isFriend");
            int val = data.getInt(tag);
            // Only an isFriend value of exactly 1 sets the flag; 0 or any other value leaves it
            // false.
            if (val == 1) {
                entry.flag = true;
            } else {
                entry.flag = false;
            }
            
            tag.setValue("level");
            int level = data.getInt(tag);
            // Level is kept both in the level field and in value slot 9 (PlayerEntry.LEVEL), as
            // PlayerEntry.load keeps them.
            entry.level = level;
            entry.resources.setValue(PlayerEntry.LEVEL, level);
            
            tag.setValue("sex");
            // The sex value is narrowed to a byte, so values above 127 wrap; for example, 200
            // becomes -56.
            entry.sex = (byte) data.getInt(tag);
            
            tag.setValue("serverId");
            entry.serverId = data.getText(tag);
            
            tag.setValue("uName");
            entry.name = data.getText(tag);
            
            tag.setValue("uAvatar");
            entry.avatarUrl = data.getText(tag);
            
            tag.setValue("nation");
            entry.nation = data.getText(tag);
            // An empty nation text is set to china in place, so an entry never keeps an empty
            // nation.
            if (entry.nation.length() <= 0) {
                entry.nation.setValue("china");
            }
            
            tag.setValue("lat");
            // Latitude and longitude are read as ints here, the same way updateLocation sends
            // them.
            entry.location.latitude = data.getInt(tag);
            
            tag.setValue("lng");
            entry.location.longitude = data.getInt(tag);
            
            list.add(entry);
        }
        
        // The whole list is handed over once, after every element has been built.
        client.nearbyPlayers.addItems(list);
    }
}
