/*
 * Holds a server reply: a type, message text, data state and code.
 */
package app.protocol;

import app.base.BaseState;
import app.platform.Text;

/**
 * 服务器响应
 */
public class Response extends BaseState {

	public int type;

	/**
	 * 返回提示的消息
	 */
	public Text message;

	/**
	 * 返回的数据
	 */
	public BaseState data = null;

	public int code;
}
