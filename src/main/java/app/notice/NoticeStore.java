/*
 * Keeps the player's notices and writes the once-only ones to a save file for that player. save
 * builds one config node per notice whose isOnceOnly is true, collects the nodes in a DataArray
 * and hands its text to a ResourceFile named after the player's uid, so RepeatNotice and plain
 * Notice entries are left out. containsNotice compares notices by content, not identity.
 */
package app.notice;

import app.data.DataArray;

import app.GameState;
import app.base.BaseState;
import app.config.ConfigNode;
import app.text.Canvas2;
import app.platform.ObjectList;
import app.platform.Text;
import app.resource.ResourceFile;

public final class NoticeStore extends BaseState {

	public int index;
	public int total;
	public int version;

	/**
	 * The field initializer runs first, and the constructor then replaces this value with
	 * GameState.getInstance().
	 */
	public GameState game = (GameState) BaseState.current;

	public Canvas2 view;

	public Notice notice;
	public ObjectList notices = null;

	public NoticeStore() {
		game = GameState.getInstance();
		notices = new ObjectList();
	}

	/**
	 * Matches on type, message and both datelines but ignores showCount, so the same notice at a
	 * different count still counts as present.
	 */
	public static boolean containsNotice(ObjectList list,
			Notice notice) {
		final int count = list.size();
		for (int i = 0; i < count; ++i) {
			Notice notice2 = (Notice) list.get(i);
			if (notice.showType == notice2.showType
					&& notice.message.equalsText(notice2.message)
					&& notice.dateline == notice2.dateline
					&& notice.endDateline == notice2.endDateline) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For example, uid 42 gives scrmsg_42.sav.
	 */
	public final Text saveFileName() {
		return new Text("scrmsg_").appendInt(game.player.uid).concat(".sav");
	}

	public final void save() {
		DataArray notices = new DataArray();
		for (int i = 0, count = this.notices.size(); i < count; ++i) {
			Notice notice = (Notice) this.notices.get(i);
			if (notice.isOnceOnly()) {
				Text key_showType = new Text("showType");
				Text key_message = new Text("message");
				Text key_dateline = new Text("dateline");
				Text key_endDateline = new Text("endDateline");
				Text key_showCount = new Text("showCount");
				ConfigNode root = new ConfigNode();
				root.put(key_showType, notice.showType);
				root.put(key_message, notice.message);
				root.put(key_dateline, notice.dateline);
				root.put(key_endDateline, notice.endDateline);
				root.put(key_showCount, notice.showCount);
				notices.add(root);
			}
		}

		ResourceFile rf = new ResourceFile();
		rf.mode = 2;
		rf.writeName(notices.toText());
		rf.save(saveFileName());
	}
}
