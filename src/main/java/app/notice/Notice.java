/*
 * Builds a notice from a config node, choosing the subclass by showType, and holds its message,
 * time range and show counter. The base class returns false from both tryShow and isOnceOnly, so a
 * notice whose showType is neither 0 nor 1 is never shown or saved.
 */
package app.notice;

import app.base.BaseState;
import app.config.ConfigNode;
import app.platform.Text;

public class Notice extends BaseState {

	public int showType;

	public int dateline;

	public int endDateline;

	public int showCount;

	public int extraFlag;

	public Text message = new Text();

	public boolean tryShow() {
		return false;
	}

	public boolean isOnceOnly() {
		return false;
	}

	/**
	 * root must be non-null; extraFlag is not read here and keeps its default of 0.
	 */
	public static Notice read(ConfigNode root) {
		Notice notice = null;
		int showType = root.getInt(new Text("showType"));
		switch (showType) {

		case 0:
			notice = new RepeatNotice();
			break;

		case 1:
			notice = new OnceNotice();
			break;

		default:
			notice = new Notice();
			break;
		}

		notice.showType = showType;

		Text key_message = new Text("message");
		Text key_dateline = new Text("dateline");
		Text key_endDateline = new Text("endDateline");
		Text key_showCount = new Text("showCount");

		notice.message = root.getText(key_message);
		notice.dateline = root.getInt(key_dateline);
		notice.endDateline = root.getInt(key_endDateline);
		notice.showCount = root.getInt(key_showCount);
		return notice;
	}
}
