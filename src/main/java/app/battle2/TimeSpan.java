/*
 * Stores a signed second count, made by subtracting two integers, and renders it as zero-padded
 * h:m:s text; hours and days are whole divisions of that count, and hours are never wrapped at 24.
 */
package app.battle2;

import app.base.BaseState;
import app.platform.Text;

public final class TimeSpan extends BaseState{
	public int seconds;
	public static TimeSpan fromDifference(int d1, int d2) {
		TimeSpan ts = new TimeSpan();
		ts.seconds = d1 - d2;
		return ts;
	}
	public final int hours() {
		return seconds / 60 / 60;
	}
	public final int minutes() {
		return seconds / 60 % 60;
	}
	public final int days() {
		return seconds / 60 / 60 / 24;
	}
	public final Text format(boolean leading) {
		Text t = new Text();
		boolean coloned = true;
		if (leading) {
			int n = hours();
			if (n < 10)
				t = t.appendInt(0);
			t = t.appendInt(n);
			coloned = false;
		}
		// the hour part is followed by a colon
		if (!coloned)
			t = t.concat(":");
		// Without the hour field, minutes are not wrapped: 3725 seconds gives 62:05, while with it
		// the same count gives 01:02:05.
		int n = leading ? minutes() : seconds/60;
		if (n < 10)
			t = t.appendInt(0);
		t = t.appendInt(n);
		t = t.concat(":");
		n = seconds % 60;
		if (n < 10)
			t = t.appendInt(0);
		t = t.appendInt(n);
		return t;
	}
}
