package game.replydata;

import app.data.ConfigNode;
import app.protocol.Response;

public final class DataResponse extends Response {

	/**
	 * ResponseParser stores the whole parsed root here.
	 */
	public ConfigNode data2;
}
