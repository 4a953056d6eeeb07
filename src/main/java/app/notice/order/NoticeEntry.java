/*
 * A named entry whose order field is sorted by NoticeComparator and whose checked flag is counted
 * by NoticeBox.
 */
package app.notice.order;

import app.base.BaseState;
import app.platform.Text;

public final class NoticeEntry extends BaseState {

	public Text name;
	public int order;
	public boolean checked;
}
