/*
 * Event that stores a target index from field 1 and, when run, records it and rebuilds the scene.
 */
package event;

import app.GameState;
import app.platform.ObjectList;
import app.platform.Text;

public final class TeleportEvent extends Event{
	public int target;
	  public TeleportEvent(){
		    this.kind = 2;
		  }
		  
		  @Override
		  public final Text describe(){
		    Text temp = new Text("传送至");
		    temp = temp.appendInt(this.target);
		    return temp;
		  }
		  
		  @Override
		  public final void load(Text text){
		    this.data = text;
		    ObjectList temp = text.split(',');
		    this.target = ((Text)temp.get(1)).toInt();
		  }
		  
		  @Override
		  public final void execute(){
		    GameState game = GameState.getInstance();
		    game.magicSpaceData.spare = this.target;
		    // The flag is true only when the target is a valid index: with five map items, target
		    // 4 sets it and target 5 clears it.
		    if( game.magicSpaceData.mapTable.items.size() > this.target ){
		      game.magicSpaceData.initialized = true;
		    }else{
		      game.magicSpaceData.initialized = false;
		    }
		    game.saveBase.createScene(17, 1, false);
		  }
}
