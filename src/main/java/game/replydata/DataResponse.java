/*
 * Response subtype that keeps the raw reply root in data2.
 */
package game.replydata;

import app.config.ConfigNode;

import app.protocol.Response;

public final class DataResponse extends Response {

	public ConfigNode data2;
}
