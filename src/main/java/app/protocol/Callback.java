/*
 * Carries a result state, which starts as null.
 */
package app.protocol;

import app.base.BaseState;

public class Callback extends BaseState {

	public BaseState result;

	public Callback() {
		this.result = null;
	}

	public void setIndex(int i) {

	}

	public void setResponse(Response resp) {

	}
}
