/*
 * Returns true from tryShow only while showCount is zero or below and counts the show, so starting
 * from 0 it shows once.
 */
package app.notice;

public final class OnceNotice extends Notice {

	@Override
	public final boolean tryShow() {
		if (showCount <= 0) {
			++showCount;
			return true;
		}
		return false;
	}

	@Override
	public final boolean isOnceOnly() {
		return true;
	}
}
