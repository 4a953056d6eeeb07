/*
 * Updates the owning VisitRequest after the send request. A non-negative reply type marks it sent
 * (1) and calls its callback; a negative type or a setIndex call marks it failed (3).
 */
package app.social.friends;

import app.protocol.Callback;
import app.protocol.Response;

// VisitCallback — 私信发送结果的响应处理器。
public final class VisitCallback extends Callback
{
	public VisitRequest owner;

	@Override
	public final void setIndex(int p_code)
	{
		owner.state = 3;
	}

	@Override
	public final void setResponse(Response p_datas)
	{
		if (p_datas.type >= 0)
		{
			owner.state = 1;
			if (owner.callback != null)
				owner.callback.detach(null);
		}
		else
		{
			owner.state = 3;
		}
	}

}
