/*
 * Popup finish hook: for reward type 0 it asks its granter for the next reward and then drops the
 * granter reference; any other type does nothing.
 */
package app.vip;

import app.base.BaseState;
import sprite.FinishHandler;

public final class VipRewardCallback extends FinishHandler
{
	public VipRewardGranter owner;
	public int rewardType;

	@Override
	public final void detach(BaseState state)
	{
		switch (this.rewardType)
		{
			case 0:
				this.owner.grant();
				this.owner = null;
				break;
			default:
				break;
		}
	}
}
