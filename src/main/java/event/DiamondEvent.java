/*
 * Models a map event that hands out a list of items, either free or for a diamond cost. load
 * parses the comma-separated record into the cost and the reward cells, describe turns them into
 * prompt text, and execute shows a dialog whose buttons are bound through EventRunner back to this
 * event. items stays null until load runs, so describe and execute need load to have been called
 * first.
 */
package event;

import app.GameState;
import app.battle8.EditorScreen;
import app.map.board.MapCell;
import app.dialog.DialogBox;
import app.map3.ItemConfig;
import app.map.treasure.DialogueTask;
import app.platform.ObjectList;
import app.platform.Text;

public final class DiamondEvent extends Event{
	/**
	 * Diamond cost parsed from field 1; zero selects the free, single-button path in both describe
	 * and execute.
	 */
	public int needed;
	public ObjectList items;

	  public DiamondEvent(){
		    this.items = null;
		    this.kind = 1;
		  }
		  
		  @Override
		  public final Text describe(){
		    Text temp = new Text();
		    int size = this.items.size();
		    for( int i=0; i<size; ++i ){
		    	MapCell item = (MapCell) this.items.get(i);
		    	// Entries are joined with a full-width comma, with none before the first.
		    	if( i != 0 ){
		    		temp = temp.concat("，");
		    	}
		    	temp = temp.appendInt(item.type).appendInt(item.itemConfig.reserved).appendInt(item.itemConfig.id);
		    }
		    Text dst = new Text();
		    GameState game = GameState.getInstance();
		    if( this.needed == 0 ){
		    	dst = dst.concat("获得$0。").replaceAll(game.tokenDollar0, temp);
		    }else{
		      dst = dst.concat("你原意花费$0钻石换取$1吗？");
		      Text cost = Text.fromInt(this.needed);
		      // For needed 50, $0 becomes "50" and $1 becomes the item list built above.
		      dst = dst.replaceAll(game.tokenDollar0, cost).replaceAll(game.tokenDollar1, temp);
		    }
		    return dst;
		  }
		  
		  @Override
		  public final void load(Text text){
		    this.data = text;
		    this.items = new ObjectList();
		    ObjectList temp = text.split(',');
		    this.needed = ((Text)temp.get(1)).toInt();
		    int times = ((Text)temp.get(2)).toInt();
		    // Pairs of id and count start at field 3, so "1,50,2,7,3,9,1" reads cost 50 and two
		    // rewards: id 7 with count 3, and id 9 with count 1. MapCell.type is reused to hold
		    // the count.
		    for( int i=0, index=3; i<times; ++i ){
		      int id = ((Text)temp.get(index++)).toInt();
		      int count = ((Text)temp.get(index++)).toInt();
		      MapCell reward = new MapCell();
		      GameState game = GameState.getInstance();
		      reward.itemConfig = (ItemConfig) game.magicSpaceData.gridLoader.configs.getByKey(Text.fromInt(id));
		      reward.type = count;
		      this.items.add(reward);
		    }
		  }
		  
		  @Override
		  public final void execute(){
		    EditorScreen session = Event.getSession();
		    Text title = ((DialogueTask) session.mapView.stageMap.playerPosition.cell).getDescription();
		    Text message = describe();
		    DialogBox dialog = new DialogBox();
		    if( this.needed == 0 ){
		      EventRunner runner = new EventRunner();
		      runner.bind(this, 1);
		      dialog.open(title, message, 6, runner);
		    }else{
		      // a paid offer gets a second handler for the other button
		      EventRunner accept = new EventRunner();
		      accept.bind(this, 1);
		      EventRunner refuse = new EventRunner();
		      refuse.bind(this, 2);
		      dialog.open(title, message, 6, accept, refuse);
		    }
		  }

}
