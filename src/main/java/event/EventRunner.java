/*
 * Dialog button handler that, once bound to an event and a state, runs the matching outcome when
 * detach is called.
 */
package event;

import app.GameState;
import app.base.BaseState;
import app.battle8.EditorScreen;
import app.map.board.MapCell;
import app.dialog.MenuPanel;
import app.map.treasure.Skill;
import app.platform.Text;
import sprite.FinishHandler;

public final class EventRunner extends FinishHandler{
	/**
	 * 1 grants a DiamondEvent's items and 2 adds a cooldown to the current cell; any other value,
	 * including the unbound 0, does nothing.
	 */
	public int state;
	public Event event;
	
	@Override
	public final void detach(BaseState baseState) {
		switch( state ){
		case 1:
		{
			// Because of this cast, state 1 must only be bound to a DiamondEvent.
			DiamondEvent event = (DiamondEvent) this.event;
			GameState game = GameState.getInstance();
			// Only when the diamonds reach the cost is the node disabled and the items granted.
			// Otherwise the node stays enabled and a message is shown.
			if( game.getDiamonds() >= event.needed ){
				EditorScreen session = Event.getSession();
				session.mapView.stageMap.playerPosition.cell.setEnabled(false);
				
				game = GameState.getInstance();
				int size = event.items.size();
				for( int i=0; i < size; ++i ){
					MapCell item = (MapCell) event.items.get(i);
					// Each reward is added by its config id, with the count that load stored in
					// MapCell.type.
					game.magicSpaceData.gridLoader.addItem(item.itemConfig.id, item.type, false);
				}
			}
			else{
				new MenuPanel().openAt(new Text("钻石不足。"), 1, null);
			}
			break;
		}
		case 2:
		{
			EditorScreen session = Event.getSession();
			Skill.addCooldown(session.mapView.stageMap.playerPosition.cell);
			break;
		}
		default:
			break;
		}
	}
	
	public final void bind(Event event, int state){
		this.event = event;
		this.state = state;
	}
}
