/*
 * Base of the map events, plus the factory that picks a subclass from the first comma-separated
 * field of a record and lets it parse the rest.
 */
package event;

import app.GameState;
import app.base.BaseState;
import app.battle8.EditorScreen;
import app.platform.AppUtil;
import app.platform.ObjectList;
import app.platform.Text;
import sprite.Scene;

public class Event extends BaseState{
	public int kind;
	public Text data;

	public Text describe(){
		return null;
	}

	public void execute(){
		
	}

	public void load(Text text){
		
	}

	public static Event create(Text text){
		Event event = null;
		// Empty text or an unknown kind yields null, and only a created event is loaded.
		if( !GameState.isEmptyText(text) ){
			ObjectList list = text.split(',');
			int kind = ((Text)list.get(0)).toInt();
			switch( kind ){
			case 0:
				event = new VanishEvent();
				break;
				
			case 1:
				event = new DiamondEvent();
				break;
				
			case 2:
				event = new TeleportEvent();
				break;
				
			default:
				AppUtil.logDebug( new Text("未知类型的EVENT") );
				break;
			}
			if( event != null ){
				event.load(text);
			}
		}
		return event;
	}
	
	
	/**
	 * Looks up the editor screen by name directly under the save base, without recursion.
	 */
	public static EditorScreen getSession(){
		GameState game = GameState.getInstance();
		return (EditorScreen) Scene.findSprite(game.saveBase, game.subScreenMagicJower, false);
	}
}
