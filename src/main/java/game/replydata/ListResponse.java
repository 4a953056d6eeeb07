/*
 * Response subtype whose list starts as an empty ObjectList on construction.
 */
package game.replydata;

import app.platform.ObjectList;
import app.protocol.Response;

public final class ListResponse extends Response {

	/**
	 * 普通列表
	 */
	public ObjectList list;

	public ListResponse() {
		list = new ObjectList();
	}
}
