/*
 * Drives the two steps of giving a gift bag to a role. In mode 1, a role picked from the list is
 * stored on the owning scene and a confirmation dialog is shown. That dialog gets a second handler
 * in mode 2. In mode 2, a receive request for the stored role is queued, and the reply is left to
 * a SceneReturnHandler that closes the scene.
 */
package app.server.scene;

import app.config.ConfigNode;
import app.platform.Text;

import app.GameSession;
import app.GameState;
import app.dialog.DialogBox;
import app.device.DeviceInfo;
import app.net.Request;
import app.platform.GameConfig;
import app.base.BaseState;
import game.reply.ResponseParser;
import sprite.FinishHandler;
import app.server.RoleEntry;
import app.server.ServerInfo;

public final class GiftBagHandler extends FinishHandler
{
	/**
	 * owner starts as the static current cast to the scene; init replaces it along with mode.
	 */
	public ServerSelectScene	owner = (ServerSelectScene) GiftBagHandler.current;
	public int			mode;

	@Override
	public final void detach(BaseState item)
	{
		switch (mode)
		{
			case 1:
				{
					// ask for confirmation before assigning the gift bag to the chosen role
					ServerSelectScene ui = this.owner;
					RoleEntry entry = (RoleEntry) item;
					// The choice is stored on the scene because the mode-2 handler reads it back
					// from owner.giftBag and is not passed the item.
					ui.giftBag = entry;
					GiftBagHandler handler = new GiftBagHandler();
					handler.init(ui, 2);
					Text title = new Text("礼包分配");
					Text body = new Text("礼包将分配给“$0”的“$1”，进入游戏后在“奖励”界面领取。|注： 礼包分配到角色后不能重新分配。||是否现在分配礼包？");
					GameSession session = GameSession.getInstance();
					Text key = Text.fromInt(entry.serverId);
					// The server name is found by the role's serverId in text form, so that key
					// must exist in lastVisit, since info is used without a check.
					ServerInfo info = (ServerInfo) session.setting.lastVisit.getByKey(key);
					body = body.replaceAll(ui.game.tokenDollar0, info.name);
					// A role with no name, such as the placeholder the scene adds, is shown with a
					// fixed placeholder label in place of $1.
					if (GameState.isEmptyText(entry.name))
					{
						key = new Text("未建角色");
						body = body.replaceAll(ui.game.tokenDollar1, key);
					}
					else
					{
						body = body.replaceAll(ui.game.tokenDollar1, entry.name);
					}
					new DialogBox().open(title, body, 6, handler, null);

					break;
				}
			case 2:
				{
					// confirmed: send the gift bag request for the chosen role
					SceneReturnHandler returnHandler = new SceneReturnHandler();
					returnHandler.scene = this.owner;
					GameState game = GameState.getInstance();
					ResponseParser parser = game.stateMachine.responseParser;
					int sid = this.owner.giftBag.serverId;
					int uid = this.owner.giftBag.id;
					GameState game2 = GameState.getInstance();
					GameSession.getInstance();
					Request request = new Request();
					// The reply comes back with version 22, the only code SceneReturnHandler acts
					// on.
					request.host = game2.stateMachine.gucDoHost;
					request.version = 22;
					request.listener = returnHandler;
					Text path = new Text();
					path.setValue("giftbag");
					Text platform = new Text();
					platform.setValue("ios");
					// The third parameter is a random number from 0 to 65535, sent as text.
					request.setParams(path, platform, Text.fromInt(parser.random.nextInt(0, 65535)));
					request.response = new ConfigNode();
					Text field = new Text();
					field.setValue("op");
					Text operation = new Text("receive");
					request.response.put(field, operation);
					field = new Text();
					field.setValue("iosbId");
					Text packageName = GameConfig.getPackageName();
					request.response.put(field, packageName);
					field = new Text();
					field.setValue("sid");
					request.response.put(field, sid);
					field = new Text();
					field.setValue("uid");
					request.response.put(field, uid);
					DeviceInfo device = DeviceInfo.getInstance();
					field = new Text();
					field.setValue("dId");
					request.response.put(field, device.deviceId);
					// The body must be built after all of its fields are put and before the
					// request is queued.
					game2.stateMachine.buildRequestBody(request);
					game2.stateMachine.localStore.enqueue(request);
					// The busy count is given back by SceneReturnHandler when the reply or failure comes.
					game.stateMachine.incrementRequestCount();
					break;
				}
		}
	}

	public final void init(ServerSelectScene scene, int mode)
	{
		this.owner = scene;
		this.mode = mode;
	}
}
