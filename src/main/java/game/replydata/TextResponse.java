/*
 * Response subtype that adds a single Text field, initially null.
 */
package game.replydata;

import app.platform.Text;
import app.protocol.Response;

public final class TextResponse extends Response {

	public Text text;

}
