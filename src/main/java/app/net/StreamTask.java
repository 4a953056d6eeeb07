/*
 * Base for a task that reads a stream and then runs. done is the completion flag, and copyDoneFrom
 * needs another StreamTask or its cast throws.
 */
package app.net;

import java.io.InputStream;

import app.base.GameContext;
import app.platform.Text;

public abstract class StreamTask extends GameContext {
	public String label;
	public Text payload;
	public boolean started;
	public boolean finished;
	public boolean done;

	public abstract void readFrom(InputStream is);

	public abstract void run();

	public Object getResult() {
		return null;
	}

	public void copyDoneFrom(Object obj) {
		this.done = ((StreamTask) obj).done;
	}

	public boolean isDone() {
		return this.done;
	}
}
