package app.village.ring;

import app.base.BaseState;
import app.platform.GameState;
import sprite.FinishHandler;

/** Fires when the user taps one of the ring options; closes a compact ring and notifies the caller. */
public final class RingItemListener extends FinishHandler {
	public int state;
	public RingLayout owner = (RingLayout) RingItemListener.current;

	@Override
	public final void detach(BaseState data) {
		switch (state) {
			case 0:
				if (GameState.isFlicked()) {
					owner.hovered = true;
					if (owner.compact) {
						owner.onFinished();
					}
					if (owner.placeListener != null) {
						owner.placeListener.detach(data);
					}
				}
				break;
		}
	}

}
