/*
 * Holds a list of NoticeEntry objects and a checked count. countChecked recomputes that count from
 * scratch, so it must be called again after entries change.
 */
package app.notice.order;

import app.base.BaseState;
import app.platform.ObjectList;

public final class NoticeBox extends BaseState {
	public int checkedCount;

	public ObjectList entries = null;

	public NoticeBox() {
		entries = new ObjectList();
	}

	public final void countChecked() {
		checkedCount = 0;
		for (int i = entries.size() - 1; i >= 0; --i) {
			NoticeEntry entry = (NoticeEntry) entries.get(i);
			if (entry.checked) {
				++checkedCount;
			}
		}
	}
}
