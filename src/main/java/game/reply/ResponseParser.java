/*
 * Builds a DataResponse from a reply root: type comes from code, message from message, and the
 * whole root is kept as data2. Both static methods perform identical steps.
 */
package game.reply;

import app.config.ConfigNode;

import app.platform.IndexSearcher;
import app.platform.Text;
import app.protocol.Response;
import game.replydata.DataResponse;

public final class ResponseParser {

	public IndexSearcher random;

	public ResponseParser() {
		random = new IndexSearcher();
	}

	public final static Response parseResponse(ConfigNode root) {
		DataResponse resp = new DataResponse();

		// One Text key is reused; the code field is stored in type, not in code.
		Text title = new Text("code");
		resp.type = root.getInt(title);
		title.setValue("message");
		resp.message = root.getText(title);
		resp.data2 = root;

		return resp;
	}

	public final static Response parseStatus(ConfigNode root) {
		DataResponse resp = new DataResponse();

		Text title = new Text("code");
		resp.type = root.getInt(title);
		title.setValue("message");
		resp.message = root.getText(title);
		resp.data2 = root;

		return resp;
	}

}
