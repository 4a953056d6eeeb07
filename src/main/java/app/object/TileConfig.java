/*
 * Parses one stage description of eight comma-separated fields into ints, the fourth field being a
 * "w*h" pair.
 */
package app.object;

import app.base.BaseState;
import app.platform.IntPair;
import app.platform.ObjectList;
import app.platform.Text;

public final class TileConfig extends BaseState {
	public int id;
	public int width;
	public int height;
	public IntPair size;
	public int frameA;
	public int frameB;
	public int frameC;
	public int frameD;

	public final void parse(Text text) {
		ObjectList parts = text.split(',');

		// For "7,2,3,2*2,0,1,2,3" this gives id 7, width 2, height 3, size (2,2) and frames 0
		// through 3.
		this.id = ((Text) parts.get(0)).toInt();
		this.width = ((Text) parts.get(1)).toInt();
		this.height = ((Text) parts.get(2)).toInt();
		ObjectList sizeParts = ((Text) parts.get(3)).split('*');
		this.size = new IntPair();
		this.size.first = ((Text) sizeParts.get(0)).toInt();
		this.size.second = ((Text) sizeParts.get(1)).toInt();
		this.frameA = ((Text) parts.get(4)).toInt();
		this.frameB = ((Text) parts.get(5)).toInt();
		this.frameC = ((Text) parts.get(6)).toInt();
		this.frameD = ((Text) parts.get(7)).toInt();
	}
}
