/*
 * Performs one map-screen action, chosen by step, when the finish callback fires. The actions are
 * hiding or unhiding the player, paying to clear the radar cooldown, travelling to or moving the
 * residence to the point under the screen centre, ending travel, and small state resets. setup
 * stores the owning MapScene and the step, and it must run before detach because every branch
 * reads owner. Paid actions check the balance first and show an insufficient-diamonds popup when
 * it is short. Otherwise they deduct the price, update local state and send a villagecp request
 * whose numeric code names the operation.
 */
package app.village.ui;

import app.config.ConfigNode;
import app.geo.GeoCoordinate;
import app.geo.LocationHelper;
import app.geo.MapController2;
import app.layout.AnchoredNode;
import app.platform.Text;
import app.base.BaseState;
import app.GameState;
import app.dialog.MenuPanel;
import app.village12.CatchHandler;
import app.village12.UserInfoApi;
import sprite.FinishHandler;

public final class VillageActionHandler extends FinishHandler {
    /**
     * Selects the branch of detach; 1, 2 and 6 to 13 have branches, and any other value, including
     * 3 to 5, does nothing.
     */
    public int step;
    public MapScene owner = null;

    @Override
    public final void detach(BaseState n) {
        ConfigNode args;
        GeoCoordinate position;
        MapController2 route;
        GameState game;
        CatchHandler catchHandler;
        int centerX, centerY, distance;
        
        int cost = 0;
        Text name = null, group = null, action = null, key = null;
        
        switch (this.step) {
            case 1:
                // Only a real change from visible to hidden is sent to the server. The reply goes
                // to a VillageMessageHandler, which clears the nearby-player list while the player
                // is hidden.
                if (!owner.game.player.hidden) {
                    owner.game.player.hidden = true;

                    VillageMessageHandler handleGPS = new VillageMessageHandler();
                    handleGPS.owner = owner;
                    UserInfoApi userApi = owner.game.stateMachine.matchHandler;
                    UserInfoApi.updateHideFlag(handleGPS);
                }

                {
                    // Node 20 of the map background is the GPS button. Its secondary mode is
                    // resynced to the hidden flag even when nothing changed, so every tap leaves
                    // it correct.
                    AnchoredNode gpsButton = (AnchoredNode)owner.background.nodeAt(20);
                    gpsButton.secondaryMode = owner.game.player.hidden;
                }

                break;
            case 2:
                // Mirrors step 1: only a change from hidden to visible is reported, and the reply
                // handler then reports the area again.
                if (owner.game.player.hidden) {
                    owner.game.player.hidden = false;

                    VillageMessageHandler handleGPS = new VillageMessageHandler();
                    handleGPS.owner = owner;
                    UserInfoApi userApi = owner.game.stateMachine.matchHandler;
                    UserInfoApi.updateHideFlag(handleGPS);
                }

                {
                    AnchoredNode gpsButton = (AnchoredNode)owner.background.nodeAt(20);
                    gpsButton.secondaryMode = owner.game.player.hidden;
                }

                break;
            case 6:
                int now = owner.game.mapHolder2.currentTime();
                // The radar price depends on how much cooldown is left at the current map time, as
                // priced by the cost table.
                int elapsed = owner.remainingAfter(now);
                int diamonds = owner.game.bookData.costTable.getRadarCost(elapsed);
                
                // The balance in resource slot 0 is compared with the price. When it is short,
                // sound 13 plays and an insufficient-diamonds popup opens, and nothing is charged
                // or sent.
                if (owner.game.player.resources.getValue(0) < diamonds) {
                    owner.game.playerStats.playSound(13);
                    new MenuPanel().openAt(new Text("钻石不足。"), 1, null);
                    
                } else {
                    // The price is charged by adding its negation. Setting the cooldown end to now
                    // ends the cooldown locally, and request 1502 reports the clear to the server
                    // with the operation date.
                    owner.game.addFarmPoints(0 - diamonds);
                    owner.game.residenceInfoData.radar.cdEndTime = now;
                    
                    {
                        catchHandler = owner.game.stateMachine.rankHandler;
                        game = GameState.getInstance();
                        group = new Text("villagecp");
                        action = new Text("catch");
                        name = new Text("clearcd");
                        
                        args = new ConfigNode();
                        args.put(new Text("opdate"), game.mapHolder2.currentTime());
                        game.stateMachine.sendRequest(game.stateMachine.apiHost, group, action, name, 1502, args, true, true, true, null);
                    }
                    
                    break;
                }

                break;
            case 7:
                owner.userFlags = 0;
                break;
            case 8:
                MapController2.setLocationEnabled(false);
                owner.game.residenceInfoData.radar.locating = true;
                owner.game.stateCode = 0;
                owner.userFlags = 0;
                break;
            case 9:
                owner.refreshTime();
                break;
            case 10:
                centerX = owner.screenWidth / 2;
                centerY = owner.screenHeight / 2;
                
                route = owner.route;
                // The destination is the map point under the screen centre, converted from pixels
                // to geographic coordinates.
                position = MapController2.pixelToGeo(centerX, centerY);
                
                // Distance is measured from that point to the stored residence location, not to
                // the player's current position.
                distance = MapController2.calcDistance(position.latitude, position.longitude, owner.game.residenceInfoData.travel.location.latitude, owner.game.residenceInfoData.travel.location.longitude);
                
                // rounded up to whole kilometres
                distance = (distance + 1000 - 1) / 1000;
                
                // Example: a distance of 2500 becomes (2500 + 999) / 1000 = 3 km, so at a price of
                // 10 per km the trip costs 30. A distance of 0 stays 0 and costs nothing.
                cost = distance * owner.game.residenceInfoData.travel.travelFBPricePKM;

                if (owner.game.getDiamonds() < cost) {
                    name = new Text("钻石不足。");
                    new MenuPanel().openAt(name, 1, null);
                } else {
                    // Travel moves only the player's location and leaves the residence location
                    // unchanged, which is where step 12 later returns the player. travelDateline
                    // records when the travel started.
                    owner.game.addFarmPoints(0 - cost);
                    
                    owner.game.residenceInfoData.travel.travelDateline = owner.game.mapHolder2.currentTime();
                    owner.game.player.location.latitude = position.latitude;
                    owner.game.player.location.longitude = position.longitude;
                    
                    // The map is resumed and the route recentred on the destination before the
                    // location update and request 1505, which carries the rounded distance and the
                    // date.
                    MapController2.resume();
                    route.setSize(position.latitude, position.longitude);
                    
                    {
                        UserInfoApi i = owner.game.stateMachine.matchHandler;
                        UserInfoApi.updateLocation();
                    }
                    
                    {
                        catchHandler = owner.game.stateMachine.rankHandler;
                        game = GameState.getInstance();
                        group = new Text("villagecp");
                        action = new Text("residence");
                        name = new Text("travel");
                        
                        args = new ConfigNode();
                        key = new Text("distance");
                        args.put(key, distance);
                        key.setValue("opdate");
                        args.put(key, game.mapHolder2.currentTime());
                        
                        game.stateMachine.sendRequest(game.stateMachine.apiHost, group, action, name, 1505, args, true, true, true, null);
                    }
                }
                break;
            case 11:
                centerX = owner.screenWidth / 2;
                centerY = owner.screenHeight / 2;
                
                route = owner.route;
                position = MapController2.pixelToGeo(centerX, centerY);
                
                distance = MapController2.calcDistance(position.latitude, position.longitude, owner.game.residenceInfoData.travel.location.latitude, owner.game.residenceInfoData.travel.location.longitude);
                
                // rounded up to whole kilometres
                distance = (distance + 1000 - 1) / 1000;

                // Moving is free while moveDateline is still 0, so cost stays 0 on the first move.
                // After that, each rounded km costs moveFBPricePKM.
                if (owner.game.residenceInfoData.travel.moveDateline > 0)
                    cost = distance * owner.game.residenceInfoData.travel.moveFBPricePKM;

                if (owner.game.getDiamonds() < cost) {
                    name = new Text("钻石不足。");
                    new MenuPanel().openAt(name, 1, null);
                } else {
                    owner.game.addFarmPoints(0 - cost);
                    
                    // Unlike travel, this moves both the player and the residence location, so
                    // later travel distances are measured from the new home.
                    owner.game.residenceInfoData.travel.moveDateline = owner.game.mapHolder2.currentTime();
                    owner.game.player.location.latitude = position.latitude;
                    owner.game.player.location.longitude = position.longitude;
                    owner.game.residenceInfoData.travel.location.latitude = position.latitude;
                    owner.game.residenceInfoData.travel.location.longitude = position.longitude;
                    
                    MapController2.resume();
                    route.setSize(position.latitude, position.longitude);
                    
                    {
                        UserInfoApi i = owner.game.stateMachine.matchHandler;
                        UserInfoApi.updateLocation();
                    }
                    
                    {
                        catchHandler = owner.game.stateMachine.rankHandler;
                        game = GameState.getInstance();
                        group = new Text("villagecp");
                        action = new Text("residence");
                        name = new Text("moveResidence");
                        
                        // Request 1507 sends the new residence coordinates, the rounded distance
                        // and the date. One key Text is reused by changing its value between puts.
                        args = new ConfigNode();
                        key = new Text("lat");
                        args.put(key, game.residenceInfoData.travel.location.latitude);

                        key.setValue("lng");
                        args.put(key, game.residenceInfoData.travel.location.longitude);

                        key.setValue("distance");
                        args.put(key, distance);
                        
                        key.setValue("opdate");
                        args.put(key, game.mapHolder2.currentTime());
                        
                        game.stateMachine.sendRequest(game.stateMachine.apiHost, group, action, name, 1507, args, true, true, true, null);
                    }                    
                }

                break;
            case 12:
                // Ending travel clears travelDateline and puts the player back at the residence
                // location. It then recentres the map, sends endTravel (1506) with no arguments,
                // updates the location and shows a returned-home popup.
                owner.game.residenceInfoData.travel.travelDateline = 0;
                owner.game.player.location.latitude = owner.game.residenceInfoData.travel.location.latitude;
                owner.game.player.location.longitude = owner.game.residenceInfoData.travel.location.longitude;
                
                MapController2.resume();
                owner.route.setSize(owner.game.player.location.latitude, owner.game.player.location.longitude);
                
                {
                    catchHandler = owner.game.stateMachine.rankHandler;
                    game = GameState.getInstance();
                    group = new Text("villagecp");
                    action = new Text("residence");
                    name = new Text("endTravel");
                    
                    args = new ConfigNode();
                    game.stateMachine.sendRequest(game.stateMachine.apiHost, group, action, name, 1506, args, true, true, true, null);
                }
                
                {
                    UserInfoApi i = owner.game.stateMachine.matchHandler;
                    UserInfoApi.updateLocation();
                }
                
                name = new Text("已经从旅游地点回到家中。");
                new MenuPanel().openAt(name, 1, null);
                break;
            case 13:
                LocationHelper.openLocationSettings();
                break;
            default:
                break;
        }
    }

    /**
     * Must be called before detach, since it binds the screen every branch dereferences and the
     * step that picks the branch.
     */
    public final void setup(MapScene screen, int id) {
        owner = screen;
        step = id;
    }
}
