/*
 * Returns true from tryShow while showCount is below 2 and counts each show, so starting from 0 it
 * shows twice.
 */
package app.notice;

public final class RepeatNotice extends Notice {

	@Override
	public final boolean tryShow() {
		if (showCount < 2) {
			++showCount;
			return true;
		}
		return false;
	}

	@Override
	public final boolean isOnceOnly() {
		return false;
	}
}
