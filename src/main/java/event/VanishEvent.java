/*
 * Event that keeps only its raw record; running it disables the cell the player stands on.
 */
package event;

import app.battle8.EditorScreen;
import app.platform.Text;

public final class VanishEvent extends Event{
	  public VanishEvent(){
		    this.kind = 0;
		  }
		  
		  @Override
		  public final Text describe(){
			    Text temp = new Text("消失。");
			    return temp;
			  }
			  
			  @Override
			  public final void load(Text text){
			    this.data = text;
			  }
			  
			  /**
			   * Reads no parsed state, so it behaves the same whether or not load ran.
			   */
			  @Override
			  public final void execute(){
			    EditorScreen session = Event.getSession();
			    session.mapView.stageMap.playerPosition.cell.setEnabled(false);
			  }
}
