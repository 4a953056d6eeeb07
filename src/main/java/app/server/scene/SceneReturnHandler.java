/*
 * Handles the reply to the gift-bag request (code 22) for a ServerSelectScene. On a failure code
 * it closes the scene. On a reply it closes the scene only for a non-negative type. Both paths
 * give back one unit of the busy count taken when the request was queued.
 */
package app.server.scene;

import app.GameState;
import app.protocol.Callback;
import app.protocol.Response;

public final class SceneReturnHandler extends Callback
{
	/**
	 * scene is assigned by GiftBagHandler after construction; the cast from current is only its
	 * starting value.
	 */
	public GameState	  game	= (GameState) SceneReturnHandler.current;
	public ServerSelectScene scene = (ServerSelectScene) SceneReturnHandler.current;

	public SceneReturnHandler()
	{
		this.game = GameState.getInstance();
	}

	@Override
	public final void setIndex(int code)
	{
		switch (code)
		{
			case 22:
				scene.close();
				this.game.stateMachine.decrementRequestCount();
				break;
		}
	}

	@Override
	public final void setResponse(Response code)
	{
		switch (code.code)
		{
			case 22:
				if (code.type >= 0)
				{
					this.scene.close();
				}
				// Decremented whether or not the reply succeeded, so the count taken when the
				// request was sent is always given back.
				this.game.stateMachine.decrementRequestCount();
				break;
		}
	}
}
