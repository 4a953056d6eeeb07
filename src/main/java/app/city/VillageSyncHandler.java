/*
 * Applies the village sync reply (code 1029) to the manor scene when the scene's mode is nonzero.
 * It resynchronises the scene clock, attaches the player's map data and any worship state,
 * rebuilds buildings from the reply, reloads the player's pets, and finally sets userFlags to 1.
 * Other reply codes, and mode 0, are ignored.
 */
package app.city;

import app.GameState;
import app.config.ConfigNode;

import app.WorshipState;
import app.entry.PlayerHolder;
import app.data.DataArray;
import app.object.MapObject;
import app.pet.Pet;
import app.platform.Arrays;
import app.platform.DateTime;
import app.platform.Text;
import app.platform.Timestamp;
import app.protocol.Callback;
import app.protocol.Response;
import app.state.walk.UnitAction;
import game.replydata.DataResponse;

public final class VillageSyncHandler extends Callback {
	public ManorScene village;
	public GameState game;

	public VillageSyncHandler() {
		this.village = null;
		this.game = GameState.getInstance();
		this.game = GameState.getInstance();
	}

	@Override
	public final void setIndex(int index) {
	}

	@Override
	public final void setResponse(Response response) {
		int petIndex = 0;
		switch (response.code) {
			case 1029: {
				DataResponse reply = (DataResponse) response;
				GameState client = GameState.getInstance();
				new Text();
				if (this.village.mode != 0) {
					Text timeKey = new Text();
					timeKey.setValue("serverTime");
					int serverTime = reply.data2.getInt(timeKey);
					int localTime = this.village.game.mapHolder2
							.currentTime();
					boolean resync;
					if (this.village.menuBar == null) {
						resync = true;
					} else if (Arrays.abs(localTime - serverTime) > 1) {
						resync = true;
					} else {
						resync = false;
					}

					if (resync) {
						// Appending "000" to the decimal text of the server time multiplies it by
						// 1000, so 1700 becomes "1700000" before Timestamp.parse.
						Timestamp timestamp = Timestamp.parse(Text.fromInt(serverTime).concat("000"));
						this.village.menuBar = new DateTime();
						this.village.menuBar.setTimestamp(timestamp);
					}

					this.village.mapData = client.playerHolder.player;
					Text worshipKey = new Text("myWorship");
					if (reply.data2.has(worshipKey)) {
						ConfigNode worshipNode = reply.data2.getNode(worshipKey);
						WorshipState worship = this.game.worship;
						if (worshipNode != null) {
							// A new peer state is made on every reply that carries a non-null
							// myWorship node; it shares the current state's items and is loaded
							// from the reply.
							worship.peer = new WorshipState();
							worship.peer.items = worship.items;
							worship.peer.loadState(worshipNode);
						}
					}

					ManorScene scene = this.village;
					ConfigNode data = reply.data2;
					// Because the list is cleared first, objects holds only this reply's
					// mybuildings; mybuildingsOther entries are placed on the map but never added
					// to it.
					scene.manorView.objects.clear();
					Text buildingKey = new Text();
					buildingKey.setValue("mybuildings");
					if (data.has(buildingKey)) {
						DataArray buildings = data.getArray(buildingKey);
						if (buildings != null) {
							int count = buildings.size();

							for (int index = 0; index < count; ++index) {
								MapObject building = MapObject.fromSave(buildings.get(index));
								scene.placeBuilding(UnitAction.create(scene, building));
								scene.manorView.objects.add(building);
							}
						}
					}

					buildingKey.setValue("mybuildingsOther");
					if (data.has(buildingKey)) {
						DataArray buildings = data.getArray(buildingKey);
						if (buildings != null) {
							int count = buildings.size();

							for (int index = 0; index < count; ++index) {
								scene.placeBuilding(UnitAction.create(scene, MapObject.fromSave(buildings.get(index))));
							}
						}
					}

					// The same key object is reused to read the pet list.
					worshipKey.setValue("mypet");
					DataArray pets = reply.data2.getArray(worshipKey);
					if (pets != null) {
						PlayerHolder contract = client.playerHolder;
						GameState current = GameState.getInstance();
						// The pet map is cleared and refilled. Each pet's template is swapped for
						// the catalogue entry with the same id, and pets are keyed by their petId
						// text.
						contract.pets.clear();
						int petCount = pets.size();

						for (; petIndex < petCount; ++petIndex) {
							ConfigNode petNode = pets.get(petIndex);
							Pet pet = new Pet();
							pet.load(petNode);
							pet.template = current.pets.petIndex
									.getPet(pet.template.id);
							Text petKey = Text.fromInt(pet.petId);
							contract.pets.putEntry(petKey, pet);
						}
					}

					this.village.userFlags = 1;
				}
				break;
			}
			default:
				break;
		}
	}
}
